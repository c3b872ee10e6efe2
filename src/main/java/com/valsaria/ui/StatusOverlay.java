package com.valsaria.ui;

import com.valsaria.config.ConfigManager;
import com.valsaria.monitoring.LagDetector;
import com.valsaria.optimization.OptimizationEngine;

import net.fabricmc.fabric.api.client.rendering.v1.HudRenderCallback;
import net.minecraft.class_310;
import net.minecraft.class_327;
import net.minecraft.class_332;
import net.minecraft.class_9779;

/**
 * Displays automatic optimization status indicators on the game screen.
 * Shows detecting, fixing, optimized, and no issues found states with appropriate icons.
 */
public class StatusOverlay implements HudRenderCallback, LagDetector.LagDetectionListener, OptimizationEngine.OptimizationListener {
    private OverlayState currentState = OverlayState.HIDDEN;
    private long stateChangeTime = 0;
    private double fpsImprovement = 0.0;
    private String currentOptimizationName = "";
    private int appliedOptimizationsCount = 0;
    
    // Display constants
    private static final int MARGIN = 10;
    private static final int ICON_SIZE = 12;
    private static final int TEXT_MARGIN = 5;
    private static final int FADE_DURATION_MS = 500;
    
    /**
     * Represents the current state of the optimization overlay.
     */
    private enum OverlayState {
        HIDDEN,
        DETECTING,
        FIXING,
        OPTIMIZED,
        NO_ISSUES_FOUND,
        FPS_STABLE
    }
    
    /**
     * Registers this overlay with the Fabric HUD render system and optimization listeners.
     */
    public static void register() {
        // A single instance receives HUD callbacks and both event streams, so all of them share
        // this one state.
        StatusOverlay overlay = new StatusOverlay();
        HudRenderCallback.EVENT.register(overlay);
        LagDetector.getInstance().registerListener(overlay);
        OptimizationEngine.getInstance().registerListener(overlay);
    }
    
    @Override
    public void onLagDetected(LagDetector.LagDetectionEvent event) {
        LagDetector.DetectionState state = event.getState();
        String message = event.getMessage();
        
        if (state == LagDetector.DetectionState.DETECTING) {
            setOverlayState(OverlayState.DETECTING);
        } else if (state == LagDetector.DetectionState.NO_ISSUES_FOUND) {
            setOverlayState(OverlayState.NO_ISSUES_FOUND);
        } else if (state == LagDetector.DetectionState.OPTIMIZING) {
            currentOptimizationName = message;
            // Set to FIXING state when optimization name is announced and not empty
            if (currentOptimizationName != null && !currentOptimizationName.isEmpty()) {
                setOverlayState(OverlayState.FIXING);
            }
        } else if (state == LagDetector.DetectionState.IDLE && "FPS_STABLE".equals(message)) {
            setOverlayState(OverlayState.FPS_STABLE);
        }
    }
    
    @Override
    public void onOptimizationComplete(OptimizationEngine.OptimizationEvent event) {
        fpsImprovement = event.getFpsImprovement();
        appliedOptimizationsCount = event.getAppliedCount();
        
        // A completed run that applied nothing is shown as "no issues" instead of as an
        // optimization.
        if (appliedOptimizationsCount == 0) {
            setOverlayState(OverlayState.NO_ISSUES_FOUND);
        } else {
            setOverlayState(OverlayState.OPTIMIZED);
        }
    }
    
    /**
     * Displays the stable FPS status indicator.
     */
    public void showFpsStable() {
        setOverlayState(OverlayState.FPS_STABLE);
    }
    
    /**
     * This is the only path that restamps the timer. The auto-hide in onHudRender assigns HIDDEN
     * directly and does not update stateChangeTime.
     */
    private void setOverlayState(OverlayState newState) {
        currentState = newState;
        stateChangeTime = System.currentTimeMillis();
    }
    
    @Override
    public void onHudRender(class_332 drawContext, class_9779 tickCounter) {
        // The config is checked on every frame, so turning the setting off hides the overlay right
        // away. State keeps updating in the background.
        if (!ConfigManager.getConfig().showStatusOverlay) {
            return;
        }
        
        // Don't render when the HUD is hidden or state is hidden
        class_310 client = class_310.method_1551();
        if (client.field_1690.field_1842 || currentState == OverlayState.HIDDEN) {
            return;
        }
        
        // Check if we need to auto-hide
        long currentTime = System.currentTimeMillis();
        // Every state change restamps stateChangeTime, so a new event restarts both the fade and
        // the auto-hide timer.
        long elapsedTime = currentTime - stateChangeTime;
        
        // Auto-hide after the configured duration for OPTIMIZED, NO_ISSUES_FOUND, and FPS_STABLE
        // states
        if ((currentState == OverlayState.OPTIMIZED || 
             currentState == OverlayState.NO_ISSUES_FOUND || 
             currentState == OverlayState.FPS_STABLE) && 
            elapsedTime > autoHideDurationMs()) {
            // The reset happens inside the render pass, so an expired state is hidden on the first
            // frame after the configured duration. DETECTING and FIXING never auto-hide and stay
            // until a listener event replaces them.
            currentState = OverlayState.HIDDEN;
            return;
        }
        
        // Calculate fade alpha for the current state
        float alpha = calculateAlpha(elapsedTime);
        
        // Render the status indicator
        renderStatusIndicator(drawContext, client, alpha);
    }
    
    /**
     * Calculates the alpha (transparency) for fade-in and fade-out animations.
     * Uses cubic easing for smoother transitions.
     */
    private float calculateAlpha(long elapsedTime) {
        // Fade-in for DETECTING and FIXING (0-200ms)
        if (currentState == OverlayState.DETECTING || currentState == OverlayState.FIXING) {
            // The 200 ms fade-in ramp is fixed here and separate from FADE_DURATION_MS. Clamping
            // holds progress at 1, so alpha stays full however long these states last.
            long fadeInTime = Math.min(elapsedTime, 200);
            float progress = fadeInTime / 200.0f;
            return easeOutCubic(progress);
        }
        
        // Fade-out for OPTIMIZED, NO_ISSUES_FOUND and FPS_STABLE (last 500ms before hiding)
        if (currentState == OverlayState.OPTIMIZED || 
            currentState == OverlayState.NO_ISSUES_FOUND ||
            currentState == OverlayState.FPS_STABLE) {
            // Fading starts 500 ms before the configured auto-hide time, so alpha stays at 1 until
            // then and then falls to 0 by the auto-hide cutoff.
            long fadeOutStartTime = autoHideDurationMs() - FADE_DURATION_MS;
            if (elapsedTime < fadeOutStartTime) {
                return 1.0f;
            }
            long fadeOutElapsed = elapsedTime - fadeOutStartTime;
            float progress = (float) fadeOutElapsed / FADE_DURATION_MS;
            // Halfway through the fade the progress is 0.5, so alpha is 1 - 0.125 = 0.875. The
            // max() clamps progress above 1 so alpha never goes negative.
            return Math.max(0.0f, 1.0f - easeInCubic(progress));
        }
        
        return 1.0f;
    }
    
    /**
     * How long OPTIMIZED, NO_ISSUES_FOUND and FPS_STABLE stay shown: the configured seconds.
     */
    private long autoHideDurationMs() {
        return ConfigManager.getConfig().overlayDisplayDuration * 1000L;
    }
    
    /**
     * Ease-out cubic function for smooth fade-in animations.
     */
    private float easeOutCubic(float t) {
        return 1.0f - (float) Math.pow(1.0f - t, 3);
    }
    
    /**
     * Ease-in cubic function for smooth fade-out animations.
     */
    private float easeInCubic(float t) {
        return (float) Math.pow(t, 3);
    }
    
    private void renderStatusIndicator(class_332 drawContext, class_310 client, float alpha) {
        int screenWidth = client.method_22683().method_4486();
        
        String text;
        int baseIconColor;
        
        switch (currentState) {
            case DETECTING:
                text = "Game lagging - Detecting possible issues...";
                baseIconColor = 0xFFFF5555; // Red for detecting
                break;
                
            case FIXING:
                if (currentOptimizationName != null && !currentOptimizationName.isEmpty()) {
                    text = "Applying " + currentOptimizationName + "...";
                } else {
                    text = "Applying optimization...";
                }
                baseIconColor = 0xFFFFAA00; // Orange for fixing
                break;
                
            case OPTIMIZED:
                // The percentage suffix appears only for a positive gain. A zero or negative
                // change shows the plain message.
                if (fpsImprovement > 0) {
                    text = String.format("Issue found - Optimization applied \u2713 (+%.1f%% FPS)", fpsImprovement);
                } else {
                    text = "Issue found - Optimization applied \u2713";
                }
                baseIconColor = 0xFF55FF55; // Green for optimized
                break;
                
            case NO_ISSUES_FOUND:
                text = "No issues found \u2713";
                baseIconColor = 0xFF55FF55; // Green for no issues
                break;
                
            case FPS_STABLE:
                text = "FPS stable - No issues found \u2713";
                baseIconColor = 0xFF55FF55; // Green for FPS stable
                break;
                
            default:
                return;
        }
        
        // Apply alpha to colors
        int alphaValue = (int) (alpha * 255.0f);
        int iconColor = applyAlpha(baseIconColor, alphaValue);
        int textColor = applyAlpha(0xFFFFFFFF, alphaValue);
        
        class_327 textRenderer = client.field_1772;
        int textWidth = textRenderer.method_1727(text);
        int totalWidth = ICON_SIZE + TEXT_MARGIN + textWidth;
        
        // The block is right-aligned with a 10 px gap from the right screen edge. Longer text
        // moves the icon further left.
        int x = screenWidth - totalWidth - MARGIN;
        int y = MARGIN;
        
        // Render icon
        drawIcon(drawContext, x, y, iconColor);
        
        // Render text
        drawContext.method_25303(
            textRenderer,
            text,
            x + ICON_SIZE + TEXT_MARGIN,
            y + 2,
            textColor
        );
    }
    
    /**
     * Applies alpha value to ARGB color.
     */
    private int applyAlpha(int color, int alphaValue) {
        // Any alpha already in the color is discarded and replaced. alphaValue must be 0..255, or
        // the shift will spill into other bits.
        int rgb = color & 0x00FFFFFF;
        return (alphaValue << 24) | rgb;
    }
    
    /**
     * Draws state-specific icons for different optimization states.
     */
    private void drawIcon(class_332 drawContext, int x, int y, int color) {
        // Different icons for different states
        switch (currentState) {
            case DETECTING:
                // Magnifying glass icon - circular ring
                // Draw circular ring
                drawContext.method_25294(x + 1, y, x + ICON_SIZE - 1, y + 2, color);
                drawContext.method_25294(x + 1, y + ICON_SIZE - 2, x + ICON_SIZE - 1, y + ICON_SIZE, color);
                drawContext.method_25294(x, y + 1, x + 2, y + ICON_SIZE - 1, color);
                drawContext.method_25294(x + ICON_SIZE - 2, y + 1, x + ICON_SIZE, y + ICON_SIZE - 1, color);
                
                // Inner details
                int darkerColor = applyAlpha(color & 0x00FFFFFF, (int)(((color >> 24) & 0xFF) * 0.7f));
                drawContext.method_25294(x + 3, y + 3, x + 5, y + 9, color);
                drawContext.method_25294(x + 7, y + 3, x + 9, y + 9, color);
                drawContext.method_25294(x + 2, y + 2, x + 3, y + 3, darkerColor);
                drawContext.method_25294(x + 2, y + 9, x + 3, y + 10, darkerColor);
                drawContext.method_25294(x + 9, y + 2, x + 10, y + 3, darkerColor);
                drawContext.method_25294(x + 9, y + 9, x + 10, y + 10, darkerColor);
                break;
                
            case FIXING:
                // Wrench icon - diagonal wrench shape
                // Draw diagonal wrench handle
                drawContext.method_25294(x + 2, y + 7, x + 4, y + 12, color);
                drawContext.method_25294(x + 1, y + 8, x + 2, y + 11, color);
                
                // Draw wrench head (open end)
                drawContext.method_25294(x + 4, y + 4, x + 6, y + 9, color);
                drawContext.method_25294(x + 5, y + 3, x + 6, y + 4, color);
                
                // Draw closed end
                drawContext.method_25294(x + 6, y + 2, x + 8, y + 7, color);
                drawContext.method_25294(x + 7, y + 1, x + 8, y + 2, color);
                
                // Draw top part
                drawContext.method_25294(x + 8, y, x + 10, y + 5, color);
                // This draws one row above y, slightly outside the icon's nominal 12 px box.
                drawContext.method_25294(x + 9, y - 1, x + 10, y, color);
                break;
                
            case OPTIMIZED:
            case NO_ISSUES_FOUND:
            case FPS_STABLE:
                // Checkmark icon
                // Left short diagonal (down)
                drawContext.method_25294(x, y + 6, x + 2, y + 10, color);
                drawContext.method_25294(x + 1, y + 7, x + 3, y + 11, color);
                
                // Right long diagonal (up)
                drawContext.method_25294(x + 2, y + 8, x + 4, y + 12, color);
                drawContext.method_25294(x + 3, y + 9, x + 5, y + 12, color);
                drawContext.method_25294(x + 4, y + 8, x + 6, y + 11, color);
                drawContext.method_25294(x + 5, y + 7, x + 7, y + 10, color);
                drawContext.method_25294(x + 6, y + 6, x + 8, y + 9, color);
                drawContext.method_25294(x + 7, y + 5, x + 9, y + 8, color);
                drawContext.method_25294(x + 8, y + 4, x + 10, y + 7, color);
                drawContext.method_25294(x + 9, y + 3, x + 11, y + 6, color);
                drawContext.method_25294(x + 10, y + 2, x + 12, y + 5, color);
                drawContext.method_25294(x + 11, y + 1, x + 12, y + 4, color);
                break;
                
            case HIDDEN:
                // No icon
                break;
        }
    }
}

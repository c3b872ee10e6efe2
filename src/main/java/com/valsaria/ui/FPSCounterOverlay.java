package com.valsaria.ui;

import com.valsaria.config.ConfigManager;
import com.valsaria.monitoring.FPSMonitor;

import net.fabricmc.fabric.api.client.rendering.v1.HudRenderCallback;
import net.minecraft.class_310;
import net.minecraft.class_332;
import net.minecraft.class_9779;

/**
 * FPS Counter Overlay
 * Shows current FPS in the top-left corner with color-coding:
 * - Red: FPS below threshold
 * - Yellow: FPS close to threshold (within 10 FPS)
 * - Green: FPS is good (well above threshold)
 * - Smooth color transitions to avoid jarring changes
 */
public class FPSCounterOverlay implements HudRenderCallback {
    
    /**
     * Holds the color actually drawn last frame; each frame moves it a tenth of the way toward the
     * target, so a jump from red to green takes many frames.
     */
    private int lastColor = 0xFFFFFF; // Start with white
    /**
     * Starts at zero, so the counter climbs up from 0 over the first frames instead of showing the
     * true value at once.
     */
    private double displayedFPS = 0; // Smoothed FPS for display
    
    public static void register() {
        HudRenderCallback.EVENT.register(new FPSCounterOverlay());
    }
    
    @Override
    public void onHudRender(class_332 drawContext, class_9779 tickCounter) {
        if (!ConfigManager.getConfig().showFpsCounter) {
            return;
        }
        
        class_310 client = class_310.method_1551();
        // Skips drawing while the HUD is hidden, matching the other HUD elements.
        if (client.field_1690.field_1842) {
            return;
        }
        
        // Get current FPS
        double avgFPS = FPSMonitor.getInstance().getAverageFPS();
        
        // Smooth FPS display with exponential moving average
        displayedFPS = displayedFPS * 0.9 + avgFPS * 0.1;
        
        // Format FPS text
        String fpsText = String.format("FPS: %.0f", displayedFPS);
        
        // Position in top-left corner with padding
        int x = 5;
        int y = 5;
        
        // Determine target color based on FPS comparison
        int targetColor;
        // Read on every frame, so a threshold changed in the config screen applies on the next
        // frame.
        int threshold = ConfigManager.getConfig().fpsThreshold;
        
        // The bands use the smoothed value, not the raw average, so the color follows what the
        // text shows.
        if (displayedFPS < threshold) {
            // Red - FPS is critically low
            targetColor = 0xFF5555;
        } else if (displayedFPS < threshold + 10) {
            // Yellow - FPS is close to threshold (warning zone)
            targetColor = 0xFFAA00;
        } else {
            // Green - FPS is good
            targetColor = 0x55FF55;
        }
        
        // Smoothly transition to target color
        lastColor = interpolateColor(lastColor, targetColor, 0.1f);
        
        // Draw background for readability
        int bgColor = 0x80000000; // Semi-transparent black
        // The background is sized from the measured text, so it grows when the number gains a
        // digit.
        int textWidth = client.field_1772.method_1727(fpsText);
        int textHeight = client.field_1772.field_2000;
        
        drawContext.method_25294(
            x - 2,
            y - 2,
            x + textWidth + 2,
            y + textHeight + 2,
            bgColor
        );
        
        // Draw text with smoothly transitioning color
        drawContext.method_25303(
            client.field_1772,
            fpsText,
            x,
            y,
            0xFF000000 | lastColor // Full opacity with RGB
        );
    }
    
    /**
     * Interpolate between two RGB colors
     * @param color1 Starting color (0xRRGGBB)
     * @param color2 Target color (0xRRGGBB)
     * @param t Interpolation factor (0.0 to 1.0)
     * @return Interpolated color
     */
    private int interpolateColor(int color1, int color2, float t) {
        // Works on 0xRRGGBB with no alpha; the alpha is added only at draw time.
        int r1 = (color1 >> 16) & 0xFF;
        int g1 = (color1 >> 8) & 0xFF;
        int b1 = color1 & 0xFF;
        
        int r2 = (color2 >> 16) & 0xFF;
        int g2 = (color2 >> 8) & 0xFF;
        int b2 = color2 & 0xFF;
        
        // The cast truncates toward zero, so with t of 0.1 a channel can stall up to 9 short of
        // its target (0x55 to 0xFF moves 17 at first, then stops at 0xF6). The colors then settle
        // near the target rather than exactly on it.
        int r = (int)(r1 + (r2 - r1) * t);
        int g = (int)(g1 + (g2 - g1) * t);
        int b = (int)(b1 + (b2 - b1) * t);
        
        return (r << 16) | (g << 8) | b;
    }
}

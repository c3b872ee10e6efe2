package com.valsaria.config;

/**
 * Configuration data class for AI Optimization mod.
 * Contains all configurable parameters with default values.
 */
public class ModConfig {
    // Lag Detection Settings
    public int fpsThreshold = 30;
    /**
     * Each field default lies inside the range that validate() enforces.
     */
    public int scanRadius = 10;
    
    // Optimization Toggles
    public boolean enableRenderDistanceOptimization = true;
    public boolean enableEntityCulling = true;
    public boolean enableItemCulling = true;
    public boolean enablePlayerCulling = false;  // Disabled by default
    public boolean enableParticleReduction = true;
    public boolean enableAutoRestore = true;
    
    // Scan timing
    public int detectionCooldown = 5;  // Seconds between detection checks
    
    // Auto-restore settings
    public int restoreDelay = 10;  // Seconds of stable FPS before restoring optimizations
    
    // Render distance constraints
    public int minRenderDistance = 4;
    
    // Performance overlay settings
    public boolean showFpsCounter = false;  // Show FPS counter
    public boolean showStatusOverlay = true;  // Show status messages (Scanning, Optimized, etc.)
    public boolean showPerformanceGraph = false;  // Show performance graph
    public int overlayDisplayDuration = 3;  // Seconds to display status messages before hiding
    
    /**
     * Validates the configuration values.
     * Clamps values to safe ranges if necessary.
     */
    public void validate() {
        // Example: a stored fpsThreshold of 5 becomes 15, and 200 becomes 120.
        fpsThreshold = clamp(fpsThreshold, 15, 120);
        scanRadius = clamp(scanRadius, 5, 20);
        detectionCooldown = clamp(detectionCooldown, 1, 30);
        restoreDelay = clamp(restoreDelay, 5, 60);
        minRenderDistance = clamp(minRenderDistance, 2, 16);
        overlayDisplayDuration = clamp(overlayDisplayDuration, 1, 10);
    }
    
    /**
     * Returns min when value is below it and max when above; assumes min <= max.
     */
    private int clamp(int value, int min, int max) {
        // Inner min caps at max, outer max lifts to min.
        return Math.max(min, Math.min(max, value));
    }
}

/*
 * Keeps one before/after FPS pair in shared static fields and derives the raw difference and the
 * percentage change from it; reset zeroes both readings.
 */
package com.valsaria.util;

/**
 * Utility to collect performance metrics.
 */
public class PerformanceMetrics {
    private static double fpsBeforeOptimization = 0.0;
    private static double fpsAfterOptimization = 0.0;
    
    public static void recordFPSBeforeOptimization(double fps) {
        fpsBeforeOptimization = fps;
    }
    
    public static void recordFPSAfterOptimization(double fps) {
        fpsAfterOptimization = fps;
    }
    
    public static double getFPSDelta() {
        return fpsAfterOptimization - fpsBeforeOptimization;
    }
    
    public static double getFPSImprovement() {
        // A zero baseline returns 0 rather than dividing by zero.
        if (fpsBeforeOptimization == 0) return 0.0;
        // Before 50 and after 60 gives (10 / 50) * 100 = 20.0, and a drop gives a negative
        // percentage.
        return ((fpsAfterOptimization - fpsBeforeOptimization) / fpsBeforeOptimization) * 100.0;
    }
    
    public static void reset() {
        fpsBeforeOptimization = 0.0;
        fpsAfterOptimization = 0.0;
    }
}

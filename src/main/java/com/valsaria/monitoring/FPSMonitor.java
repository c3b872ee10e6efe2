package com.valsaria.monitoring;

import java.util.ArrayList;
import java.util.List;

/**
 * Monitors FPS by tracking frame times.
 * Maintains currentFPS and a 60-frame rolling average.
 */
public class FPSMonitor {
    /**
     * Shared single instance; the list is not synchronized, so calls should come from one thread.
     */
    private static final FPSMonitor INSTANCE = new FPSMonitor();
    private static final int SAMPLE_SIZE = 60;
    
    private final List<Long> frameTimes = new ArrayList<>();
    /**
     * First delta is measured from class load, so the first sample can be far longer than a real
     * frame.
     */
    private long lastFrameTime = System.nanoTime();
    /**
     * Starts at 60 so readers see a plausible value before any frame is recorded.
     */
    private double currentFPS = 60.0;
    private double averageFPS = 60.0;
    
    private FPSMonitor() {
        // Private constructor for singleton
    }
    
    /**
     * Gets the singleton instance of FPSMonitor.
     * 
     * @return The FPSMonitor instance
     */
    public static FPSMonitor getInstance() {
        return INSTANCE;
    }
    
    /**
     * Captures frame time and recalculates FPS.
     * Should be called once per frame.
     */
    public void onRenderFrame() {
        long currentTime = System.nanoTime();
        long deltaTime = currentTime - lastFrameTime;
        lastFrameTime = currentTime;
        
        // Add frame time to the rolling average
        frameTimes.add(deltaTime);
        
        // Maintain rolling average of last SAMPLE_SIZE frames
        if (frameTimes.size() > SAMPLE_SIZE) {
            // Removing index 0 drops the oldest sample, keeping at most 60 entries.
            frameTimes.remove(0);
        }
        
        // Calculate average FPS from frame times
        calculateAverageFPS();
    }
    
    /**
     * Calculates the average FPS from the rolling frame times list.
     */
    private void calculateAverageFPS() {
        if (frameTimes.isEmpty()) {
            return;
        }
        
        // Calculate average frame time in nanoseconds
        long totalNanos = 0;
        for (long frameTime : frameTimes) {
            totalNanos += frameTime;
        }
        // Example: 60 frames totalling 1,000,000,000 ns average 16,666,667 ns, giving 60 FPS.
        double averageFrameTime = (double) totalNanos / frameTimes.size();
        
        // Convert to FPS (1 second = 1,000,000,000 nanoseconds)
        averageFPS = 1_000_000_000.0 / averageFrameTime;
        
        // Calculate current FPS from the most recent frame
        long lastFrameNanos = frameTimes.get(frameTimes.size() - 1);
        // A zero delta gives Infinity here, since this is floating-point division.
        currentFPS = 1_000_000_000.0 / lastFrameNanos;
    }
    
    /**
     * Gets the current FPS (single frame).
     * 
     * @return The current FPS
     */
    public double getCurrentFPS() {
        return currentFPS;
    }
    
    /**
     * Gets the average FPS (rolling average of last 60 frames).
     * This is more stable and less noisy than currentFPS.
     * 
     * @return The average FPS
     */
    public double getAverageFPS() {
        return averageFPS;
    }
    
    /**
     * Resets the FPS monitor.
     * Clears all frame time samples and resets FPS values.
     */
    public void reset() {
        frameTimes.clear();
        currentFPS = 60.0;
        averageFPS = 60.0;
        // Restarts the timer so the next delta excludes time spent before the reset.
        lastFrameTime = System.nanoTime();
    }
}

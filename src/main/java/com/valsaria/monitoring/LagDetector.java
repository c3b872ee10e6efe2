package com.valsaria.monitoring;

import com.valsaria.ValsaRiaMod;
import com.valsaria.analysis.ChunkScanner;
import com.valsaria.config.ConfigManager;
import com.valsaria.config.ModConfig;
import com.valsaria.optimization.OptimizationEngine;

import java.util.ArrayList;
import java.util.List;

/**
 * Detects when FPS drops below configured threshold and triggers ChunkScanner.
 * Manages detection state machine and implements cooldown and detection timeout logic.
 */
public class LagDetector {
    private static final LagDetector INSTANCE = new LagDetector();
    /**
     * Restore needs FPS at threshold + 10; the gap between the lag and restore thresholds keeps
     * the state from flipping back and forth.
     */
    private static final int FPS_BUFFER = 10; // FPS must be this much above threshold to trigger restore
    /**
     * Scans running longer than this are cancelled and treated as finding nothing.
     */
    private static final long DETECTION_TIMEOUT_SECONDS = 180; // 3 minutes timeout for detection phase
    
    /**
     * Detection state enum representing the current phase of lag detection and optimization.
     */
    public enum DetectionState {
        /**
         * Only IDLE and RESTORED can start a new detection.
         */
        IDLE,               // Normal monitoring, no lag detected
        DETECTING,          // Lag detected, scanner is running
        NO_ISSUES_FOUND,    // Scan complete but no lag sources found
        OPTIMIZING,         // Optimizations have been applied
        RESTORING,          // Gradually restoring to original settings
        RESTORED            // All settings restored to user values
    }
    
    private DetectionState currentState = DetectionState.IDLE;
    private long lastDetectionTime = 0;
    private final List<LagDetectionListener> listeners = new ArrayList<>();
    /**
     * Shared by both the auto-restore timer and the stable-FPS message timer; 0 means not running.
     */
    private long stableHighFpsStartTime = 0; // Track when FPS first exceeded restore threshold
    private boolean isMonitoringForRestore = false; // Flag to track if we're monitoring for auto-restore
    private long detectionStartTime = 0; // Track when detection phase started for timeout
    
    private LagDetector() {
        // Private constructor for singleton
    }
    
    /**
     * Gets the singleton instance of LagDetector.
     * 
     * @return The LagDetector instance
     */
    public static LagDetector getInstance() {
        return INSTANCE;
    }
    
    /**
     * Checks FPS and triggers detection if below threshold and cooldown expired.
     * Also handles auto-restore monitoring when in OPTIMIZING state.
     * Also handles detection timeout when in DETECTING state.
     */
    public void tick() {
        FPSMonitor fpsMonitor = FPSMonitor.getInstance();
        ModConfig config = ConfigManager.getConfig();
        
        // Uses the rolling average so a single slow frame cannot trigger detection.
        double currentFPS = fpsMonitor.getAverageFPS();
        long currentTime = System.currentTimeMillis();
        
        // Only check if we're in IDLE or RESTORED state (can start new detection)
        if (currentState == DetectionState.IDLE || currentState == DetectionState.RESTORED) {
            // Whole seconds, truncated; lastDetectionTime of 0 makes the first check pass at once.
            long timeSinceLastDetection = (currentTime - lastDetectionTime) / 1000;
            
            // Example: with threshold 30 and cooldown 5, an average of 25 FPS triggers a scan at
            // most every 5 seconds.
            if (currentFPS < config.fpsThreshold) {
                // FPS is below threshold, check if cooldown has expired
                if (timeSinceLastDetection >= config.detectionCooldown) {
                    triggerLagDetection(currentFPS);
                }
            } else if (currentFPS >= config.fpsThreshold + FPS_BUFFER) {
                // FPS is well above threshold - show stable message
                checkForStableFps(currentFPS, currentTime, config);
            }
        } else if (currentState == DetectionState.DETECTING) {
            // Check for detection timeout
            long detectionDuration = (currentTime - detectionStartTime) / 1000;
            
            // Only checked while ticks keep arriving; the timeout is measured against
            // detectionStartTime.
            if (detectionDuration >= DETECTION_TIMEOUT_SECONDS) {
                ValsaRiaMod.LOGGER.info("Detection timeout reached after {} seconds, no issues found", detectionDuration);
                
                // Cancel the scanner
                ChunkScanner.getInstance().cancelCurrentScan();
                
                // Set state to NO_ISSUES_FOUND
                setState(DetectionState.NO_ISSUES_FOUND);
                
                // Notify listeners
                notifyListeners(new LagDetectionEvent(currentFPS, DetectionState.NO_ISSUES_FOUND));
                
                // Transition back to IDLE immediately
                setState(DetectionState.IDLE);
            }
        } else if (currentState == DetectionState.OPTIMIZING) {
            // Check for auto-restore conditions
            checkForAutoRestore(currentFPS, currentTime, config);
        }
    }
    
    /**
     * Checks if auto-restore conditions are met and triggers gradual restoration.
     * Monitors FPS to ensure it stays above threshold + buffer for restoreDelay seconds.
     * 
     * @param currentFPS The current average FPS
     * @param currentTime The current system time in milliseconds
     * @param config The mod configuration
     */
    private void checkForAutoRestore(double currentFPS, long currentTime, ModConfig config) {
        // Check if auto-restore is enabled
        if (!config.enableAutoRestore) {
            return;
        }
        
        // Check if we have active optimizations
        if (!OptimizationEngine.getInstance().hasActiveOptimizations()) {
            return;
        }
        
        // Calculate restore threshold with buffer
        double restoreThreshold = config.fpsThreshold + FPS_BUFFER;
        
        // Example: threshold 30 gives a restore threshold of 40, held for restoreDelay seconds.
        if (currentFPS >= restoreThreshold) {
            // FPS is above restore threshold
            if (!isMonitoringForRestore) {
                // Start monitoring for stable high FPS
                stableHighFpsStartTime = currentTime;
                // The first qualifying tick only starts the timer, so restore is never triggered
                // on that tick.
                isMonitoringForRestore = true;
                ValsaRiaMod.LOGGER.debug("FPS stable above threshold, monitoring for auto-restore. Current FPS: {}, Threshold: {}", 
                    String.format("%.1f", currentFPS), String.format("%.1f", restoreThreshold));
            } else {
                // Check if we've been stable long enough
                long stableTimeSeconds = (currentTime - stableHighFpsStartTime) / 1000;
                
                // Integer seconds, so restoreDelay 10 needs at least 10 full seconds above the
                // threshold.
                if (stableTimeSeconds >= config.restoreDelay) {
                    ValsaRiaMod.LOGGER.info("FPS has been stable for {} seconds at {} FPS. Triggering auto-restore.", 
                        config.restoreDelay, String.format("%.1f", currentFPS));
                    triggerAutoRestore();
                }
            }
        } else {
            // FPS dropped below restore threshold, reset monitoring
            if (isMonitoringForRestore) {
                ValsaRiaMod.LOGGER.debug("FPS dropped below restore threshold, resetting stability timer");
                // Any dip below the threshold restarts the full delay.
                isMonitoringForRestore = false;
                stableHighFpsStartTime = 0;
            }
        }
    }
    
    /**
     * Checks if FPS has been stable (well above threshold) for a period and shows message.
     * This helps users understand that their performance is good.
     * 
     * @param currentFPS The current average FPS
     * @param currentTime The current system time in milliseconds
     * @param config The mod configuration
     */
    private void checkForStableFps(double currentFPS, long currentTime, ModConfig config) {
        // Only show this message periodically, not every tick
        if (stableHighFpsStartTime == 0) {
            // A timestamp of 0 doubles as the "not started" marker.
            stableHighFpsStartTime = currentTime;
            ValsaRiaMod.LOGGER.debug("FPS is good, monitoring for stable message. Current FPS: {}", String.format("%.1f", currentFPS));
        } else {
            long stableTimeSeconds = (currentTime - stableHighFpsStartTime) / 1000;
            
            // Show message after 10 seconds of stable good FPS
            if (stableTimeSeconds >= 10) {
                // This timer is never cleared when FPS falls, so the 10 seconds may include time
                // spent below the threshold.
                ValsaRiaMod.LOGGER.info("FPS has been stable for {} seconds at {} FPS", stableTimeSeconds, String.format("%.1f", currentFPS));
                
                // Notify listeners to show FPS_STABLE message
                notifyListeners(new LagDetectionEvent(currentFPS, DetectionState.IDLE, "FPS_STABLE"));
                
                // Reset timer to show message again in 10 more seconds
                stableHighFpsStartTime = currentTime;
            }
        }
    }
    
    /**
     * Triggers auto-restore by calling OptimizationEngine's gradual restore method.
     */
    private void triggerAutoRestore() {
        // Leaving OPTIMIZING stops further restore checks in tick().
        setState(DetectionState.RESTORING);
        isMonitoringForRestore = false;
        stableHighFpsStartTime = 0;
        
        // Delegate to OptimizationEngine for gradual restoration
        OptimizationEngine.getInstance().restoreGradually();
    }
    
    /**
     * Triggers lag detection and starts the scanner.
     * 
     * @param currentFPS The current average FPS
     */
    private void triggerLagDetection(double currentFPS) {
        ValsaRiaMod.LOGGER.info("Lag detected! Current FPS: {}, Threshold: {}", 
            String.format("%.1f", currentFPS), ConfigManager.getConfig().fpsThreshold);
        
        setState(DetectionState.DETECTING);
        // Set before the scan starts, so the cooldown counts from scan start, not scan end.
        lastDetectionTime = System.currentTimeMillis();
        detectionStartTime = System.currentTimeMillis(); // Start timeout timer
        
        // Notify listeners (UI feedback)
        notifyListeners(new LagDetectionEvent(currentFPS, DetectionState.DETECTING));
        
        // Start the chunk scanner
        ChunkScanner.getInstance().startScan(lagSources -> {
            // Null and empty results are both treated as no issues found.
            if (lagSources == null || lagSources.isEmpty()) {
                ValsaRiaMod.LOGGER.info("Scan complete, no lag sources found");
                // NO_ISSUES_FOUND is set and left in the same call, so tick() never sees it; it
                // exists only for listeners.
                setState(DetectionState.NO_ISSUES_FOUND);
                
                // Notify listeners (UI feedback)
                notifyListeners(new LagDetectionEvent(FPSMonitor.getInstance().getAverageFPS(), DetectionState.NO_ISSUES_FOUND));
                
                // Transition back to IDLE immediately
                setState(DetectionState.IDLE);
            } else {
                // Delegate to OptimizationEngine
                OptimizationEngine.getInstance().applyOptimizations(lagSources);
            }
        });
    }
    
    /**
     * Sets the detection state.
     * 
     * @param newState The new detection state
     */
    public void setState(DetectionState newState) {
        // Setting the same state again is a no-op and logs nothing.
        if (currentState != newState) {
            DetectionState oldState = currentState;
            currentState = newState;
            ValsaRiaMod.LOGGER.debug("State transition: {} -> {}", oldState, newState);
        }
    }
    
    /**
     * Gets the current detection state.
     * 
     * @return The current detection state
     */
    public DetectionState getState() {
        return currentState;
    }
    
    /**
     * Registers a listener for lag detection events.
     * 
     * @param listener The listener to register
     */
    public void registerListener(LagDetectionListener listener) {
        // Prevents duplicate registration, so one listener gets each event only once.
        if (!listeners.contains(listener)) {
            listeners.add(listener);
        }
    }
    
    /**
     * Unregisters a listener.
     * 
     * @param listener The listener to unregister
     */
    public void unregisterListener(LagDetectionListener listener) {
        listeners.remove(listener);
    }
    
    /**
     * Notifies all registered listeners of a lag detection event.
     * 
     * @param event The event to notify listeners about
     */
    private void notifyListeners(LagDetectionEvent event) {
        // Listeners must not register or unregister during a callback, or the loop fails with
        // ConcurrentModificationException.
        for (LagDetectionListener listener : listeners) {
            try {
                // A failing listener is logged and skipped so the rest still get the event.
                listener.onLagDetected(event);
            } catch (Exception e) {
                ValsaRiaMod.LOGGER.error("Error notifying lag detection listener", e);
            }
        }
    }
    
    /**
     * Resets the detector state.
     */
    public void reset() {
        // Clears the restore and stable-FPS timers so nothing fires after the reset.
        currentState = DetectionState.IDLE;
        lastDetectionTime = 0;
        stableHighFpsStartTime = 0;
        isMonitoringForRestore = false;
        detectionStartTime = 0;
        ValsaRiaMod.LOGGER.info("Lag detector reset");
    }
    
    /**
     * Notifies listeners that optimizations have been applied.
     * 
     * @param optimizerName Name of the optimization that was applied
     */
    public void notifyOptimizationStarted(String optimizerName) {
        // Called for each optimizer applied; the state stays OPTIMIZING and each call still
        // notifies.
        setState(DetectionState.OPTIMIZING);
        notifyListeners(new LagDetectionEvent(FPSMonitor.getInstance().getAverageFPS(), DetectionState.OPTIMIZING, optimizerName));
    }
    
    /**
     * Notifies listeners that optimizations loop is complete.
     */
    public void notifyOptimizationComplete() {
        setState(DetectionState.OPTIMIZING);
        notifyListeners(new LagDetectionEvent(FPSMonitor.getInstance().getAverageFPS(), DetectionState.OPTIMIZING));
    }

    /**
     * Listener interface for lag detection events.
     */
    public interface LagDetectionListener {
        /**
         * Called when a lag detection event occurs.
         * 
         * @param event The lag detection event
         */
        void onLagDetected(LagDetectionEvent event);
    }
    
    /**
     * Event class containing information about a lag detection.
     */
    public static class LagDetectionEvent {
        private final double currentFPS;
        private final DetectionState state;
        private final long timestamp;
        private final String message;
        
        public LagDetectionEvent(double currentFPS, DetectionState state) {
            this(currentFPS, state, "");
        }
        
        public LagDetectionEvent(double currentFPS, DetectionState state, String message) {
            this.currentFPS = currentFPS;
            this.state = state;
            this.timestamp = System.currentTimeMillis();
            // A null message becomes empty, so getMessage() never returns null.
            this.message = message != null ? message : "";
        }
        
        public double getCurrentFPS() {
            return currentFPS;
        }
        
        public DetectionState getState() {
            return state;
        }
        
        public long getTimestamp() {
            return timestamp;
        }
        
        public String getMessage() {
            return message;
        }
    }
}

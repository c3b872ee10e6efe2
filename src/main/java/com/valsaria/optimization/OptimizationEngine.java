/*
 * Runs registered optimizers against detected lag sources and undoes them later, either all at
 * once or one at a time. applyOptimizations applies each enabled optimizer in descending priority
 * and records the ones that report active. It then starts a thread that waits one second, measures
 * FPS and sends an OptimizationEvent to listeners. restoreOptimizations and restoreGradually both
 * undo recorded optimizers newest first and report the outcome to LagDetector. The FPS fields, the
 * in-progress flag and activeOptimizations are shared between the calling thread and these
 * background threads.
 */
package com.valsaria.optimization;

import com.valsaria.ValsaRiaMod;
import com.valsaria.analysis.LagSource;
import com.valsaria.config.ConfigManager;
import com.valsaria.monitoring.FPSMonitor;
import com.valsaria.monitoring.LagDetector;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class OptimizationEngine {
    /**
     * Single shared engine; every caller goes through getInstance.
     */
    private static final OptimizationEngine INSTANCE = new OptimizationEngine();
    
    /**
     * Kept sorted by descending priority after every registration; contains rejects an optimizer
     * already present by equals.
     */
    private final List<Optimizer> optimizers = new ArrayList<>();
    /**
     * Holds only optimizers that reported isActive after apply, in application order; restoration
     * walks it backwards. Read and changed only while holding the engine's lock, since the gradual
     * restore thread changes it too.
     */
    private final List<Optimizer> activeOptimizations = new ArrayList<>();
    private final List<OptimizationListener> listeners = new ArrayList<>();
    
    /**
     * Average FPS captured when applyOptimizations starts; zeroed by a full restore or a gradual
     * restore that finishes.
     */
    private double fpsBeforeOptimization = 0.0;
    /**
     * Written by the measuring thread about one second after apply; zeroed together with
     * fpsBeforeOptimization.
     */
    private double fpsAfterOptimization = 0.0;
    /**
     * Stays true from the start of an apply until its measuring thread finishes, so a second apply
     * in that window is skipped.
     */
    private boolean optimizationInProgress = false;
    
    private OptimizationEngine() {}
    
    public static OptimizationEngine getInstance() {
        return INSTANCE;
    }
    
    public void registerOptimizer(Optimizer optimizer) {
        if (!optimizers.contains(optimizer)) {
            optimizers.add(optimizer);
            // List.sort is stable, so equal priorities keep registration order; for example
            // priorities 60, 100, 40 end up as 100, 60, 40.
            optimizers.sort(Comparator.comparingInt(Optimizer::getPriority).reversed());
            ValsaRiaMod.LOGGER.info("Registered optimizer: {} (priority: {})", 
                optimizer.getName(), optimizer.getPriority());
        }
    }
    
    public void unregisterOptimizer(Optimizer optimizer) {
        optimizers.remove(optimizer);
    }
    
    public synchronized void applyOptimizations(List<LagSource> lagSources) {
        // Both early returns happen before the flag is set, so they never block later calls.
        if (optimizationInProgress) {
            ValsaRiaMod.LOGGER.warn("Optimization already in progress, skipping");
            return;
        }
        
        if (lagSources == null || lagSources.isEmpty()) {
            ValsaRiaMod.LOGGER.info("No lag sources identified, skipping optimization");
            return;
        }
        
        optimizationInProgress = true;
        // Baseline for the later delta and percentage.
        fpsBeforeOptimization = FPSMonitor.getInstance().getAverageFPS();
        
        ValsaRiaMod.LOGGER.info("Starting optimization with {} lag sources, FPS: {}", 
            lagSources.size(), String.format("%.1f", fpsBeforeOptimization));
        
        for (LagSource source : lagSources) {
            ValsaRiaMod.LOGGER.debug("Lag source: {}", source);
        }
        
        int appliedCount = 0;
        
        for (Optimizer optimizer : optimizers) {
            // isEnabled is asked on every run, so a config change takes effect on the next apply.
            if (!optimizer.isEnabled()) {
                ValsaRiaMod.LOGGER.debug("Optimizer {} is disabled, skipping", optimizer.getName());
                continue;
            }
            
            try {
                ValsaRiaMod.LOGGER.info("Applying optimizer: {}", optimizer.getName());
                
                // LagDetector is told before each apply call, including ones that later throw.
                LagDetector.getInstance().notifyOptimizationStarted(optimizer.getName());
                
                optimizer.apply(lagSources);
                
                // Optimizers that found nothing to change report inactive, stay out of the list
                // and are never passed to restore.
                if (optimizer.isActive()) {
                    activeOptimizations.add(optimizer);
                    appliedCount++;
                    ValsaRiaMod.LOGGER.info("Optimizer {} applied successfully", optimizer.getName());
                }
                
            } catch (Exception e) {
                ValsaRiaMod.LOGGER.error("Failed to apply optimizer: {}", optimizer.getName(), e);
            }
        }
        
        // Effectively final copies are needed for the lambda; the baseline copy stays fixed even
        // if a restore zeroes the field during the wait.
        final int finalAppliedCount = appliedCount;
        final double finalFpsBeforeOptimization = fpsBeforeOptimization;
        // Measure the FPS effect after the optimizations have had a moment to take hold
        Thread fpsCheckThread = new Thread(() -> {
            try {
                // applyOptimizations returns as soon as this thread starts; the one-second wait
                // and everything after it happen here, outside the engine lock.
                Thread.sleep(1000);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
            
            fpsAfterOptimization = FPSMonitor.getInstance().getAverageFPS();
            double fpsDelta = fpsAfterOptimization - finalFpsBeforeOptimization;
            // Example: 40 FPS before and 50 after gives delta +10 and +25%; a baseline of 0 yields
            // 0% instead of dividing by zero.
            double fpsImprovement = finalFpsBeforeOptimization > 0 ? 
                (fpsDelta / finalFpsBeforeOptimization) * 100.0 : 0.0;
            
            ValsaRiaMod.LOGGER.info("Optimization complete. Applied {} optimizers. FPS: {} -> {} ({}%, {} FPS)", 
                finalAppliedCount, String.format("%.1f", finalFpsBeforeOptimization),
                String.format("%.1f", fpsAfterOptimization), String.format("%+.1f", fpsImprovement),
                String.format("%+.1f", fpsDelta));
            
            OptimizationEvent event = new OptimizationEvent(
                finalAppliedCount, 
                finalFpsBeforeOptimization, 
                fpsAfterOptimization,
                fpsDelta,
                fpsImprovement
            );
            // Listeners run on this thread, not on the thread that called applyOptimizations.
            notifyListeners(event);
            
            LagDetector.getInstance().notifyOptimizationComplete();
            
            // Cleared last, after listeners and LagDetector, so no new apply starts before the
            // event is delivered.
            optimizationInProgress = false;
        });
        fpsCheckThread.start();
    }
    
    public synchronized void restoreOptimizations() {
        if (activeOptimizations.isEmpty()) {
            ValsaRiaMod.LOGGER.info("No active optimizations to restore");
            return;
        }
        
        ValsaRiaMod.LOGGER.info("Restoring {} optimizations", activeOptimizations.size());
        
        // Restores on a reversed copy, newest first: applied Entity, Player, Item are restored
        // Item, Player, Entity.
        List<Optimizer> toRestore = new ArrayList<>(activeOptimizations);
        Collections.reverse(toRestore);
        
        for (Optimizer optimizer : toRestore) {
            try {
                ValsaRiaMod.LOGGER.info("Restoring optimizer: {}", optimizer.getName());
                optimizer.restore();
            } catch (Exception e) {
                ValsaRiaMod.LOGGER.error("Failed to restore optimizer: {}", optimizer.getName(), e);
            }
        }
        
        activeOptimizations.clear();
        fpsBeforeOptimization = 0.0;
        fpsAfterOptimization = 0.0;
        
        ValsaRiaMod.LOGGER.info("All optimizations restored");
        
        // Reports RESTORED only after every tracked optimizer was handed to restore.
        LagDetector.getInstance().setState(LagDetector.DetectionState.RESTORED);
    }
    
    public synchronized void restoreGradually() {
        if (activeOptimizations.isEmpty()) {
            ValsaRiaMod.LOGGER.info("No active optimizations to restore gradually");
            return;
        }
        
        ValsaRiaMod.LOGGER.info("Starting gradual restoration of {} optimizations", activeOptimizations.size());
        
        // The work happens on this thread, so restoreGradually returns at once and releases the
        // lock while the thread sleeps between steps.
        Thread gradualRestoreThread = new Thread(() -> {
            // Snapshot taken through the synchronized getter, then reversed so the newest
            // optimizer goes first.
            List<Optimizer> toRestore = getActiveOptimizations();
            Collections.reverse(toRestore);
            
            double fpsThreshold = ConfigManager.getConfig().fpsThreshold;
            
            for (int i = 0; i < toRestore.size(); i++) {
                Optimizer optimizer = toRestore.get(i);
                
                try {
                    // The first one is restored without waiting, then 2 seconds pass before each
                    // next one: with three active, restores start at about 0, 2 and 4 seconds.
                    if (i > 0) {
                        Thread.sleep(2000);
                    }
                    
                    double currentFPS = FPSMonitor.getInstance().getAverageFPS();
                    // FPS is checked before every step; once it falls under the configured
                    // threshold the loop stops and the remaining optimizers stay active.
                    if (currentFPS < fpsThreshold) {
                        ValsaRiaMod.LOGGER.warn("FPS ({}) dropped below threshold ({}) during restoration, stopping gradual restore", 
                            String.format("%.1f", currentFPS), fpsThreshold);
                        break;
                    }
                    
                    // Inside the lambda, this is the engine, so this block takes the same lock as
                    // the synchronized methods.
                    synchronized (this) {
                        // A full restore while this thread slept has undone it already
                        if (!activeOptimizations.contains(optimizer)) {
                            continue;
                        }
                        ValsaRiaMod.LOGGER.info("Gradually restoring optimizer: {} (FPS: {})", 
                            optimizer.getName(), String.format("%.1f", currentFPS));
                        
                        optimizer.restore();
                        // Removed only after restore returns; if restore throws, the optimizer
                        // stays recorded as active.
                        activeOptimizations.remove(optimizer);
                    }
                    
                } catch (InterruptedException e) {
                    // Re-sets the interrupt flag and ends the loop, leaving unrestored optimizers
                    // active.
                    Thread.currentThread().interrupt();
                    break;
                } catch (Exception e) {
                    ValsaRiaMod.LOGGER.error("Failed to restore optimizer: {}", optimizer.getName(), e);
                }
            }
            
            // Decides the final LagDetector state: RESTORED only if nothing is left active,
            // otherwise OPTIMIZING.
            synchronized (this) {
                if (activeOptimizations.isEmpty()) {
                    fpsBeforeOptimization = 0.0;
                    fpsAfterOptimization = 0.0;
                    ValsaRiaMod.LOGGER.info("Gradual restoration complete - all optimizations restored");
                    
                    LagDetector.getInstance().setState(LagDetector.DetectionState.RESTORED);
                } else {
                    ValsaRiaMod.LOGGER.info("Gradual restoration stopped, {} optimizations still active", 
                        activeOptimizations.size());
                    
                    LagDetector.getInstance().setState(LagDetector.DetectionState.OPTIMIZING);
                }
            }
        });
        gradualRestoreThread.start();
    }
    
    public synchronized List<Optimizer> getActiveOptimizations() {
        // Returns a copy, so callers can reverse or change it without touching the engine's list.
        return new ArrayList<>(activeOptimizations);
    }
    
    public synchronized boolean hasActiveOptimizations() {
        return !activeOptimizations.isEmpty();
    }
    
    public double getFpsDelta() {
        // Uses the most recent values written by apply, the measuring thread or a restore; both
        // are 0 after a full restore, giving 0.
        return fpsAfterOptimization - fpsBeforeOptimization;
    }
    
    public double getFpsImprovement() {
        // A zero baseline (none captured, or reset by a restore) returns 0% instead of dividing by
        // zero.
        if (fpsBeforeOptimization == 0) return 0.0;
        return ((fpsAfterOptimization - fpsBeforeOptimization) / fpsBeforeOptimization) * 100.0;
    }
    
    public void registerListener(OptimizationListener listener) {
        if (!listeners.contains(listener)) {
            listeners.add(listener);
        }
    }
    
    public void unregisterListener(OptimizationListener listener) {
        listeners.remove(listener);
    }
    
    private void notifyListeners(OptimizationEvent event) {
        // Each listener has its own try block, so one throwing listener doesn't keep the others
        // from being notified.
        for (OptimizationListener listener : listeners) {
            try {
                listener.onOptimizationComplete(event);
            } catch (Exception e) {
                ValsaRiaMod.LOGGER.error("Error notifying optimization listener", e);
            }
        }
    }
    
    public interface OptimizationListener {
        void onOptimizationComplete(OptimizationEvent event);
    }
    
    /**
     * Immutable record of one apply run; the timestamp is taken when the measuring thread builds
     * it, about one second after the apply started.
     */
    public static class OptimizationEvent {
        private final int appliedCount;
        private final double fpsBeforeOptimization;
        private final double fpsAfterOptimization;
        private final double fpsDelta;
        private final double fpsImprovement;
        private final long timestamp;
        
        public OptimizationEvent(int appliedCount, double fpsBeforeOptimization, 
                                double fpsAfterOptimization, double fpsDelta, double fpsImprovement) {
            this.appliedCount = appliedCount;
            this.fpsBeforeOptimization = fpsBeforeOptimization;
            this.fpsAfterOptimization = fpsAfterOptimization;
            this.fpsDelta = fpsDelta;
            this.fpsImprovement = fpsImprovement;
            this.timestamp = System.currentTimeMillis();
        }
        
        public int getAppliedCount() {
            return appliedCount;
        }
        
        public double getFpsBeforeOptimization() {
            return fpsBeforeOptimization;
        }
        
        public double getFpsAfterOptimization() {
            return fpsAfterOptimization;
        }
        
        public double getFpsDelta() {
            return fpsDelta;
        }
        
        public double getFpsImprovement() {
            return fpsImprovement;
        }
        
        public long getTimestamp() {
            return timestamp;
        }
    }
    
}

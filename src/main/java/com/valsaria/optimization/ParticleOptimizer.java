/*
 * Turns lag severity into a probability for skipping particles. apply sums the severity of all lag
 * sources, maps the total to a skip rate of 0.5, 0.7 or 0.9 and turns active on. Callers then ask
 * shouldSkipParticle for each particle, and restore sets the rate back to 0 so nothing is skipped.
 */
package com.valsaria.optimization;

import com.valsaria.ValsaRiaMod;
import com.valsaria.analysis.LagSource;
import com.valsaria.config.ConfigManager;

import java.util.List;

public class ParticleOptimizer implements Optimizer {
    private static final ParticleOptimizer INSTANCE = new ParticleOptimizer();
    
    private boolean active = false;
    /**
     * Probability in [0, 1) that one shouldSkipParticle call returns true; 0 when not applied.
     */
    private double particleReductionRate = 0.0;
    
    private ParticleOptimizer() {}
    
    public static ParticleOptimizer getInstance() {
        return INSTANCE;
    }
    
    @Override
    public boolean isEnabled() {
        return ConfigManager.getConfig().enableParticleReduction;
    }
    
    @Override
    public void apply(List<LagSource> lagSources) {
        // With no sources the previous rate and active flag are kept.
        if (lagSources == null || lagSources.isEmpty()) {
            return;
        }
        
        int totalSeverity = 0;
        for (LagSource source : lagSources) {
            // Every source counts, whatever its type.
            totalSeverity += source.getSeverity();
        }
        
        // Example: severities 30 and 40 total 70, which falls in the 50 to 99 band and gives rate
        // 0.7; a total of 100 or more gives 0.9.
        if (totalSeverity < 50) {
            particleReductionRate = 0.5;
        } else if (totalSeverity < 100) {
            particleReductionRate = 0.7;
        } else {
            particleReductionRate = 0.9;
        }
        
        // Always active after a non-empty apply, so the engine always records this optimizer then.
        active = true;
        
        ValsaRiaMod.LOGGER.info("ParticleOptimizer: Applied particle reduction at {}% rate", 
            String.format("%.0f", particleReductionRate * 100));
    }
    
    @Override
    public void restore() {
        particleReductionRate = 0.0;
        active = false;
        
        ValsaRiaMod.LOGGER.info("ParticleOptimizer: Restored full particle rendering");
    }
    
    @Override
    public int getPriority() {
        return 40;
    }
    
    @Override
    public String getName() {
        return "ParticleOptimizer";
    }
    
    @Override
    public boolean isActive() {
        return active;
    }
    
    public boolean shouldSkipParticle() {
        // Returns false at once when not applied, so no random number is drawn.
        if (!active || particleReductionRate == 0.0) {
            return false;
        }
        
        // Math.random is uniform in [0, 1), so with rate 0.7 about 70 of every 100 calls return
        // true.
        return Math.random() < particleReductionRate;
    }
}

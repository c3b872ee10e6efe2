/*
 * Optimizer with a fixed name, priority and enabled flag that only logs and toggles its active
 * flag. apply ignores the lag sources and always ends active, so the engine records it whenever it
 * is enabled.
 */
package com.valsaria.optimization;

import com.valsaria.ValsaRiaMod;
import com.valsaria.analysis.LagSource;

import java.util.List;

public class MockOptimizer implements Optimizer {
    private final String name;
    private final int priority;
    private final boolean enabled;
    private boolean active = false;
    
    public MockOptimizer(String name, int priority, boolean enabled) {
        this.name = name;
        this.priority = priority;
        this.enabled = enabled;
    }
    
    @Override
    public boolean isEnabled() {
        return enabled;
    }
    
    @Override
    public void apply(List<LagSource> lagSources) {
        ValsaRiaMod.LOGGER.info("[MOCK] Applying {} with priority {}", name, priority);
        // Set unconditionally, even for a null or empty list, unlike the real optimizers.
        active = true;
    }
    
    @Override
    public void restore() {
        ValsaRiaMod.LOGGER.info("[MOCK] Restoring {}", name);
        active = false;
    }
    
    @Override
    public int getPriority() {
        return priority;
    }
    
    @Override
    public String getName() {
        return name;
    }
    
    @Override
    public boolean isActive() {
        return active;
    }
}

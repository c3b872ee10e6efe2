/*
 * Contract that OptimizationEngine uses to apply, track, restore and order optimizations.
 */
package com.valsaria.optimization;

import com.valsaria.analysis.LagSource;

import java.util.List;

public interface Optimizer {
    
    boolean isEnabled();
    
    void apply(List<LagSource> lagSources);
    
    void restore();
    
    int getPriority();
    
    String getName();
    
    boolean isActive();
}

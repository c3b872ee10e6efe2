/*
 * Lowers the client render distance by 2 chunks on each apply, never below the configured minimum,
 * and puts back the value seen before the first reduction. originalRenderDistance captures that
 * first value and is cleared only by restore, so repeated applies keep stepping down from the
 * current setting. active is on only when apply actually lowered the distance.
 */
package com.valsaria.optimization;

import com.valsaria.ValsaRiaMod;
import com.valsaria.analysis.LagSource;
import com.valsaria.config.ConfigManager;

import java.util.List;

import net.minecraft.class_310;
import net.minecraft.class_315;

public class RenderDistanceOptimizer implements Optimizer {
    private static final RenderDistanceOptimizer INSTANCE = new RenderDistanceOptimizer();
    
    /**
     * Chunks removed per apply.
     */
    private static final int REDUCTION_AMOUNT = 2;
    
    /**
     * -1 means no original value is stored; any other value is the render distance read at the
     * first apply since the last restore.
     */
    private int originalRenderDistance = -1;
    private boolean active = false;
    
    private RenderDistanceOptimizer() {}
    
    public static RenderDistanceOptimizer getInstance() {
        return INSTANCE;
    }
    
    @Override
    public boolean isEnabled() {
        return ConfigManager.getConfig().enableRenderDistanceOptimization;
    }
    
    @Override
    public void apply(List<LagSource> lagSources) {
        // Null or empty input leaves the setting and the stored original untouched.
        if (lagSources == null || lagSources.isEmpty()) {
            return;
        }
        
        class_310 client = class_310.method_1551();
        if (client == null || client.field_1690 == null) {
            ValsaRiaMod.LOGGER.warn("RenderDistanceOptimizer: Cannot access MinecraftClient options");
            return;
        }
        
        class_315 options = client.field_1690;
        int currentDistance = options.method_42503().method_41753();
        
        // Captured only the first time, so 12 then two applies (10, then 8) still restores to 12.
        if (originalRenderDistance == -1) {
            originalRenderDistance = currentDistance;
        }
        
        int minDistance = ConfigManager.getConfig().minRenderDistance;
        // Example: current 12, minimum 6 gives 10; current 7 gives 6; current 6 gives max(6, 4) =
        // 6.
        int newDistance = Math.max(minDistance, currentDistance - REDUCTION_AMOUNT);
        
        // A minimum at or above the current value gives no reduction, so this never raises the
        // distance.
        if (newDistance < currentDistance) {
            options.method_42503().method_41748(newDistance);
            active = true;
            ValsaRiaMod.LOGGER.info("RenderDistanceOptimizer: Reduced render distance from {} to {} chunks (min: {})", 
                currentDistance, newDistance, minDistance);
        } else {
            ValsaRiaMod.LOGGER.debug("RenderDistanceOptimizer: Already at minimum render distance ({})", minDistance);
            // Reports inactive so the engine does not record this run; the stored original is
            // kept.
            active = false;
        }
    }
    
    @Override
    public void restore() {
        // Nothing was captured since the last restore, so there is nothing to write back.
        if (originalRenderDistance == -1) {
            ValsaRiaMod.LOGGER.debug("RenderDistanceOptimizer: No original render distance stored, nothing to restore");
            return;
        }
        
        class_310 client = class_310.method_1551();
        if (client == null || client.field_1690 == null) {
            ValsaRiaMod.LOGGER.warn("RenderDistanceOptimizer: Cannot access MinecraftClient options");
            return;
        }
        
        class_315 options = client.field_1690;
        // Read only for the log message.
        int currentDistance = options.method_42503().method_41753();
        
        options.method_42503().method_41748(originalRenderDistance);
        
        ValsaRiaMod.LOGGER.info("RenderDistanceOptimizer: Restored render distance from {} to {} chunks", 
            currentDistance, originalRenderDistance);
        
        // Back to -1 so the next apply captures a fresh original.
        originalRenderDistance = -1;
        active = false;
    }
    
    @Override
    public int getPriority() {
        // Priority 80 runs it after the player culler and before ItemCuller.
        return 80;
    }
    
    @Override
    public String getName() {
        return "RenderDistanceOptimizer";
    }
    
    @Override
    public boolean isActive() {
        return active;
    }
}

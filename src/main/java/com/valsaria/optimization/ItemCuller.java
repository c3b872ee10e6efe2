/*
 * Builds a set of UUIDs for entries of ITEM_CLUSTER lag sources that are instances of class_1542,
 * so rendering code can call isItemCulled to skip them. apply rebuilds the set on each call with a
 * non-empty list and turns active on only when at least one UUID was added; restore empties it.
 * One shared instance holds this state.
 */
package com.valsaria.optimization;

import com.valsaria.ValsaRiaMod;
import com.valsaria.analysis.LagSource;
import com.valsaria.config.ConfigManager;

import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.UUID;

import net.minecraft.class_1297;
import net.minecraft.class_1542;

public class ItemCuller implements Optimizer {
    private static final ItemCuller INSTANCE = new ItemCuller();
    
    /**
     * Holds UUIDs from the latest apply; a repeated UUID is stored once, so the size can be
     * smaller than the logged count.
     */
    private final Set<UUID> culledItems = Collections.synchronizedSet(new HashSet<>());
    private boolean active = false;
    
    private ItemCuller() {}
    
    public static ItemCuller getInstance() {
        return INSTANCE;
    }
    
    @Override
    public boolean isEnabled() {
        return ConfigManager.getConfig().enableItemCulling;
    }
    
    @Override
    public void apply(List<LagSource> lagSources) {
        // Null or empty input returns before the clear, keeping the previous set and active flag.
        if (lagSources == null || lagSources.isEmpty()) {
            return;
        }
        
        culledItems.clear();
        
        int totalCulled = 0;
        
        for (LagSource source : lagSources) {
            // Only ITEM_CLUSTER sources are read; every other source type is ignored here.
            if (source.getType() == LagSource.LagSourceType.ITEM_CLUSTER) {
                List<class_1297> entities = source.getAffectedEntities();
                
                for (class_1297 entity : entities) {
                    // instanceof is false for null, so this one check also drops null entries and
                    // anything that isn't a class_1542.
                    if (entity instanceof class_1542 && entity.method_5667() != null) {
                        culledItems.add(entity.method_5667());
                        totalCulled++;
                    }
                }
            }
        }
        
        // active tells the engine whether to record this optimizer for later restoration.
        if (totalCulled > 0) {
            active = true;
            ValsaRiaMod.LOGGER.info("ItemCuller: Culled {} items from rendering", totalCulled);
        } else {
            active = false;
            ValsaRiaMod.LOGGER.debug("ItemCuller: No items to cull");
        }
    }
    
    @Override
    public void restore() {
        int culledCount = culledItems.size();
        culledItems.clear();
        active = false;
        
        ValsaRiaMod.LOGGER.info("ItemCuller: Restored {} items to rendering", culledCount);
    }
    
    @Override
    public int getPriority() {
        // Priority 60 places it after the culling and render distance optimizers and before
        // ParticleOptimizer (40) in the engine's descending order.
        return 60;
    }
    
    @Override
    public String getName() {
        return "ItemCuller";
    }
    
    @Override
    public boolean isActive() {
        return active;
    }
    
    public boolean isItemCulled(UUID itemUuid) {
        return culledItems.contains(itemUuid);
    }
}

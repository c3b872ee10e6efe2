/*
 * Builds a set of entity UUIDs from lag sources of type ENTITY_CLUSTER or UNDERGROUND_ENTITIES, so
 * rendering code can call isEntityCulled to decide whether to skip an entity. apply rebuilds the
 * set from scratch and turns active on only when at least one UUID was added; restore empties the
 * set. One shared instance holds this state.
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

public class EntityCuller implements Optimizer {
    private static final EntityCuller INSTANCE = new EntityCuller();
    
    /**
     * UUIDs from method_5667 of the entities accepted by the latest apply; a repeated UUID is
     * stored once, so the size can be below the count that apply logs.
     */
    private final Set<UUID> culledEntities = Collections.synchronizedSet(new HashSet<>());
    private boolean active = false;
    
    private EntityCuller() {}
    
    public static EntityCuller getInstance() {
        return INSTANCE;
    }
    
    @Override
    public boolean isEnabled() {
        return ConfigManager.getConfig().enableEntityCulling;
    }
    
    @Override
    public void apply(List<LagSource> lagSources) {
        // A null or empty list returns before the clear, so the previous set and active flag stay
        // as they were.
        if (lagSources == null || lagSources.isEmpty()) {
            return;
        }
        
        // Cleared on every real run so entities from an earlier run don't stay culled.
        culledEntities.clear();
        
        int totalCulled = 0;
        
        for (LagSource source : lagSources) {
            if (source.getType() == LagSource.LagSourceType.ENTITY_CLUSTER ||
                source.getType() == LagSource.LagSourceType.UNDERGROUND_ENTITIES) {
                
                List<class_1297> entities = source.getAffectedEntities();
                
                for (class_1297 entity : entities) {
                    if (entity != null && entity.method_5667() != null) {
                        culledEntities.add(entity.method_5667());
                        // Counts every accepted entry, duplicates included: one entity listed in
                        // two cluster sources adds 2 here but 1 to the set.
                        totalCulled++;
                    }
                }
            }
        }
        
        // The engine reads active right after apply and records this optimizer only when it is
        // true.
        if (totalCulled > 0) {
            active = true;
            ValsaRiaMod.LOGGER.info("EntityCuller: Culled {} entities from rendering", totalCulled);
        } else {
            active = false;
            ValsaRiaMod.LOGGER.debug("EntityCuller: No entities to cull");
        }
    }
    
    @Override
    public void restore() {
        // Read before the clear so the log reports how many were restored.
        int culledCount = culledEntities.size();
        culledEntities.clear();
        active = false;
        
        ValsaRiaMod.LOGGER.info("EntityCuller: Restored {} entities to rendering", culledCount);
    }
    
    @Override
    public int getPriority() {
        // The engine sorts by descending priority, so 100 puts this ahead of the other shown
        // optimizers (90, 80, 60, 40).
        return 100;
    }
    
    @Override
    public String getName() {
        return "EntityCuller";
    }
    
    @Override
    public boolean isActive() {
        return active;
    }
    
    /**
     * True only for UUIDs gathered by the latest apply; false for everything after restore.
     */
    public boolean isEntityCulled(UUID entityUuid) {
        return culledEntities.contains(entityUuid);
    }
}

/*
 * Holds one detected lag source and cannot be changed after construction. The entity analyzer
 * builds these and sorts them by severity, highest first. The entity list is copied when an
 * instance is built and again on every read, so neither the analyzer nor callers can change what
 * an instance holds.
 */
package com.valsaria.analysis;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.class_1297;
import net.minecraft.class_2338;

/**
 * Represents a detected lag source in the game
 */
public class LagSource {
    private final LagSourceType type;
    private final class_2338 location;
    /**
     * The scale depends on the type. A mob cluster scores twice its count, an underground group
     * scores its count, and an item pile scores its count divided by ten. So 20 cows give 40 and
     * 60 items give 6.
     */
    private final int severity;
    private final List<class_1297> affectedEntities;
    private final String description;
    
    public LagSource(LagSourceType type, class_2338 location, int severity, 
                     List<class_1297> affectedEntities, String description) {
        this.type = type;
        this.location = location;
        this.severity = severity;
        this.affectedEntities = new ArrayList<>(affectedEntities);
        this.description = description;
    }
    
    public LagSourceType getType() {
        return type;
    }
    
    public class_2338 getLocation() {
        return location;
    }
    
    public int getSeverity() {
        return severity;
    }
    
    public List<class_1297> getAffectedEntities() {
        return new ArrayList<>(affectedEntities);
    }
    
    public String getDescription() {
        return description;
    }
    
    @Override
    public String toString() {
        // Prints only how many entities are affected, not the entities themselves.
        return String.format("LagSource{type=%s, location=%s, severity=%d, entities=%d, desc='%s'}",
            type, location, severity, affectedEntities.size(), description);
    }
    
    public enum LagSourceType {
        ENTITY_CLUSTER,      // Cluster of entities of the same type
        UNDERGROUND_ENTITIES, // Entities underground not visible
        ITEM_CLUSTER,        // Large pile of items
        HIGH_ENTITY_DENSITY  // General high entity count area
    }
}

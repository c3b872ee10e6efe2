package com.valsaria.analysis;

import com.valsaria.ValsaRiaMod;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import net.minecraft.class_1296;
import net.minecraft.class_1297;
import net.minecraft.class_1308;
import net.minecraft.class_1542;
import net.minecraft.class_1937;
import net.minecraft.class_2338;
import net.minecraft.class_238;

/**
 * Analyzes entities in loaded chunks to identify lag sources
 */
public class EntityAnalyzer {
    private static final int CLUSTER_THRESHOLD = 20;
    private static final double CLUSTER_RADIUS = 8.0;
    private static final int UNDERGROUND_Y_THRESHOLD = 50;
    
    /**
     * Analyze entities in a given area
     * @param world The world to analyze
     * @param centerPos Center position for analysis
     * @param radius Radius in chunks to scan
     * @return List of identified lag sources
     */
    public List<LagSource> analyze(class_1937 world, class_2338 centerPos, int radius) {
        List<LagSource> lagSources = new ArrayList<>();
        
        // Calculate scan bounds in blocks
        int blockRadius = radius * 16;
        int minY = world.method_31607();
        // Height is added to the bottom limit, so the box spans the world's full vertical range.
        int maxY = world.method_31605() + minY;
        
        class_238 scanBox = new class_238(
            centerPos.method_10263() - blockRadius, minY, centerPos.method_10260() - blockRadius,
            centerPos.method_10263() + blockRadius, maxY, centerPos.method_10260() + blockRadius
        );
        
        // Get all entities in the area
        List<class_1297> entities = world.method_8335(null, scanBox);
        
        ValsaRiaMod.LOGGER.debug("Analyzing {} entities in {} chunk radius", entities.size(), radius);
        
        // Detect entity clusters
        lagSources.addAll(detectEntityClusters(entities));
        
        // Detect underground entities
        lagSources.addAll(detectUndergroundEntities(entities));
        
        // Detect item clusters
        lagSources.addAll(detectItemClusters(entities));
        
        // Sort by severity (descending)
        lagSources.sort(Comparator.comparingInt(LagSource::getSeverity).reversed());
        
        ValsaRiaMod.LOGGER.info("Found {} lag sources", lagSources.size());
        for (LagSource source : lagSources) {
            ValsaRiaMod.LOGGER.debug("  - {}", source);
        }
        
        return lagSources;
    }
    
    /**
     * Detect clusters of mob/passive entities
     * Uses a simple clustering algorithm based on entity class and proximity
     */
    private List<LagSource> detectEntityClusters(List<class_1297> entities) {
        List<LagSource> clusters = new ArrayList<>();
        
        // Group mob/passive entities by class
        Map<Class<? extends class_1297>, List<class_1297>> entityByType = entities.stream()
            .filter(e -> e instanceof class_1308 || e instanceof class_1296)
            .collect(Collectors.groupingBy(e -> e.getClass()));
        
        for (Map.Entry<Class<? extends class_1297>, List<class_1297>> entry : entityByType.entrySet()) {
            List<class_1297> entitiesOfType = entry.getValue();
            
            // Find clusters using simple distance-based grouping
            Set<class_1297> processedEntities = new HashSet<>();
            
            for (class_1297 entity : entitiesOfType) {
                if (processedEntities.contains(entity)) {
                    continue;
                }
                
                // Find all entities within cluster radius
                List<class_1297> nearbyEntities = new ArrayList<>();
                nearbyEntities.add(entity);
                processedEntities.add(entity);
                
                for (class_1297 other : entitiesOfType) {
                    if (processedEntities.contains(other)) {
                        continue;
                    }
                    
                    // Squared distance, so it is compared with the squared radius (64) to avoid a
                    // square root.
                    double distance = entity.method_5858(other);
                    if (distance <= CLUSTER_RADIUS * CLUSTER_RADIUS) {
                        nearbyEntities.add(other);
                        processedEntities.add(other);
                    }
                }
                
                // If cluster is large enough, create a lag source
                if (nearbyEntities.size() >= CLUSTER_THRESHOLD) {
                    // The cluster is placed at the seed entity, not at the group's average
                    // position.
                    class_2338 clusterCenter = entity.method_24515();
                    // E.g. 25 clustered entities give severity 50.
                    int severity = nearbyEntities.size() * 2; // Severity based on entity count
                    String description = String.format("%d %s clustered together", 
                        nearbyEntities.size(), 
                        entity.method_5864().method_5897().getString());
                    
                    clusters.add(new LagSource(
                        LagSource.LagSourceType.ENTITY_CLUSTER,
                        clusterCenter,
                        severity,
                        nearbyEntities,
                        description
                    ));
                }
            }
        }
        
        return clusters;
    }
    
    /**
     * Detect underground entities that can't see the sky
     */
    private List<LagSource> detectUndergroundEntities(List<class_1297> entities) {
        List<LagSource> undergroundSources = new ArrayList<>();
        
        // Filter entities that are underground (Y < 50 is a simple heuristic)
        List<class_1297> undergroundEntities = entities.stream()
            .filter(e -> e instanceof class_1308 || e instanceof class_1296)
            .filter(e -> e.method_24515().method_10264() < UNDERGROUND_Y_THRESHOLD)
            .filter(e -> !e.method_73183().method_8311(e.method_24515())) // Not visible from sky
            .collect(Collectors.toList());
        
        // Group by general location (chunk-based)
        Map<class_2338, List<class_1297>> undergroundClusters = new HashMap<>();
        
        for (class_1297 entity : undergroundEntities) {
            // Round to chunk position for grouping
            class_2338 chunkPos = new class_2338(
                (entity.method_24515().method_10263() >> 4) << 4,
                0,
                (entity.method_24515().method_10260() >> 4) << 4
            );
            
            undergroundClusters.computeIfAbsent(chunkPos, k -> new ArrayList<>()).add(entity);
        }
        
        // Create lag sources for clusters above threshold
        for (Map.Entry<class_2338, List<class_1297>> entry : undergroundClusters.entrySet()) {
            List<class_1297> clusterEntities = entry.getValue();
            
            if (clusterEntities.size() >= 10) { // Threshold for underground entity cluster
                int severity = clusterEntities.size();
                String description = String.format("%d entities underground (not visible)", 
                    clusterEntities.size());
                
                undergroundSources.add(new LagSource(
                    LagSource.LagSourceType.UNDERGROUND_ENTITIES,
                    entry.getKey(),
                    severity,
                    clusterEntities,
                    description
                ));
            }
        }
        
        return undergroundSources;
    }
    
    /**
     * Detect clusters of dropped items
     */
    private List<LagSource> detectItemClusters(List<class_1297> entities) {
        List<LagSource> itemClusters = new ArrayList<>();
        
        // Get all item entities
        List<class_1297> items = entities.stream()
            .filter(e -> e instanceof class_1542)
            .collect(Collectors.toList());
        
        // Skips grouping when the whole area has fewer than 50 items, since no single chunk could
        // then reach the per-chunk threshold of 50.
        if (items.size() < 50) { // Threshold for item cluster
            return itemClusters;
        }
        
        // Group items by chunk
        Map<class_2338, List<class_1297>> itemsByChunk = new HashMap<>();
        
        for (class_1297 item : items) {
            class_2338 chunkPos = new class_2338(
                (item.method_24515().method_10263() >> 4) << 4,
                0,
                (item.method_24515().method_10260() >> 4) << 4
            );
            
            itemsByChunk.computeIfAbsent(chunkPos, k -> new ArrayList<>()).add(item);
        }
        
        // Create lag sources for chunks with many items
        for (Map.Entry<class_2338, List<class_1297>> entry : itemsByChunk.entrySet()) {
            List<class_1297> clusterItems = entry.getValue();
            
            if (clusterItems.size() >= 50) { // Threshold
                // Integer division, e.g. 57 items give severity 5, which keeps item piles ranked
                // well below entity clusters of similar size.
                int severity = clusterItems.size() / 10; // Scale down severity
                String description = String.format("%d items dropped in area", 
                    clusterItems.size());
                
                itemClusters.add(new LagSource(
                    LagSource.LagSourceType.ITEM_CLUSTER,
                    entry.getKey(),
                    severity,
                    clusterItems,
                    description
                ));
            }
        }
        
        return itemClusters;
    }
}

/*
 * Builds a set of UUIDs for other players more than 32 blocks from the local player, so rendering
 * code can call isPlayerCulled to skip them. apply ignores the lag sources and reads the current
 * world's player list directly, and only runs in the multiplayer case that
 * isMultiplayerEnvironment accepts. active is on only when at least one player was added, and
 * restore empties the set.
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

import net.minecraft.class_1657;
import net.minecraft.class_310;
import net.minecraft.class_746;

public class PlayerCuller implements Optimizer {
    private static final PlayerCuller INSTANCE = new PlayerCuller();
    
    /**
     * Compared as its square (1024) against the value from method_5858, so no square root is
     * taken.
     */
    private static final double DISTANCE_THRESHOLD = 32.0;
    
    /**
     * UUIDs of players beyond the threshold at the latest apply.
     */
    private final Set<UUID> culledPlayers = Collections.synchronizedSet(new HashSet<>());
    private boolean active = false;
    
    private PlayerCuller() {}
    
    public static PlayerCuller getInstance() {
        return INSTANCE;
    }
    
    @Override
    public boolean isEnabled() {
        return ConfigManager.getConfig().enablePlayerCulling;
    }
    
    @Override
    public void apply(List<LagSource> lagSources) {
        // Cleared first, so every early return below leaves an empty set and active false.
        culledPlayers.clear();
        
        class_310 client = class_310.method_1551();
        // Without a client, a world or a local player there is nothing to measure.
        if (client == null || client.field_1687 == null || client.field_1724 == null) {
            active = false;
            return;
        }
        
        if (!isMultiplayerEnvironment(client)) {
            active = false;
            ValsaRiaMod.LOGGER.debug("PlayerCuller: Not in multiplayer, skipping");
            return;
        }
        
        class_746 localPlayer = client.field_1724;
        
        int totalCulled = 0;
        
        // Iterates the world's player list, which can include the local player; that entry is
        // skipped below by UUID.
        for (class_1657 player : client.field_1687.method_18456()) {
            if (player == null || player.method_5667() == null) {
                continue;
            }
            
            // Compared by UUID, so the local player is never culled.
            if (player.method_5667().equals(localPlayer.method_5667())) {
                continue;
            }
            
            double distance = localPlayer.method_5858(player);
            
            // Strictly greater: a player at squared distance 1025 is culled, one at exactly 1024
            // (32 blocks) is not.
            if (distance > DISTANCE_THRESHOLD * DISTANCE_THRESHOLD) {
                culledPlayers.add(player.method_5667());
                totalCulled++;
            }
        }
        
        // The engine keeps this optimizer only when at least one player was culled.
        if (totalCulled > 0) {
            active = true;
            ValsaRiaMod.LOGGER.info("PlayerCuller: Culled {} distant players (>{} blocks) from rendering", 
                totalCulled, (int)DISTANCE_THRESHOLD);
        } else {
            active = false;
            ValsaRiaMod.LOGGER.debug("PlayerCuller: No distant players to cull");
        }
    }
    
    @Override
    public void restore() {
        int culledCount = culledPlayers.size();
        culledPlayers.clear();
        active = false;
        
        ValsaRiaMod.LOGGER.info("PlayerCuller: Restored {} players to rendering", culledCount);
    }
    
    @Override
    public int getPriority() {
        // Priority 90 runs it after EntityCuller and before RenderDistanceOptimizer.
        return 90;
    }
    
    @Override
    public String getName() {
        return "PlayerCuller";
    }
    
    @Override
    public boolean isActive() {
        return active;
    }
    
    public boolean isPlayerCulled(UUID playerUuid) {
        // True only for players gathered by the latest apply; false for everyone after restore.
        return culledPlayers.contains(playerUuid);
    }
    
    /**
     * Returns false when method_1562 yields null or method_1542 is true, and true otherwise.
     */
    private boolean isMultiplayerEnvironment(class_310 client) {
        if (client.method_1562() == null) {
            return false;
        }
        
        if (client.method_1542()) {
            return false;
        }
        
        return true;
    }
}

package com.valsaria.analysis;

import com.valsaria.ValsaRiaMod;
import com.valsaria.config.ConfigManager;
import com.valsaria.util.AsyncExecutor;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.Future;
import java.util.function.Consumer;

import net.minecraft.class_1937;
import net.minecraft.class_2338;
import net.minecraft.class_310;

/**
 * Scans loaded chunks asynchronously to detect lag sources
 */
public class ChunkScanner {
    private static final ChunkScanner INSTANCE = new ChunkScanner();
    
    private final EntityAnalyzer entityAnalyzer;
    /**
     * Null until the first scan; afterwards it holds the last submitted scan, finished or not, and
     * is used only to refuse overlapping scans.
     */
    private Future<List<LagSource>> currentScan = null;
    
    private ChunkScanner() {
        this.entityAnalyzer = new EntityAnalyzer();
    }
    
    public static ChunkScanner getInstance() {
        return INSTANCE;
    }
    
    /**
     * Start an asynchronous scan of loaded chunks
     * @param callback Callback to receive scan results on the main thread
     */
    public void startScan(Consumer<List<LagSource>> callback) {
        // Skip if a scan is already running
        if (currentScan != null && !currentScan.isDone()) {
            ValsaRiaMod.LOGGER.warn("Scan already in progress, skipping new scan request");
            return;
        }
        
        class_310 client = class_310.method_1551();
        if (client.field_1724 == null || client.field_1687 == null) {
            ValsaRiaMod.LOGGER.warn("Cannot start scan: player or world is null");
            // The callback still fires, with an empty list, so callers waiting on a result are not
            // left hanging when no world is loaded.
            callback.accept(new ArrayList<>());
            return;
        }
        
        // World, position and radius are captured on the calling thread so the background task
        // does not read client state that may change mid-scan.
        class_1937 world = client.field_1687;
        class_2338 playerPos = client.field_1724.method_24515();
        int scanRadius = ConfigManager.getConfig().scanRadius;
        
        ValsaRiaMod.LOGGER.info("Starting chunk scan at {} with radius {}", playerPos, scanRadius);
        
        // Submit scan task to async executor
        currentScan = AsyncExecutor.getInstance().submit(() -> {
            try {
                // The world's entity lists belong to the game thread, so the analysis reads them
                // there while this background task waits for its result
                List<LagSource> results = CompletableFuture.supplyAsync(
                    () -> entityAnalyzer.analyze(world, playerPos, scanRadius), client::execute).get();
                
                // Schedule callback on the game thread
                client.execute(() -> {
                    ValsaRiaMod.LOGGER.info("Scan complete, found {} lag sources", results.size());
                    callback.accept(results);
                });
                
                return results;
            } catch (Exception e) {
                ValsaRiaMod.LOGGER.error("Error during chunk scanning", e);
                // On failure the callback receives an empty list instead of never being called.
                client.execute(() -> callback.accept(new ArrayList<>()));
                return new ArrayList<>();
            }
        });
    }
    
    /**
     * Check if a scan is currently in progress
     */
    public boolean isScanInProgress() {
        return currentScan != null && !currentScan.isDone();
    }
    
    /**
     * Cancel the current scan if one is in progress
     */
    public void cancelCurrentScan() {
        if (currentScan != null && !currentScan.isDone()) {
            // Interrupts the worker, but a callback already queued on the game thread may still
            // run.
            currentScan.cancel(true);
            ValsaRiaMod.LOGGER.info("Scan cancelled");
        }
    }
}

/*
 * Client entry point that wires the mod together once at startup. Configuration is loaded first.
 * Then it registers a per-frame frame-time sample, the three HUD overlays, the five optimizer
 * singletons with the optimization engine, and a lag-detector update at the end of each client
 * tick. Every component is reached through a static singleton or a static register method, so the
 * order here decides what is set up when the client starts.
 */
package com.valsaria;

import com.valsaria.config.ConfigManager;
import com.valsaria.monitoring.FPSMonitor;
import com.valsaria.monitoring.LagDetector;
import com.valsaria.optimization.EntityCuller;
import com.valsaria.optimization.ItemCuller;
import com.valsaria.optimization.OptimizationEngine;
import com.valsaria.optimization.ParticleOptimizer;
import com.valsaria.optimization.PlayerCuller;
import com.valsaria.optimization.RenderDistanceOptimizer;
import com.valsaria.ui.FPSCounterOverlay;
import com.valsaria.ui.PerformanceGraphOverlay;
import com.valsaria.ui.StatusOverlay;

import net.fabricmc.api.ClientModInitializer;
import net.fabricmc.fabric.api.client.event.lifecycle.v1.ClientTickEvents;
import net.fabricmc.fabric.api.client.rendering.v1.HudRenderCallback;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Main mod initializer for AiOptmization
 */
public class ValsaRiaMod implements ClientModInitializer {
    public static final String MOD_ID = "valsaria";
    /**
     * Shared logger named by MOD_ID; the chunk scanner and entity analyzer also write through it.
     */
    public static final Logger LOGGER = LoggerFactory.getLogger(MOD_ID);

    @Override
    public void onInitializeClient() {
        // Load configuration
        ConfigManager.load();

        // Sample the frame time once per rendered frame, before the overlays read it
        HudRenderCallback.EVENT.register((drawContext, tickCounter) -> FPSMonitor.getInstance().onRenderFrame());

        // Initialize UI overlays
        FPSCounterOverlay.register();
        StatusOverlay.register();
        PerformanceGraphOverlay.register();

        // Initialize optimization engine with all optimizers
        initializeOptimizationEngine();

        // Register tick event to update lag detector
        ClientTickEvents.END_CLIENT_TICK.register(client -> {
            // Advances the lag detector once per client tick, after the tick's own work has run.
            LagDetector.getInstance().tick();
        });

        LOGGER.info("AiOptmization mod initialized");
    }

    private void initializeOptimizationEngine() {
        OptimizationEngine engine = OptimizationEngine.getInstance();

        // Register all optimizers
        engine.registerOptimizer(EntityCuller.getInstance());
        engine.registerOptimizer(PlayerCuller.getInstance());
        engine.registerOptimizer(RenderDistanceOptimizer.getInstance());
        engine.registerOptimizer(ItemCuller.getInstance());
        engine.registerOptimizer(ParticleOptimizer.getInstance());

        // The count is a literal that matches the five registrations above, so it has to be
        // changed along with them.
        LOGGER.info("Optimization engine initialized with {} optimizers", 5);
    }
}

/*
 * Builds the mod's settings screen for Mod Menu using Cloth Config. Mod Menu asks for a factory,
 * and each time it invokes that factory with a parent screen, the lambda reads the current
 * ModConfig, lays out four categories of sliders and toggles seeded from its fields, and returns
 * the built screen. Each entry's save consumer writes its value back into that same config object,
 * and the builder's saving runnable then calls ConfigManager.save. Integer entries also carry an
 * error supplier that repeats the slider's bounds: it returns a message outside them and an empty
 * Optional inside.
 */
package com.valsaria.ui;

import com.valsaria.config.ConfigManager;
import com.valsaria.config.ModConfig;
import com.terraformersmc.modmenu.api.ConfigScreenFactory;
import com.terraformersmc.modmenu.api.ModMenuApi;

import java.util.Optional;

import me.shedaniel.clothconfig2.api.ConfigBuilder;
import me.shedaniel.clothconfig2.api.ConfigCategory;
import me.shedaniel.clothconfig2.api.ConfigEntryBuilder;

import net.minecraft.class_2561;

/**
 * ModMenu Integration
 * Provides configuration GUI using Cloth Config in ModMenu
 * Includes input validation with warnings for invalid ranges
 */
public class ModMenuIntegration implements ModMenuApi {
    
    /**
     * Mod Menu calls this to obtain the factory; no screen or widget is created here, only the
     * lambda that is returned.
     */
    @Override
    public ConfigScreenFactory<?> getModConfigScreenFactory() {
        // parent is the screen shown again when the config screen closes; it goes straight into
        // setParentScreen below.
        return parent -> {
            // Read inside the lambda, so each opening seeds the widgets from the config as it is
            // at that moment rather than when the factory was made; every save consumer below
            // captures this same object and mutates its public fields.
            ModConfig config = ConfigManager.getConfig();
            
            // ConfigManager::save is registered as the saving runnable, so persisting to storage
            // happens when the user saves the screen, not as each widget changes.
            ConfigBuilder builder = ConfigBuilder.create()
                .setParentScreen(parent)
                .setTitle(class_2561.method_43470("AiOptmization Config"))
                .setSavingRunnable(ConfigManager::save);
            
            // One entry builder serves every entry in all four categories; each chain ends in
            // build() so addEntry receives a finished entry.
            ConfigEntryBuilder entryBuilder = builder.entryBuilder();
            
            // ===== General Category =====
            ConfigCategory general = builder.getOrCreateCategory(class_2561.method_43470("General"));
            
            // FPS Threshold with validation
            general.addEntry(entryBuilder.startIntSlider(
                    class_2561.method_43470("FPS Threshold"),
                    config.fpsThreshold,
                    15, 120)
                .setDefaultValue(30)
                .setTooltip(class_2561.method_43470("Trigger optimization when FPS drops below this value\n§7Range: 15-120 FPS"))
                .setSaveConsumer(val -> config.fpsThreshold = val)
                .setErrorSupplier(val -> {
                    // The comparisons are strict, so both ends are accepted: 15 and 120 return
                    // Optional.empty, while 14 returns the too-low message. These bounds match the
                    // slider's 15-120 range, so changing one means changing the other.
                    // FPSCounterOverlay reads this threshold for its colours: with 30, a smoothed
                    // 25 FPS is red, 35 is yellow (below 30 + 10) and 45 is green.
                    if (val < 15) {
                        return Optional.of(class_2561.method_43470("FPS threshold too low! Minimum is 15 FPS"));
                    }
                    if (val > 120) {
                        return Optional.of(class_2561.method_43470("FPS threshold too high! Maximum is 120 FPS"));
                    }
                    return Optional.empty();
                })
                .build());
            
            // Scan Radius with validation
            general.addEntry(entryBuilder.startIntSlider(
                    class_2561.method_43470("Scan Radius (chunks)"),
                    config.scanRadius,
                    5, 20)
                .setDefaultValue(10)
                .setTooltip(class_2561.method_43470("Radius in chunks to scan for lag sources\n§7Range: 5-20 chunks\n§7Higher values may impact performance"))
                .setSaveConsumer(val -> config.scanRadius = val)
                .setErrorSupplier(val -> {
                    // Same pattern as the threshold: 5 through 20 pass and 4 or 21 return a
                    // message. In the tooltips, \n splits lines and §7 is Minecraft's gray
                    // formatting code, used for the range and hint lines.
                    if (val < 5) {
                        return Optional.of(class_2561.method_43470("Scan radius too small! Minimum is 5 chunks"));
                    }
                    if (val > 20) {
                        return Optional.of(class_2561.method_43470("Scan radius too large! Maximum is 20 chunks"));
                    }
                    return Optional.empty();
                })
                .build());
            
            // Detection Cooldown with validation
            general.addEntry(entryBuilder.startIntSlider(
                    class_2561.method_43470("Detection Cooldown (seconds)"),
                    config.detectionCooldown,
                    1, 30)
                .setDefaultValue(5)
                .setTooltip(class_2561.method_43470("Time between lag detection attempts\n§7Range: 1-30 seconds\n§7Prevents excessive scanning"))
                .setSaveConsumer(val -> config.detectionCooldown = val)
                .setErrorSupplier(val -> {
                    // Accepts 1 to 30 seconds; a value of zero fails the first check and gets the
                    // too-short message.
                    if (val < 1) {
                        return Optional.of(class_2561.method_43470("Cooldown too short! Minimum is 1 second"));
                    }
                    if (val > 30) {
                        return Optional.of(class_2561.method_43470("Cooldown too long! Maximum is 30 seconds"));
                    }
                    return Optional.empty();
                })
                .build());
            
            // ===== Optimizations Category =====
            ConfigCategory optimizations = builder.getOrCreateCategory(class_2561.method_43470("Optimizations"));
            
            // Boolean toggles carry no error supplier, since any value is valid. setDefaultValue
            // sets the value the entry's reset action restores (true here), while the toggle's
            // starting state comes from config.enableRenderDistanceOptimization.
            optimizations.addEntry(entryBuilder.startBooleanToggle(
                    class_2561.method_43470("Reduce Render Distance"),
                    config.enableRenderDistanceOptimization)
                .setDefaultValue(true)
                .setTooltip(class_2561.method_43470("Allow mod to reduce render distance when lagging\n§7Reduces chunk rendering load"))
                .setSaveConsumer(val -> config.enableRenderDistanceOptimization = val)
                .build());
            
            // Default true on reset; the save consumer writes the toggle back into
            // config.enableEntityCulling.
            optimizations.addEntry(entryBuilder.startBooleanToggle(
                    class_2561.method_43470("Cull Entities"),
                    config.enableEntityCulling)
                .setDefaultValue(true)
                .setTooltip(class_2561.method_43470("Stop rendering clustered entities\n§7Hides dense mob farms and crowds"))
                .setSaveConsumer(val -> config.enableEntityCulling = val)
                .build());
            
            // Default true on reset; the save consumer writes into config.enableItemCulling.
            optimizations.addEntry(entryBuilder.startBooleanToggle(
                    class_2561.method_43470("Cull Items"),
                    config.enableItemCulling)
                .setDefaultValue(true)
                .setTooltip(class_2561.method_43470("Stop rendering dropped items\n§7Helps with item-heavy scenarios"))
                .setSaveConsumer(val -> config.enableItemCulling = val)
                .build());
            
            // The only optimization toggle whose reset default is false; its initial position
            // still follows config.enablePlayerCulling.
            optimizations.addEntry(entryBuilder.startBooleanToggle(
                    class_2561.method_43470("Cull Distant Players"),
                    config.enablePlayerCulling)
                .setDefaultValue(false)
                .setTooltip(class_2561.method_43470("Stop rendering distant players (multiplayer only)\n§7Only affects players >32 blocks away\n§7Disabled in singleplayer"))
                .setSaveConsumer(val -> config.enablePlayerCulling = val)
                .build());
            
            // Default true on reset; the save consumer writes into config.enableParticleReduction.
            optimizations.addEntry(entryBuilder.startBooleanToggle(
                    class_2561.method_43470("Reduce Particles"),
                    config.enableParticleReduction)
                .setDefaultValue(true)
                .setTooltip(class_2561.method_43470("Reduce particle spawn rate\n§7Reduces visual effects like smoke and flames"))
                .setSaveConsumer(val -> config.enableParticleReduction = val)
                .build());
            
            // Bounded 2 to 16 chunks and checked with the same strict comparisons, so 2 and 16
            // pass and 1 or 17 return a message.
            optimizations.addEntry(entryBuilder.startIntSlider(
                    class_2561.method_43470("Minimum Render Distance"),
                    config.minRenderDistance,
                    2, 16)
                .setDefaultValue(4)
                .setTooltip(class_2561.method_43470("Don't reduce render distance below this value\n§7Range: 2-16 chunks\n§7Safety limit for playability"))
                .setSaveConsumer(val -> config.minRenderDistance = val)
                .setErrorSupplier(val -> {
                    // Mirrors the slider's lower bound of 2; keep the two values in step when
                    // editing.
                    if (val < 2) {
                        return Optional.of(class_2561.method_43470("Minimum render distance too low! Must be at least 2 chunks"));
                    }
                    if (val > 16) {
                        return Optional.of(class_2561.method_43470("Minimum render distance too high! Maximum is 16 chunks"));
                    }
                    return Optional.empty();
                })
                .build());
            
            // ===== Auto-Restore Category =====
            ConfigCategory restoration = builder.getOrCreateCategory(class_2561.method_43470("Auto-Restore"));
            
            // This toggle sits in its own category with the restore delay slider; its reset
            // default is true.
            restoration.addEntry(entryBuilder.startBooleanToggle(
                    class_2561.method_43470("Enable Auto-Restore"),
                    config.enableAutoRestore)
                .setDefaultValue(true)
                .setTooltip(class_2561.method_43470("Automatically restore settings when FPS improves\n§7Reverses optimizations when stable"))
                .setSaveConsumer(val -> config.enableAutoRestore = val)
                .build());
            
            // The restore delay runs from 5 to 60 seconds with a reset default of 10; both ends
            // pass validation.
            restoration.addEntry(entryBuilder.startIntSlider(
                    class_2561.method_43470("Restore Delay (seconds)"),
                    config.restoreDelay,
                    5, 60)
                .setDefaultValue(10)
                .setTooltip(class_2561.method_43470("Wait this long with good FPS before restoring\n§7Range: 5-60 seconds\n§7Ensures FPS is stable"))
                .setSaveConsumer(val -> config.restoreDelay = val)
                .setErrorSupplier(val -> {
                    // Again strict: 4 gives the too-short message and 5 is accepted.
                    if (val < 5) {
                        return Optional.of(class_2561.method_43470("Restore delay too short! Minimum is 5 seconds"));
                    }
                    if (val > 60) {
                        return Optional.of(class_2561.method_43470("Restore delay too long! Maximum is 60 seconds"));
                    }
                    return Optional.empty();
                })
                .build());
            
            // ===== UI Category =====
            ConfigCategory ui = builder.getOrCreateCategory(class_2561.method_43470("UI"));
            
            // showFpsCounter is the flag FPSCounterOverlay checks at the start of every HUD
            // render; when false it returns before smoothing or drawing anything, so its smoothed
            // value and colour stay frozen until the flag is turned back on.
            ui.addEntry(entryBuilder.startBooleanToggle(
                    class_2561.method_43470("Show FPS Counter"),
                    config.showFpsCounter)
                .setDefaultValue(false)
                .setTooltip(class_2561.method_43470("Display FPS counter on HUD\n§7Shows current FPS in top-left corner"))
                .setSaveConsumer(val -> config.showFpsCounter = val)
                .build());
            
            // The reset default is true; the save consumer writes into config.showStatusOverlay.
            ui.addEntry(entryBuilder.startBooleanToggle(
                    class_2561.method_43470("Show Status Overlay"),
                    config.showStatusOverlay)
                .setDefaultValue(true)
                .setTooltip(class_2561.method_43470("Show lag detection and optimization status\n§7Displays notifications in top-right corner"))
                .setSaveConsumer(val -> config.showStatusOverlay = val)
                .build());
            
            // showPerformanceGraph gates PerformanceGraphOverlay the same way. While it is false,
            // that overlay also stops sampling, because updateFPSHistory runs only after the
            // check, so the graph resumes from the history it held when it was switched off.
            ui.addEntry(entryBuilder.startBooleanToggle(
                    class_2561.method_43470("Show Performance Graph"),
                    config.showPerformanceGraph)
                .setDefaultValue(false)
                .setTooltip(class_2561.method_43470("Display real-time FPS graph\n§7Shows FPS history in bottom-right corner"))
                .setSaveConsumer(val -> config.showPerformanceGraph = val)
                .build());
            
            // Runs from 1 to 10 seconds with a reset default of 3, checked with the same strict
            // bounds as the other sliders.
            ui.addEntry(entryBuilder.startIntSlider(
                    class_2561.method_43470("Overlay Duration (seconds)"),
                    config.overlayDisplayDuration,
                    1, 10)
                .setDefaultValue(3)
                .setTooltip(class_2561.method_43470("How long to show success overlay\n§7Range: 1-10 seconds"))
                .setSaveConsumer(val -> config.overlayDisplayDuration = val)
                .setErrorSupplier(val -> {
                    // A value of 0 would fail here; 1 is the smallest accepted.
                    if (val < 1) {
                        return Optional.of(class_2561.method_43470("Duration too short! Minimum is 1 second"));
                    }
                    if (val > 10) {
                        return Optional.of(class_2561.method_43470("Duration too long! Maximum is 10 seconds"));
                    }
                    return Optional.empty();
                })
                .build());
            
            // Hands the finished screen back to Mod Menu; each call of the factory produces a new
            // builder and a new screen.
            return builder.build();
        };
    }
}

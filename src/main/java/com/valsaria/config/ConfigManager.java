package com.valsaria.config;

import com.valsaria.ValsaRiaMod;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonSyntaxException;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;

/**
 * Manages configuration file loading and saving.
 */
public class ConfigManager {
    /**
     * Pretty printing keeps the saved file readable and hand-editable.
     */
    private static final Gson GSON = new GsonBuilder().setPrettyPrinting().create();
    /**
     * Relative path, so it resolves against the process working directory.
     */
    private static final Path CONFIG_PATH = Path.of("config", "valsaria.json");
    
    private static ModConfig config;
    
    /**
     * Gets the current configuration, loading it if necessary.
     * Returns default configuration if loading fails.
     */
    public static ModConfig getConfig() {
        // Lazy load on first access; any later call returns the same object until load() runs
        // again.
        if (config == null) {
            load();
        }
        return config;
    }
    
    /**
     * Loads the configuration from file.
     * If the file doesn't exist or is invalid, creates/uses a new ModConfig with default values.
     * 
     * Handles errors gracefully:
     * - Missing file: Creates default config and saves it
     * - Invalid JSON: Backs up the file, uses defaults and saves them
     * - Other errors: Uses defaults and logs error
     */
    public static void load() {
        if (Files.exists(CONFIG_PATH)) {
            try {
                String json = Files.readString(CONFIG_PATH);
                // Gson returns null for empty or whitespace-only input rather than throwing, which
                // the next branch handles.
                config = GSON.fromJson(json, ModConfig.class);
                if (config != null) {
                    // Out-of-range values read from disk are clamped here, before anything else
                    // reads them.
                    config.validate();
                    ValsaRiaMod.LOGGER.info("Configuration loaded successfully from {}", CONFIG_PATH);
                } else {
                    // File exists but is empty or invalid
                    ValsaRiaMod.LOGGER.warn("Config file was empty or invalid, creating default configuration");
                    // Defaults are written back, so an empty file is replaced with a full default
                    // config.
                    config = new ModConfig();
                    save();
                }
            } catch (JsonSyntaxException e) {
                // Invalid JSON syntax
                ValsaRiaMod.LOGGER.error("Config file contains invalid JSON. Using default configuration. Error: {}", e.getMessage());
                // Defaults are set before the backup attempt so config is never left null, even if
                // the move fails.
                config = new ModConfig();
                // Try to backup the corrupted file
                try {
                    // Without a replace option the move fails if a backup already exists, so the
                    // first backup is kept and the file is then overwritten by save().
                    Files.move(CONFIG_PATH, CONFIG_PATH.resolveSibling("valsaria.json.backup"));
                    ValsaRiaMod.LOGGER.info("Backed up invalid config to valsaria.json.backup");
                } catch (Exception backupError) {
                    ValsaRiaMod.LOGGER.warn("Could not backup invalid config file");
                }
                // Runs whether or not the backup succeeded, so the invalid file may be overwritten
                // without a copy.
                save();
            } catch (Exception e) {
                // Other errors (IO errors, etc.)
                ValsaRiaMod.LOGGER.error("Failed to load config due to unexpected error. Using defaults. Error: {}", e.getMessage());
                // Read errors and runtime failures from validate() both land here.
                config = new ModConfig();
                // Defaults are not saved here, so the existing file is left untouched
            }
        } else {
            // No config file exists, create default
            ValsaRiaMod.LOGGER.info("No config file found, creating default configuration at {}", CONFIG_PATH);
            config = new ModConfig();
            save();
        }
    }
    
    /**
     * Saves the current configuration to file.
     */
    public static void save() {
        try {
            // Clamps before writing, so a saved file never holds out-of-range values; this also
            // mutates the live config.
            config.validate();
            // Creates the config directory on first run; no-op if it exists.
            Files.createDirectories(CONFIG_PATH.getParent());
            String json = GSON.toJson(config);
            Files.writeString(CONFIG_PATH, json);
            ValsaRiaMod.LOGGER.info("Configuration saved to {}", CONFIG_PATH);
        } catch (IOException e) {
            // Only IO errors are caught; save() must not be called while config is null.
            ValsaRiaMod.LOGGER.error("Failed to save config", e);
        }
    }
}

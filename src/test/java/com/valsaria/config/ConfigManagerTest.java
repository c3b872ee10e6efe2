/*
 * Tests ConfigManager's JSON file at config/valsaria.json under the working directory: it is
 * created with defaults when missing, read back with out-of-range values clamped, and backed up
 * then replaced when it cannot be parsed.
 */
package com.valsaria.config;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

class ConfigManagerTest {
    private static final Path FILE = Path.of("config", "valsaria.json");
    private static final Path BACKUP = Path.of("config", "valsaria.json.backup");

    /**
     * Both files are removed before each test, so every test starts with no config on disk.
     */
    @BeforeEach
    void clean() throws IOException {
        Files.deleteIfExists(FILE);
        Files.deleteIfExists(BACKUP);
    }

    @Test
    void missingFileIsCreatedWithDefaults() throws IOException {
        ModConfig config = ConfigManager.getConfig();

        assertEquals(30, config.fpsThreshold);
        String json = Files.readString(FILE);
        assertTrue(json.contains("\"fpsThreshold\": 30"), json);
        assertTrue(json.contains("\"enablePlayerCulling\": false"), json);
    }

    @Test
    void valuesAreReadBackAndOutOfRangeOnesClamped() throws IOException {
        Files.createDirectories(FILE.getParent());
        // fpsThreshold 5 and scanRadius 99 are out of range; restoreDelay 7 and showFpsCounter are
        // valid and must survive.
        Files.writeString(FILE, "{\"fpsThreshold\": 5, \"scanRadius\": 99, \"restoreDelay\": 7,"
            + " \"showFpsCounter\": true}");

        ConfigManager.load();

        ModConfig config = ConfigManager.getConfig();
        // 5 is raised to 15 and 99 is lowered to 20, the bounds this test expects.
        assertEquals(15, config.fpsThreshold);
        assertEquals(20, config.scanRadius);
        assertEquals(7, config.restoreDelay);
        assertTrue(config.showFpsCounter);
    }

    @Test
    void invalidJsonIsBackedUpAndReplacedByDefaults() throws IOException {
        Files.createDirectories(FILE.getParent());
        Files.writeString(FILE, "{ this is not json");

        ConfigManager.load();

        assertEquals(30, ConfigManager.getConfig().fpsThreshold);
        // The backup holds the broken text unchanged, while the main file is rewritten with
        // defaults.
        assertEquals("{ this is not json", Files.readString(BACKUP));
        assertTrue(Files.readString(FILE).contains("\"fpsThreshold\": 30"));
    }
}

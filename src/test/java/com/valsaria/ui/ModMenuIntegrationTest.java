/*
 * Drives the Mod Menu config screen the way a user would: each test starts from a deleted file and
 * a fresh ConfigManager.load(), then reads the screen's categories, or sets entries by their
 * labels and saves, and checks both the JSON file on disk and the in-memory config.
 * outOfRangeValueRefusesTheSave reads the file right after load(), so it needs load() to create
 * the file when it is missing.
 */
package com.valsaria.ui;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.valsaria.config.ConfigManager;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.Optional;

import me.shedaniel.clothconfig2.api.ConfigCategory;
import me.shedaniel.clothconfig2.api.ConfigScreen;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

class ModMenuIntegrationTest {
    /**
     * Relative path, so it resolves against the directory the tests run in, which must be where
     * ConfigManager writes.
     */
    private static final Path FILE = Path.of("config", "valsaria.json");

    @BeforeEach
    void freshConfig() throws IOException {
        // Deleting first keeps values saved by an earlier test from leaking into this one.
        Files.deleteIfExists(FILE);
        ConfigManager.load();
    }

    private ConfigScreen openScreen() {
        return (ConfigScreen) new ModMenuIntegration().getModConfigScreenFactory().create(null);
    }

    @Test
    void screenHasTheFourCategoriesWithTheirEntries() {
        List<ConfigCategory> categories = openScreen().getCategories();

        assertEquals(List.of("General", "Optimizations", "Auto-Restore", "UI"),
            categories.stream().map(ConfigCategory::getTitle).toList());
        // Entry counts per category, in creation order: 15 entries in all.
        assertEquals(List.of(3, 6, 2, 4),
            categories.stream().map(category -> category.getEntries().size()).toList());
    }

    @Test
    void savingWritesTheNewValuesToTheFile() throws IOException {
        ConfigScreen screen = openScreen();
        // Values go in as text and each entry's parser converts them, so "45" becomes the Integer
        // 45.
        screen.set("FPS Threshold", "45");
        screen.set("Show FPS Counter", "true");

        // Empty means no error supplier objected, so every save consumer and then the saving
        // runnable ran.
        assertEquals(Optional.empty(), screen.save());

        String json = Files.readString(FILE);
        // Expects pretty-printed JSON with a space after the colon; the whole file is passed as
        // the failure message.
        assertTrue(json.contains("\"fpsThreshold\": 45"), json);
        assertTrue(json.contains("\"showFpsCounter\": true"), json);
    }

    @Test
    void outOfRangeValueRefusesTheSave() throws IOException {
        String before = Files.readString(FILE);
        ConfigScreen screen = openScreen();
        // 61 is one past the maximum; the slider keeps it anyway, so the error supplier judges it
        // on save.
        screen.set("Restore Delay (seconds)", "61");
        // A valid change made alongside, to show that a refusal discards it too.
        screen.set("Show FPS Counter", "true");

        assertEquals(Optional.of("Restore delay too long! Maximum is 60 seconds"), screen.save());

        assertEquals(before, Files.readString(FILE));
        // Still false because a refused save runs no save consumer.
        assertFalse(ConfigManager.getConfig().showFpsCounter);
    }
}

package me.shedaniel.clothconfig2.api;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.class_2561;

/**
 * Small working replacement for Cloth Config's category: a title and its entries in order.
 */
public class ConfigCategory {
    private final class_2561 title;
    private final List<ConfigEntry<?>> entries = new ArrayList<>();

    ConfigCategory(class_2561 title) {
        this.title = title;
    }

    public ConfigCategory addEntry(ConfigEntry<?> entry) {
        entries.add(entry);
        return this;
    }

    public String getTitle() {
        return title.getString();
    }

    public List<ConfigEntry<?>> getEntries() {
        return entries;
    }
}

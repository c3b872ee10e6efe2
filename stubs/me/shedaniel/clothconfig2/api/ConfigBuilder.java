package me.shedaniel.clothconfig2.api;

import java.util.LinkedHashMap;
import java.util.Map;

import net.minecraft.class_2561;
import net.minecraft.class_437;

/**
 * Small working replacement for Cloth Config's ConfigBuilder: collects categories in creation
 * order and builds a ConfigScreen over them.
 */
public class ConfigBuilder {
    private final Map<String, ConfigCategory> categories = new LinkedHashMap<>();
    private Runnable savingRunnable = () -> {};

    public static ConfigBuilder create() {
        return new ConfigBuilder();
    }

    /** The stand-in screen has nowhere to go back to, so the parent is not kept. */
    public ConfigBuilder setParentScreen(class_437 parent) {
        return this;
    }

    /** The stand-in screen draws nothing, so the title is not kept. */
    public ConfigBuilder setTitle(class_2561 title) {
        return this;
    }

    public ConfigBuilder setSavingRunnable(Runnable savingRunnable) {
        this.savingRunnable = savingRunnable;
        return this;
    }

    public ConfigEntryBuilder entryBuilder() {
        return new ConfigEntryBuilder();
    }

    /** The same title gives the same category. */
    public ConfigCategory getOrCreateCategory(class_2561 title) {
        return categories.computeIfAbsent(title.getString(), name -> new ConfigCategory(title));
    }

    public class_437 build() {
        // Builds even with no categories here; Cloth Config's build throws when none were made.
        return new ConfigScreen(categories.values(), savingRunnable);
    }
}

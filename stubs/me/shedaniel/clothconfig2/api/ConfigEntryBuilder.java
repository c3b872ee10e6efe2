package me.shedaniel.clothconfig2.api;

import net.minecraft.class_2561;

/**
 * Small working replacement for Cloth Config's entry builder: sliders and toggles. A slider keeps
 * the value it is given, in range or not, so its error supplier judges it on save.
 */
public class ConfigEntryBuilder {
    /**
     * min and max are dropped here; Cloth Config's slider cannot be set outside them.
     */
    public ConfigEntry<Integer> startIntSlider(class_2561 label, int value, int min, int max) {
        return new ConfigEntry<>(label, value, Integer::valueOf);
    }

    public ConfigEntry<Boolean> startBooleanToggle(class_2561 label, boolean value) {
        return new ConfigEntry<>(label, value, Boolean::valueOf);
    }
}

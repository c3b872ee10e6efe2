package me.shedaniel.clothconfig2.api;

import java.util.Optional;
import java.util.function.Consumer;
import java.util.function.Function;

import net.minecraft.class_2561;

/**
 * Small working replacement for a Cloth Config entry and its builder in one: a labelled value,
 * what saving does with it and what it refuses.
 */
public class ConfigEntry<T> {
    private final class_2561 label;
    private final Function<String, T> parser;
    private T value;
    private Consumer<T> saveConsumer = value -> {};
    private Function<T, Optional<class_2561>> errorSupplier = value -> Optional.empty();

    ConfigEntry(class_2561 label, T value, Function<String, T> parser) {
        this.label = label;
        this.value = value;
        this.parser = parser;
    }

    /** The stand-in screen has no reset button, so the default is not kept. */
    public ConfigEntry<T> setDefaultValue(T defaultValue) {
        return this;
    }

    /** The stand-in screen shows no tooltips, so the tooltip is not kept. */
    public ConfigEntry<T> setTooltip(class_2561 tooltip) {
        return this;
    }

    public ConfigEntry<T> setSaveConsumer(Consumer<T> saveConsumer) {
        this.saveConsumer = saveConsumer;
        return this;
    }

    public ConfigEntry<T> setErrorSupplier(Function<T, Optional<class_2561>> errorSupplier) {
        this.errorSupplier = errorSupplier;
        return this;
    }

    public ConfigEntry<T> build() {
        return this;
    }

    public String getLabel() {
        return label.getString();
    }

    void setValue(String text) {
        value = parser.apply(text);
    }

    Optional<class_2561> getError() {
        return errorSupplier.apply(value);
    }

    void save() {
        saveConsumer.accept(value);
    }
}

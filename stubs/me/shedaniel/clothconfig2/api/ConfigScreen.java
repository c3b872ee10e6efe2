package me.shedaniel.clothconfig2.api;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Optional;

import net.minecraft.class_2561;
import net.minecraft.class_437;

/**
 * Small working replacement for the screen Cloth Config builds: its user sets an entry's value by
 * label and saves. Saving asks every entry's error supplier first; one answer refuses the whole
 * save, else every save consumer gets its value and then the saving runnable runs.
 */
public class ConfigScreen extends class_437 {
    private final List<ConfigCategory> categories;
    private final Runnable savingRunnable;

    ConfigScreen(Collection<ConfigCategory> categories, Runnable savingRunnable) {
        this.categories = new ArrayList<>(categories);
        this.savingRunnable = savingRunnable;
    }

    public List<ConfigCategory> getCategories() {
        return categories;
    }

    public void set(String label, String value) {
        for (ConfigCategory category : categories) {
            for (ConfigEntry<?> entry : category.getEntries()) {
                if (entry.getLabel().equals(label)) {
                    entry.setValue(value);
                    return;
                }
            }
        }
        throw new IllegalArgumentException("No config entry labelled " + label);
    }

    /** Returns the refusal message, or empty when the values were saved. */
    public Optional<String> save() {
        for (ConfigCategory category : categories) {
            for (ConfigEntry<?> entry : category.getEntries()) {
                Optional<class_2561> error = entry.getError();
                if (error.isPresent()) {
                    return Optional.of(error.get().getString());
                }
            }
        }
        categories.forEach(category -> category.getEntries().forEach(ConfigEntry::save));
        savingRunnable.run();
        return Optional.empty();
    }
}

package net.minecraft;

/**
 * Stand-in for Minecraft's entity type: its name.
 */
public class class_1299 {
    private final String name;

    public class_1299(String name) {
        this.name = name;
    }

    /**
     * A literal name here; the game gives a translatable one.
     */
    public class_2561 method_5897() {
        return class_2561.method_43470(name);
    }
}

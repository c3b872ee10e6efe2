package net.minecraft;

/**
 * Stand-in for Minecraft's text component: a literal string.
 */
@FunctionalInterface
public interface class_2561 {
    static class_2561 method_43470(String text) {
        return () -> text;
    }

    String getString();
}

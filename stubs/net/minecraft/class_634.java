package net.minecraft;

/**
 * Stand-in for Minecraft's client network handler; present only when connected.
 */
public class class_634 {
}

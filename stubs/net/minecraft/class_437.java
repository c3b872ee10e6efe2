package net.minecraft;

/**
 * Stand-in for Minecraft's screen: the parent handed to a config screen factory, and the type of
 * the screen Cloth Config's stand-in builds.
 */
public class class_437 {
}

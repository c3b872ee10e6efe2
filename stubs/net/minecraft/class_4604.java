package net.minecraft;

/**
 * Stand-in for Minecraft's frustum.
 */
public class class_4604 {
}

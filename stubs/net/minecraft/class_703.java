package net.minecraft;

/**
 * Stand-in for Minecraft's particle.
 */
public class class_703 {
}

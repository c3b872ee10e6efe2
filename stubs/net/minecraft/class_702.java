package net.minecraft;

/**
 * Stand-in for Minecraft's particle manager, target of ParticleManagerMixin.
 */
public class class_702 {
}

package net.minecraft;

/**
 * Stand-in for Minecraft's entity render dispatcher, target of EntityRenderDispatcherMixin.
 */
public class class_898 {
}

package net.minecraft;

/**
 * Stand-in for Minecraft's local (client) player.
 */
public class class_746 extends class_1657 {
    public class_746(class_1299 type, class_1937 world, double x, double y, double z) {
        super(type, world, x, y, z);
    }
}

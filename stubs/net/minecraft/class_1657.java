package net.minecraft;

/**
 * Stand-in for Minecraft's player entity.
 */
public class class_1657 extends class_1297 {
    public class_1657(class_1299 type, class_1937 world, double x, double y, double z) {
        super(type, world, x, y, z);
    }
}

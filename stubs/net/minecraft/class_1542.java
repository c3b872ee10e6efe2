package net.minecraft;

/**
 * Stand-in for Minecraft's item entity.
 */
public class class_1542 extends class_1297 {
    public class_1542(class_1299 type, class_1937 world, double x, double y, double z) {
        super(type, world, x, y, z);
    }
}

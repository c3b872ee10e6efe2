package net.minecraft;

/**
 * Stand-in for Minecraft's passive (animal) entity, a mob as in the game.
 */
public class class_1296 extends class_1308 {
    public class_1296(class_1299 type, class_1937 world, double x, double y, double z) {
        super(type, world, x, y, z);
    }
}

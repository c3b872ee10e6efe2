package net.minecraft;

/**
 * Stand-in for Minecraft's window: a fixed scaled size, the size of the frames the stand-in
 * draw context paints.
 */
public class class_1041 {
    public int method_4486() {
        return 640;
    }

    public int method_4502() {
        return 360;
    }
}

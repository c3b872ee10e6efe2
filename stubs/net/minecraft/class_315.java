package net.minecraft;

/**
 * Stand-in for Minecraft's game options: HUD hidden flag and view distance.
 */
public class class_315 {
    /** HUD hidden (F1). */
    public boolean field_1842;
    private final class_7172<Integer> viewDistance = new class_7172<>(12);

    public class_7172<Integer> method_42503() {
        return viewDistance;
    }
}

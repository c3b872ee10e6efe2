/*
 * Positions are fixed at construction in this stub, unlike Minecraft, where an entity's position
 * changes as it moves.
 */
package net.minecraft;

import java.util.UUID;

/**
 * Stand-in for Minecraft's entity: a type, a world, a position and a UUID.
 */
public class class_1297 {
    private final UUID uuid = UUID.randomUUID();
    private final class_1299 type;
    private final class_1937 world;
    public final double x;
    public final double y;
    public final double z;

    public class_1297(class_1299 type, class_1937 world, double x, double y, double z) {
        this.type = type;
        this.world = world;
        this.x = x;
        this.y = y;
        this.z = z;
    }

    public UUID method_5667() {
        return uuid;
    }

    public class_2338 method_24515() {
        return new class_2338((int) Math.floor(x), (int) Math.floor(y), (int) Math.floor(z));
    }

    /** Squared distance to the other entity. */
    public double method_5858(class_1297 other) {
        double dx = x - other.x;
        double dy = y - other.y;
        double dz = z - other.z;
        return dx * dx + dy * dy + dz * dz;
    }

    public class_1299 method_5864() {
        return type;
    }

    public class_1937 method_73183() {
        return world;
    }
}

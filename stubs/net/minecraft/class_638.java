package net.minecraft;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Stand-in for Minecraft's client world: holds the entity list, which scans read from a
 * background thread.
 */
public class class_638 extends class_1937 {
    private final List<class_1297> entities = new CopyOnWriteArrayList<>();

    public void addEntity(class_1297 entity) {
        entities.add(entity);
    }

    @Override
    protected List<class_1297> entities() {
        return entities;
    }
}

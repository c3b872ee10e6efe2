package net.minecraft;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for Minecraft's client world: holds the entity list, which, as in the game, only the
 * game thread may read or change.
 */
public class class_638 extends class_1937 {
    private final List<class_1297> entities = new ArrayList<>();

    public void addEntity(class_1297 entity) {
        entities.add(entity);
    }

    @Override
    protected List<class_1297> entities() {
        return entities;
    }
}

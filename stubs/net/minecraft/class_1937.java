package net.minecraft;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for Minecraft's world: bottom Y -64, 384 blocks high, sky visible at or above sea
 * level (Y 63); entity queries run over the entities the client world holds.
 */
public abstract class class_1937 {
    private static final int SEA_LEVEL = 63;

    protected abstract List<class_1297> entities();

    public int method_31607() {
        return -64;
    }

    public int method_31605() {
        return 384;
    }

    /** The entities inside the box, but the one excepted. */
    public List<class_1297> method_8335(class_1297 except, class_238 box) {
        List<class_1297> found = new ArrayList<>();
        for (class_1297 entity : entities()) {
            if (entity != except && entity.x >= box.minX && entity.x <= box.maxX
                    && entity.y >= box.minY && entity.y <= box.maxY
                    && entity.z >= box.minZ && entity.z <= box.maxZ) {
                found.add(entity);
            }
        }
        return found;
    }

    /**
     * Only Y decides here; the game checks the sky light at the position, not sea level.
     */
    public boolean method_8311(class_2338 pos) {
        return pos.method_10264() >= SEA_LEVEL;
    }

    public List<class_1657> method_18456() {
        List<class_1657> players = new ArrayList<>();
        for (class_1297 entity : entities()) {
            if (entity instanceof class_1657 player) {
                players.add(player);
            }
        }
        return players;
    }
}

/*
 * Tests three cullers. EntityCuller and ItemCuller each take from the same source list only the
 * types they handle, and hold those entities' UUIDs until restore. PlayerCuller ignores the
 * sources, reads the client's world and culls other players more than 32 blocks away, but only
 * outside singleplayer.
 */
package com.valsaria.optimization;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.valsaria.analysis.LagSource;
import com.valsaria.analysis.LagSource.LagSourceType;

import java.util.List;

import net.minecraft.class_1297;
import net.minecraft.class_1299;
import net.minecraft.class_1308;
import net.minecraft.class_1542;
import net.minecraft.class_1657;
import net.minecraft.class_2338;
import net.minecraft.class_310;
import net.minecraft.class_634;
import net.minecraft.class_638;
import net.minecraft.class_746;

import org.junit.jupiter.api.Test;

class CullersTest {
    /**
     * A fresh world for each test, since JUnit makes a new instance per test.
     */
    private final class_638 world = new class_638();

    private static LagSource source(LagSourceType type, class_1297... entities) {
        return new LagSource(type, new class_2338(0, 0, 0), 10, List.of(entities), "source");
    }

    @Test
    void entityAndItemCullersHoldTheirSourcesUntilRestored() {
        class_1308 clustered = new class_1308(new class_1299("zombie"), world, 0, 70, 0);
        class_1308 underground = new class_1308(new class_1299("zombie"), world, 0, 20, 0);
        class_1542 item = new class_1542(new class_1299("item"), world, 0, 70, 0);
        List<LagSource> sources = List.of(source(LagSourceType.ENTITY_CLUSTER, clustered),
            source(LagSourceType.UNDERGROUND_ENTITIES, underground),
            source(LagSourceType.ITEM_CLUSTER, item));

        EntityCuller entities = EntityCuller.getInstance();
        ItemCuller items = ItemCuller.getInstance();
        // Both cullers get all three sources; the checks below show which ones each keeps.
        entities.apply(sources);
        items.apply(sources);

        assertTrue(entities.isEntityCulled(clustered.method_5667()));
        assertTrue(entities.isEntityCulled(underground.method_5667()));
        assertFalse(entities.isEntityCulled(item.method_5667()));
        assertTrue(items.isItemCulled(item.method_5667()));
        assertFalse(items.isItemCulled(clustered.method_5667()));

        // restore empties both.
        entities.restore();
        items.restore();
        assertFalse(entities.isEntityCulled(clustered.method_5667()));
        assertFalse(items.isItemCulled(item.method_5667()));
    }

    @Test
    void playersBeyond32BlocksAreCulledInMultiplayerOnly() {
        class_310 client = class_310.method_1551();
        client.field_1687 = world;
        client.field_1724 = new class_746(new class_1299("player"), world, 0, 70, 0);
        // Their distances from the client player at x 0 are exactly 32 and 33, on either side of
        // the limit.
        class_1657 atLimit = new class_1657(new class_1299("player"), world, 32, 70, 0);
        class_1657 beyond = new class_1657(new class_1299("player"), world, 33, 70, 0);
        world.addEntity(client.field_1724);
        world.addEntity(atLimit);
        world.addEntity(beyond);
        PlayerCuller culler = PlayerCuller.getInstance();

        // The empty list shows that player culling does not depend on lag sources.
        culler.apply(List.of());
        assertFalse(culler.isPlayerCulled(beyond.method_5667()), "singleplayer");

        // A network handler and singleplayer false make the client count as multiplayer.
        client.networkHandler = new class_634();
        client.singleplayer = false;
        culler.apply(List.of());
        assertTrue(culler.isPlayerCulled(beyond.method_5667()));
        // 32 blocks is not beyond the limit, and the client's own player is not culled.
        assertFalse(culler.isPlayerCulled(atLimit.method_5667()));
        assertFalse(culler.isPlayerCulled(client.field_1724.method_5667()));
        assertTrue(culler.isActive());
    }
}

/*
 * Checks EntityAnalyzer's three detectors on test worlds built from entity counts, and checks
 * ChunkScanner's hand-off between threads. Each detector is probed at exactly its threshold and
 * one below it. A third test shows that item piles are counted per chunk and that mobs form a
 * cluster only when close. The scan test pumps client.runTasks in place of the game loop, so the
 * test thread stands for the game thread, and it records which threads read the world and which
 * one receives the callback.
 */
package com.valsaria.analysis;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.valsaria.analysis.LagSource.LagSourceType;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicReference;

import net.minecraft.class_1296;
import net.minecraft.class_1297;
import net.minecraft.class_1299;
import net.minecraft.class_1308;
import net.minecraft.class_1542;
import net.minecraft.class_2338;
import net.minecraft.class_310;
import net.minecraft.class_638;
import net.minecraft.class_746;

import org.junit.jupiter.api.Test;

class EntityAnalyzerTest {
    private static final class_2338 ORIGIN = new class_2338(0, 70, 0);
    /** The threads that have read a test world's entities. */
    private static final Set<Thread> worldReaders = ConcurrentHashMap.newKeySet();

    /** A world with clusters of the given sizes: mobs on the surface, animals underground, items. */
    private static class_638 world(int mobs, int animals, int items) {
        // The anonymous subclass records the reading thread before delegating, for the check at
        // the end of the scan test.
        class_638 world = new class_638() {
            @Override
            protected List<class_1297> entities() {
                worldReaders.add(Thread.currentThread());
                return super.entities();
            }
        };
        for (int i = 0; i < mobs; i++) {
            // x = 5 + i % 4 keeps every mob within x 5..8, close enough to count as one cluster.
            world.addEntity(new class_1308(new class_1299("zombie"), world, 5 + i % 4, 70, 5));
        }
        for (int i = 0; i < animals; i++) {
            // With x 33..42 and z 40, every cow lies at y 20 in the chunk whose corner is block
            // (32, 32), which matches the expected location (32, 0, 32).
            world.addEntity(new class_1296(new class_1299("cow"), world, 33 + i, 20, 40));
        }
        for (int i = 0; i < items; i++) {
            // x 100..109 keeps every item in one chunk, the one spanning x 96..111.
            world.addEntity(new class_1542(new class_1299("item"), world, 100 + i % 10, 70, 100));
        }
        return world;
    }

    @Test
    void eachDetectorFiresAtItsThresholdSortedBySeverity() {
        // 20 mobs, 10 animals and 50 items are exactly the three thresholds; the expected
        // severities 40, 10, 5 show that sources are ordered by severity, highest first.
        List<LagSource> sources = new EntityAnalyzer().analyze(world(20, 10, 50), ORIGIN, 10);

        assertEquals(List.of(LagSourceType.ENTITY_CLUSTER, LagSourceType.UNDERGROUND_ENTITIES,
            LagSourceType.ITEM_CLUSTER), sources.stream().map(LagSource::getType).toList());
        assertEquals(List.of(40, 10, 5), sources.stream().map(LagSource::getSeverity).toList());
        assertEquals("20 zombie clustered together", sources.get(0).getDescription());
        assertEquals(new class_2338(32, 0, 32), sources.get(1).getLocation());
        assertEquals(50, sources.get(2).getAffectedEntities().size());
    }

    @Test
    void nothingIsFoundJustBelowTheThresholds() {
        assertTrue(new EntityAnalyzer().analyze(world(19, 9, 49), ORIGIN, 10).isEmpty());
    }

    @Test
    void itemPilesCountPerChunkAndClustersNeedProximity() {
        class_638 world = new class_638();
        for (int i = 0; i < 30; i++) {
            // 30 items at x 100 and 30 at x 120 make 60 in all, but they fall in two chunks of 30,
            // each under 50.
            world.addEntity(new class_1542(new class_1299("item"), world, 100, 70, 100));
            world.addEntity(new class_1542(new class_1299("item"), world, 120, 70, 100));
            // 9 blocks apart: too far to cluster
            world.addEntity(new class_1308(new class_1299("zombie"), world, -50 - 9 * i, 70, -50));
        }
        assertTrue(new EntityAnalyzer().analyze(world, ORIGIN, 10).isEmpty());
    }

    @Test
    void scanReadsTheWorldOnTheGameThreadAndHandsItsResultBack() throws InterruptedException {
        class_310 client = class_310.method_1551();
        AtomicReference<List<LagSource>> result = new AtomicReference<>();

        ChunkScanner.getInstance().startScan(result::set);
        // With no world loaded, the callback runs at once with an empty list.
        assertEquals(List.of(), result.get(), "no world: an empty result at once");

        client.field_1687 = world(25, 0, 0);
        client.field_1724 = new class_746(new class_1299("player"), client.field_1687, 0, 70, 0);
        List<Thread> callbackThreads = new ArrayList<>();
        result.set(null);
        worldReaders.clear();
        ChunkScanner.getInstance().startScan(sources -> {
            callbackThreads.add(Thread.currentThread());
            result.set(sources);
        });
        // Up to 100 rounds of 20 ms, about 2 s in all; each runTasks call runs the tasks queued
        // for the game thread on this thread.
        for (int i = 0; i < 100 && result.get() == null; i++) {
            Thread.sleep(20);
            client.runTasks();
        }
        assertNotNull(result.get());
        assertEquals(1, result.get().size());
        assertEquals(List.of(Thread.currentThread()), callbackThreads);
        assertEquals(Set.of(Thread.currentThread()), worldReaders, "the world is read on the game thread");
    }
}

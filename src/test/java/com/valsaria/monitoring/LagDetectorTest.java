/*
 * Tests LagDetector's trigger: a tick with the average below the threshold starts a scan, at most
 * once per cooldown. Without a world, the scan ends at once with no sources. With a world, its
 * sources come back through tasks for the game thread and reach the OptimizationEngine.
 */
package com.valsaria.monitoring;

import static com.valsaria.monitoring.Frames.frameOf;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.valsaria.monitoring.LagDetector.DetectionState;
import com.valsaria.optimization.EntityCuller;
import com.valsaria.optimization.OptimizationEngine;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.class_1299;
import net.minecraft.class_1308;
import net.minecraft.class_310;
import net.minecraft.class_638;
import net.minecraft.class_746;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

/** Lag detection: frames through FPSMonitor, ticks through LagDetector.tick. */
class LagDetectorTest {
    private final LagDetector detector = LagDetector.getInstance();
    private final OptimizationEngine engine = OptimizationEngine.getInstance();
    private final List<DetectionState> events = new ArrayList<>();

    @BeforeEach
    void idle() {
        // The client is shared, so any world and player set by other tests are cleared and each
        // test starts with none.
        class_310.method_1551().field_1687 = null;
        class_310.method_1551().field_1724 = null;
        detector.reset();
        detector.registerListener(event -> events.add(event.getState()));
    }

    @Test
    void dropBelowThresholdScansOncePerCooldownAndEndsIdleWithoutSources() throws InterruptedException {
        // One 50 ms frame, about 20 FPS, is below the threshold of 30.
        frameOf(50);
        detector.tick();
        assertEquals(List.of(DetectionState.DETECTING, DetectionState.NO_ISSUES_FOUND), events);
        assertEquals(DetectionState.IDLE, detector.getState());

        // The average is still low, but the cooldown from the first scan blocks another one.
        detector.tick();
        assertEquals(2, events.size(), "no second scan within the cooldown");
    }

    @Test
    void scanSourcesReachTheEngine() throws InterruptedException {
        class_310 client = class_310.method_1551();
        class_638 world = new class_638();
        // 25 zombies at one spot form an entity cluster, so the scan returns a source.
        for (int i = 0; i < 25; i++) {
            world.addEntity(new class_1308(new class_1299("zombie"), world, 3, 70, 3));
        }
        client.field_1687 = world;
        client.field_1724 = new class_746(new class_1299("player"), world, 0, 70, 0);
        engine.registerOptimizer(EntityCuller.getInstance());

        frameOf(50);
        detector.tick();
        // The scan's result has not come back yet; it arrives only through runTasks.
        assertEquals(DetectionState.DETECTING, detector.getState());
        for (int i = 0; i < 100 && detector.getState() == DetectionState.DETECTING; i++) {
            Thread.sleep(20);
            client.runTasks();
        }
        assertEquals(DetectionState.OPTIMIZING, detector.getState());
        assertTrue(EntityCuller.getInstance().isActive());
    }
}

/*
 * Tests automatic restore against the real clock. optimize applies two mock optimizers and waits
 * for the engine's measurement, which puts the detector in OPTIMIZING; stableHighFps then holds
 * about 100 FPS past the 1 s restore delay. From there the detector restores the newest optimizer
 * at once and the next one about 2 s later. The tests check how a drop in FPS, disabled
 * auto-restore or a manual full restore changes that course.
 */
package com.valsaria.monitoring;

import static com.valsaria.monitoring.Frames.frameOf;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.valsaria.analysis.LagSource;
import com.valsaria.config.ConfigManager;
import com.valsaria.monitoring.LagDetector.DetectionState;
import com.valsaria.optimization.MockOptimizer;
import com.valsaria.optimization.OptimizationEngine;

import java.util.List;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

import net.minecraft.class_2338;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

/** Auto-restore: frames through FPSMonitor, ticks through LagDetector.tick. */
class AutoRestoreTest {
    /**
     * Counts FIRST's restore calls across all tests; the last test resets it before counting.
     */
    private static final AtomicInteger firstRestores = new AtomicInteger();
    /**
     * Priority 90 against SECOND's 10 makes FIRST apply first, so SECOND is the newest and the
     * first to be restored.
     */
    private static final MockOptimizer FIRST = new MockOptimizer("first", 90, true) {
        @Override
        public void restore() {
            firstRestores.incrementAndGet();
            super.restore();
        }
    };
    private static final MockOptimizer SECOND = new MockOptimizer("second", 10, true);

    private final LagDetector detector = LagDetector.getInstance();
    private final OptimizationEngine engine = OptimizationEngine.getInstance();

    @BeforeEach
    void idle() {
        // Each test starts with nothing active and a 1 s restore delay, which the 1.1 s wait in
        // stableHighFps exceeds.
        engine.restoreOptimizations();
        detector.reset();
        ConfigManager.getConfig().restoreDelay = 1;
    }

    /** Two mock optimizers applied, their FPS effect measured: the detector is OPTIMIZING. */
    private void optimize() throws Exception {
        engine.registerOptimizer(FIRST);
        engine.registerOptimizer(SECOND);
        CompletableFuture<OptimizationEngine.OptimizationEvent> measured = new CompletableFuture<>();
        engine.registerListener(measured::complete);
        engine.applyOptimizations(List.of(new LagSource(LagSource.LagSourceType.ENTITY_CLUSTER,
            new class_2338(0, 0, 0), 40, List.of(), "cluster")));
        // The engine reports after measuring the FPS effect, which can be later than the moment
        // applyOptimizations returns; 5 s bounds the wait.
        measured.get(5, TimeUnit.SECONDS);
        assertEquals(DetectionState.OPTIMIZING, detector.getState());
    }

    /** Ticks at about 100 FPS for just over the restore delay of 1 s. */
    private void stableHighFps() throws InterruptedException {
        // One 10 ms frame alone in the average gives about 100 FPS.
        frameOf(10);
        detector.tick();
        Thread.sleep(1100);
        detector.tick();
    }

    private void awaitStateOtherThan(DetectionState state) throws InterruptedException {
        // Polls every 50 ms for at most about 5 s.
        for (int i = 0; i < 100 && detector.getState() == state; i++) {
            Thread.sleep(50);
        }
    }

    @Test
    void stableFpsRestoresOneByOneUntilRestored() throws Exception {
        optimize();
        stableHighFps();
        assertEquals(DetectionState.RESTORING, detector.getState());
        Thread.sleep(500);
        assertFalse(SECOND.isActive(), "newest restored at once");
        assertTrue(FIRST.isActive(), "the next one waits 2 s");

        // FIRST's turn comes about 2 s after SECOND's, within this 5 s poll.
        awaitStateOtherThan(DetectionState.RESTORING);
        assertEquals(DetectionState.RESTORED, detector.getState());
        assertFalse(engine.hasActiveOptimizations());
    }

    @Test
    void nothingIsRestoredWithAutoRestoreOff() throws Exception {
        ConfigManager.getConfig().enableAutoRestore = false;
        optimize();
        stableHighFps();
        assertEquals(DetectionState.OPTIMIZING, detector.getState());
        assertTrue(FIRST.isActive() && SECOND.isActive());
        // Switched back on because the config object is shared by every test.
        ConfigManager.getConfig().enableAutoRestore = true;
    }

    @Test
    void dropDuringGradualRestoreStopsItWithTheRestActive() throws Exception {
        optimize();
        stableHighFps();
        Thread.sleep(500);
        // No tick follows: the pending restore step itself sees the average of about 20 FPS and
        // stops, leaving FIRST active.
        frameOf(50);

        awaitStateOtherThan(DetectionState.RESTORING);
        assertEquals(DetectionState.OPTIMIZING, detector.getState());
        assertEquals(List.of(FIRST), engine.getActiveOptimizations());
    }

    @Test
    void fullRestoreWhileTheGradualOneWaitsUndoesEachOptimizerOnce() throws Exception {
        optimize();
        stableHighFps();
        Thread.sleep(500);
        // Counting starts here, because the restoreOptimizations call in idle may already have
        // called FIRST.restore.
        firstRestores.set(0);
        engine.restoreOptimizations();

        // 2 s spans the moment the pending gradual step would have restored FIRST.
        Thread.sleep(2000);
        assertEquals(1, firstRestores.get(), "not again by the gradual restore");
        assertEquals(DetectionState.RESTORED, detector.getState());
    }
}

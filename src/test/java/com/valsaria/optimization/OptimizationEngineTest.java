/*
 * Tests OptimizationEngine's cycle. Enabled optimizers are announced to LagDetector listeners by
 * name in descending priority, and only those that take effect become active. The FPS measurement
 * comes later as an event, and restore undoes the active optimizers newest first, leaving the
 * detector RESTORED.
 */
package com.valsaria.optimization;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;

import com.valsaria.analysis.LagSource;
import com.valsaria.monitoring.LagDetector;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.TimeUnit;

import net.minecraft.class_2338;

import org.junit.jupiter.api.Test;

class OptimizationEngineTest {
    private final List<String> restored = new ArrayList<>();

    /**
     * With takesEffect false, apply does nothing, so the optimizer stays inactive; restore records
     * its name in call order.
     */
    private MockOptimizer optimizer(String name, int priority, boolean enabled, boolean takesEffect) {
        return new MockOptimizer(name, priority, enabled) {
            @Override
            public void apply(List<LagSource> lagSources) {
                if (takesEffect) {
                    super.apply(lagSources);
                }
            }

            @Override
            public void restore() {
                restored.add(getName());
                super.restore();
            }
        };
    }

    @Test
    void runsByPriorityMeasuresTheEffectAndRestoresNewestFirst() throws Exception {
        OptimizationEngine engine = OptimizationEngine.getInstance();
        engine.registerOptimizer(optimizer("low", 10, true, true));
        engine.registerOptimizer(optimizer("high", 90, true, true));
        engine.registerOptimizer(optimizer("disabled", 95, false, true));
        // Priorities 90, 50 and 10 give the run order; the disabled one at 95 is skipped despite
        // having the highest priority.
        engine.registerOptimizer(optimizer("idle", 50, true, false));
        List<String> announced = new ArrayList<>();
        LagDetector.getInstance().registerListener(event -> announced.add(event.getMessage()));
        CompletableFuture<OptimizationEngine.OptimizationEvent> measured = new CompletableFuture<>();
        engine.registerListener(measured::complete);

        engine.applyOptimizations(List.of(new LagSource(LagSource.LagSourceType.ENTITY_CLUSTER,
            new class_2338(0, 0, 0), 40, List.of(), "cluster")));

        // idle is announced though it changes nothing, and disabled is not announced.
        assertEquals(List.of("high", "idle", "low"), announced);
        assertEquals(List.of("high", "low"),
            engine.getActiveOptimizations().stream().map(Optimizer::getName).toList());
        // The measurement event may arrive after applyOptimizations returns, hence the 5 s wait.
        OptimizationEngine.OptimizationEvent event = measured.get(5, TimeUnit.SECONDS);
        assertNotNull(event);
        assertEquals(2, event.getAppliedCount());

        engine.restoreOptimizations();

        // low was applied last, so it is restored first.
        assertEquals(List.of("low", "high"), restored);
        assertEquals(false, engine.hasActiveOptimizations());
        assertEquals(LagDetector.DetectionState.RESTORED, LagDetector.getInstance().getState());
    }
}

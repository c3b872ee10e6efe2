/*
 * Tests ParticleOptimizer's skip rate, which depends on the total severity of all sources: 49
 * gives 0.5, 30 + 20 = 50 gives 0.7, 100 gives 0.9, and restore gives 0.
 */
package com.valsaria.optimization;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.valsaria.analysis.LagSource;

import java.util.List;

import net.minecraft.class_2338;

import org.junit.jupiter.api.Test;

class ParticleOptimizerTest {
    private static LagSource source(int severity) {
        return new LagSource(LagSource.LagSourceType.ENTITY_CLUSTER, new class_2338(0, 0, 0),
            severity, List.of(), "cluster");
    }

    private static double skippedShare() {
        int skipped = 0;
        // 20000 draws at a rate of 0.5 give a standard deviation near 0.0035, far inside the 0.03
        // tolerance.
        for (int i = 0; i < 20000; i++) {
            if (ParticleOptimizer.getInstance().shouldSkipParticle()) {
                skipped++;
            }
        }
        return skipped / 20000.0;
    }

    @Test
    void skipsHalfSevenTenthsOrNineTenthsByTotalSeverityUntilRestored() {
        ParticleOptimizer optimizer = ParticleOptimizer.getInstance();
        assertEquals(0.0, skippedShare());

        optimizer.apply(List.of(source(49)));
        assertEquals(0.5, skippedShare(), 0.03);

        // The sum counts, not the largest source: 30 alone would stay in the 0.5 band.
        optimizer.apply(List.of(source(30), source(20)));
        assertEquals(0.7, skippedShare(), 0.03);

        optimizer.apply(List.of(source(100)));
        assertEquals(0.9, skippedShare(), 0.03);

        optimizer.restore();
        assertEquals(0.0, skippedShare());
    }
}

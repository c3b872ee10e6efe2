/*
 * Checks the static before/after FPS record in PerformanceMetrics: 40 then 50 gives a delta of 10
 * and an improvement of 25% (10 / 40). After reset, with only an after value recorded, the
 * improvement is reported as 0.
 */
package com.valsaria.util;

import static org.junit.jupiter.api.Assertions.assertEquals;

import org.junit.jupiter.api.Test;

class PerformanceMetricsTest {
    @Test
    void deltaAndPercentImprovementBetweenTwoRecordedValues() {
        PerformanceMetrics.recordFPSBeforeOptimization(40);
        PerformanceMetrics.recordFPSAfterOptimization(50);
        assertEquals(10.0, PerformanceMetrics.getFPSDelta(), 1e-9);
        assertEquals(25.0, PerformanceMetrics.getFPSImprovement(), 1e-9);

        PerformanceMetrics.reset();
        PerformanceMetrics.recordFPSAfterOptimization(50);
        assertEquals(0.0, PerformanceMetrics.getFPSImprovement(), 1e-9);
    }
}

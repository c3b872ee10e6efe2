/*
 * Checks that both FPSMonitor readings follow real frame spacing.
 */
package com.valsaria.monitoring;

import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

class FPSMonitorTest {
    @Test
    void currentAndRollingAverageFollowTheFrameTime() throws InterruptedException {
        FPSMonitor monitor = FPSMonitor.getInstance();
        monitor.reset();
        // Sleeps of at least 40 ms cap the rate at 25 FPS; the floor of 10 allows for slow
        // scheduling.
        for (int i = 0; i < 10; i++) {
            Thread.sleep(40);
            monitor.onRenderFrame();
        }
        assertTrue(monitor.getAverageFPS() <= 25 && monitor.getAverageFPS() > 10,
            "average " + monitor.getAverageFPS());
        assertTrue(monitor.getCurrentFPS() <= 25, "current " + monitor.getCurrentFPS());

        // 60 fast frames push every slow one out of the window
        for (int i = 0; i < 60; i++) {
            // 1 ms sleeps put each frame well above 100 FPS.
            Thread.sleep(1);
            monitor.onRenderFrame();
        }
        assertTrue(monitor.getAverageFPS() > 100, "average " + monitor.getAverageFPS());
    }
}

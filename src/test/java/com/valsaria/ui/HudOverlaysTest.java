/*
 * Tests the two HUD overlays by rendering each into a fresh 640x360 image. Frames.frameOf sets
 * FPSMonitor's average. The counter's text and colour band are checked against fpsThreshold, and
 * the graph's label, threshold line and background are checked by sampling pixels.
 */
package com.valsaria.ui;

import static com.valsaria.monitoring.Frames.frameOf;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.valsaria.config.ConfigManager;

import java.awt.image.BufferedImage;
import java.util.List;

import net.fabricmc.fabric.api.client.rendering.v1.HudRenderCallback;
import net.minecraft.class_332;
import net.minecraft.class_9779;

import org.junit.jupiter.api.Test;

/** The FPS counter and the performance graph, drawn from FPSMonitor's average. */
class HudOverlaysTest {
    private static class_332 render(HudRenderCallback overlay) {
        class_332 frame = new class_332(640, 360);
        overlay.onHudRender(frame, new class_9779());
        return frame;
    }

    /** The counter's text after enough frames for its smoothing to settle. */
    private static class_332.Text settledCounter(FPSCounterOverlay counter) {
        // Only the last of the 150 frames is kept; the counter is expected as its first text.
        class_332 frame = null;
        for (int i = 0; i < 150; i++) {
            frame = render(counter);
        }
        return frame.getTexts().get(0);
    }

    /**
     * Compares blue, green and red (shifts 0, 8, 16) within 10 each; alpha is ignored.
     */
    private static void assertColorNear(int expected, int argb) {
        for (int shift = 0; shift <= 16; shift += 8) {
            int difference = ((expected >> shift) & 0xFF) - ((argb >> shift) & 0xFF);
            assertTrue(Math.abs(difference) <= 10, Integer.toHexString(argb));
        }
    }

    @Test
    void fpsCounterShowsTheAverageInItsThresholdBand() throws InterruptedException {
        FPSCounterOverlay counter = new FPSCounterOverlay();
        assertEquals(List.of(), render(counter).getTexts(), "off by default");
        ConfigManager.getConfig().showFpsCounter = true;

        double slow = frameOf(50);
        class_332.Text text = settledCounter(counter);
        // The text is the average rounded to a whole number, drawn at x 5.
        assertEquals(String.format("FPS: %.0f", slow), text.text());
        assertEquals(5, text.x());
        // About 20 FPS under a threshold of 30 is expected in red.
        assertColorNear(0xFF5555, text.color());

        ConfigManager.getConfig().fpsThreshold = 15;
        // The same 20 FPS over a threshold of 15 is expected in orange.
        assertColorNear(0xFFAA00, settledCounter(counter).color());

        ConfigManager.getConfig().fpsThreshold = 30;
        frameOf(5);
        // A 5 ms frame, about 200 FPS, is expected in green.
        assertColorNear(0x55FF55, settledCounter(counter).color());
    }

    @Test
    void performanceGraphDrawsTheThresholdLineAndTheNewestValue() throws InterruptedException {
        ConfigManager.getConfig().showPerformanceGraph = true;
        double fps = frameOf(50);

        class_332 frame = render(new PerformanceGraphOverlay());

        assertEquals(List.of(String.format("%.0f FPS", fps)),
            frame.getTexts().stream().map(class_332.Text::text).toList());
        // threshold 30 of 0-120 on a 60 px graph whose top is at 360 - 85: row 320
        BufferedImage image = frame.getImage();
        // Row 320 is the threshold line, whose red channel is high; two rows above it is the dark
        // background.
        assertTrue(((image.getRGB(540, 320) >> 16) & 0xFF) > 128, "threshold line");
        assertTrue(((image.getRGB(540, 318) >> 16) & 0xFF) < 64, "graph background");
    }
}

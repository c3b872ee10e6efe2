package com.valsaria.ui;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.valsaria.config.ConfigManager;
import com.valsaria.config.ModConfig;
import com.valsaria.monitoring.LagDetector.DetectionState;
import com.valsaria.monitoring.LagDetector.LagDetectionEvent;
import com.valsaria.optimization.OptimizationEngine.OptimizationEvent;

import java.util.List;

import net.minecraft.class_310;
import net.minecraft.class_332;
import net.minecraft.class_9779;

import org.junit.jupiter.api.Test;

class StatusOverlayTest {
    /**
     * JUnit creates a new test object for each test method, so each test gets its own overlay.
     */
    private final StatusOverlay overlay = new StatusOverlay();

    /**
     * A new context per call means only this frame's texts come back.
     */
    private List<String> frame() {
        class_332 frame = new class_332(640, 360);
        overlay.onHudRender(frame, new class_9779());
        return frame.getTexts().stream().map(class_332.Text::text).toList();
    }

    @Test
    void showsTheTextOfEachListenerEvent() {
        overlay.onLagDetected(new LagDetectionEvent(25, DetectionState.DETECTING));
        assertEquals(List.of("Game lagging - Detecting possible issues..."), frame());

        overlay.onLagDetected(new LagDetectionEvent(25, DetectionState.OPTIMIZING, "ItemCuller"));
        assertEquals(List.of("Applying ItemCuller..."), frame());

        // With 25.0 as the last value the text ends in "(+25.0% FPS)"; with -20.0 in the next
        // event no figure is shown.
        overlay.onOptimizationComplete(new OptimizationEvent(2, 20, 25, 5, 25.0));
        assertEquals(List.of("Issue found - Optimization applied \u2713 (+25.0% FPS)"), frame());

        overlay.onOptimizationComplete(new OptimizationEvent(2, 25, 20, -5, -20.0));
        assertEquals(List.of("Issue found - Optimization applied \u2713"), frame());

        overlay.onOptimizationComplete(new OptimizationEvent(0, 25, 25, 0, 0));
        assertEquals(List.of("No issues found \u2713"), frame());
    }

    @Test
    void drawsNothingWhenTurnedOffOrWithTheHudHidden() {
        // The overlay must read this same config object, because the flag is changed in place
        // here.
        ModConfig config = ConfigManager.getConfig();
        overlay.onLagDetected(new LagDetectionEvent(25, DetectionState.DETECTING));
        config.showStatusOverlay = false;
        assertEquals(List.of(), frame());

        config.showStatusOverlay = true;
        // The client is one static instance, so the HUD-hidden flag set here would stay set for
        // later tests unless cleared again below.
        class_310.method_1551().field_1690.field_1842 = true;
        assertEquals(List.of(), frame());
        class_310.method_1551().field_1690.field_1842 = false;
    }

    @Test
    void hidesAfterTheConfiguredDuration() throws InterruptedException {
        // With a 4 second duration the message still shows at 3.2 s and is gone at about 4.2 s.
        ConfigManager.getConfig().overlayDisplayDuration = 4;
        overlay.onLagDetected(new LagDetectionEvent(25, DetectionState.NO_ISSUES_FOUND));

        // The sleeps leave 0.8 s either side of the 4 s limit, since expiry follows real elapsed
        // time.
        Thread.sleep(3200);
        assertEquals(List.of("No issues found \u2713"), frame());

        Thread.sleep(1000);
        assertEquals(List.of(), frame());
    }
}

package com.valsaria.ui;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.valsaria.config.ConfigManager;
import com.valsaria.monitoring.LagDetector.DetectionState;
import com.valsaria.monitoring.LagDetector.LagDetectionEvent;

import java.util.List;

import net.minecraft.class_332;
import net.minecraft.class_9779;

import org.junit.jupiter.api.Test;

class StatusOverlayTest {
    private final StatusOverlay overlay = new StatusOverlay();

    private List<String> frame() {
        class_332 frame = new class_332(640, 360);
        overlay.onHudRender(frame, new class_9779());
        return frame.getTexts().stream().map(class_332.Text::text).toList();
    }

    @Test
    void hidesAfterTheConfiguredDuration() throws InterruptedException {
        ConfigManager.getConfig().overlayDisplayDuration = 4;
        overlay.onLagDetected(new LagDetectionEvent(25, DetectionState.NO_ISSUES_FOUND));

        Thread.sleep(3200);
        assertEquals(List.of("No issues found \u2713"), frame());

        Thread.sleep(1000);
        assertEquals(List.of(), frame());
    }
}

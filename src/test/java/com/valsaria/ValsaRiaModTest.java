/*
 * Starts the mod from its metadata through Launcher, then drives it only through Fabric's HUD and
 * end-tick events. It checks that rendered frames feed FPSMonitor and the counter, and that one
 * tick with no world runs a whole scan and shows its result.
 */
package com.valsaria;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.terraformersmc.modmenu.api.ModMenuApi;
import com.valsaria.config.ConfigManager;
import com.valsaria.monitoring.FPSMonitor;
import com.valsaria.monitoring.LagDetector;
import com.valsaria.ui.ModMenuIntegration;

import java.util.ArrayList;
import java.util.List;

import net.fabricmc.fabric.api.client.event.lifecycle.v1.ClientTickEvents;
import net.fabricmc.fabric.api.client.rendering.v1.HudRenderCallback;
import net.minecraft.class_310;
import net.minecraft.class_332;
import net.minecraft.class_9779;

import org.junit.jupiter.api.Test;

import standin.Launcher;

class ValsaRiaModTest {
    /**
     * Renders one 640x360 HUD frame through every registered HudRenderCallback and returns the
     * drawn strings in draw order.
     */
    private static List<String> frame() {
        class_332 frame = new class_332(640, 360);
        HudRenderCallback.EVENT.invoker().onHudRender(frame, new class_9779());
        return frame.getTexts().stream().map(class_332.Text::text).toList();
    }

    @Test
    void startsFromFabricModJsonAndItsHooksReceiveFramesAndTicks() throws Exception {
        List<ModMenuApi> modMenu = new Launcher().loadMods();
        assertEquals(1, modMenu.size());
        assertTrue(modMenu.get(0) instanceof ModMenuIntegration);
        // Without this the counter draws nothing, and texts.get(0) below has no element.
        ConfigManager.getConfig().showFpsCounter = true;
        List<LagDetector.DetectionState> states = new ArrayList<>();
        LagDetector.getInstance().registerListener(event -> states.add(event.getState()));

        List<String> texts = List.of();
        // Six frames about 50 ms apart give an average near 20 FPS, under the 30 checked below.
        for (int i = 0; i < 6; i++) {
            Thread.sleep(50);
            texts = frame();
        }
        assertTrue(FPSMonitor.getInstance().getAverageFPS() < 30, "frames reach FPSMonitor");
        assertTrue(texts.get(0).startsWith("FPS: "), texts.toString());

        // The tick sees that low average and starts a scan, which the listener registered above
        // observes.
        ClientTickEvents.END_CLIENT_TICK.invoker().onEndTick(class_310.method_1551());

        // no world loaded: the scan finds nothing at once
        assertEquals(List.of(LagDetector.DetectionState.DETECTING,
            LagDetector.DetectionState.NO_ISSUES_FOUND), states);
        assertTrue(frame().contains("No issues found \u2713"));
    }
}

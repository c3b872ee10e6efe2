/*
 * Tests RenderDistanceOptimizer on the client's view-distance option: each apply lowers it by 2
 * but not below minRenderDistance, and restore brings back the value held before the first apply.
 */
package com.valsaria.optimization;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.valsaria.analysis.LagSource;
import com.valsaria.config.ConfigManager;

import java.util.List;

import net.minecraft.class_2338;
import net.minecraft.class_310;
import net.minecraft.class_7172;

import org.junit.jupiter.api.Test;

class RenderDistanceOptimizerTest {
    @Test
    void lowersByTwoNeverBelowTheMinimumAndRestoresTheOriginal() {
        class_7172<Integer> viewDistance = class_310.method_1551().field_1690.method_42503();
        viewDistance.method_41748(9);
        ConfigManager.getConfig().minRenderDistance = 6;
        RenderDistanceOptimizer optimizer = RenderDistanceOptimizer.getInstance();
        List<LagSource> sources = List.of(new LagSource(LagSource.LagSourceType.ITEM_CLUSTER,
            new class_2338(0, 0, 0), 5, List.of(), "items"));

        optimizer.apply(sources);
        assertEquals(7, viewDistance.method_41753());
        assertTrue(optimizer.isActive());

        optimizer.apply(sources);
        // 7 - 2 = 5 is under the minimum of 6, so the value stops at 6.
        assertEquals(6, viewDistance.method_41753());

        optimizer.apply(sources);
        // At the minimum nothing changes and the optimizer reports itself inactive, yet restore
        // below still returns 9.
        assertEquals(6, viewDistance.method_41753());
        assertFalse(optimizer.isActive());

        optimizer.restore();
        assertEquals(9, viewDistance.method_41753());
    }
}

/*
 * Tests the injected handlers through reflection, passing real CallbackInfoReturnable objects.
 * shouldRender must be cancelled with false for an entity that EntityCuller holds and left alone
 * for any other entity. Each particle handler must cancel nothing after ParticleOptimizer.restore
 * and roughly half of 100 calls after it is applied.
 */
package com.valsaria.mixin;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.valsaria.analysis.LagSource;
import com.valsaria.optimization.EntityCuller;
import com.valsaria.optimization.ParticleOptimizer;

import java.lang.reflect.Method;
import java.util.List;

import net.minecraft.class_1297;
import net.minecraft.class_1299;
import net.minecraft.class_1308;
import net.minecraft.class_2338;
import net.minecraft.class_4604;
import net.minecraft.class_638;

import org.junit.jupiter.api.Test;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

/** Calls the injected handlers as the woven code would, with a real CallbackInfoReturnable. */
class MixinHandlersTest {
    /**
     * Takes the first declared method with that name, whatever its parameters, and opens it
     * because handler methods are private; orElseThrow fails the test on a missing name.
     */
    private static Method handler(Class<?> mixin, String name) {
        Method method = List.of(mixin.getDeclaredMethods()).stream()
            .filter(m -> m.getName().equals(name)).findFirst().orElseThrow();
        method.setAccessible(true);
        return method;
    }

    private static LagSource source(LagSource.LagSourceType type, class_1297... entities) {
        return new LagSource(type, new class_2338(0, 0, 0), 30, List.of(entities), "source");
    }

    @Test
    void shouldRenderAnswersFalseForACulledEntityOnly() throws Exception {
        class_638 world = new class_638();
        class_1308 culled = new class_1308(new class_1299("zombie"), world, 0, 70, 0);
        class_1308 other = new class_1308(new class_1299("zombie"), world, 0, 70, 0);
        EntityCuller.getInstance().apply(List.of(source(LagSource.LagSourceType.ENTITY_CLUSTER, culled)));
        Method onShouldRender = handler(EntityRenderDispatcherMixin.class, "onShouldRender");

        // The arguments are the target name, cancellable true, and true as the return value the
        // original would give.
        CallbackInfoReturnable<Boolean> culledCall = new CallbackInfoReturnable<>("shouldRender", true, true);
        onShouldRender.invoke(new EntityRenderDispatcherMixin(), culled, new class_4604(), 0.0, 70.0, 0.0, culledCall);
        assertTrue(culledCall.isCancelled());
        assertFalse(culledCall.getReturnValue());

        CallbackInfoReturnable<Boolean> otherCall = new CallbackInfoReturnable<>("shouldRender", true, true);
        onShouldRender.invoke(new EntityRenderDispatcherMixin(), other, new class_4604(), 0.0, 70.0, 0.0, otherCall);
        // Only the culled entity's UUID is held by EntityCuller, so its twin at the same spot
        // still renders.
        assertFalse(otherCall.isCancelled());
    }

    @Test
    void particleHandlersCancelOnlyWhileParticlesAreReduced() throws Exception {
        for (String name : List.of("onCreateParticle", "onAddParticle")) {
            Method onParticle = handler(ParticleManagerMixin.class, name);
            // Restoring first makes the no-reduction phase independent of earlier tests.
            ParticleOptimizer.getInstance().restore();
            for (int i = 0; i < 100; i++) {
                CallbackInfoReturnable<Object> call = new CallbackInfoReturnable<>(name, true);
                onParticle.invoke(new ParticleManagerMixin(), call);
                assertFalse(call.isCancelled(), name);
            }

            // One source of severity 30, under 50, should give a skip rate of about 0.5, as
            // ParticleOptimizerTest expects for 49; over 100 calls, the 20..80 bounds leave wide
            // room for chance.
            ParticleOptimizer.getInstance().apply(List.of(source(LagSource.LagSourceType.ITEM_CLUSTER)));
            int cancelled = 0;
            for (int i = 0; i < 100; i++) {
                CallbackInfoReturnable<Object> call = new CallbackInfoReturnable<>(name, true);
                onParticle.invoke(new ParticleManagerMixin(), call);
                if (call.isCancelled()) {
                    // A cancelled particle call carries no return value.
                    assertNull(call.getReturnValue());
                    cancelled++;
                }
            }
            assertTrue(cancelled > 20 && cancelled < 80, name + " cancelled " + cancelled);
        }
    }
}

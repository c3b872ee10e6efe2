package com.valsaria.mixin;

import com.valsaria.optimization.ParticleOptimizer;

import net.minecraft.class_702;
import net.minecraft.class_703;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

/**
 * Mixin into ParticleManager to intercept particle creation.
 * This allows us to block new particles from being spawned when the ParticleOptimizer says to skip them.
 */
@Mixin(class_702.class)
public class ParticleManagerMixin {

    /**
     * Inject into createParticle to check if we can spawn more particles.
     * We use a generic injection point here as the exact method signature for createParticle
     * can vary or be overloaded.
     */
    @Inject(method = "createParticle", at = @At("HEAD"), cancellable = true, require = 0) // require = 0 in case method doesn't exist exactly as named
    private void onCreateParticle(CallbackInfoReturnable<class_703> cir) {
        // Setting a return value on a cancellable injection ends the original method early, so the
        // particle is never created.
        if (ParticleOptimizer.getInstance().shouldSkipParticle()) {
            // Callers receive null, the same as when the game itself declines to create a
            // particle.
            cir.setReturnValue(null);
        }
    }
    
    /**
     * Additional injection point on addParticle.
     */
    @Inject(method = "addParticle", at = @At("HEAD"), cancellable = true, require = 0)
    private void onAddParticle(CallbackInfoReturnable<class_703> cir) {
        // require = 0 lets the mixin load even if no target matches, in which case this check
        // never runs.
        if (ParticleOptimizer.getInstance().shouldSkipParticle()) {
            cir.setReturnValue(null);
        }
    }
}

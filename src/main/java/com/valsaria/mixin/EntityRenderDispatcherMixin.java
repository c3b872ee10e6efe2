/*
 * Hides culled entities from rendering: a head injection into shouldRender of class_898 asks the
 * entity, item and player cullers whether the entity's UUID is culled, and answers false on the
 * first yes.
 */
package com.valsaria.mixin;

import com.valsaria.optimization.EntityCuller;
import com.valsaria.optimization.ItemCuller;
import com.valsaria.optimization.PlayerCuller;

import java.util.UUID;

import net.minecraft.class_1297;
import net.minecraft.class_4604;
import net.minecraft.class_898;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

/**
 * Mixin into EntityRenderDispatcher so that entities held by the entity, item and player cullers
 * are not rendered until those optimizers are restored.
 */
@Mixin(class_898.class)
public class EntityRenderDispatcherMixin {

    /**
     * require = 0 means no error is raised if this injection finds no target, and then nothing is
     * hidden.
     */
    @Inject(method = "shouldRender", at = @At("HEAD"), cancellable = true, require = 0)
    private void onShouldRender(class_1297 entity, class_4604 frustum, double x, double y, double z,
                                CallbackInfoReturnable<Boolean> cir) {
        UUID uuid = entity.method_5667();
        if (EntityCuller.getInstance().isEntityCulled(uuid)
                || ItemCuller.getInstance().isItemCulled(uuid)
                || PlayerCuller.getInstance().isPlayerCulled(uuid)) {
            // setReturnValue also cancels the callback, so the original check is skipped; with no
            // culler match, shouldRender runs unchanged.
            cir.setReturnValue(false);
        }
    }
}

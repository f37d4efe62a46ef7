/*
 * After Camera.extractRenderState fills the render state, this checks the camera's entity. If it
 * is living and EffectClient reports it dizzy, both the orientation and the view rotation matrix
 * are rolled around Z. A camera on a non-living entity is left untouched.
 */
package dev.anthony.mineversity.mixin;

import dev.anthony.mineversity.client.EffectClient;

import net.minecraft.client.Camera;
import net.minecraft.client.DeltaTracker;
import net.minecraft.client.renderer.state.level.CameraRenderState;
import net.minecraft.world.entity.LivingEntity;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

/**
 * Dizziness: while EffectClient reports the camera entity as dizzy, the view
 * keeps rolling around its forward axis.
 */
@Mixin(Camera.class)
public class CameraMixin {
    @Inject(method = "extractRenderState", at = @At("RETURN"))
    private void mineversity$dizzy(CameraRenderState render, DeltaTracker ticks, CallbackInfo ci) {
        if (!(((Camera) (Object) this).entity() instanceof LivingEntity living)) return;
        if (EffectClient.dizzy(living)) {
            // The angle grows without limit from tickCount plus the partial tick, scaled by 0.35.
            // For example, at tick 20 with partial 0.5 it is 20.5 × 0.35 = 7.175.
            float roll = (living.tickCount + ticks.getGameTimeDeltaPartialTick(true)) * 0.35f;
            // Each field is null-checked on its own, so one can be rotated even when the other is
            // absent.
            if (render.orientation != null) render.orientation.rotateZ(roll);
            if (render.viewRotationMatrix != null) render.viewRotationMatrix.rotateZ(roll);
        }
    }
}

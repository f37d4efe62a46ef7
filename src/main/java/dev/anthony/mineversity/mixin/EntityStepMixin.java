/*
 * Lets EntityVoices supply step sounds for living entities. When playStep reports that it handled
 * the step, the vanilla step sound is cancelled.
 */
package dev.anthony.mineversity.mixin;

import dev.anthony.mineversity.sound.EntityVoices;

import net.minecraft.core.BlockPos;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.level.block.state.BlockState;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Mixin(Entity.class)
public abstract class EntityStepMixin {
    @Inject(method = "playStepSound", at = @At("HEAD"), cancellable = true)
    private void mineversity$step(BlockPos pos, BlockState state, CallbackInfo ci) {
        // Non-living entities, and steps that playStep declines, fall through to the vanilla
        // sound.
        if ((Object) this instanceof LivingEntity living && EntityVoices.playStep(living))
            ci.cancel();
    }
}

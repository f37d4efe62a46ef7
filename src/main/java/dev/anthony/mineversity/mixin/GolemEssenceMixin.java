/*
 * Hooks the end of CarvedPumpkinBlock's golem spawning so that EssenceSources.onGolemBuilt
 * receives the level and the newly spawned golem for every golem built from a carved pumpkin.
 */
package dev.anthony.mineversity.mixin;

import dev.anthony.mineversity.essence.EssenceSources;

import net.minecraft.core.BlockPos;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.CarvedPumpkinBlock;
import net.minecraft.world.level.block.state.pattern.BlockPattern;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

/**
 * Reports every golem built with a carved pumpkin to the essence sources.
 */
@Mixin(CarvedPumpkinBlock.class)
public abstract class GolemEssenceMixin {
    /**
     * TAIL is reached only when the static spawn method finishes normally; the pattern match and
     * origin position are not passed on.
     */
    @Inject(method = "spawnGolemInWorld", at = @At("TAIL"))
    private static void mineversity$robotics(Level level, BlockPattern.BlockPatternMatch match,
                                             Entity golem, BlockPos originPos, CallbackInfo ci) {
        EssenceSources.onGolemBuilt(level, golem);
    }
}

package dev.anthony.mineversity.mixin;

import dev.anthony.mineversity.lore.FaithCombat;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.entity.BrewingStandBlockEntity;
import net.minecraft.world.level.block.state.BlockState;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

/**
 * Brewing: each finished brew gives a Science brewer at the stand a chance at an extra potion
 * (FaithCombat.onBrew).
 */
@Mixin(BrewingStandBlockEntity.class)
public abstract class BrewExtraFaithMixin {

    /**
     * Right after doBrew, so the copied potion is the brewed one.
     */
    @Inject(method = "serverTick", at = @At(value = "INVOKE",
            target = "Lnet/minecraft/world/level/block/entity/BrewingStandBlockEntity;doBrew(Lnet/minecraft/world/level/Level;Lnet/minecraft/core/BlockPos;Lnet/minecraft/core/NonNullList;)V",
            shift = At.Shift.AFTER))
    private static void mineversity$brewExtra(Level level, BlockPos pos, BlockState state, BrewingStandBlockEntity stand, CallbackInfo ci) {
        if (level instanceof ServerLevel server) FaithCombat.onBrew(server, pos, stand);
    }
}

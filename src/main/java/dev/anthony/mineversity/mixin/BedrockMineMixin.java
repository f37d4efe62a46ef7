/*
 * Replaces the block-breaking progress for bedrock when the player holds the starforged pickaxe.
 * Every other block, and every other held item, falls through to the vanilla calculation.
 */
package dev.anthony.mineversity.mixin;

import dev.anthony.mineversity.item.ModItems;

import net.minecraft.core.BlockPos;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

/**
 * Lets the starforged pickaxe break bedrock at the speed it would mine
 * obsidian.
 */
@Mixin(BlockBehaviour.class)
public abstract class BedrockMineMixin {
    @Inject(method = "getDestroyProgress", at = @At("HEAD"), cancellable = true)
    private void mineversity$starforgedBedrock(BlockState state, Player player, BlockGetter level,
                                               BlockPos pos, CallbackInfoReturnable<Float> cir) {
        // A null player, for example a non-player break, keeps the vanilla result.
        if (player == null || !state.is(Blocks.BEDROCK)
                || !player.getMainHandItem().is(ModItems.STARFORGED_PICKAXE)) {
            return;
        }
        // Vanilla destroy progress formula with obsidian's hardness of 50.
        BlockState obsidian = net.minecraft.world.level.block.Blocks.OBSIDIAN.defaultBlockState();
        // This uses the player's break speed against obsidian, not against bedrock, so the held
        // tool counts as it would on obsidian.
        float held = player.getDestroySpeed(obsidian);
        float divisor = player.hasCorrectToolForDrops(obsidian) ? 30.0F : 100.0F;
        // For example, a speed of 9 with the correct tool gives 9/50/30 = 0.006 per tick, which is
        // about 167 ticks to break.
        cir.setReturnValue(held / 50.0F / divisor);
    }
}

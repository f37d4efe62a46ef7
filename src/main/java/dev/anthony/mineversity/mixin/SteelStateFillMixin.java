package dev.anthony.mineversity.mixin;

import dev.anthony.mineversity.block.SteelBlocks;
import dev.anthony.mineversity.client.SteelChestAccess;
import dev.anthony.mineversity.client.SteelStatueAccess;

import net.minecraft.client.renderer.blockentity.state.BlockEntityRenderState;
import net.minecraft.client.renderer.feature.ModelFeatureRenderer;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.entity.BlockEntity;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

/**
 * Fills the values SteelChestStateMixin and SteelStatueStateMixin add, where every block entity
 * renderer fills the base of its state.
 */
@Mixin(BlockEntityRenderState.class)
public class SteelStateFillMixin {
    /**
     * Written on every extraction, false for the vanilla chests and statues, since render states
     * are reused.
     */
    @Inject(method = "extractBase", at = @At("TAIL"))
    private static void mineversity$fill(BlockEntity blockEntity, BlockEntityRenderState state,
                                         ModelFeatureRenderer.CrumblingOverlay breakProgress, CallbackInfo ci) {
        Block block = blockEntity.getBlockState().getBlock();
        if (state instanceof SteelChestAccess chest) {
            boolean bronze = block == SteelBlocks.byPath("bronze_chest");
            chest.mineversity$setSteel(SteelBlocks.isChest(block) && !bronze);
            chest.mineversity$setBronze(bronze);
            chest.mineversity$setAge(SteelBlocks.age(block));
        }
        if (state instanceof SteelStatueAccess statue) {
            statue.mineversity$setSteel(SteelBlocks.isStatue(block));
        }
    }
}

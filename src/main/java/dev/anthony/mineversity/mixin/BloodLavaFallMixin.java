package dev.anthony.mineversity.mixin;

import dev.anthony.mineversity.block.SkyGrassAndBloodBlocks;
import dev.anthony.mineversity.fluid.ModFluids;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.world.level.LevelAccessor;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.LiquidBlock;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.material.FluidState;
import net.minecraft.world.level.material.LavaFluid;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

/**
 * Lava spreading straight down into blood solidifies instead of flowing:
 * a lava source forms crimson obsidian, flowing lava forms blackstone.
 * The fluid at the target position is read from the live world state.
 */
@Mixin(LavaFluid.class)
public class BloodLavaFallMixin {

    /**
     * Runs before vanilla spreadTo; cancelling it stops the lava from spreading into the blood at
     * pos.
     */
    @Inject(method = "spreadTo", at = @At("HEAD"), cancellable = true)
    private void mineversity$bloodUnderLava(LevelAccessor level, BlockPos pos, BlockState state, Direction direction, FluidState fluidState, CallbackInfo ci) {
        // Only downward spread is handled, and only once CRIMSON_OBSIDIAN is set, so the choice
        // below never picks null.
        if (direction != Direction.DOWN || SkyGrassAndBloodBlocks.CRIMSON_OBSIDIAN == null) return;
        FluidState below = level.getFluidState(pos);  //LIVE state at that pos
        if (!ModFluids.isBlood(below)) return;
        // The fizz and the cancel still happen when the target block is not a LiquidBlock; the
        // block is just not replaced then.
        if (state.getBlock() instanceof LiquidBlock) {
            Block solid = level.getFluidState(pos.above()).isSource() ? SkyGrassAndBloodBlocks.CRIMSON_OBSIDIAN : Blocks.BLACKSTONE;
            level.setBlockAndUpdate(pos, solid.defaultBlockState());
        }
        level.levelEvent(1501, pos, 0); //lava fizz
        ci.cancel();
    }
}

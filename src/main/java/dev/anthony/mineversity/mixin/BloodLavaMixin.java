/*
 * At the start of LiquidBlock's shouldSpreadLiquid check, a lava block looks for blood in the
 * cells around it. If it finds any, the lava block is replaced in place by a solid block, the fizz
 * event plays, and the check returns false. If the fluid isn't lava, or the crimson obsidian block
 * is null, the method returns at once and vanilla runs unchanged.
 */
package dev.anthony.mineversity.mixin;

import dev.anthony.mineversity.block.SkyGrassAndBloodBlocks;
import dev.anthony.mineversity.fluid.ModFluids;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.tags.FluidTags;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.LiquidBlock;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.material.FlowingFluid;
import net.minecraft.world.level.material.FluidState;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

/**
 * Blood + lava, from the LAVA side: lava next to blood solidifies in place
 * (with the lava fizz). A lava source becomes crimson_obsidian, flowing lava
 * becomes blackstone.
 */
@Mixin(LiquidBlock.class)
public class BloodLavaMixin {

    @Shadow protected FlowingFluid fluid;

    @Inject(method = "shouldSpreadLiquid", at = @At("HEAD"), cancellable = true)
    private void mineversity$bloodBesideLava(Level level, BlockPos pos, BlockState state, CallbackInfoReturnable<Boolean> cir) {
        if (this.fluid == null || !this.fluid.is(FluidTags.LAVA) || SkyGrassAndBloodBlocks.CRIMSON_OBSIDIAN == null) return;
        for (Direction direction : LiquidBlock.POSSIBLE_FLOW_DIRECTIONS) {
            // For each flow direction this reads the cell on the opposite side. The first
            // neighbour holding blood ends the loop.
            FluidState from = level.getFluidState(pos.relative(direction.getOpposite()));
            if (!ModFluids.isBlood(from)) continue;
            // Source or flowing is read from the live fluid at pos. For example, a lava source
            // becomes crimson obsidian, and flowing lava of any level becomes blackstone.
            Block solid = level.getFluidState(pos).isSource() ? SkyGrassAndBloodBlocks.CRIMSON_OBSIDIAN : Blocks.BLACKSTONE;
            level.setBlockAndUpdate(pos, solid.defaultBlockState());
            level.levelEvent(1501, pos, 0); //lava fizz
            // Setting a return value at HEAD skips the rest of vanilla's check, so its own
            // lava-meets-fluid handling doesn't also run on the block that was just replaced.
            cir.setReturnValue(false);
            return;
        }
    }
}

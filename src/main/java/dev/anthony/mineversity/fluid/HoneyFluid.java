/*
 * Flowing fluid with a Source and a Flowing subclass tied together through ModFluids.HONEY and
 * ModFluids.FLOWING_HONEY. It updates every 30 ticks, loses 2 levels per block of spread and never
 * forms new sources. Its bucket is air, so there is no bucket item for it. Flowing adds LEVEL and
 * reads its amount from it, while Source always reports 8.
 */
package dev.anthony.mineversity.fluid;

import dev.anthony.mineversity.block.HoneyLiquidBlock;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.item.Item;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.LevelAccessor;
import net.minecraft.world.level.LevelReader;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.LiquidBlock;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.StateDefinition;
import net.minecraft.world.level.material.Fluid;
import net.minecraft.world.level.material.FluidState;
import net.minecraft.world.level.material.FlowingFluid;

/** Liquid honey of the honey world: slow and short-spreading like lava, and no bucket takes it. */
public abstract class HoneyFluid extends FlowingFluid {
    @Override
    public Fluid getFlowing() {
        return ModFluids.FLOWING_HONEY;
    }

    @Override
    public Fluid getSource() {
        return ModFluids.HONEY;
    }

    @Override
    public Item getBucket() {
        // Returns air as the bucket item, so no bucket item is tied to this fluid.
        return net.minecraft.world.item.Items.AIR;
    }

    @Override
    protected boolean canConvertToSource(ServerLevel level) {
        // With false, no new sources form from flowing honey.
        return false;
    }

    @Override
    protected void beforeDestroyingBlock(LevelAccessor level, BlockPos pos, BlockState state) {
        // Blocks the fluid washes away drop their items, including block entity contents when
        // present.
        Block.dropResources(state, level, pos, state.hasBlockEntity() ? level.getBlockEntity(pos) : null);
    }

    @Override
    protected int getSlopeFindDistance(LevelReader level) {
        // Looks up to 4 blocks away for a downward slope to flow toward.
        return 4;
    }

    @Override
    protected int getDropOff(LevelReader level) {
        // Drops 2 per block: from a source of 8 the levels run 6, 4, 2, so the spread ends after
        // about 3 blocks.
        return 2;
    }

    @Override
    public int getTickDelay(LevelReader level) {
        // Updates every 30 ticks, the slowest of these fluids.
        return 30;
    }

    @Override
    protected float getExplosionResistance() {
        // 100 resistance keeps explosions from clearing the fluid easily.
        return 100.0F;
    }

    @Override
    protected boolean canBeReplacedWith(FluidState state, BlockGetter level, BlockPos pos, Fluid fluid, Direction direction) {
        // Only a different fluid coming from above can replace it.
        return direction == Direction.DOWN && !isSame(fluid);
    }

    @Override
    protected BlockState createLegacyBlock(FluidState state) {
        // Places HoneyLiquidBlock with its LEVEL set from this fluid state.
        return HoneyLiquidBlock.BLOCK.defaultBlockState().setValue(LiquidBlock.LEVEL, getLegacyLevel(state));
    }

    @Override
    public boolean isSame(Fluid fluid) {
        // Source and flowing forms count as one fluid.
        return fluid == ModFluids.HONEY || fluid == ModFluids.FLOWING_HONEY;
    }

    public static final class Source extends HoneyFluid {
        @Override
        public boolean isSource(FluidState state) {
            return true;
        }

        @Override
        public int getAmount(FluidState state) {
            // A source is always a full 8.
            return 8;
        }
    }

    public static final class Flowing extends HoneyFluid {
        @Override
        protected void createFluidStateDefinition(StateDefinition.Builder<Fluid, FluidState> builder) {
            super.createFluidStateDefinition(builder);
            // Only the flowing form stores a level.
            builder.add(LEVEL);
        }

        @Override
        public boolean isSource(FluidState state) {
            return false;
        }

        @Override
        public int getAmount(FluidState state) {
            // The amount is read straight from the LEVEL value.
            return state.getValue(LEVEL);
        }
    }
}

/*
 * Flowing fluid with a Source and a Flowing subclass tied together through ModFluids.BLOOD and
 * ModFluids.FLOWING_BLOOD. The shared base sets spreading, infinite sources, bucket, legacy block
 * and which fluids count as the same. Source always reports a full amount of 8. Flowing adds the
 * LEVEL property and reports its value.
 */
package dev.anthony.mineversity.fluid;

import dev.anthony.mineversity.block.BloodLiquidBlock;
import dev.anthony.mineversity.item.SkyGrassAndBloodItems;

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

/** Blood water: flows and forms sources like water; carried in the blood water bucket. */
public abstract class BloodFluid extends FlowingFluid {
    @Override
    public Fluid getFlowing() {
        return ModFluids.FLOWING_BLOOD;
    }

    @Override
    public Fluid getSource() {
        return ModFluids.BLOOD;
    }

    @Override
    public Item getBucket() {
        return SkyGrassAndBloodItems.BLOOD_BUCKET;
    }

    @Override
    protected boolean canConvertToSource(ServerLevel level) {
        // Returning true lets new source blocks form the way water's infinite sources do.
        return true;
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
        // Each block of sideways spread lowers the amount by 1, so from a source of 8 it reaches
        // about 7 blocks before running out.
        return 1;
    }

    @Override
    public int getTickDelay(LevelReader level) {
        // Updates every 5 ticks.
        return 5;
    }

    @Override
    protected float getExplosionResistance() {
        // 100 resistance keeps explosions from clearing the fluid easily.
        return 100.0F;
    }

    @Override
    protected boolean canBeReplacedWith(FluidState state, BlockGetter level, BlockPos pos, Fluid fluid, Direction direction) {
        // Only a different fluid coming from above can replace it; it is never replaced sideways
        // or by itself.
        return direction == Direction.DOWN && !isSame(fluid);
    }

    @Override
    protected BlockState createLegacyBlock(FluidState state) {
        // Places BloodLiquidBlock with its LEVEL set from this fluid state.
        return BloodLiquidBlock.BLOCK.defaultBlockState().setValue(LiquidBlock.LEVEL, getLegacyLevel(state));
    }

    @Override
    public boolean isSame(Fluid fluid) {
        // Source and flowing forms count as one fluid, so they merge instead of replacing each
        // other.
        return fluid == ModFluids.BLOOD || fluid == ModFluids.FLOWING_BLOOD;
    }

    public static final class Source extends BloodFluid {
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

    public static final class Flowing extends BloodFluid {
        @Override
        protected void createFluidStateDefinition(StateDefinition.Builder<Fluid, FluidState> builder) {
            super.createFluidStateDefinition(builder);
            // Only the flowing form stores a level, since a source always has amount 8.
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

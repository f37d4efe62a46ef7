/*
 * Amber keeps a SUN count in its block state. Placement, neighbour changes and random ticks all
 * call watch, which starts a 20-tick clock only when the count is zero, the block is in full
 * sunlight and no tick is pending. Each tick in sunlight raises the count and schedules the next
 * tick, and the tenth such tick removes the block with smoke, cloud and a hiss. Losing sunlight
 * resets the count to zero and lets the clock lapse until watch starts it again. Breaking the
 * block drops zero to three amber chunks.
 */
package dev.anthony.mineversity.block;

import dev.anthony.mineversity.Mineversity;

import net.minecraft.core.BlockPos;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.util.RandomSource;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.StateDefinition;
import net.minecraft.world.level.block.state.properties.IntegerProperty;
import net.minecraft.world.level.block.state.properties.Property;
import net.minecraft.world.level.redstone.Orientation;

/** Amber that melts away after enough time in full sunlight; broken, it drops amber chunks. */
public final class AmberBlock extends Block {

    /**
     * The tick never stores 10: it removes the block when the count would reach it, so stored
     * values run from 0 to 9.
     */
    public static final IntegerProperty SUN = IntegerProperty.create("sun", 0, 10);

    public AmberBlock(BlockBehaviour.Properties properties) {
        super(properties);
        // Fresh amber starts at zero, the only value at which watch will start a clock.
        registerDefaultState(stateDefinition.any().setValue(SUN, 0));
    }

    @Override
    protected void createBlockStateDefinition(StateDefinition.Builder<Block, BlockState> builder) {
        // Adding SUN here is what lets the constructor's setValue(SUN, 0) succeed.
        builder.add(SUN);
    }

    @Override
    protected void onPlace(BlockState state, Level level, BlockPos pos, BlockState oldState,
            boolean moved) {
        // A setBlock that only changes SUN also arrives here, with the old state being this block,
        // so only a new placement starts watching.
        if (!oldState.is(this)) watch(level, pos, state);
    }

    @Override
    protected void neighborChanged(BlockState state, Level level, BlockPos pos, Block from,
            Orientation orientation, boolean moved) {
        // A change next door, such as cover being removed, gets a chance to start the clock.
        watch(level, pos, state);
    }

    @Override
    protected void randomTick(BlockState state, ServerLevel level, BlockPos pos, RandomSource random) {
        // When random ticks reach this block, they recheck the light without any neighbour change.
        watch(level, pos, state);
    }

    /**
     * Idle amber schedules a tick only when it stands in full sunlight and has none
     * pending yet.
     */
    private void watch(Level level, BlockPos pos, BlockState state) {
        // Only the server schedules ticks.
        if (!(level instanceof ServerLevel server)) return;
        if (state.getValue(SUN) > 0) return; // ripening: the scheduled ticks run themselves out
        // The pending-tick check stops repeated watch calls from starting parallel clocks, which
        // would melt the amber faster.
        if (lit(server, pos) && !server.getBlockTicks().hasScheduledTick(pos, this)) {
            server.scheduleTick(pos, this, 20);
        }
    }

    @Override
    protected void tick(BlockState state, ServerLevel level, BlockPos pos, RandomSource random) {
        if (!level.getBlockState(pos).is(this)) return; // stale ticks of a removed block stop here
        if (!lit(level, pos)) {
            // Resetting only when nonzero avoids a needless block update.
            if (state.getValue(SUN) != 0) level.setBlock(pos, state.setValue(SUN, 0), Block.UPDATE_CLIENTS);
            return; // out of full sunlight the count resets and the clock stops
        }
        // Traced from zero: ticks raise SUN 0→1 … 8→9, and the tenth lit tick gives next = 10 and
        // melts the block, about 200 game ticks after the first.
        int next = state.getValue(SUN) + 1;
        if (next >= 10) {
            // Removal here does not go through block breaking, so spawnAfterBreak is skipped and
            // melting drops nothing.
            level.removeBlock(pos, false);
            level.sendParticles(ParticleTypes.WHITE_SMOKE, pos.getX() + 0.5, pos.getY() + 0.5,
                    pos.getZ() + 0.5, 12, 0.3, 0.3, 0.3, 0.02);
            level.sendParticles(ParticleTypes.CLOUD, pos.getX() + 0.5, pos.getY() + 0.4,
                    pos.getZ() + 0.5, 6, 0.2, 0.2, 0.2, 0.01);
            level.playSound(null, pos, SoundEvents.LAVA_EXTINGUISH, SoundSource.BLOCKS, 0.7F, 1.4F);
            return;
        }
        level.setBlock(pos, state.setValue(SUN, next), Block.UPDATE_CLIENTS);
        level.scheduleTick(pos, this, 20); // sunlight keeps the clock; weather and cover stop it for free
    }

    /** Bright outside and full sky light at the block. */
    private static boolean lit(Level level, BlockPos pos) {
        // Both halves must hold: daytime outside, and the maximum sky brightness of 15 at this
        // position.
        return level.isBrightOutside() && level.getEffectiveSkyBrightness(pos) >= 15;
    }

    @Override
    protected void spawnAfterBreak(BlockState state, ServerLevel level, BlockPos pos,
            ItemStack tool, boolean dropExperience) {
        // The item is looked up by id each time the block breaks, and a null or air result skips
        // the drop.
        Item chunk = BuiltInRegistries.ITEM.getValue(Mineversity.id("amber_chunk"));
        // nextInt(4) yields 0 to 3, and a zero roll drops nothing.
        int count = level.getRandom().nextInt(4);
        if (chunk != null && chunk != Items.AIR && count > 0) {
            popResource(level, pos, new ItemStack(chunk, count));
        }
    }
}

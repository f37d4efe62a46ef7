/*
 * Defines an amethyst-style block whose random ticks grow and upgrade shard blocks on its six
 * sides. The three shard stages are passed in by the caller rather than looked up, so the same
 * class can drive any set of blocks that carry FACING and WATERLOGGED. On a tick, one side is
 * picked and its current block alone decides the next stage. For example, a small shard facing UP
 * above the nexus becomes a medium shard facing UP and keeps its waterlogging.
 */
package dev.anthony.mineversity.block;

import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.util.RandomSource;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.AmethystBlock;
import net.minecraft.world.level.block.AmethystClusterBlock;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.material.Fluids;
import net.minecraft.world.level.storage.loot.LootParams;

/**
 * The Pure nexus: an amethyst-like block that slowly grows small shards into its empty or
 * water-filled neighbours and upgrades existing shards facing away from it, small to medium
 * to large.
 */
public final class PureNexusBlock extends AmethystBlock {
    /**
     * Growth stages in order; each must have FACING and WATERLOGGED, or setValue in randomTick
     * throws.
     */
    private final Block small;
    private final Block medium;
    private final Block large;

    public PureNexusBlock(BlockBehaviour.Properties properties, Block small, Block medium, Block large) {
        super(properties);
        this.small = small;
        this.medium = medium;
        this.large = large;
    }

    /**
     * Loot params and the tool used are ignored, so no tool or enchantment changes the drop.
     */
    @Override
    protected List<ItemStack> getDrops(BlockState state, LootParams.Builder builder) {
        // The nexus drops nothing.
        return List.of();
    }

    @Override
    protected void randomTick(BlockState state, ServerLevel level, BlockPos pos, RandomSource random) {
        // Only one random tick in forty attempts to grow.
        if (random.nextInt(40) != 0) return;

        // Each of the six sides has a 1/6 chance, so a given side advances on about 1 in 240
        // random ticks.
        var direction = Direction.values()[random.nextInt(Direction.values().length)];
        var grow = pos.relative(direction);
        var neighbour = level.getBlockState(grow);

        Block next = null;

        // Only a full water source counts, so flowing water beside the nexus never sprouts a
        // shard.
        if (neighbour.isAir() || (neighbour.is(Blocks.WATER) && neighbour.getFluidState().isFull())) {
            next = this.small;
        } else if (neighbour.is(this.small) && neighbour.getValue(AmethystClusterBlock.FACING) == direction) {
            next = this.medium;
        } else if (neighbour.is(this.medium) && neighbour.getValue(AmethystClusterBlock.FACING) == direction) {
            next = this.large;
        }

        // Covers large shards, which have no further stage, and every other block.
        if (next == null) return;

        // Air gives false and a water source gives true, so a waterlogged shard stays waterlogged
        // as it grows.
        var placed = next.defaultBlockState()
            .setValue(AmethystClusterBlock.FACING, direction)
            .setValue(AmethystClusterBlock.WATERLOGGED, neighbour.getFluidState().is(Fluids.WATER));

        level.setBlockAndUpdate(grow, placed);
    }
}

package dev.anthony.mineversity.block;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.util.RandomSource;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.LevelReader;
import net.minecraft.world.level.block.BonemealSource;
import net.minecraft.world.level.block.BushBlock;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;

/**
 * A small flower for one dye color. Bonemeal never spreads it.
 */
public final class DyeFlower extends BushBlock {

    /** Dye color index of this flower. */
    public final int color;

    public DyeFlower(int color, BlockBehaviour.Properties properties) {
        super(properties);
        // Stored as given. DyeFlowers passes an index into TinyPlants.DYES.
        this.color = color;
    }

    // Bonemeal has no effect on this flower.
    public boolean isValidBonemealTarget(LevelReader level, BlockPos pos, BlockState state, BonemealSource source) {
        // All three bonemeal hooks refuse: not a valid target, never a success, and performing it
        // changes nothing.
        return false;
    }

    public boolean isBonemealSuccess(Level level, RandomSource random, BlockPos pos, BlockState state, BonemealSource source) {
        return false;
    }

    public void performBonemeal(ServerLevel level, RandomSource random, BlockPos pos, BlockState state, BonemealSource source) {
    }
}

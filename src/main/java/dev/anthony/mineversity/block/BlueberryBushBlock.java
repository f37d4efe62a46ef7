/*
 * A berry bush ripens through random ticks or bone meal and is harvested by clicking it with an
 * empty hand. AGE runs from 0 to 3, and a random tick or a bone meal use each raises it by one. A
 * click at age 3 drops berries and resets the bush to 1 rather than 0, so a picked bush needs two
 * more steps to ripen again.
 */
package dev.anthony.mineversity.block;

import dev.anthony.mineversity.item.ModContent;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.util.RandomSource;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.LevelReader;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.BonemealSource;
import net.minecraft.world.level.block.BonemealableBlock;
import net.minecraft.world.level.block.BushBlock;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.StateDefinition;
import net.minecraft.world.level.block.state.properties.BlockStateProperties;
import net.minecraft.world.level.block.state.properties.IntegerProperty;
import net.minecraft.world.phys.BlockHitResult;

/** A berry bush without thorns: ripe at age 3, picked back to age 1 for one or two blueberries. */
public final class BlueberryBushBlock extends BushBlock implements BonemealableBlock {
    public static final IntegerProperty AGE = BlockStateProperties.AGE_3;

    public BlueberryBushBlock(BlockBehaviour.Properties properties) {
        super(properties);
        registerDefaultState(stateDefinition.any().setValue(AGE, 0));
    }

    @Override
    protected void createBlockStateDefinition(StateDefinition.Builder<Block, BlockState> builder) {
        builder.add(AGE);
    }

    @Override
    protected void randomTick(BlockState state, ServerLevel level, BlockPos pos, RandomSource random) {
        // Each random tick has a one-in-five chance to add a stage, and at age 3 nothing happens.
        // UPDATE_CLIENTS sends the new state to clients.
        if (state.getValue(AGE) < 3 && random.nextInt(5) == 0) {
            level.setBlock(pos, state.setValue(AGE, state.getValue(AGE) + 1), Block.UPDATE_CLIENTS);
        }
    }

    @Override
    protected InteractionResult useWithoutItem(BlockState state, Level level, BlockPos pos, Player player, BlockHitResult hit) {
        // An unripe bush returns PASS, so the click is left to other handling.
        if (state.getValue(AGE) < 3) return InteractionResult.PASS;
        if (!level.isClientSide()) {
            // nextInt(2) returns 0 or 1, so a harvest yields one or two berries. Only the server
            // drops items and resets the age, while the client just reports success.
            Block.popResource(level, pos, new ItemStack(ModContent.BLUEBERRY, 1 + level.getRandom().nextInt(2)));
            level.setBlock(pos, state.setValue(AGE, 1), Block.UPDATE_CLIENTS);
        }
        return InteractionResult.SUCCESS;
    }

    @Override
    public boolean isValidBonemealTarget(LevelReader level, BlockPos pos, BlockState state, BonemealSource source) {
        return state.getValue(AGE) < 3;
    }

    @Override
    public boolean isBonemealSuccess(Level level, RandomSource random, BlockPos pos, BlockState state, BonemealSource source) {
        // Every bone meal use succeeds once isValidBonemealTarget has accepted the bush.
        return true;
    }

    @Override
    public void performBonemeal(ServerLevel level, RandomSource random, BlockPos pos, BlockState state, BonemealSource source) {
        // Math.min keeps AGE at most 3 even if this is called on a ripe bush.
        level.setBlock(pos, state.setValue(AGE, Math.min(3, state.getValue(AGE) + 1)), Block.UPDATE_CLIENTS);
    }
}

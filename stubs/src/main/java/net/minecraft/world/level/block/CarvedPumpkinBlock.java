// Stand-in for Minecraft's CarvedPumpkinBlock: a carved pumpkin; put on a T of iron blocks it builds an iron golem.
package net.minecraft.world.level.block;

import java.util.List;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntitySpawnReason;
import net.minecraft.world.entity.EntityTypes;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.StateDefinition;
import net.minecraft.world.level.block.state.pattern.BlockPattern;

public class CarvedPumpkinBlock extends HorizontalDirectionalBlock {
    public CarvedPumpkinBlock(Properties properties) {
        super(properties);
        registerDefaultState(defaultBlockState().trySetValue(FACING, Direction.NORTH));
    }

    @Override
    protected void onPlace(BlockState state, Level level, BlockPos pos, BlockState oldState, boolean movedByPiston) {
        if (!oldState.is(state.getBlock())) trySpawnGolem(level, pos);
    }

    /** The pumpkin on two iron blocks with an iron arm on each side of the upper one (along x or z) becomes an iron golem. */
    private void trySpawnGolem(Level level, BlockPos pos) {
        BlockPos body = pos.below(), legs = pos.below(2);
        if (!level.getBlockState(body).is(Blocks.IRON_BLOCK) || !level.getBlockState(legs).is(Blocks.IRON_BLOCK)) return;
        for (Direction arm : new Direction[] {Direction.EAST, Direction.SOUTH}) {
            BlockPos one = body.relative(arm), other = body.relative(arm.getOpposite());
            if (!level.getBlockState(one).is(Blocks.IRON_BLOCK) || !level.getBlockState(other).is(Blocks.IRON_BLOCK)) continue;
            Entity golem = EntityTypes.IRON_GOLEM.create(level, EntitySpawnReason.TRIGGERED);
            if (golem != null) spawnGolemInWorld(level, new BlockPattern.BlockPatternMatch(List.of(pos, body, legs, one, other)), golem, legs);
            return;
        }
    }

    /** Clears the pattern's blocks and puts the golem where its feet were. */
    private static void spawnGolemInWorld(Level level, BlockPattern.BlockPatternMatch match, Entity golem, BlockPos pos) {
        for (BlockPos block : match.blocks()) level.setBlock(block, Blocks.AIR.defaultBlockState(), Block.UPDATE_CLIENTS);
        golem.snapTo(pos.getX() + 0.5, pos.getY() + 0.05, pos.getZ() + 0.5, 0.0F, 0.0F);
        level.addFreshEntity(golem);
    }

    @Override
    protected void createBlockStateDefinition(StateDefinition.Builder<Block, BlockState> builder) {
        builder.add(FACING);
    }
}

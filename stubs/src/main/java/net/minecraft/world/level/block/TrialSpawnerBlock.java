// Stand-in for Minecraft's TrialSpawnerBlock: a trial spawner.
package net.minecraft.world.level.block;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.entity.BlockEntityTicker;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.entity.TrialSpawnerBlockEntity;
import net.minecraft.world.level.block.state.BlockState;

public class TrialSpawnerBlock extends BaseEntityBlock {
    public TrialSpawnerBlock(Properties properties) {
        super(properties);
    }

    @Override
    @SuppressWarnings("unchecked")
    public <T extends BlockEntity> BlockEntityTicker<T> getTicker(Level level, BlockState state, BlockEntityType<T> type) {
        // Unlike Minecraft, the type argument is not checked against the trial spawner type, and a
        // client level gets no ticker.
        if (!(level instanceof ServerLevel)) return null;
        return (BlockEntityTicker<T>) (BlockEntityTicker<TrialSpawnerBlockEntity>) (l, pos, s, spawner) ->
                spawner.getTrialSpawner().tickServer((ServerLevel) l, pos);
    }

    @Override
    public BlockEntity newBlockEntity(BlockPos pos, BlockState state) {
        return new TrialSpawnerBlockEntity(pos, state);
    }
}

// Stand-in for Minecraft's LevelChunk: a chunk of a running level; changing a state makes or drops its block entity.
package net.minecraft.world.level.chunk;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.EntityBlock;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;

public class LevelChunk extends ChunkAccess {
    private final Level level;

    public LevelChunk(Level level, ChunkPos pos) {
        super(pos, level);
        this.level = level;
    }

    public Level getLevel() {
        return level;
    }

    @Override
    public BlockState setBlockState(BlockPos pos, BlockState state, int flags) {
        BlockState old = super.setBlockState(pos, state, flags);
        if (old == null) return null;
        if (!old.is(state.getBlock()) && old.hasBlockEntity()) {
            BlockEntity gone = getBlockEntity(pos);
            // The old block entity's side effects (e.g. dropping its contents) run on the server before it goes.
            if (gone != null && !level.isClientSide()) gone.preRemoveSideEffects(pos, old);
            removeBlockEntity(pos);
        }
        BlockEntity be = getBlockEntity(pos);
        if (state.getBlock() instanceof EntityBlock block) {
            if (be == null) {
                be = block.newBlockEntity(pos.immutable(), state);
                if (be != null) setBlockEntity(be);
            } else {
                be.setBlockState(state);
            }
        }
        return old;
    }

    @Override
    public void setBlockEntity(BlockEntity be) {
        be.setLevel(level);
        super.setBlockEntity(be);
    }
}

/*
 * A block whose block entity ticks on the server through JobPostBlockEntity.serverTick, and which
 * keeps a kind number given at construction. Using it empty-handed on the server reads
 * CitizenPosts.count at its position and passes that number straight to CitizenPosts.writeCount.
 * When the block is removed, the parent's neighbor handling runs first, then CitizenPosts.release
 * is called with this post's position and kind.
 */
package dev.anthony.mineversity.block;

import dev.anthony.mineversity.entity.CitizenPosts;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.BaseEntityBlock;
import net.minecraft.world.level.block.RenderShape;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.entity.BlockEntityTicker;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.BlockHitResult;

/**
 * A job post. Its kind (CitizenPosts' STORE to SETTLEMENT, 0 to 6) is the job nearby citizens
 * take when its block entity claims them; removing the post lets them go again. Using it puts
 * its label and head count on a sign above it.
 */
public final class JobPostBlock extends BaseEntityBlock {
    /**
     * Fixed per block instance, so each registered job post block carries one kind; no block state
     * property holds it.
     */
    private final int kind;

    public JobPostBlock(int kind, BlockBehaviour.Properties properties) {
        super(properties);
        this.kind = kind;
    }

    public int kind() {
        return kind;
    }

    @Override
    protected RenderShape getRenderShape(BlockState state) {
        return RenderShape.MODEL;
    }

    @Override
    public BlockEntity newBlockEntity(BlockPos pos, BlockState state) {
        return new JobPostBlockEntity(pos, state);
    }

    @Override
    public <T extends BlockEntity> BlockEntityTicker<T> getTicker(Level level, BlockState state, BlockEntityType<T> type) {
        // No ticker on the client; createTickerHelper yields one only when the requested type is
        // ModBlocks.JOB_ENTITY.
        return level.isClientSide() ? null : createTickerHelper(type, ModBlocks.JOB_ENTITY, JobPostBlockEntity::serverTick);
    }

    @Override
    protected InteractionResult useWithoutItem(BlockState state, Level level, BlockPos pos, Player player, BlockHitResult hit) {
        if (level instanceof ServerLevel server) {
            CitizenPosts.writeCount(server, pos, CitizenPosts.count(server, pos));
        }
        // SUCCESS is returned on both sides so the client also treats the use as handled, while
        // only the server touches CitizenPosts.
        return InteractionResult.SUCCESS;
    }

    @Override
    protected void affectNeighborsAfterRemoval(BlockState state, ServerLevel level, BlockPos pos, boolean moving) {
        super.affectNeighborsAfterRemoval(state, level, pos, moving);
        // The kind comes from this block instance rather than being read back from the world at
        // pos.
        CitizenPosts.release(level, pos, kind);
    }
}

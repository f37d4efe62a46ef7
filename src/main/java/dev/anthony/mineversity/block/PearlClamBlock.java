/*
 * A waterloggable block with a 12x6x12 shape that gives one ocean pearl per use and then refuses
 * use until a stored game time passes. registerEntity must run with the clam block before any
 * PearlClamBlockEntity is built, since the entity constructor reads the static ENTITY. The ready
 * time is checked on both sides, but only the server drops the pearl above the block and moves
 * ready one in-game day ahead. Its fluid state comes from WaterPlants.Waterlog.fluid.
 */
package dev.anthony.mineversity.block;

import dev.anthony.mineversity.Mineversity;
import dev.anthony.mineversity.item.ModItems;

import java.util.Set;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Registry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.BaseEntityBlock;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.RenderShape;
import net.minecraft.world.level.block.SimpleWaterloggedBlock;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.StateDefinition;
import net.minecraft.world.level.block.state.properties.BlockStateProperties;
import net.minecraft.world.level.block.state.properties.BooleanProperty;
import net.minecraft.world.level.material.FluidState;
import net.minecraft.world.level.storage.ValueInput;
import net.minecraft.world.level.storage.ValueOutput;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.shapes.CollisionContext;
import net.minecraft.world.phys.shapes.VoxelShape;

/** A sea-floor clam. Opened by hand it gives its ocean pearl, then grows a new one over a day. */
public final class PearlClamBlock extends BaseEntityBlock implements SimpleWaterloggedBlock {
    public static final BooleanProperty WATERLOGGED = BlockStateProperties.WATERLOGGED;
    /** One in-game day until the next pearl. */
    private static final long REGROW = 24000L;
    /**
     * Spans 2 to 14 on x and z and 0 to 6 on y, in sixteenths of a block.
     */
    private static final VoxelShape SHAPE = Block.box(2.0, 0.0, 2.0, 14.0, 6.0, 14.0);

    /**
     * Null until registerEntity runs.
     */
    public static BlockEntityType<PearlClamBlockEntity> ENTITY;

    public PearlClamBlock(BlockBehaviour.Properties properties) {
        super(properties);
        registerDefaultState(stateDefinition.any().setValue(WATERLOGGED, false));
    }

    public static void registerEntity(PearlClamBlock clam) {
        ENTITY = Registry.register(BuiltInRegistries.BLOCK_ENTITY_TYPE, Mineversity.id("pearl_clam"),
                new BlockEntityType<>(PearlClamBlockEntity::new, Set.of(clam)));
    }

    @Override
    protected void createBlockStateDefinition(StateDefinition.Builder<Block, BlockState> builder) {
        // WATERLOGGED must be declared here, or setting it in the constructor's default state
        // would fail.
        builder.add(WATERLOGGED);
    }

    @Override
    protected VoxelShape getShape(BlockState state, BlockGetter level, BlockPos pos, CollisionContext context) {
        return SHAPE;
    }

    @Override
    protected RenderShape getRenderShape(BlockState state) {
        return RenderShape.MODEL;
    }

    @Override
    protected FluidState getFluidState(BlockState state) {
        return WaterPlants.Waterlog.fluid(state);
    }

    @Override
    public BlockEntity newBlockEntity(BlockPos pos, BlockState state) {
        return new PearlClamBlockEntity(pos, state);
    }

    @Override
    protected InteractionResult useWithoutItem(BlockState state, Level level, BlockPos pos, Player player, BlockHitResult hit) {
        // PASS when there is no clam entity or the time has not come, e.g. ready at 24000 while
        // game time is 23999.
        if (!(level.getBlockEntity(pos) instanceof PearlClamBlockEntity clam) || level.getGameTime() < clam.ready) {
            return InteractionResult.PASS;
        }
        // The client returns SUCCESS after the same time check, but only the server changes state.
        if (!level.isClientSide()) {
            Item pearl = ModItems.BY_ID.get("ocean_pearl");
            // The pearl pops from the block above; if the item id is missing, the timer still
            // resets.
            if (pearl != null) Block.popResource(level, pos.above(), new ItemStack(pearl));
            // e.g. opened at game time 5000 gives a ready time of 29000.
            clam.ready = level.getGameTime() + REGROW;
            // Needed so the new ready time is saved with the chunk.
            clam.setChanged();
        }
        return InteractionResult.SUCCESS;
    }

    /** Keeps the game time at which the clam holds a pearl again; 0 means it holds one now. */
    public static final class PearlClamBlockEntity extends BlockEntity {
        /**
         * Game time in ticks, compared directly with level.getGameTime().
         */
        private long ready;

        public PearlClamBlockEntity(BlockPos pos, BlockState state) {
            super(ENTITY, pos, state);
        }

        @Override
        protected void saveAdditional(ValueOutput out) {
            super.saveAdditional(out);
            out.putLong("Ready", ready);
        }

        @Override
        protected void loadAdditional(ValueInput in) {
            super.loadAdditional(in);
            // A missing key loads as 0, which is ready at any game time.
            ready = in.getLongOr("Ready", 0L);
        }
    }
}

// Stand-in for Minecraft's FurnaceBlock: a furnace.
package net.minecraft.world.level.block;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.entity.AbstractFurnaceBlockEntity;
import net.minecraft.world.level.block.entity.BlastFurnaceBlockEntity;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.entity.BlockEntityTicker;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.entity.BlockEntityTypes;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.StateDefinition;
import net.minecraft.world.level.block.state.properties.BlockStateProperties;
import net.minecraft.world.level.block.state.properties.BooleanProperty;
import net.minecraft.world.level.block.state.properties.EnumProperty;

public class FurnaceBlock extends BaseEntityBlock {
    public static final EnumProperty<Direction> FACING = HorizontalDirectionalBlock.FACING;
    public static final BooleanProperty LIT = BlockStateProperties.LIT;

    public FurnaceBlock(Properties properties) {
        super(properties);
        registerDefaultState(defaultBlockState().trySetValue(FACING, Direction.NORTH).trySetValue(LIT, false));
    }

    /** The blast furnace's own block entity; the furnace's for the furnace and the smoker. */
    @Override
    public BlockEntity newBlockEntity(BlockPos pos, BlockState state) {
        // The smoker gets a plain FURNACE-type entity here, where Minecraft gives it a
        // SmokerBlockEntity.
        return this == Blocks.BLAST_FURNACE ? new BlastFurnaceBlockEntity(pos, state) : new AbstractFurnaceBlockEntity(BlockEntityTypes.FURNACE, pos, state);
    }

    /** Furnaces tick on the server only. */
    @Override
    @SuppressWarnings("unchecked")
    public <T extends BlockEntity> BlockEntityTicker<T> getTicker(Level level, BlockState state, BlockEntityType<T> type) {
        // The type argument is ignored, so any block entity type gets the furnace ticker, where
        // Minecraft returns null on a mismatch.
        if (!(level instanceof ServerLevel)) return null;
        return (BlockEntityTicker<T>) (BlockEntityTicker<AbstractFurnaceBlockEntity>) (l, pos, s, furnace) ->
                AbstractFurnaceBlockEntity.serverTick((ServerLevel) l, pos, s, furnace);
    }

    @Override
    protected void createBlockStateDefinition(StateDefinition.Builder<Block, BlockState> builder) {
        builder.add(FACING, LIT);
    }
}

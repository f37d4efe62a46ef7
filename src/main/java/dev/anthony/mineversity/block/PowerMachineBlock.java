/*
 * A horizontally facing block shared by several machine kinds, each instance fixed to one Kind
 * whose capacity decides whether use opens a menu. Every kind gets a PowerBlockEntity and a
 * server-only ticker bound to ModBlocks.POWER_ENTITY, with PowerBlocks.LIT as a second state
 * property that starts off. A kind with positive capacity opens a GeneratorMenu through
 * AltarBlock.open, titled by kind; a kind with zero capacity passes the use on.
 */
package dev.anthony.mineversity.block;

import dev.anthony.mineversity.menu.GeneratorMenu;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.context.BlockPlaceContext;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.BaseEntityBlock;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.RenderShape;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.entity.BlockEntityTicker;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.StateDefinition;
import net.minecraft.world.level.block.state.properties.BlockStateProperties;
import net.minecraft.world.level.block.state.properties.EnumProperty;
import net.minecraft.world.phys.BlockHitResult;

/** A machine on the power grid: the two generators, the solar panel and the television. */
public final class PowerMachineBlock extends BaseEntityBlock {
    public static final EnumProperty<Direction> FACING = BlockStateProperties.HORIZONTAL_FACING;

    /** The machine kinds; capacity is the stored energy in whole units, 0 for kinds that store none. */
    public enum Kind {
        /**
         * SOLAR and TV have zero capacity, so they open no menu.
         */
        COPPER(50), STEEL(200), SOLAR(0), TV(0);

        public final int capacity;

        Kind(int capacity) {
            this.capacity = capacity;
        }
    }

    /**
     * Fixed per instance and not stored in the block state.
     */
    private final Kind kind;

    public PowerMachineBlock(Kind kind, BlockBehaviour.Properties properties) {
        super(properties);
        this.kind = kind;
        // Both declared properties get defaults: new machines start facing north and unlit.
        registerDefaultState(stateDefinition.any().setValue(FACING, Direction.NORTH).setValue(PowerBlocks.LIT, false));
    }

    public Kind kind() {
        return kind;
    }

    @Override
    protected void createBlockStateDefinition(StateDefinition.Builder<Block, BlockState> builder) {
        builder.add(FACING, PowerBlocks.LIT);
    }

    @Override
    public BlockState getStateForPlacement(BlockPlaceContext context) {
        // The front faces the placer.
        return defaultBlockState().setValue(FACING, context.getHorizontalDirection().getOpposite());
    }

    @Override
    protected RenderShape getRenderShape(BlockState state) {
        return RenderShape.MODEL;
    }

    @Override
    public BlockEntity newBlockEntity(BlockPos pos, BlockState state) {
        return new PowerBlockEntity(pos, state);
    }

    @Override
    public <T extends BlockEntity> BlockEntityTicker<T> getTicker(Level level, BlockState state, BlockEntityType<T> type) {
        // No ticker on the client; the helper yields one only when the type matches POWER_ENTITY.
        return level.isClientSide() ? null : createTickerHelper(type, ModBlocks.POWER_ENTITY, PowerBlockEntity::serverTick);
    }

    /** Generators open their fuel screen; the panel and the TV have none. */
    @Override
    protected InteractionResult useWithoutItem(BlockState state, Level level, BlockPos pos, Player player, BlockHitResult hit) {
        // PASS leaves the interaction to other handlers; the check also covers any negative
        // capacity.
        if (kind.capacity <= 0) return InteractionResult.PASS;
        // Any kind with positive capacity other than COPPER gets the Steel Generator title.
        return AltarBlock.open(level, player, pos, kind == Kind.COPPER ? "Copper Generator" : "Steel Generator",
                (id, inventory) -> new GeneratorMenu(id, inventory, pos));
    }
}

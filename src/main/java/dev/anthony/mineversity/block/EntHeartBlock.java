/*
 * Registers a pillar-shaped heart block and the block entity type that goes with it. Whether a
 * plain oak log touches both ends of its axis is worked out by betweenLogs and stored in ACTIVE.
 * It is checked at placement, on placement and on neighbour changes, and the block entity checks
 * it again once a second. While the heart is active, the block entity calls trySpawn. trySpawn
 * first checks whether an ent tied to this position is nearby or is remembered alive, and
 * otherwise asks Ent to spawn one.
 */
package dev.anthony.mineversity.block;

import dev.anthony.mineversity.Mineversity;
import dev.anthony.mineversity.entity.Ent;

import java.util.List;
import java.util.Set;
import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.Registry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.item.context.BlockPlaceContext;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.LevelReader;
import net.minecraft.world.level.block.BaseEntityBlock;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.RenderShape;
import net.minecraft.world.level.block.RotatedPillarBlock;
import net.minecraft.world.level.block.Rotation;
import net.minecraft.world.level.block.SoundType;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.entity.BlockEntityTicker;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.StateDefinition;
import net.minecraft.world.level.block.state.properties.BlockStateProperties;
import net.minecraft.world.level.block.state.properties.BooleanProperty;
import net.minecraft.world.level.block.state.properties.EnumProperty;
import net.minecraft.world.level.block.state.properties.NoteBlockInstrument;
import net.minecraft.world.level.material.MapColor;
import net.minecraft.world.level.redstone.Orientation;
import net.minecraft.world.phys.AABB;

/**
 * The heart from which ents emerge: a log-like pillar block that is active while an oak
 * log sits directly on each end of its axis.
 */
public final class EntHeartBlock extends BaseEntityBlock {

    /**
     * This reuses the vanilla axis property, so the standard pillar rotation helper works on it.
     */
    public static final EnumProperty<Direction.Axis> AXIS = BlockStateProperties.AXIS;
    /**
     * The stored result of the oak-log check, written only when it changes.
     */
    public static final BooleanProperty ACTIVE = BooleanProperty.create("active");

    /**
     * Both statics are null until register() runs. ENTITY must exist before any heart block entity
     * is built.
     */
    public static EntHeartBlock BLOCK;
    public static BlockEntityType<EntHeartBlockEntity> ENTITY;

    /**
     * New hearts default to a vertical axis and to not being active.
     */
    public EntHeartBlock(BlockBehaviour.Properties properties) {
        super(properties);
        registerDefaultState(stateDefinition.any()
                .setValue(AXIS, Direction.Axis.Y)
                .setValue(ACTIVE, false));
    }

    /**
     * The block has to be registered first, because the block entity type needs the finished
     * block.
     */
    public static void register() {
        // Oak log hardness and sound.
        BLOCK = (EntHeartBlock) ModBlocks.register("ent_heart_block", EntHeartBlock::new,
                BlockBehaviour.Properties.of()
                        .mapColor(MapColor.WOOD)
                        .instrument(NoteBlockInstrument.BASS)
                        .strength(2.0F, 3.0F)
                        .sound(SoundType.WOOD)
                        .ignitedByLava());
        // The block entity type is built only for this block.
        ENTITY = Registry.register(BuiltInRegistries.BLOCK_ENTITY_TYPE, Mineversity.id("ent_heart_block"),
                new BlockEntityType<>(EntHeartBlockEntity::new, Set.of(BLOCK)));
    }

    /** Active means a plain oak log on each end of the axis. */
    public static boolean betweenLogs(LevelReader level, BlockPos pos, BlockState state) {
        // Only the two ends of the axis are checked. For the Y axis, that is the blocks directly
        // above and below.
        Direction.Axis axis = state.getValue(AXIS);
        Direction forward = Direction.fromAxisAndDirection(axis, Direction.AxisDirection.POSITIVE);
        // Only Blocks.OAK_LOG matches here, not other woods or other oak blocks.
        return level.getBlockState(pos.relative(forward)).is(Blocks.OAK_LOG)
                && level.getBlockState(pos.relative(forward.getOpposite())).is(Blocks.OAK_LOG);
    }

    /**
     * Each heart has its own block entity, which holds the ent record and the cooldown.
     */
    @Override
    public BlockEntity newBlockEntity(BlockPos pos, BlockState state) {
        return new EntHeartBlockEntity(pos, state);
    }

    /**
     * Draws the block with its normal model.
     */
    @Override
    protected RenderShape getRenderShape(BlockState state) {
        return RenderShape.MODEL;
    }

    /**
     * The axis follows the clicked face, as with a log. Clicking the top of a block gives the Y
     * axis.
     */
    @Override
    public BlockState getStateForPlacement(BlockPlaceContext context) {
        // Axis follows the clicked face.
        BlockState state = defaultBlockState().setValue(AXIS, context.getClickedFace().getAxis());
        // ACTIVE is computed before the block exists, so a heart placed between two logs starts
        // out active.
        return state.setValue(ACTIVE, betweenLogs(context.getLevel(), context.getClickedPos(), state));
    }

    /**
     * On 90-degree turns this swaps the X and Z axes. The Y axis stays the same.
     */
    @Override
    protected BlockState rotate(BlockState state, Rotation rotation) {
        return RotatedPillarBlock.rotatePillar(state, rotation);
    }

    /**
     * Any new property has to be added here before setValue can use it.
     */
    @Override
    protected void createBlockStateDefinition(StateDefinition.Builder<Block, BlockState> builder) {
        builder.add(AXIS, ACTIVE);
    }

    @Override
    protected void onPlace(BlockState state, Level level, BlockPos pos, BlockState oldState, boolean movedByPiston) {
        // Refreshes only when a different block was replaced. When the heart changes its own
        // state, for example flipping ACTIVE, this does not refresh again.
        if (!oldState.is(this)) refresh(level, pos, state);
    }

    @Override
    protected void neighborChanged(BlockState state, Level level, BlockPos pos,
                                   Block neighbor, Orientation orientation, boolean movedByPiston) {
        // When a log is placed or broken next to the heart, ACTIVE updates at once instead of
        // waiting for the next check each second.
        refresh(level, pos, state);
    }

    @Override
    public <T extends BlockEntity> BlockEntityTicker<T> getTicker(Level level, BlockState state, BlockEntityType<T> type) {
        // Only the server ticks the heart, so spawning never runs on the client.
        return level.isClientSide() ? null : createTickerHelper(type, ENTITY, EntHeartBlockEntity::serverTick);
    }

    /**
     * Refreshes on the server only, and writes the block only when ACTIVE actually changes. This
     * keeps neighbour updates from turning into an endless cycle of writes.
     */
    private void refresh(Level level, BlockPos pos, BlockState state) {
        if (level.isClientSide()) return;
        boolean active = betweenLogs(level, pos, state);
        if (active != state.getValue(ACTIVE)) level.setBlock(pos, state.setValue(ACTIVE, active), Block.UPDATE_ALL);
    }

    /** Spawns an ent when nothing living answers to this heart. Called from the block entity. */
    public static void trySpawn(ServerLevel level, BlockPos pos, EntHeartBlockEntity heart) {
        // If an ent is linked, or a dead one has just set a cooldown, nothing spawns this time.
        if (living(level, pos, heart)) return;
        // The Ent class does the actual spawning for this position.
        var ent = Ent.spawnFor(level, pos);
        // A failed spawn makes the heart wait 100 ticks, which is five of its checks, before
        // trying again.
        if (ent == null) {
            heart.arm(100);
            return;
        }
        // Remembering the new ent also clears the cooldown.
        heart.remember(ent.getUUID());
        level.playSound(null, pos, SoundEvents.CREAKING_SPAWN, SoundSource.BLOCKS, 0.7F, 1.0F);
    }

    /**
     * Whether spawning should be skipped: an ent tied to this heart is nearby, or the
     * remembered ent is still alive. A remembered ent that is gone clears the record and
     * arms a 200-tick cooldown instead of spawning right away.
     */
    private static boolean living(ServerLevel level, BlockPos pos, EntHeartBlockEntity heart) {
        // Looks for living ents within 64 blocks whose heart is exactly this position.
        List<Ent> near = level.getEntitiesOfClass(Ent.class, new AABB(pos).inflate(64.0),
                e -> e.isAlive() && pos.equals(e.heart()));
        if (!near.isEmpty()) {
            // The first ent found becomes the remembered one, which may replace an older record.
            heart.remember(near.getFirst().getUUID());
            return true;
        }
        // If no ent is remembered and none is nearby, spawning goes ahead.
        UUID id = heart.entId();
        if (id == null) return false;
        // getEntity finds only ents that are loaded right now.
        Entity cached = level.getEntity(id);
        if (cached instanceof Ent ent && ent.isAlive()) return true;
        // A remembered ent that is missing or dead has its record cleared. The 200-tick cooldown
        // then means ten checks before the next spawn attempt.
        heart.remember(null);
        heart.arm(200);
        return true;
    }
}

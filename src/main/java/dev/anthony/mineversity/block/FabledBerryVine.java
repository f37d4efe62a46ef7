/*
 * A hanging, glowing plant block with a BERRIES flag. Using it by hand while ripe drops one fabled
 * berry on the server and clears the flag. After that, each random tick sets the flag again with a
 * 1-in-6 chance. The vine stays only while more vine hangs above it or a horizontal neighbour has
 * a sturdy face toward it, and it turns to air on the next neighbour update once neither holds.
 * register() creates the block and stores it in BLOCK.
 */
package dev.anthony.mineversity.block;

import dev.anthony.mineversity.item.ModItems;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.util.RandomSource;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.LevelReader;
import net.minecraft.world.level.ScheduledTickAccess;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.SoundType;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.StateDefinition;
import net.minecraft.world.level.block.state.properties.BooleanProperty;
import net.minecraft.world.level.material.MapColor;
import net.minecraft.world.level.material.PushReaction;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.shapes.CollisionContext;
import net.minecraft.world.phys.shapes.VoxelShape;

/**
 * A vine hanging beside a fabled trunk. It ripens on random ticks and is picked by hand for a
 * fabled berry, after which it ripens again.
 */
public final class FabledBerryVine extends Block {
    /**
     * Defaults to true, so a newly placed vine can be picked at once. It also sets the light
     * level: 10 when ripe, 0 when bare.
     */
    public static final BooleanProperty BERRIES = BooleanProperty.create("berries");
    /**
     * Nearly a full cube, inset one pixel on X and Z.
     */
    private static final VoxelShape SHAPE = Block.box(1.0, 0.0, 1.0, 15.0, 16.0, 15.0);

    /**
     * Null until register() has run.
     */
    public static Block BLOCK;

    public FabledBerryVine(BlockBehaviour.Properties properties) {
        super(properties);
        registerDefaultState(stateDefinition.any().setValue(BERRIES, true));
    }

    public static void register() {
        // noCollision lets entities pass through. randomTicks is what makes randomTick run at all.
        // POPPED makes a piston break the vine instead of pushing it.
        BLOCK = ModBlocks.register("fabled_berry_vine", FabledBerryVine::new,
                BlockBehaviour.Properties.of().mapColor(MapColor.PLANT).noCollision().instabreak().randomTicks()
                        .lightLevel(state -> state.getValue(BERRIES) ? 10 : 0)
                        .sound(SoundType.GRASS).pushReaction(PushReaction.POPPED));
    }

    @Override
    protected void createBlockStateDefinition(StateDefinition.Builder<Block, BlockState> builder) {
        builder.add(BERRIES);
    }

    @Override
    protected VoxelShape getShape(BlockState state, BlockGetter level, BlockPos pos, CollisionContext context) {
        return SHAPE;
    }

    /** Hangs from more vine above, or beside any sturdy side such as the trunk. */
    @Override
    protected boolean canSurvive(BlockState state, LevelReader level, BlockPos pos) {
        // A segment under another vine is held up by that vine, so a chain hangs as long as some
        // segment above it touches a sturdy face.
        if (level.getBlockState(pos.above()).is(this)) return true;
        for (Direction side : Direction.Plane.HORIZONTAL) {
            BlockPos beside = pos.relative(side);
            // Tests the neighbour's face that points back at this vine; for the block to the east,
            // that is its west face.
            if (level.getBlockState(beside).isFaceSturdy(level, beside, side.getOpposite())) return true;
        }
        return false;
    }

    @Override
    protected BlockState updateShape(BlockState state, LevelReader level, ScheduledTickAccess ticks, BlockPos pos,
                                     Direction direction, BlockPos neighbor, BlockState neighborState, RandomSource random) {
        // Runs on any neighbour change, so removing the support turns this segment to air, and
        // that change then reaches the segment below.
        return state.canSurvive(level, pos) ? state : Blocks.AIR.defaultBlockState();
    }

    @Override
    protected void randomTick(BlockState state, ServerLevel level, BlockPos pos, RandomSource random) {
        // Only bare vines roll, and nextInt(6) == 0 gives a 1 in 6 chance per random tick.
        if (!state.getValue(BERRIES) && random.nextInt(6) == 0) {
            // UPDATE_CLIENTS sends the new state to clients, and the light rises from 0 to 10 with
            // it.
            level.setBlock(pos, state.setValue(BERRIES, true), Block.UPDATE_CLIENTS);
        }
    }

    @Override
    protected InteractionResult useWithoutItem(BlockState state, Level level, BlockPos pos, Player player, BlockHitResult hit) {
        // PASS on a bare vine lets the click go on to other handling.
        if (!state.getValue(BERRIES)) return InteractionResult.PASS;
        if (!level.isClientSide()) {
            // The vine is emptied even when the berry item is not registered and nothing drops.
            if (ModItems.FABLED_BERRY != null) Block.popResource(level, pos, new ItemStack(ModItems.FABLED_BERRY));
            level.setBlock(pos, state.setValue(BERRIES, false), Block.UPDATE_CLIENTS);
        }
        // SUCCESS is returned on both sides, while only the server changes the block and spawns
        // the drop.
        return InteractionResult.SUCCESS;
    }
}

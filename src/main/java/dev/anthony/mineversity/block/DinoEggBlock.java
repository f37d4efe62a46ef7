/*
 * A small egg-clutch block whose state holds a dinosaur kind and an egg count from 1 to 4. Its
 * block entity gets a ticker only on the server, through DinoEggBlockEntity.serverTick. The two
 * static helpers are called from outside: crush clears the clutch with a cracking sound, and near
 * scans a cube of positions for a clutch of a given kind.
 */
package dev.anthony.mineversity.block;

import dev.anthony.mineversity.entity.Dinosaur;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.entity.monster.Monster;
import net.minecraft.world.level.BlockGetter;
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
import net.minecraft.world.level.block.state.properties.EnumProperty;
import net.minecraft.world.level.block.state.properties.IntegerProperty;
import net.minecraft.world.phys.shapes.CollisionContext;
import net.minecraft.world.phys.shapes.VoxelShape;

/**
 * A clutch of dinosaur eggs of one kind: 1 to 4 eggs for small kinds, always one for large ones.
 * The block entity hatches it after a day; a monster reaching it first crushes it.
 */
public final class DinoEggBlock extends BaseEntityBlock {
    public static final EnumProperty<Dinosaur.Kind> KIND = EnumProperty.create("kind", Dinosaur.Kind.class);
    /**
     * The property allows only 1 to 4, so setting 0 or 5 on a state throws.
     */
    public static final IntegerProperty EGGS = IntegerProperty.create("eggs", 1, 4);
    private static final VoxelShape SHAPE = Block.box(3.0, 0.0, 3.0, 13.0, 9.0, 13.0);

    public DinoEggBlock(BlockBehaviour.Properties properties) {
        super(properties);
        // The default state is one RAPTOR egg, so any other kind or count must be set on the
        // placed state.
        registerDefaultState(stateDefinition.any().setValue(KIND, Dinosaur.Kind.RAPTOR).setValue(EGGS, 1));
    }

    @Override
    protected void createBlockStateDefinition(StateDefinition.Builder<Block, BlockState> builder) {
        // Both properties must be added here, or the setValue calls in the constructor would fail.
        builder.add(KIND, EGGS);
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
    public BlockEntity newBlockEntity(BlockPos pos, BlockState state) {
        return new DinoEggBlockEntity(pos, state);
    }

    @Override
    public <T extends BlockEntity> BlockEntityTicker<T> getTicker(Level level, BlockState state, BlockEntityType<T> type) {
        // The client gets no ticker, and createTickerHelper returns the server ticker only when
        // type is ModBlocks.DINO_EGG_ENTITY.
        return level.isClientSide() ? null : createTickerHelper(type, ModBlocks.DINO_EGG_ENTITY, DinoEggBlockEntity::serverTick);
    }

    /** The monster breaks the clutch: the block goes without drops and the eggs crack audibly. */
    public static void crush(ServerLevel level, BlockPos pos, BlockState state, Monster watcher) {
        level.removeBlock(pos, false);
        // A null player means every nearby client hears the crack. Volume is 0.9 and the lower
        // pitch of 0.8 gives a deeper sound.
        level.playSound(null, pos, SoundEvents.TURTLE_EGG_CRACK, SoundSource.BLOCKS, 0.9F, 0.8F);
    }

    /** Whether an egg of the kind lies within the radius (a cube) around the position. */
    public static boolean near(Level level, BlockPos pos, Dinosaur.Kind kind, int radius) {
        // Before the egg block is registered, no egg can exist, so the scan is skipped.
        if (ModBlocks.DINO_EGG == null) return false;
        // Checks (2r+1)^3 positions, bounds included; for radius 2 that is 5×5×5 = 125.
        // betweenClosed reuses one mutable position, so at must not be kept.
        for (BlockPos at : BlockPos.betweenClosed(pos.offset(-radius, -radius, -radius), pos.offset(radius, radius, radius))) {
            BlockState state = level.getBlockState(at);
            // The block check has to come first, because getValue(KIND) throws on a state that
            // lacks the property.
            if (state.is(ModBlocks.DINO_EGG) && state.getValue(KIND) == kind) return true;
        }
        return false;
    }
}

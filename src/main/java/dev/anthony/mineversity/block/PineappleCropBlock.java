/*
 * Two-block crop in which the lower half's AGE holds the growth stage and the upper half only
 * follows it. Random ticks and bone meal both go through grow(), which caps AGE at 7 and places an
 * upper half once AGE reaches 4 and the cell above is air. Using either half finds the lower half,
 * drops fruit at age 7, resets it to 0 and removes the top. Breaking either half clears the other,
 * and placeWild puts down a ripe pair directly, either through a Level or into a chunk.
 */
package dev.anthony.mineversity.block;

import dev.anthony.mineversity.item.ModItems;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.tags.BlockTags;
import net.minecraft.util.RandomSource;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.ItemLike;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.LevelReader;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.BonemealSource;
import net.minecraft.world.level.block.BonemealableBlock;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.StateDefinition;
import net.minecraft.world.level.block.state.properties.BlockStateProperties;
import net.minecraft.world.level.block.state.properties.DoubleBlockHalf;
import net.minecraft.world.level.block.state.properties.EnumProperty;
import net.minecraft.world.level.block.state.properties.IntegerProperty;
import net.minecraft.world.level.chunk.ChunkAccess;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.shapes.CollisionContext;
import net.minecraft.world.phys.shapes.VoxelShape;

/**
 * Two-block pineapple crop: the lower half ages 0–7 and grows an upper half from age 4.
 * Harvest at age 7 drops a pineapple and resets to age 0. Grows on dirt, sand, farmland or
 * tropical grass; wild plants are placed already ripe.
 */
public final class PineappleCropBlock extends Block implements BonemealableBlock {

    /**
     * Only the lower half's value matters; every upper half is created with 0.
     */
    public static final IntegerProperty AGE = IntegerProperty.create("age", 0, 7);
    public static final EnumProperty<DoubleBlockHalf> HALF = BlockStateProperties.DOUBLE_BLOCK_HALF;

    /**
     * An 8×8 base, half a block tall, used for the lower half below age 4.
     */
    private static final VoxelShape YOUNG = Block.box(4, 0, 4, 12, 8, 12);
    private static final VoxelShape GROWN = Block.box(3, 0, 3, 13, 16, 13);

    public PineappleCropBlock(BlockBehaviour.Properties props) {
        super(props);
        registerDefaultState(stateDefinition.any().setValue(AGE, 0).setValue(HALF, DoubleBlockHalf.LOWER));
    }

    /**
     * Falls back to the vanilla apple when no item is registered under "pineapple".
     */
    public static ItemLike fruit() {
        return ModItems.BY_ID.get("pineapple") == null
                ? Items.APPLE
                : ModItems.BY_ID.get("pineapple");
    }

    public static void placeWild(Level level, BlockPos pos) {
        // Returns quietly if the crop isn't registered or either cell is occupied.
        if (ModBlocks.PINEAPPLE_CROP == null || !level.getBlockState(pos).isAir() || !level.getBlockState(pos.above()).isAir()) {
            return;
        }
        // The lower half starts at age 7, so wild plants can be harvested right away.
        BlockState lower = ModBlocks.PINEAPPLE_CROP.defaultBlockState().setValue(AGE, 7).setValue(HALF, DoubleBlockHalf.LOWER);
        BlockState upper = ModBlocks.PINEAPPLE_CROP.defaultBlockState().setValue(AGE, 0).setValue(HALF, DoubleBlockHalf.UPPER);
        level.setBlock(pos, lower, 2 | 512);
        level.setBlock(pos.above(), upper, 2 | 512);
    }

    public static void placeWild(ChunkAccess chunk, BlockPos pos) {
        // Shifting right by 4 gives the chunk coordinate (x=37 gives 2), so a position outside
        // this chunk places nothing.
        if (ModBlocks.PINEAPPLE_CROP == null || pos.getX() >> 4 != chunk.getPos().x()
                || pos.getZ() >> 4 != chunk.getPos().z()) {
            return;
        }
        // The top half goes at Y+1, so both Y and Y+1 must be inside the build height.
        if (!chunk.isInsideBuildHeight(pos.getY()) || !chunk.isInsideBuildHeight(pos.getY() + 1)) {
            return;
        }
        if (!chunk.getBlockState(pos).isAir() || !chunk.getBlockState(pos.above()).isAir()) {
            return;
        }
        BlockState lower = ModBlocks.PINEAPPLE_CROP.defaultBlockState().setValue(AGE, 7).setValue(HALF, DoubleBlockHalf.LOWER);
        BlockState upper = ModBlocks.PINEAPPLE_CROP.defaultBlockState().setValue(AGE, 0).setValue(HALF, DoubleBlockHalf.UPPER);
        chunk.setBlockState(pos, lower, 0);
        chunk.setBlockState(pos.above(), upper, 0);
    }

    @Override
    protected void createBlockStateDefinition(StateDefinition.Builder<Block, BlockState> builder) {
        builder.add(AGE, HALF);
    }

    @Override
    protected VoxelShape getShape(BlockState state, BlockGetter level, BlockPos pos, CollisionContext context) {
        // Upper halves always use GROWN. A lower half at age 3 gets YOUNG and at age 4 gets GROWN,
        // which matches the step at which grow() adds the top.
        if (state.getValue(HALF) != DoubleBlockHalf.UPPER && state.getValue(AGE) < 4) {
            return YOUNG;
        }
        return GROWN;
    }

    @Override
    protected boolean canSurvive(BlockState state, LevelReader level, BlockPos pos) {
        // An upper half survives only directly above this crop's lower half.
        if (state.getValue(HALF) == DoubleBlockHalf.UPPER) {
            BlockState below = level.getBlockState(pos.below());
            return below.is(this) && below.getValue(HALF) == DoubleBlockHalf.LOWER;
        }
        // Ground must be dirt, sand, farmland or tropical grass.
        BlockState ground = level.getBlockState(pos.below());
        return ground.is(BlockTags.DIRT) || ground.is(BlockTags.SAND)
                || ground.is(Blocks.FARMLAND)
                || ground.is(ModBlocks.TROPICAL_GRASS);
    }

    @Override
    protected void randomTick(BlockState state, ServerLevel level, BlockPos pos, RandomSource random) {
        // Only a lower half below 7 ages, by one stage on a 1-in-4 chance per random tick.
        if (state.getValue(HALF) == DoubleBlockHalf.LOWER
                && state.getValue(AGE) < 7
                && random.nextInt(4) == 0) {
            grow(level, pos, state, 1);
        }
    }

    @Override
    protected InteractionResult useWithoutItem(BlockState state, Level level, BlockPos pos,
                                               Player player, BlockHitResult hit) {
        BlockPos lowerPos = pos;
        BlockState lower = state;
        // A click on the upper half is redirected to the lower half, which owns AGE.
        if (state.getValue(HALF) == DoubleBlockHalf.UPPER) {
            lowerPos = pos.below();
            lower = level.getBlockState(lowerPos);
        }
        // Passes for an unripe crop or for an upper half with no crop below it.
        if (!lower.is(this) || lower.getValue(AGE) < 7) {
            return InteractionResult.PASS;
        }
        // Only the server drops and resets; the client still returns SUCCESS.
        if (!level.isClientSide()) {
            Block.popResource(level, lowerPos, new ItemStack(fruit()));
            level.setBlock(lowerPos, lower.setValue(AGE, 0), Block.UPDATE_ALL);
            if (level.getBlockState(lowerPos.above()).is(this)) {
                // Flag 34 combines client update (2) with drop suppression (32), so removing the
                // top drops nothing extra.
                level.setBlock(lowerPos.above(), Blocks.AIR.defaultBlockState(), 34);
            }
        }
        return InteractionResult.SUCCESS;
    }

    @Override
    public BlockState playerWillDestroy(Level level, BlockPos pos, BlockState state,
                                        Player player) {
        // Clears the partner half before the default break handling runs.
        BlockPos other = state.getValue(HALF) == DoubleBlockHalf.LOWER ? pos.above() : pos.below();
        if (level.getBlockState(other).is(this)) {
            level.setBlock(other, Blocks.AIR.defaultBlockState(), 34);
        }
        return super.playerWillDestroy(level, pos, state, player);
    }

    @Override
    public boolean isValidBonemealTarget(LevelReader level, BlockPos pos, BlockState state, BonemealSource source) {
        // Judged by the lower half, so an upper half over anything else is never a valid target.
        BlockState lower = state.getValue(HALF) == DoubleBlockHalf.UPPER
                ? level.getBlockState(pos.below()) : state;
        return lower.is(this) && lower.getValue(AGE) < 7;
    }

    @Override
    public boolean isBonemealSuccess(Level level, RandomSource random, BlockPos pos, BlockState state,
                                     BonemealSource source) {
        // Bone meal always takes effect, so every use on a valid target grows the crop.
        return true;
    }

    @Override
    public void performBonemeal(ServerLevel level, RandomSource random, BlockPos pos, BlockState state,
                                BonemealSource source) {
        BlockPos lowerPos = pos;
        BlockState lower = state;
        if (state.getValue(HALF) == DoubleBlockHalf.UPPER) {
            lowerPos = pos.below();
            lower = level.getBlockState(lowerPos);
        }
        if (lower.is(this)) {
            // Adds 1 or 2 stages; from age 6, adding 2 is capped at 7.
            grow(level, lowerPos, lower, 1 + random.nextInt(2));
        }
    }

    @Override
    public BonemealableBlock.Type getType() {
        return BonemealableBlock.Type.GROWER;
    }

    private void grow(ServerLevel level, BlockPos pos, BlockState lower, int amount) {
        // For example, age 3 plus 2 gives 5, and because that is at least 4 the top is placed.
        int age = Math.min(7, lower.getValue(AGE) + amount);
        level.setBlock(pos, lower.setValue(AGE, age), Block.UPDATE_ALL);
        // The top appears only if the cell above is air, so a blocked crop keeps aging without one
        // and an existing top is left alone.
        if (age >= 4 && level.getBlockState(pos.above()).isAir()) {
            level.setBlock(pos.above(), defaultBlockState().setValue(AGE, 0).setValue(HALF, DoubleBlockHalf.UPPER), Block.UPDATE_ALL);
        }
    }
}

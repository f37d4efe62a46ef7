/*
 * Registers a glowing, amethyst-like crystal family: a plain block, a budding block, four growth
 * stages and a light-emitting glass, all held in static fields that register fills. On a random
 * tick, Budding picks a random side and either starts a small bud in air or a water source there,
 * or advances a bud facing that side by one stage, reading the stage fields directly. Each stage
 * checks its support two ticks after placement and breaks with drops if it cannot survive.
 * register must run before any of these fields is read.
 */
package dev.anthony.mineversity.block;

import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.util.RandomSource;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.AmethystBlock;
import net.minecraft.world.level.block.AmethystClusterBlock;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.SoundType;
import net.minecraft.world.level.block.TintedGlassBlock;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.material.Fluids;
import net.minecraft.world.level.material.MapColor;
import net.minecraft.world.level.storage.loot.LootParams;

public final class LuminousCrystal {
    /**
     * Static handles that stay null until register runs; Budding's growth reads the bud fields, so
     * no budding block may tick before registration.
     */
    public static Block BLOCK;
    public static Block BUDDING;
    public static Block CLUSTER;
    public static Block LARGE_BUD;
    public static Block MEDIUM_BUD;
    public static Block SMALL_BUD;

    public static Block GLASS;

    private LuminousCrystal() {
    }

    public static void register() {
        BLOCK = ModBlocks.register("luminous_block", AmethystBlock::new, crystal(1.5F));

        // Only this block's properties turn on random ticks, which is what drives randomTick
        // below.
        BUDDING = ModBlocks.register("budding_luminous", Budding::new, crystal(1.5F).randomTicks());

        // The two numbers go straight to AmethystClusterBlock's size parameters; Budding advances
        // the stages in the order SMALL_BUD, MEDIUM_BUD, LARGE_BUD, CLUSTER.
        CLUSTER = ModBlocks.register("luminous_cluster", p -> new Growth(7.0F, 3.0F, p), bud());
        LARGE_BUD = ModBlocks.register("luminous_large_bud", p -> new Growth(5.0F, 3.0F, p), bud());
        MEDIUM_BUD = ModBlocks.register("luminous_medium_bud", p -> new Growth(4.0F, 3.0F, p), bud());
        SMALL_BUD = ModBlocks.register("luminous_small_bud", p -> new Growth(3.0F, 4.0F, p), bud());

        GLASS = ModBlocks.register("luminous_glass", Glass::new,
                BlockBehaviour.Properties.of()
                        .mapColor(MapColor.COLOR_YELLOW)
                        .strength(0.3F)
                        .sound(SoundType.GLASS)
                        .noOcclusion()
                        .lightLevel(s -> 15)
                        .isRedstoneConductor((state, level, pos) -> false)
                        .isSuffocating((state, level, pos) -> false)
                        .isViewBlocking((state, level, pos) -> false));
    }

    /**
     * Shared base: light level 15 for every state, and drops only when mined with the correct
     * tool.
     */
    private static BlockBehaviour.Properties crystal(float strength) {
        return BlockBehaviour.Properties.of()
                .mapColor(MapColor.COLOR_YELLOW)
                .strength(strength)
                .sound(SoundType.AMETHYST)
                .lightLevel(s -> 15)
                .requiresCorrectToolForDrops();
    }

    /**
     * The later sound call replaces the amethyst sound set by crystal, and noOcclusion keeps the
     * small shapes from hiding neighbouring faces.
     */
    private static BlockBehaviour.Properties bud() {
        return crystal(1.5F).noOcclusion().sound(SoundType.AMETHYST_CLUSTER);
    }

    public static final class Budding extends AmethystBlock {
        private static final Direction[] DIRECTIONS = Direction.values();

        public Budding(Properties properties) {
            super(properties);
        }

        @Override
        protected List<ItemStack> getDrops(BlockState state, LootParams.Builder builder) {
            return List.of();
        }

        @Override
        protected void randomTick(BlockState state, ServerLevel level, BlockPos pos, RandomSource random) {
            // nextInt(5) yields 0 to 4 and only 0 goes on, so about one random tick in five can
            // grow anything.
            if (random.nextInt(5) != 0) return;

            Direction direction = DIRECTIONS[random.nextInt(DIRECTIONS.length)];
            BlockPos target = pos.relative(direction);
            BlockState at = level.getBlockState(target);

            Block grown = null;
            if (canGrow(at)) {
                grown = SMALL_BUD;
            } else if (at.is(SMALL_BUD) && at.getValue(AmethystClusterBlock.FACING) == direction) {
                grown = MEDIUM_BUD;
            } else if (at.is(MEDIUM_BUD) && at.getValue(AmethystClusterBlock.FACING) == direction) {
                grown = LARGE_BUD;
            } else if (at.is(LARGE_BUD) && at.getValue(AmethystClusterBlock.FACING) == direction) {
                grown = CLUSTER;
            }

            // Any other block at the target, including a finished cluster, ends the tick
            // unchanged.
            if (grown == null) return;

            // The new stage keeps the chosen facing and is waterlogged whenever the replaced state
            // held water, so a bud grown in a source block stays submerged.
            BlockState placed = grown.defaultBlockState()
                    .setValue(AmethystClusterBlock.FACING, direction)
                    .setValue(AmethystClusterBlock.WATERLOGGED, at.getFluidState().is(Fluids.WATER));

            level.setBlockAndUpdate(target, placed);
        }

        private static boolean canGrow(BlockState state) {
            // Water counts only when its fluid state is full, which excludes flowing water.
            return state.isAir() || (state.is(Blocks.WATER) && state.getFluidState().isFull());
        }
    }

    public static final class Growth extends AmethystClusterBlock {
        public Growth(float height, float width, Properties properties) {
            super(height, width, properties);
        }

        @Override
        protected void onPlace(BlockState state, Level level, BlockPos pos, BlockState oldState, boolean moved) {
            super.onPlace(state, level, pos, oldState, moved);
            // Two game ticks after placement, tick runs canSurvive and destroys the stage, with
            // drops, if it fails.
            level.scheduleTick(pos, this, 2);
        }

        @Override
        protected void tick(BlockState state, ServerLevel level, BlockPos pos, RandomSource random) {
            if (!state.canSurvive(level, pos)) {
                level.destroyBlock(pos, true);
            }
        }
    }

    public static final class Glass extends TintedGlassBlock {
        public Glass(Properties properties) {
            super(properties);
        }
    }
}

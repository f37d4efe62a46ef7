/*
 * Registers four asteroid materials (raw, cobbled, polished and bricks), each with its own stairs,
 * slab and wall. Every base block and its shapes share one sound and map colour pair, and all of
 * them share strength and the need for the correct tool. Each stairs class reads its base block's
 * field in its constructor, so the base blocks are registered first. The method then registers the
 * space ores too.
 */
package dev.anthony.mineversity.block;

import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.SlabBlock;
import net.minecraft.world.level.block.SoundType;
import net.minecraft.world.level.block.StairBlock;
import net.minecraft.world.level.block.WallBlock;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.properties.NoteBlockInstrument;
import net.minecraft.world.level.material.MapColor;

/**
 * The asteroid material, four ways — asteroid, cobbled, polished, bricks — and the
 * builder's set in each of them: stairs, slabs, walls. Registering them also registers
 * the space ores.
 */
public final class AsteroidBlocks {

    /**
     * These fields stay null until register runs.
     */
    public static Block ASTEROID;
    public static Block COBBLED;
    public static Block POLISHED;
    public static Block BRICKS;

    public static Block STAIRS, SLAB, WALL;
    public static Block COBBLED_STAIRS, COBBLED_SLAB, COBBLED_WALL;
    public static Block POLISHED_STAIRS, POLISHED_SLAB, POLISHED_WALL;
    public static Block BRICK_STAIRS, BRICK_SLAB, BRICK_WALL;

    private AsteroidBlocks() {
    }

    public static void register() {
        // Each material pairs a sound with a map colour: raw uses tuff and dirt, cobbled uses tuff
        // and brown, polished uses polished tuff and terracotta brown, and bricks use tuff bricks
        // and podzol.
        ASTEROID = ModBlocks.register("asteroid", Block::new,
                stone(SoundType.TUFF, MapColor.DIRT));
        COBBLED = ModBlocks.register("cobbled_asteroid", Block::new,
                stone(SoundType.TUFF, MapColor.COLOR_BROWN));
        POLISHED = ModBlocks.register("polished_asteroid", Block::new,
                stone(SoundType.POLISHED_TUFF, MapColor.TERRACOTTA_BROWN));
        BRICKS = ModBlocks.register("asteroid_bricks", Block::new,
                stone(SoundType.TUFF_BRICKS, MapColor.PODZOL));

        // Shapes of raw asteroid.
        STAIRS = ModBlocks.register("asteroid_stairs", AsteroidStairs::new,
                shaped(SoundType.TUFF, MapColor.DIRT));
        // Shapes reuse their base block's sound and colour, so a material keeps one look across
        // its set.
        SLAB = ModBlocks.register("asteroid_slab", SlabBlock::new,
                shaped(SoundType.TUFF, MapColor.DIRT));
        WALL = ModBlocks.register("asteroid_wall", WallBlock::new,
                shaped(SoundType.TUFF, MapColor.DIRT));

        // Like AsteroidStairs, this must follow the assignment of its base field, which its
        // constructor reads.
        COBBLED_STAIRS = ModBlocks.register("cobbled_asteroid_stairs", CobbledStairs::new,
                shaped(SoundType.TUFF, MapColor.COLOR_BROWN));
        COBBLED_SLAB = ModBlocks.register("cobbled_asteroid_slab", SlabBlock::new,
                shaped(SoundType.TUFF, MapColor.COLOR_BROWN));
        COBBLED_WALL = ModBlocks.register("cobbled_asteroid_wall", WallBlock::new,
                shaped(SoundType.TUFF, MapColor.COLOR_BROWN));

        POLISHED_STAIRS = ModBlocks.register("polished_asteroid_stairs", PolishedStairs::new,
                shaped(SoundType.POLISHED_TUFF, MapColor.TERRACOTTA_BROWN));
        POLISHED_SLAB = ModBlocks.register("polished_asteroid_slab", SlabBlock::new,
                shaped(SoundType.POLISHED_TUFF, MapColor.TERRACOTTA_BROWN));
        POLISHED_WALL = ModBlocks.register("polished_asteroid_wall", WallBlock::new,
                shaped(SoundType.POLISHED_TUFF, MapColor.TERRACOTTA_BROWN));

        BRICK_STAIRS = ModBlocks.register("asteroid_brick_stairs", BrickStairs::new,
                shaped(SoundType.TUFF_BRICKS, MapColor.PODZOL));
        BRICK_SLAB = ModBlocks.register("asteroid_brick_slab", SlabBlock::new,
                shaped(SoundType.TUFF_BRICKS, MapColor.PODZOL));
        BRICK_WALL = ModBlocks.register("asteroid_brick_wall", WallBlock::new,
                shaped(SoundType.TUFF_BRICKS, MapColor.PODZOL));

        // Space ores are registered as part of this call, after every asteroid block.
        SpaceOres.register();
    }

    private static BlockBehaviour.Properties stone(SoundType sound, MapColor color) {
        // Hardness 1.5 and blast resistance 6 are the same numbers vanilla stone uses.
        return BlockBehaviour.Properties.of()
                .mapColor(color)
                .instrument(NoteBlockInstrument.BASEDRUM)
                .strength(1.5F, 6.0F).sound(sound)
                .requiresCorrectToolForDrops();
    }

    private static BlockBehaviour.Properties shaped(SoundType sound, MapColor color) {
        // noOcclusion keeps stairs, slabs and walls from hiding the faces of the blocks beside
        // them.
        return stone(sound, color).noOcclusion();
    }

    /** Stairs need an instance that names its base block. */
    public static final class AsteroidStairs extends StairBlock {
        /**
         * ASTEROID must already be assigned when this runs, or the call fails on null.
         */
        public AsteroidStairs(BlockBehaviour.Properties properties) {
            super(ASTEROID.defaultBlockState(), properties);
        }
    }

    public static final class CobbledStairs extends StairBlock {
        /**
         * COBBLED must already be assigned before this stairs block is built.
         */
        public CobbledStairs(BlockBehaviour.Properties properties) {
            super(COBBLED.defaultBlockState(), properties);
        }
    }

    public static final class PolishedStairs extends StairBlock {
        /**
         * POLISHED must already be assigned before this stairs block is built.
         */
        public PolishedStairs(BlockBehaviour.Properties properties) {
            super(POLISHED.defaultBlockState(), properties);
        }
    }

    public static final class BrickStairs extends StairBlock {
        /**
         * BRICKS must already be assigned before this stairs block is built.
         */
        public BrickStairs(BlockBehaviour.Properties properties) {
            super(BRICKS.defaultBlockState(), properties);
        }
    }
}

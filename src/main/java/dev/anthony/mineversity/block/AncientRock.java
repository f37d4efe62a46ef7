/*
 * Registers ancient rock, three crafted variants and stairs, slab and wall shapes for each crafted
 * variant. All of them share blue, bass-drum, deepslate-sounding stone properties that need the
 * correct tool to drop anything. The raw rock is far tougher and gets no shaped forms. Each stairs
 * class reads its base block's static field when constructed, so a base block must be registered
 * before its stairs.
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
 * Ancient rock — a blue, deepslate-sounding stone, with cobbled, brick and polished
 * variants and stairs, slabs and walls for each of them.
 */
public final class AncientRock {

    /**
     * These fields stay null until register runs.
     */
    public static Block ANCIENT_ROCK;
    public static Block COBBLED;
    public static Block BRICKS;
    public static Block POLISHED;

    public static Block COBBLED_STAIRS, COBBLED_SLAB, COBBLED_WALL;
    public static Block BRICK_STAIRS, BRICK_SLAB, BRICK_WALL;
    public static Block POLISHED_STAIRS, POLISHED_SLAB, POLISHED_WALL;

    private AncientRock() {
    }

    public static void register() {
        // Far harder and more blast resistant than its crafted variants.
        ANCIENT_ROCK = ModBlocks.register("ancient_rock", Block::new, stone(50.0F, 1200.0F));

        // The crafted variants and all their shapes share hardness 3.5 and blast resistance 6.
        COBBLED = ModBlocks.register("cobbled_ancient_rock", Block::new, stone(3.5F, 6.0F));
        BRICKS = ModBlocks.register("ancient_rock_bricks", Block::new, stone(3.5F, 6.0F));
        POLISHED = ModBlocks.register("polished_ancient_rock", Block::new, stone(3.5F, 6.0F));

        // This has to come after COBBLED is assigned, because the CobbledStairs constructor reads
        // COBBLED.
        COBBLED_STAIRS = ModBlocks.register("cobbled_ancient_rock_stairs", CobbledStairs::new, shaped());
        COBBLED_SLAB = ModBlocks.register("cobbled_ancient_rock_slab", SlabBlock::new, shaped());
        COBBLED_WALL = ModBlocks.register("cobbled_ancient_rock_wall", WallBlock::new, shaped());

        BRICK_STAIRS = ModBlocks.register("ancient_rock_brick_stairs", BrickStairs::new, shaped());
        BRICK_SLAB = ModBlocks.register("ancient_rock_brick_slab", SlabBlock::new, shaped());
        BRICK_WALL = ModBlocks.register("ancient_rock_brick_wall", WallBlock::new, shaped());

        POLISHED_STAIRS = ModBlocks.register("polished_ancient_rock_stairs", PolishedStairs::new, shaped());
        POLISHED_SLAB = ModBlocks.register("polished_ancient_rock_slab", SlabBlock::new, shaped());
        POLISHED_WALL = ModBlocks.register("polished_ancient_rock_wall", WallBlock::new, shaped());
    }

    private static BlockBehaviour.Properties stone(float hardness, float blastResistance) {
        // Every block here requires the correct tool, so mining one with the wrong tool yields no
        // drop.
        return BlockBehaviour.Properties.of()
                .mapColor(MapColor.COLOR_BLUE)
                .instrument(NoteBlockInstrument.BASEDRUM)
                .strength(hardness, blastResistance)
                .sound(SoundType.DEEPSLATE)
                .requiresCorrectToolForDrops();
    }

    private static BlockBehaviour.Properties shaped() {
        // noOcclusion keeps partial shapes from hiding the faces of neighbouring blocks.
        return stone(3.5F, 6.0F).noOcclusion();
    }

    /** Stairs need an instance that names its base block. */
    public static final class CobbledStairs extends StairBlock {
        public CobbledStairs(BlockBehaviour.Properties properties) {
            // The base block's default state, which stairs take their look and behaviour from, is
            // read once, at construction.
            super(COBBLED.defaultBlockState(), properties);
        }
    }

    public static final class BrickStairs extends StairBlock {
        public BrickStairs(BlockBehaviour.Properties properties) {
            super(BRICKS.defaultBlockState(), properties);
        }
    }

    public static final class PolishedStairs extends StairBlock {
        public PolishedStairs(BlockBehaviour.Properties properties) {
            super(POLISHED.defaultBlockState(), properties);
        }
    }
}

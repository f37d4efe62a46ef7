/*
 * Registers the red-rock family of three full blocks, each with stairs, a slab and a wall. Each
 * register() call appends all twelve blocks to ALL in registration order, and all() and is() read
 * that list. The stairs take their base block as an argument, so the three cubes are registered
 * first.
 */
package dev.anthony.mineversity.block;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.SlabBlock;
import net.minecraft.world.level.block.SoundType;
import net.minecraft.world.level.block.StairBlock;
import net.minecraft.world.level.block.WallBlock;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.material.MapColor;

/** The red-rock block family. */
public final class RedRock {
    public static Block ROCK;
    public static Block POLISHED;
    public static Block BRICKS;
    public static Block STAIRS;
    public static Block SLAB;
    public static Block WALL;
    public static Block POLISHED_STAIRS;
    public static Block POLISHED_SLAB;
    public static Block POLISHED_WALL;
    public static Block BRICK_STAIRS;
    public static Block BRICK_SLAB;
    public static Block BRICK_WALL;
    /**
     * Filled only by add(); there is no check for duplicates, so a second register() call appends
     * another twelve entries.
     */
    private static final List<Block> ALL = new ArrayList<>();

    private RedRock() {}

    public static void register() {
        ROCK = cube("red_rock");
        POLISHED = cube("polished_red_rock");
        BRICKS = cube("red_rock_bricks");

        // ROCK was assigned just above; the lambda captures it here and calls defaultBlockState on
        // it when the stair is built.
        STAIRS = stairs("red_rock_stairs", ROCK);
        SLAB = slab("red_rock_slab");
        WALL = wall("red_rock_wall");
        POLISHED_STAIRS = stairs("polished_red_rock_stairs", POLISHED);
        POLISHED_SLAB = slab("polished_red_rock_slab");
        POLISHED_WALL = wall("polished_red_rock_wall");
        BRICK_STAIRS = stairs("red_rock_brick_stairs", BRICKS);
        BRICK_SLAB = slab("red_rock_brick_slab");
        BRICK_WALL = wall("red_rock_brick_wall");
    }

    /**
     * Returns the backing list itself, so callers see later additions and can modify it.
     */
    public static List<Block> all() { return ALL; }

    /**
     * Linear search over the list, which holds twelve entries after one register() call.
     */
    public static boolean is(Block block) { return ALL.contains(block); }

    private static Block cube(String id) {
        return add(ModBlocks.register(id, Block::new, stone()));
    }

    /**
     * Only the stairs get noOcclusion; slabs and walls use the plain stone properties.
     */
    private static Block stairs(String id, Block base) {
        return add(ModBlocks.register(id,
            properties -> new StairBlock(base.defaultBlockState(), properties),
            stone().noOcclusion()));
    }

    private static Block slab(String id) {
        return add(ModBlocks.register(id, SlabBlock::new, stone()));
    }

    private static Block wall(String id) {
        return add(ModBlocks.register(id, WallBlock::new, stone()));
    }

    /**
     * Passes the block through so each helper can add and return it in one expression.
     */
    private static Block add(Block block) {
        ALL.add(block);
        return block;
    }

    /**
     * Hardness 1.5 and blast resistance 6.0; a new builder per call keeps noOcclusion on the
     * stairs from reaching other blocks.
     */
    private static BlockBehaviour.Properties stone() {
        return BlockBehaviour.Properties.of()
            .mapColor(MapColor.COLOR_ORANGE)
            .strength(1.5f, 6.0f)
            .sound(SoundType.STONE)
            .requiresCorrectToolForDrops();
    }
}

/*
 * Maps a biome id string to a fixed outpost block palette. `of` runs substring tests in a fixed
 * order and returns the first palette that matches, with a concrete and blackstone palette as the
 * fallback. `theme` turns the chosen blocks into default block states and adds plain glass, which
 * every palette shares. Each call builds a new instance, and nothing is cached.
 */
package dev.anthony.mineversity.world;

import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;

/**
 * Per-outpost block palette picked deterministically from a biome id.
 */
public final class OutpostStyle {

    /**
     * Filled by `theme` from wallA, wallB and wallC in that order, so index 0 is always the first
     * wall argument.
     */
    public final BlockState[] walls;    // three wall variants
    public final BlockState floor;
    public final BlockState road;
    public final BlockState walk;
    public final BlockState glass;
    public final BlockState fence;
    /**
     * Unlike the other slots, these hold the Block rather than its default state, so any state a
     * caller needs must be built from the block itself.
     */
    public final Block door, stair;
    public final BlockState slab;
    public final BlockState ground;
    public final BlockState log, leaves;
    public final boolean dry;           // true only for the desert palette

    /**
     * Private, so every instance comes through `theme` and its slots hold default states.
     */
    private OutpostStyle(BlockState[] walls, BlockState floor, BlockState road, BlockState walk,
                        BlockState glass, BlockState fence, Block door, Block stair, BlockState slab,
                        BlockState ground, BlockState log, BlockState leaves, boolean dry) {
        this.walls = walls;
        this.floor = floor;
        this.road = road;
        this.walk = walk;
        this.glass = glass;
        this.fence = fence;
        this.door = door;
        this.stair = stair;
        this.slab = slab;
        this.ground = ground;
        this.log = log;
        this.leaves = leaves;
        this.dry = dry;
    }

    /** Pick a palette by substring checks on a biome id; a null id gets the fallback palette. */
    public static OutpostStyle of(String biome) {
        String b = biome == null ? "" : biome;
        // The tests are ordered, and the first match wins. An id can hold several keys, so moving
        // a test changes which palette some biomes get.
        if (b.contains("desert") || b.contains("badlands") || b.contains("oasis")) {
            // In this palette the log slot gets sandstone and the leaves slot oak leaves. It is
            // the only call that passes dry as true.
            return theme(Blocks.CUT_SANDSTONE, Blocks.SMOOTH_SANDSTONE, Blocks.SANDSTONE,
                    Blocks.SMOOTH_SANDSTONE, Blocks.CUT_SANDSTONE, Blocks.SANDSTONE,
                    Blocks.ACACIA_FENCE, Blocks.ACACIA_DOOR, Blocks.SANDSTONE_STAIRS,
                    Blocks.SMOOTH_SANDSTONE_SLAB, Blocks.SAND, Blocks.SANDSTONE, Blocks.OAK_LEAVES, true);
        }
        if (b.contains("savanna")) {
            return theme(Blocks.ACACIA_PLANKS, Blocks.DYED_TERRACOTTA.orange(), Blocks.RED_SANDSTONE,
                    Blocks.CUT_RED_SANDSTONE, Blocks.CUT_RED_SANDSTONE, Blocks.RED_SANDSTONE,
                    Blocks.ACACIA_FENCE, Blocks.ACACIA_DOOR, Blocks.ACACIA_STAIRS,
                    Blocks.ACACIA_SLAB, Blocks.GRASS_BLOCK, Blocks.ACACIA_LOG, Blocks.ACACIA_LEAVES, false);
        }
        // An id such as bamboo_jungle matches both keys and lands here either way.
        if (b.contains("jungle") || b.contains("bamboo")) {
            return theme(Blocks.JUNGLE_PLANKS, Blocks.MOSSY_COBBLESTONE, Blocks.DYED_TERRACOTTA.lime(),
                    Blocks.MOSSY_COBBLESTONE, Blocks.MOSSY_COBBLESTONE, Blocks.STONE_BRICKS,
                    Blocks.JUNGLE_FENCE, Blocks.JUNGLE_DOOR, Blocks.JUNGLE_STAIRS,
                    Blocks.JUNGLE_SLAB, Blocks.GRASS_BLOCK, Blocks.JUNGLE_LOG, Blocks.JUNGLE_LEAVES, false);
        }
        // This test must stay above the cold group. "mangrove" contains "grove", so mangrove_swamp
        // would otherwise fall to the spruce palette at 205.
        if (b.contains("mangrove") || b.contains("swamp")) {
            return theme(Blocks.MUD_BRICKS, Blocks.MANGROVE_PLANKS, Blocks.DARK_OAK_PLANKS,
                    Blocks.MUD_BRICKS, Blocks.PACKED_MUD, Blocks.MUD_BRICKS,
                    Blocks.MANGROVE_FENCE, Blocks.MANGROVE_DOOR, Blocks.MANGROVE_STAIRS,
                    Blocks.MANGROVE_SLAB, Blocks.GRASS_BLOCK, Blocks.MANGROVE_LOG, Blocks.MANGROVE_LEAVES, false);
        }
        if (b.contains("cherry")) {
            return theme(Blocks.CHERRY_PLANKS, Blocks.DYED_TERRACOTTA.pink(), Blocks.CALCITE,
                    Blocks.CALCITE, Blocks.CALCITE, Blocks.DIORITE,
                    Blocks.CHERRY_FENCE, Blocks.CHERRY_DOOR, Blocks.CHERRY_STAIRS,
                    Blocks.CHERRY_SLAB, Blocks.GRASS_BLOCK, Blocks.CHERRY_LOG, Blocks.CHERRY_LEAVES, false);
        }
        // This is checked before the "forest" group at 223, so birch_forest gets the birch palette
        // rather than the oak one.
        if (b.contains("birch")) {
            return theme(Blocks.BIRCH_PLANKS, Blocks.CALCITE, Blocks.CONCRETE.white(),
                    Blocks.CALCITE, Blocks.DIORITE, Blocks.CALCITE,
                    Blocks.BIRCH_FENCE, Blocks.BIRCH_DOOR, Blocks.BIRCH_STAIRS,
                    Blocks.BIRCH_SLAB, Blocks.GRASS_BLOCK, Blocks.BIRCH_LOG, Blocks.BIRCH_LEAVES, false);
        }
        // "dark" is a broad key. dark_forest contains both "dark" and "forest" and lands here,
        // because this test runs before the one at 223.
        if (b.contains("dark")) {
            return theme(Blocks.DARK_OAK_PLANKS, Blocks.DEEPSLATE_BRICKS, Blocks.COBBLED_DEEPSLATE,
                    Blocks.DEEPSLATE_TILES, Blocks.COBBLED_DEEPSLATE, Blocks.DEEPSLATE_BRICKS,
                    Blocks.DARK_OAK_FENCE, Blocks.DARK_OAK_DOOR, Blocks.DARK_OAK_STAIRS,
                    Blocks.DARK_OAK_SLAB, Blocks.GRASS_BLOCK, Blocks.DARK_OAK_LOG, Blocks.DARK_OAK_LEAVES, false);
        }
        // Any id containing "ice" or "snow" lands here, for example ice_spikes. Because the beach
        // test comes later, snowy_beach gets the spruce palette, not the prismarine one.
        if (b.contains("taiga") || b.contains("snow") || b.contains("grove") || b.contains("frozen") || b.contains("ice")) {
            return theme(Blocks.SPRUCE_PLANKS, Blocks.PACKED_ICE, Blocks.CONCRETE.white(),
                    Blocks.STONE_BRICKS, Blocks.STONE_BRICKS, Blocks.CALCITE,
                    Blocks.SPRUCE_FENCE, Blocks.SPRUCE_DOOR, Blocks.SPRUCE_STAIRS,
                    Blocks.SPRUCE_SLAB, Blocks.SNOW_BLOCK, Blocks.SPRUCE_LOG, Blocks.SPRUCE_LEAVES, false);
        }
        // Only ids that escaped every earlier key reach this test, so beaches with a cold key
        // never get here.
        if (b.contains("beach") || b.contains("stony_shore")) {
            return theme(Blocks.PRISMARINE, Blocks.SANDSTONE, Blocks.CONCRETE.lightBlue(),
                    Blocks.PRISMARINE, Blocks.SANDSTONE, Blocks.SMOOTH_SANDSTONE,
                    Blocks.OAK_FENCE, Blocks.OAK_DOOR, Blocks.SANDSTONE_STAIRS,
                    Blocks.SANDSTONE_SLAB, Blocks.SAND, Blocks.OAK_LOG, Blocks.OAK_LEAVES, false);
        }
        if (b.contains("meadow")) {
            return theme(Blocks.CONCRETE.white(), Blocks.CONCRETE.lightBlue(), Blocks.CALCITE,
                    Blocks.POLISHED_BLACKSTONE, Blocks.BLACKSTONE, Blocks.SMOOTH_STONE,
                    Blocks.OAK_FENCE, Blocks.OAK_DOOR, Blocks.OAK_STAIRS,
                    Blocks.POLISHED_BLACKSTONE_SLAB, Blocks.GRASS_BLOCK, Blocks.OAK_LOG, Blocks.OAK_LEAVES, false);
        }
        // By this point birch and dark forests have already matched, so this catches ids like
        // flower_forest and plain forest.
        if (b.contains("forest") || b.contains("flower")) {
            return theme(Blocks.OAK_PLANKS, Blocks.COBBLESTONE, Blocks.MOSSY_COBBLESTONE,
                    Blocks.OAK_PLANKS, Blocks.COBBLESTONE, Blocks.MOSSY_COBBLESTONE,
                    Blocks.OAK_FENCE, Blocks.OAK_DOOR, Blocks.OAK_STAIRS,
                    Blocks.OAK_SLAB, Blocks.GRASS_BLOCK, Blocks.OAK_LOG, Blocks.OAK_LEAVES, false);
        }
        // plains and everything else
        return theme(Blocks.CONCRETE.white(), Blocks.CONCRETE.lightGray(), Blocks.CONCRETE.gray(),
                Blocks.POLISHED_BLACKSTONE, Blocks.BLACKSTONE, Blocks.SMOOTH_STONE,
                Blocks.OAK_FENCE, Blocks.OAK_DOOR, Blocks.OAK_STAIRS,
                Blocks.POLISHED_BLACKSTONE_SLAB, Blocks.GRASS_BLOCK, Blocks.OAK_LOG, Blocks.OAK_LEAVES, false);
    }

    /**
     * Arguments are positional: three walls, floor, road, walk, fence, door, stair, slab, ground,
     * log, leaves. Swapping two same-typed arguments compiles fine but silently changes a palette.
     * Glass is not a parameter, so every palette gets plain glass.
     */
    private static OutpostStyle theme(Block wallA, Block wallB, Block wallC, Block floor,
                                      Block road, Block walk, Block fence, Block door,
                                      Block stair, Block slab, Block ground, Block log,
                                      Block leaves, boolean dry) {
        // A new walls array is built on each call, so two styles never share one array, even for
        // the same biome.
        return new OutpostStyle(new BlockState[] {
                wallA.defaultBlockState(), wallB.defaultBlockState(), wallC.defaultBlockState() },
                floor.defaultBlockState(), road.defaultBlockState(), walk.defaultBlockState(),
                Blocks.GLASS.defaultBlockState(), fence.defaultBlockState(),
                door, stair, slab.defaultBlockState(), ground.defaultBlockState(),
                log.defaultBlockState(), leaves.defaultBlockState(), dry);
    }
}

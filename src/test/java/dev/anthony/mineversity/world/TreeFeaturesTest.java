/*
 * Tests the mod's palm, pine and oasis-ground features by building each from its registered type
 * with an empty config and placing it in the overworld as world generation would. Each test lays
 * the ground it needs at y 64, places the feature one block above or on it, and checks both that
 * it grows on the right ground and that it is refused on the wrong ground.
 */
package dev.anthony.mineversity.world;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.google.gson.JsonObject;
import com.mojang.serialization.JsonOps;

import dev.anthony.mineversity.Mineversity;
import dev.anthony.mineversity.TestServer;
import dev.anthony.mineversity.block.ModBlocks;
import dev.anthony.mineversity.block.PineBlocks;

import net.minecraft.core.BlockPos;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.util.RandomSource;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.levelgen.feature.Feature;

import org.junit.jupiter.api.Test;

/** The features the configured_feature files name by type, placed as world generation places them. */
class TreeFeaturesTest {
    private static final ServerLevel LEVEL = TestServer.server().overworld();

    /**
     * Parses an empty JSON object, so each of these feature types has to accept a config with no
     * fields.
     */
    private static Feature feature(String type) {
        return BuiltInRegistries.FEATURE_TYPE.getValue(Mineversity.id(type)).codec()
                .parse(JsonOps.INSTANCE, new JsonObject()).getOrThrow();
    }

    /**
     * Seed 7 keeps the random shape the same across runs; the returned flag says whether the
     * feature placed anything.
     */
    private static boolean place(String type, BlockPos pos) {
        return feature(type).place(LEVEL, LEVEL.getChunkSource().getGenerator(), RandomSource.create(7), pos);
    }

    /**
     * Sets one block at y 64 and returns its position, so a feature placed there starts just above
     * it.
     */
    private static BlockPos ground(int x, int z, Block block) {
        BlockPos pos = new BlockPos(x, 64, z);
        LEVEL.setBlock(pos, block.defaultBlockState(), Block.UPDATE_ALL);
        return pos;
    }

    @Test
    void aPalmGrowsOnGrassButNotOnStone() {
        BlockPos grass = ground(5000, 5000, Blocks.GRASS_BLOCK);
        assertTrue(place("palm_tree", grass));
        assertTrue(LEVEL.getBlockState(grass.above()).is(ModBlocks.PALM_LOG));

        BlockPos stone = ground(5020, 5000, Blocks.STONE);
        assertFalse(place("palm_tree", stone));
        // A refused placement must also leave nothing behind.
        assertTrue(LEVEL.getBlockState(stone.above()).isAir());
    }

    @Test
    void aPineGrowsOnDirtButNotOnSand() {
        BlockPos dirt = ground(5000, 5040, Blocks.DIRT);
        assertTrue(place("pine_tree", dirt));
        assertTrue(LEVEL.getBlockState(dirt.above()).is(PineBlocks.FAMILY.log));
        // A log five blocks up shows the trunk is at least five tall.
        assertTrue(LEVEL.getBlockState(dirt.above(5)).is(PineBlocks.FAMILY.log));

        BlockPos sand = ground(5020, 5040, Blocks.SAND);
        assertFalse(place("pine_tree", sand));
        assertTrue(LEVEL.getBlockState(sand.above()).isAir());
    }

    @Test
    void oasisGroundScattersSandInsideAnOasisOnly() {
        // Steps 8 blocks east until the column is inside an oasis, so the test does not depend on
        // one exact spot.
        int x = 6000;
        while (!OasisLayout.contains(x, 6000)) x += 8;
        for (int dx = -6; dx <= 6; dx++) {
            // A 13 by 13 grass patch centred on the found column.
            for (int dz = -6; dz <= 6; dz++) ground(x + dx, 6000 + dz, Blocks.GRASS_BLOCK);
        }
        // Placed at y 65, one above the grass, the same height the search checked.
        assertTrue(place("oasis_ground", new BlockPos(x, 65, 6000)));
        int sand = 0;
        for (int dx = -6; dx <= 6; dx++) {
            for (int dz = -6; dz <= 6; dz++) {
                sand += LEVEL.getBlockState(new BlockPos(x + dx, 64, 6000 + dz)).is(Blocks.SAND) ? 1 : 0;
            }
        }
        assertTrue(sand > 0);

        // The same search at z 7000, stepping until the column lies outside any oasis.
        int outside = 6000;
        while (OasisLayout.contains(outside, 7000)) outside += 8;
        assertFalse(place("oasis_ground", new BlockPos(outside, 65, 7000)));
    }
}

/*
 * Checks that a player standing on grass in the toxic forest loses experience over time while a
 * player on stone in the same chunk keeps all of theirs.
 */
package dev.anthony.mineversity.world;

import static org.junit.jupiter.api.Assertions.assertEquals;

import dev.anthony.mineversity.TestServer;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Holder;
import net.minecraft.core.registries.Registries;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.level.biome.Biome;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;

import org.junit.jupiter.api.Test;

class ToxicForestTest {
    @Test
    void theToxicForestsGrassDrainsExperienceFourTimesInThirtyTwoTicksButBareStoneDoesNot() {
        ServerLevel level = TestServer.server().overworld();
        Holder<Biome> toxic = level.registryAccess().lookupOrThrow(Registries.BIOME).get(DappledForests.TOXIC).orElseThrow();
        // Chunk -550 covers x -8800 to -8785, holding both the grass and the stone columns.
        level.getChunk(-550, 0).fillBiomesFromNoise((qx, qy, qz) -> toxic);
        level.setBlock(new BlockPos(-8796, 69, 4), Blocks.GRASS_BLOCK.defaultBlockState(), Block.UPDATE_ALL);
        level.setBlock(new BlockPos(-8790, 69, 4), Blocks.STONE.defaultBlockState(), Block.UPDATE_ALL);
        ServerPlayer onGrass = TestServer.player("ToxicGrass");
        // The player stands on the grass block at y 69, one block above it.
        onGrass.teleportTo(-8795.5, 70, 4.5);
        onGrass.giveExperiencePoints(50);
        ServerPlayer onStone = TestServer.player("ToxicStone");
        // Six blocks east on stone, far enough apart that each player has their own block beneath
        // them.
        onStone.teleportTo(-8789.5, 70, 4.5);
        onStone.giveExperiencePoints(50);

        for (int i = 0; i < 32; i++) TestServer.server().tickServer();
        // 50 - 46 = 4, one point lost for each drain in the 32 ticks.
        assertEquals(46, onGrass.totalExperience);
        assertEquals(50, onStone.totalExperience);
    }
}

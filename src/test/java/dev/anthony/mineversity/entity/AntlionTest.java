/*
 * Checks antlion behavior from a single server AI step and its spawn rule: buried in sand it pulls
 * its target toward it and moves at it, but a target holding sugar makes it give up and back off,
 * and antlions and scorpions pass the spawn check only once the chunk's biome is desert.
 */
package dev.anthony.mineversity.entity;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import dev.anthony.mineversity.TestServer;

import net.minecraft.core.BlockPos;
import net.minecraft.core.registries.Registries;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.util.RandomSource;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.EntitySpawnReason;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.biome.Biomes;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.phys.Vec3;

import org.junit.jupiter.api.Test;

class AntlionTest {
    /**
     * Lays one sand block at y 63 and creates an antlion standing on it at x + 0.5; it is not
     * added to the level, since the tests step its AI by hand.
     */
    private static Antlion antlionInSand(ServerLevel level, int x) {
        level.setBlockAndUpdate(new BlockPos(x, 63, 0), Blocks.SAND.defaultBlockState());
        Antlion antlion = ModEntities.ANTLION.create(level, EntitySpawnReason.COMMAND);
        antlion.setPos(x + 0.5, 64.0, 0.5);
        return antlion;
    }

    @Test
    void aBuriedAntlionDragsItsTargetInUnlessTheTargetHoldsSugar() {
        ServerLevel level = TestServer.server().overworld();
        ServerPlayer victim = TestServer.player("AntlionPrey");
        Antlion antlion = antlionInSand(level, 2100);
        victim.setPos(2102.5, 64.0, 0.5);
        antlion.setTarget(victim);
        antlion.customServerAiStep(level);
        // noPhysics being on shows the antlion is burrowed in the sand.
        assertTrue(antlion.noPhysics);
        // The victim stands two blocks east; it is pulled 0.18 west and 0.12 down while the
        // antlion moves 0.16 east toward it.
        assertEquals(new Vec3(-0.18, -0.12, 0.0), victim.getDeltaMovement());
        assertEquals(0.16, antlion.getDeltaMovement().x, 1e-9);

        ServerPlayer sweet = TestServer.player("SugarHolder");
        Antlion scared = antlionInSand(level, 2110);
        sweet.setPos(2112.5, 64.0, 0.5);
        sweet.setItemInHand(InteractionHand.OFF_HAND, new ItemStack(Items.SUGAR));
        scared.setTarget(sweet);
        scared.customServerAiStep(level);
        // Sugar in the off hand clears the target; the antlion moves 0.35 west, away from the
        // holder, who is not moved at all.
        assertNull(scared.getTarget());
        assertEquals(new Vec3(-0.35, -0.02, 0.0), scared.getDeltaMovement());
        assertEquals(Vec3.ZERO, sweet.getDeltaMovement());
    }

    @Test
    void antlionsSpawnOnlyInTheScorpionsDeserts() {
        ServerLevel level = TestServer.server().overworld();
        BlockPos pos = new BlockPos(2130, 64, 0);
        level.setBlockAndUpdate(pos.below(), Blocks.SAND.defaultBlockState());
        RandomSource random = RandomSource.create();
        // On sand in the biome the chunk starts with, the spawn check fails.
        assertFalse(Antlion.checkSpawn(ModEntities.ANTLION, level, EntitySpawnReason.SPAWNER, pos, random));
        var desert = level.registryAccess().lookupOrThrow(Registries.BIOME).get(Biomes.DESERT).orElseThrow();
        // >> 4 turns block coordinates into chunk coordinates, so x 2130 is chunk 133 and z 0 is
        // chunk 0; every biome cell of that chunk becomes desert.
        level.getChunk(pos.getX() >> 4, pos.getZ() >> 4).fillBiomesFromNoise((x, y, z) -> desert);
        assertTrue(Antlion.checkSpawn(ModEntities.ANTLION, level, EntitySpawnReason.SPAWNER, pos, random));
        // The same desert spot also passes the scorpion check.
        assertTrue(Scorpion.checkSpawn(ModEntities.SCORPION, level, EntitySpawnReason.SPAWNER, pos, random));
    }
}

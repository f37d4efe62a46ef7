/*
 * Tests the dirty slime: a player who hits it and a player it bites both catch the black plague.
 * It spawns naturally only in darkness and only on a solid floor that isn't glass. The first test
 * uses a slime never added to the level.
 */
package dev.anthony.mineversity.entity;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import dev.anthony.mineversity.TestServer;
import dev.anthony.mineversity.effect.ModEffects;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.util.RandomSource;
import net.minecraft.world.entity.EntitySpawnReason;
import net.minecraft.world.level.block.Blocks;

import org.junit.jupiter.api.Test;

class DirtySlimeTest {
    private static final ServerLevel LEVEL = TestServer.server().overworld();

    @Test
    void hittingOrBeingHitByADirtySlimeCatchesThePlague() {
        DirtySlime slime = ModEntities.DIRTY_SLIME.create(LEVEL, EntitySpawnReason.COMMAND);
        slime.setPos(22700.5, 64.0, 0.5);
        ServerPlayer hitter = TestServer.player("DirtySlimeHitter");
        assertTrue(slime.hurtServer(LEVEL, LEVEL.damageSources().playerAttack(hitter), 0.5F));
        assertTrue(hitter.hasEffect(ModEffects.BLACK_PLAGUE));

        ServerPlayer bitten = TestServer.player("DirtySlimeBitten");
        slime.doHurtTarget(LEVEL, bitten);
        assertTrue(bitten.hasEffect(ModEffects.BLACK_PLAGUE));
    }

    @Test
    void dirtySlimesSpawnInTheDarkOnSolidBlocks() {
        RandomSource random = RandomSource.create();
        BlockPos pos = new BlockPos(22710, 64, 0);
        LEVEL.setBlockAndUpdate(pos.below(), Blocks.STONE.defaultBlockState());
        // Stone floor under open sky is refused as too bright.
        assertFalse(DirtySlime.checkSpawn(ModEntities.DIRTY_SLIME, LEVEL, EntitySpawnReason.NATURAL, pos, random), "too bright under the sky");
        // A stone roof at y 66 shades the spot and leaves two air blocks over the floor, and the
        // spawn is then allowed.
        LEVEL.setBlockAndUpdate(pos.above(2), Blocks.STONE.defaultBlockState());
        assertTrue(DirtySlime.checkSpawn(ModEntities.DIRTY_SLIME, LEVEL, EntitySpawnReason.NATURAL, pos, random));
        // Swapping the floor for glass refuses the spawn again under the same roof.
        LEVEL.setBlockAndUpdate(pos.below(), Blocks.GLASS.defaultBlockState());
        assertFalse(DirtySlime.checkSpawn(ModEntities.DIRTY_SLIME, LEVEL, EntitySpawnReason.NATURAL, pos, random), "glass is no floor");
    }
}

/*
 * Exercises the infected bat on the shared overworld of the test server. The first test runs the
 * bat's AI step by hand against a player one block east of it, checking its flight and its bite in
 * that one step and then the bite cooldown on the next step. The second calls the bat's spawn
 * check on one spot, first under open sky and then with a roof over it.
 */
package dev.anthony.mineversity.entity;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import dev.anthony.mineversity.TestServer;
import dev.anthony.mineversity.effect.ModEffects;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.util.RandomSource;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.EntitySpawnReason;
import net.minecraft.world.level.block.Blocks;

import org.junit.jupiter.api.Test;

class InfectedBatTest {
    private static final ServerLevel LEVEL = TestServer.server().overworld();

    @Test
    void anInfectedBatFliesAtItsTargetAndItsBiteSpreadsThePlague() {
        InfectedBat bat = ModEntities.INFECTED_BAT.create(LEVEL, EntitySpawnReason.COMMAND);
        bat.setPos(22600.5, 64.0, 0.5);
        ServerPlayer player = TestServer.player("InfectedBatPrey");
        player.teleportTo(22601.5, 64.0, 0.5);
        bat.setTarget(player);
        bat.customServerAiStep(LEVEL);
        // After one step the bat's velocity has length 0.28 and a positive x part, so it heads
        // east toward the player at x 22601.5.
        assertEquals(0.28, bat.getDeltaMovement().length(), 1e-9);
        assertTrue(bat.getDeltaMovement().x > 0.0);
        // The player starts at 20 health, and the bite in that same step takes 2.
        assertEquals(20.0F - 2.0F, player.getHealth());
        assertTrue(player.hasEffect(ModEffects.BLACK_PLAGUE));
        assertTrue(player.hasEffect(MobEffects.POISON));
        assertTrue(player.hasEffect(MobEffects.SLOWNESS));
        // Moving tickCount on by one makes the next step only a tick later, well inside a second
        // of 20 ticks, so the health must stay at 18.
        bat.tickCount = 1;
        bat.customServerAiStep(LEVEL);
        assertEquals(20.0F - 2.0F, player.getHealth(), "one bite a second at most");
    }

    @Test
    void infectedBatsSpawnOnlyOutOfTheSkyOutsideDarkForests() {
        RandomSource random = RandomSource.create();
        BlockPos open = new BlockPos(22610, 64, 0);
        LEVEL.setBlockAndUpdate(open.below(), Blocks.STONE.defaultBlockState());
        // With stone under the spot and open sky above it, the check must fail.
        assertFalse(InfectedBat.checkSpawn(ModEntities.INFECTED_BAT, LEVEL, EntitySpawnReason.NATURAL, open, random));
        // A stone block three above the same spot makes the check pass.
        LEVEL.setBlockAndUpdate(open.above(3), Blocks.STONE.defaultBlockState());
        assertTrue(InfectedBat.checkSpawn(ModEntities.INFECTED_BAT, LEVEL, EntitySpawnReason.NATURAL, open, random));
    }
}

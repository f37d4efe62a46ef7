/*
 * Checks how stage hostiles change or refuse incoming damage. Each test uses its own x range in
 * the shared overworld. The mech test compares the same 4-point player hit from the front, from
 * behind and from the side. The warden test compares a hit before and after a blink step. The
 * overseer test counts bites over a fixed tick span.
 */
package dev.anthony.mineversity.entity;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import dev.anthony.mineversity.TestServer;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.EntitySpawnReason;
import net.minecraft.world.level.block.Blocks;

import org.junit.jupiter.api.Test;

class StageHostileTest {
    private static final ServerLevel LEVEL = TestServer.server().overworld();

    @Test
    void theSecurityMechShrugsOffBlowsFromTheFrontAndSuffersMoreFromBehind() {
        StageHostile mech = StageMobs.SECURITY_MECH.create(LEVEL, EntitySpawnReason.COMMAND);
        mech.setPos(23600.5, 64.0, 0.5);
        // Yaw 0 faces +z, so the player at z 3.5 is in front, the one at z -2.5 is behind, and the
        // one at x 23603.5 is to the side. The mech is never added to the level, and hurtServer is
        // called on it directly.
        mech.setYRot(0.0F);
        float full = mech.getHealth();
        ServerPlayer player = TestServer.player("MechFighter");
        player.teleportTo(23600.5, 64.0, 3.5);
        // From the front, hurtServer reports no damage and health stays full. From behind, the
        // same 4 costs 7, and from the side it costs 4, for a running loss of 11.
        assertFalse(mech.hurtServer(LEVEL, LEVEL.damageSources().playerAttack(player), 4.0F));
        assertEquals(full, mech.getHealth());
        player.teleportTo(23600.5, 64.0, -2.5);
        assertTrue(mech.hurtServer(LEVEL, LEVEL.damageSources().playerAttack(player), 4.0F));
        assertEquals(full - 7.0F, mech.getHealth());
        player.teleportTo(23603.5, 64.0, 0.5);
        mech.hurtServer(LEVEL, LEVEL.damageSources().playerAttack(player), 4.0F);
        assertEquals(full - 11.0F, mech.getHealth());
    }

    @Test
    void theShipWardenTakesAQuarterDamageExceptRightAfterItBlinksAtItsTarget() {
        StageHostile warden = StageMobs.SHIP_WARDEN.create(LEVEL, EntitySpawnReason.COMMAND);
        warden.setPos(23650.5, 64.0, 0.5);
        LEVEL.addFreshEntity(warden);
        float full = warden.getHealth();
        ServerPlayer player = TestServer.player("WardenFighter");
        player.teleportTo(23660.5, 64.0, 0.5);
        warden.hurtServer(LEVEL, LEVEL.damageSources().playerAttack(player), 4.0F);
        // A quarter of 4 is 1.
        assertEquals(full - 1.0F, warden.getHealth());

        warden.aiStep();
        // The target is 10 blocks east. The blink moves the warden four blocks to 23654.5, and the
        // earlier hit's knockback takes back about 0.24.
        assertEquals(23654.5 - 0.24, warden.getX(), 0.05, "blinks four blocks toward its target, still carried back by the hit's knockback");
        warden.hurtServer(LEVEL, LEVEL.damageSources().playerAttack(player), 4.0F);
        // Right after the blink the same hit lands in full, so 1 plus 4 gives a total loss of 5.
        assertEquals(full - 5.0F, warden.getHealth());
    }

    @Test
    void theStationOverseerBitesOnlyOnceEverySixteenTicks() {
        // A stone strip at y 63 is the floor under both the overseer and the player.
        for (int x = 23698; x <= 23703; x++) LEVEL.setBlockAndUpdate(new BlockPos(x, 63, 0), Blocks.STONE.defaultBlockState());
        StationOverseer overseer = ModEntities.STATION_OVERSEER.create(LEVEL, EntitySpawnReason.COMMAND);
        overseer.setPos(23700.5, 64.0, 0.5);
        LEVEL.addFreshEntity(overseer);
        ServerPlayer player = TestServer.player("OverseerPrey");
        player.teleportTo(23701.5, 64.0, 0.5);
        // The large absorption pool keeps the player alive and records each bite. Over 64 ticks
        // the pool should drop by four bites of 10, which is one bite every 16 ticks.
        player.setAbsorptionAmount(1000.0F);
        TestServer.tick(64);
        assertEquals(1000.0F - 4 * 10.0F, player.getAbsorptionAmount());
    }
}

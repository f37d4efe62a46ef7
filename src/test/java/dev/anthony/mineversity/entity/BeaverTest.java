/*
 * Checks through its interact result that a beaver yields castorium only to a player behind it,
 * and only once per day.
 */
package dev.anthony.mineversity.entity;

import static org.junit.jupiter.api.Assertions.assertEquals;

import dev.anthony.mineversity.TestServer;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.EntitySpawnReason;
import net.minecraft.world.phys.Vec3;

import org.junit.jupiter.api.Test;

class BeaverTest {
    @Test
    void aBeaverGivesCastoriumFromBehindOnceADay() {
        ServerLevel level = TestServer.server().overworld();
        Beaver beaver = ModEntities.BEAVER.create(level, EntitySpawnReason.COMMAND);
        beaver.setPos(23000.5, 64.0, 0.5);
        // Yaw 0 faces +z, so z 3.5 is in front of the beaver and z -2.5 behind it.
        beaver.setYRot(0.0F);
        ServerPlayer player = TestServer.player("BeaverKeeper");
        player.teleportTo(23000.5, 64.0, 3.5);
        assertEquals(InteractionResult.PASS, beaver.interact(player, InteractionHand.MAIN_HAND, Vec3.ZERO), "not from the front");
        player.teleportTo(23000.5, 64.0, -2.5);
        assertEquals(InteractionResult.SUCCESS, beaver.interact(player, InteractionHand.MAIN_HAND, Vec3.ZERO));
        // A second try right after the first success passes, because the day's use is spent.
        assertEquals(InteractionResult.PASS, beaver.interact(player, InteractionHand.MAIN_HAND, Vec3.ZERO), "once a day");
    }
}

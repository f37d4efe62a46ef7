/*
 * Tests the shark on the shared overworld. One test runs a single AI step by hand against a player
 * in a boat one block east and one block up. The other kills two sharks ten blocks apart, one by
 * generic damage and one by fire damage, and counts the item entities found around each.
 */
package dev.anthony.mineversity.entity;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import dev.anthony.mineversity.TestServer;
import dev.anthony.mineversity.effect.ModEffects;
import dev.anthony.mineversity.item.ModItems;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.EntitySpawnReason;
import net.minecraft.world.entity.EntityTypes;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.entity.vehicle.boat.Boat;
import net.minecraft.world.phys.AABB;

import org.junit.jupiter.api.Test;

class SharkTest {
    private static final ServerLevel LEVEL = TestServer.server().overworld();

    @Test
    void aSharkHuntsTheBoaterAndItsBitesBleed() {
        Shark shark = ModEntities.SHARK.create(LEVEL, EntitySpawnReason.COMMAND);
        shark.setPos(22850.5, 62.0, 0.5);
        LEVEL.addFreshEntity(shark);
        Boat boat = EntityTypes.OAK_BOAT.create(LEVEL, EntitySpawnReason.COMMAND);
        boat.setPos(22851.5, 63.0, 0.5);
        LEVEL.addFreshEntity(boat);
        ServerPlayer boater = TestServer.player("SharkBoater");
        boater.teleportTo(22851.5, 63.0, 0.5);
        // The player is teleported beside the boat and then rides it, so the shark meets a boater
        // rather than a swimmer.
        boater.startRiding(boat);

        // One step must both choose the boater as its target and bite, which hurts the boater and
        // adds bleed.
        shark.customServerAiStep(LEVEL);
        assertSame(boater, shark.getTarget());
        assertTrue(boater.getHealth() < 20.0F);
        assertTrue(boater.hasEffect(ModEffects.BLEED));
    }

    @Test
    void aBurningSharkDropsCookedMeat() {
        Shark raw = ModEntities.SHARK.create(LEVEL, EntitySpawnReason.COMMAND);
        raw.setPos(22870.5, 64.0, 0.5);
        LEVEL.addFreshEntity(raw);
        raw.hurtServer(LEVEL, LEVEL.damageSources().generic(), 100.0F);
        Shark burnt = ModEntities.SHARK.create(LEVEL, EntitySpawnReason.COMMAND);
        burnt.setPos(22880.5, 64.0, 0.5);
        LEVEL.addFreshEntity(burnt);
        // Both sharks take 100 damage. Death from the generic source must drop only raw meat, and
        // death from the fire source only cooked meat.
        burnt.hurtServer(LEVEL, LEVEL.damageSources().onFire(), 100.0F);
        assertTrue(count(22870.5, "raw_shark") >= 1);
        assertEquals(0, count(22870.5, "cooked_shark"));
        assertTrue(count(22880.5, "cooked_shark") >= 1);
        assertEquals(0, count(22880.5, "raw_shark"));
    }

    /**
     * Counts item entities, not the items in their stacks, in a box 2 blocks wide on x around the
     * given x, from y 63 to 66 and z -1 to 2, whose stack is the mod item of that id.
     */
    private static int count(double x, String item) {
        return LEVEL.getEntitiesOfClass(ItemEntity.class, new AABB(x - 1, 63, -1, x + 1, 66, 2),
                e -> e.getItem().is(ModItems.BY_ID.get(item))).size();
    }
}

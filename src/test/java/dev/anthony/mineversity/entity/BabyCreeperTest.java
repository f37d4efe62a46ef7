/*
 * Steps baby mobs by hand: a baby creeper's walking speed depends on whether the nearby player
 * faces it, and it bursts once he comes close; a baby enderman takes an item from a near player
 * and drops it again when that player kills it.
 */
package dev.anthony.mineversity.entity;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import dev.anthony.mineversity.TestServer;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.EntitySpawnReason;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;

import org.junit.jupiter.api.Test;

class BabyCreeperTest {
    private static final ServerLevel LEVEL = TestServer.server().overworld();

    @Test
    void aBabyCreeperSlowsWhileWatchedAndBurstsWhenAPlayerComesClose() {
        BabyCreeper creeper = ModEntities.BABY_CREEPER.create(LEVEL, EntitySpawnReason.COMMAND);
        creeper.setPos(23900.5, 64.0, 8.5);
        LEVEL.addFreshEntity(creeper);
        ServerPlayer player = TestServer.player("BabyCreeperWatcher");
        player.teleportTo(23900.5, 64.0, 0.5);
        // Yaw 0 faces south (+z), straight at the creeper 8 blocks away, so it slows to 0.22; at
        // yaw 180 he looks away and it speeds up to 0.38.
        player.setYRot(0.0F);
        player.setXRot(0.0F);
        creeper.aiStep();
        assertEquals(0.22, creeper.getAttributeBaseValue(Attributes.MOVEMENT_SPEED), 1e-9);
        player.setYRot(180.0F);
        creeper.aiStep();
        assertEquals(0.38, creeper.getAttributeBaseValue(Attributes.MOVEMENT_SPEED), 1e-9);

        // At 8 blocks a tick leaves it in place; at 1 block (z 7.5 against 8.5) one tick removes
        // it.
        creeper.tick();
        assertFalse(creeper.isRemoved());
        player.teleportTo(23900.5, 64.0, 7.5);
        creeper.tick();
        assertTrue(creeper.isRemoved());
    }

    @Test
    void aBabyEndermanKilledByItsVictimDropsTheStolenItem() {
        BabyEnderman thief = ModEntities.BABY_ENDERMAN.create(LEVEL, EntitySpawnReason.COMMAND);
        thief.setPos(23950.5, 64.0, 0.5);
        LEVEL.addFreshEntity(thief);
        ServerPlayer player = TestServer.player("BabyEndermanVictim");
        player.teleportTo(23951.5, 64.0, 0.5);
        player.getInventory().setItem(0, new ItemStack(Items.DIAMOND));
        // One AI step with the player a block away takes the diamond from slot 0.
        thief.aiStep();
        assertTrue(player.getInventory().getItem(0).isEmpty());
        // 1000 damage credited to the victim kills it; the diamond must lie within 2 blocks of its
        // box.
        thief.hurtServer(LEVEL, LEVEL.damageSources().playerAttack(player), 1000.0F);
        assertEquals(1, LEVEL.getEntitiesOfClass(ItemEntity.class, thief.getBoundingBox().inflate(2.0), e -> e.getItem().is(Items.DIAMOND)).size());
    }
}

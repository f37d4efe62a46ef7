/*
 * Uses the tickfall relic, stasis watch and blaster through their item use methods in the
 * overworld, then checks rewinds, cooldowns, frozen mobs and bolt counts. The relic test steps
 * time with TestServer.tick, so the positions held over those ticks decide where a rewind lands.
 * Bolts are counted as TickfallShot entities within four blocks of the player, and the blaster
 * tests take a count before each use and compare it afterwards.
 */
package dev.anthony.mineversity.tickfall;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import dev.anthony.mineversity.TestServer;
import dev.anthony.mineversity.effect.ModEffects;
import dev.anthony.mineversity.loam.LoamItems;

import net.minecraft.core.component.DataComponents;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.EntitySpawnReason;
import net.minecraft.world.entity.EntityTypes;
import net.minecraft.world.entity.monster.zombie.Zombie;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.component.CustomData;
import net.minecraft.world.phys.Vec3;

import org.junit.jupiter.api.Test;

/** The Borrowed Second relic and the stasis watch, used as a player uses them. */
class TickfallItemsTest {
    /**
     * Every test shares the overworld, with each player kept at its own x position.
     */
    private static final ServerLevel LEVEL = TestServer.server().overworld();

    @Test
    void theBorrowedSecondTurnsOneKillingBlowIntoARewindASecondBackThenCoolsDown() {
        ServerPlayer player = TestServer.player("Borrower");
        player.teleportTo(-7000.5, 64, 0.5);
        player.setItemInHand(InteractionHand.MAIN_HAND, new ItemStack(TickfallItems.RELIC));
        assertEquals(InteractionResult.SUCCESS, TickfallItems.RELIC.use(LEVEL, player, InteractionHand.MAIN_HAND));
        // Using the relic consumes it from the hand.
        assertTrue(player.getMainHandItem().isEmpty());
        player.setItemInHand(InteractionHand.MAIN_HAND, new ItemStack(TickfallItems.RELIC));
        // A second relic fails while the first is still in effect.
        assertEquals(InteractionResult.FAIL, TickfallItems.RELIC.use(LEVEL, player, InteractionHand.MAIN_HAND));

        // The player stays at x -7000.5 for 20 ticks, then moves to -7010.5 at 4 health, where
        // five ticks later a 10-point blow would kill.
        TestServer.tick(20);
        player.teleportTo(-7010.5, 64, 0.5);
        player.setHealth(4.0F);
        TestServer.tick(5);
        // hurtServer returns false because the blow becomes a rewind: 25 ticks after use, one
        // second (20 ticks) back is tick 5, when the player still stood at x -7000.5, and health
        // goes back to full.
        assertFalse(player.hurtServer(LEVEL, LEVEL.damageSources().generic(), 10.0F));
        assertEquals(new Vec3(-7000.5, 64, 0.5), player.position());
        assertEquals(player.getMaxHealth(), player.getHealth());

        // within the minute's cooldown a blow that would kill lands (here on absorption) with no rewind
        player.teleportTo(-7010.5, 64, 0.5);
        // The rewind has just happened, so the relic's cooldown is running.
        TestServer.tick(1);
        player.setAbsorptionAmount(40.0F);
        // The 30-point blow lands: 40 absorption minus 30 leaves 10, and the player stays at x
        // -7010.5.
        assertTrue(player.hurtServer(LEVEL, LEVEL.damageSources().generic(), 30.0F));
        assertEquals(new Vec3(-7010.5, 64, 0.5), player.position());
        assertEquals(10.0F, player.getAbsorptionAmount());
    }

    @Test
    void theStasisWatchStopsTheMobInSightAndItWakesWhenTheStopWearsOff() {
        ServerPlayer player = TestServer.player("Watchmaker");
        player.snapTo(-7100.5, 64, 0.5, 0f, 0f);
        Zombie zombie = EntityTypes.ZOMBIE.create(LEVEL, EntitySpawnReason.MOB_SUMMONED);
        // The zombie stands four blocks along +z, the way a yaw of 0 faces, so it is in the
        // player's sight.
        zombie.snapTo(-7100.5, 64, 4.5, 0f, 0f);
        LEVEL.addFreshEntity(zombie);
        ItemStack watch = new ItemStack(TickfallItems.WATCH);
        player.setItemInHand(InteractionHand.MAIN_HAND, watch);

        assertEquals(InteractionResult.SUCCESS, TickfallItems.WATCH.use(LEVEL, player, InteractionHand.MAIN_HAND));
        assertTrue(zombie.hasEffect(ModEffects.TIME_STOPPED));
        // The watch goes on cooldown at once.
        assertTrue(player.getCooldowns().isOnCooldown(watch));
        // One tick later the stop shows as AI and gravity turned off on the zombie.
        TestServer.tick(1);
        assertTrue(zombie.isNoAi());
        assertTrue(zombie.isNoGravity());

        // Removing the effect and ticking once gives the zombie back its AI and gravity.
        zombie.removeEffect(ModEffects.TIME_STOPPED);
        TestServer.tick(1);
        assertFalse(zombie.isNoAi());
        assertFalse(zombie.isNoGravity());
    }

    @Test
    void everyTwelfthBlasterShotIsFreeAndFiresThreeBoltsTheRestCostOneChargeForOne() {
        ServerPlayer player = TestServer.player("Gunslinger");
        player.snapTo(-7300.5, 64, 0.5, 0f, 0f);
        ItemStack blaster = new ItemStack(TickfallItems.BLASTER);
        CompoundTag fired = new CompoundTag();
        // A stored Shots count of 11 makes the next use the twelfth shot.
        fired.putInt("Shots", 11);
        blaster.set(DataComponents.CUSTOM_DATA, CustomData.of(fired));
        player.setItemInHand(InteractionHand.MAIN_HAND, blaster);

        int before = shots(player);
        assertEquals(InteractionResult.SUCCESS, TickfallItems.BLASTER.use(LEVEL, player, InteractionHand.MAIN_HAND));
        // The twelfth shot adds three bolts and leaves the charge at 30.
        assertEquals(before + 3, shots(player));
        assertEquals(30, blaster.get(LoamItems.CHARGE));
        // A second use straight away fails while the blaster cools down.
        assertEquals(InteractionResult.FAIL, TickfallItems.BLASTER.use(LEVEL, player, InteractionHand.MAIN_HAND), "cooling down");

        // After 12 ticks an ordinary shot fires one bolt and takes one charge, 30 down to 29.
        TestServer.tick(12);
        before = shots(player);
        assertEquals(InteractionResult.SUCCESS, TickfallItems.BLASTER.use(LEVEL, player, InteractionHand.MAIN_HAND));
        assertEquals(before + 1, shots(player));
        assertEquals(29, blaster.get(LoamItems.CHARGE));
    }

    @Test
    void aBlasterBoltHeldByTheStasisWatchFliesOnWhenTheHoldEnds() {
        ServerPlayer player = TestServer.player("BoltStopper");
        player.snapTo(-7400.5, 64, 0.5, 0f, 0f);
        player.setItemInHand(InteractionHand.MAIN_HAND, new ItemStack(TickfallItems.BLASTER));
        assertEquals(InteractionResult.SUCCESS, TickfallItems.BLASTER.use(LEVEL, player, InteractionHand.MAIN_HAND));
        // The only bolt near the player is the one just fired.
        TickfallShot bolt = LEVEL.getEntitiesOfClass(TickfallShot.class, player.getBoundingBox().inflate(4)).get(0);
        TestServer.tick(2);
        player.setItemInHand(InteractionHand.MAIN_HAND, new ItemStack(TickfallItems.WATCH));
        // Two ticks after firing, the watch is used with the bolt in front of the player.
        assertEquals(InteractionResult.SUCCESS, TickfallItems.WATCH.use(LEVEL, player, InteractionHand.MAIN_HAND));

        // Sixty-two ticks later the bolt's position is taken; four ticks after that it has to be
        // more than a block further along +z.
        TestServer.tick(62);
        Vec3 held = bolt.position();
        TestServer.tick(4);
        assertTrue(bolt.position().z > held.z + 1.0);
    }

    /**
     * Counts bolts within four blocks of the player's box; bolts that have flown further are left
     * out.
     */
    private static int shots(ServerPlayer player) {
        return LEVEL.getEntitiesOfClass(TickfallShot.class, player.getBoundingBox().inflate(4)).size();
    }
}

/*
 * Tests the Wanted effect with city citizens: hitting a resident while a guard is near makes the
 * player Wanted, and the guard hunts him with a follow range tied to that effect until it is
 * removed. Taking items from a chest a guard watches, or breaking it, also makes the player
 * Wanted, while putting items in does not.
 */
package dev.anthony.mineversity.entity;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import dev.anthony.mineversity.TestServer;
import dev.anthony.mineversity.effect.ModEffects;

import net.fabricmc.fabric.api.event.player.PlayerBlockBreakEvents;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.Container;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.EntitySpawnReason;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.Vec3;

import org.junit.jupiter.api.Test;

class CitizenWantedTest {
    private static final ServerLevel LEVEL = TestServer.server().overworld();

    /**
     * Creates a citizen with the given role, lays a 13 by 7 stone floor at y 63 around x for it to
     * walk on, and adds it to the level.
     */
    private static AdvancedCitizen citizen(int role, double x) {
        AdvancedCitizen citizen = ModEntities.ADVANCED_CITIZEN.create(LEVEL, EntitySpawnReason.MOB_SUMMONED);
        // Only the role is set; the other profile values are left as 0 or null.
        citizen.setProfile(role, 0, null, null, null);
        citizen.setPos(x, 64, 0.5);
        // Ground to walk on.
        for (BlockPos floor : BlockPos.betweenClosed(BlockPos.containing(x - 6, 63, -3), BlockPos.containing(x + 6, 63, 3))) LEVEL.setBlock(floor, Blocks.STONE.defaultBlockState(), Block.UPDATE_ALL);
        LEVEL.addFreshEntity(citizen);
        return citizen;
    }

    private static ServerPlayer player(String name, double x) {
        ServerPlayer player = TestServer.player(name);
        player.teleportTo(x, 64, 0.5);
        return player;
    }

    @Test
    void strikingACitizenNearAnEnforcerMakesThePlayerWantedAndTheEnforcerHuntsHimWhileHeIs() {
        AdvancedCitizen victim = citizen(AdvancedCitizen.ROLE_RESIDENT, 30600.5);
        // The guard stands 30 blocks from the victim and 29 from the thug.
        AdvancedCitizen enforcer = citizen(AdvancedCitizen.ROLE_GUARD, 30630.5);
        ServerPlayer thug = player("Thug", 30601.5);

        victim.hurtServer(LEVEL, thug.damageSources().playerAttack(thug), 1.0F);
        // Amplifier 0 is the first Wanted level, and the guard targets the thug within that same
        // hurt call.
        assertEquals(0, thug.getEffect(ModEffects.WANTED).getAmplifier());
        assertSame(thug, enforcer.getTarget());

        TestServer.tick(10);
        assertSame(thug, enforcer.getTarget());
        // After 10 ticks the guard still hunts, with a follow range of 40.
        assertEquals(40.0, enforcer.getAttributeBaseValue(Attributes.FOLLOW_RANGE), "his reach follows the Wanted level");

        thug.removeEffect(ModEffects.WANTED);
        TestServer.tick(10);
        // Once Wanted is removed, 10 ticks are enough for the guard to drop the target and fall
        // back to a range of 24.
        assertNull(enforcer.getTarget());
        assertEquals(24.0, enforcer.getAttributeBaseValue(Attributes.FOLLOW_RANGE));
    }

    @Test
    void takingFromOrBreakingAChestAnEnforcerWatchesIsTheft() {
        // The guard stands 10 blocks from the chest.
        citizen(AdvancedCitizen.ROLE_GUARD, 30700.5);
        BlockPos chest = new BlockPos(30710, 64, 0);
        LEVEL.setBlockAndUpdate(chest, Blocks.CHEST.defaultBlockState());
        Container box = (Container) LEVEL.getBlockEntity(chest);
        box.setItem(0, new ItemStack(Items.DIAMOND, 5));
        ServerPlayer thief = player("ChestThief", 30711.5);
        // The thief opens the chest by using it with his main hand before its contents change.
        thief.gameMode.useItemOn(thief, LEVEL, thief.getMainHandItem(), InteractionHand.MAIN_HAND,
                new BlockHitResult(Vec3.atCenterOf(chest), Direction.UP, chest, false));

        box.setItem(1, new ItemStack(Items.DIAMOND, 3));
        TestServer.tick(20);
        assertFalse(thief.hasEffect(ModEffects.WANTED), "putting things in is fine");
        // Taking 2 of the 5 diamonds counts as theft within 20 ticks.
        box.removeItem(0, 2);
        TestServer.tick(20);
        assertTrue(thief.hasEffect(ModEffects.WANTED));

        ServerPlayer breaker = player("ChestBreaker", 30711.5);
        // Fires Fabric's after-break event directly for the still-standing chest, as a real break
        // would, and the breaker is Wanted at once.
        PlayerBlockBreakEvents.AFTER.invoker().afterBlockBreak(LEVEL, breaker, chest, LEVEL.getBlockState(chest), LEVEL.getBlockEntity(chest));
        assertTrue(breaker.hasEffect(ModEffects.WANTED));
    }
}

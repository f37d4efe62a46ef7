/*
 * Checks a werewolf's damage rules and its day and night cycle. The first test hits a werewolf
 * that is not in the level, once with the mod's steel sword and once with an iron sword. The
 * second test runs single aiStep calls against the End's clock and checks the beast flag, base
 * movement speed and healing. It restores the End's time in a finally block.
 */
package dev.anthony.mineversity.entity;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import dev.anthony.mineversity.TestServer;
import dev.anthony.mineversity.item.ModItems;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.EntitySpawnReason;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.Level;

import org.junit.jupiter.api.Test;

class WerewolfTest {
    @Test
    void steelBladesHurtAWerewolfThriceAndOtherBlowsHalf() {
        ServerLevel level = TestServer.server().overworld();
        Werewolf wolf = ModEntities.WEREWOLF.create(level, EntitySpawnReason.COMMAND);
        wolf.setPos(22800.5, 64.0, 0.5);
        ServerPlayer hunter = TestServer.player("WerewolfHunter");
        hunter.setItemInHand(InteractionHand.MAIN_HAND, new ItemStack(ModItems.BY_ID.get("steel_sword")));
        // The steel sword turns 4 damage into 12, which is three times as much. From a full health
        // of 40, that leaves 28.
        wolf.hurtServer(level, level.damageSources().playerAttack(hunter), 4.0F);
        assertEquals(40.0F - 12.0F, wolf.getHealth());
        hunter.setItemInHand(InteractionHand.MAIN_HAND, new ItemStack(Items.IRON_SWORD));
        // An iron sword's 4 becomes 2, which is half.
        wolf.hurtServer(level, level.damageSources().playerAttack(hunter), 4.0F);
        assertEquals(40.0F - 12.0F - 2.0F, wolf.getHealth());
    }

    @Test
    void aWerewolfIsABeastByNightAManByDayAndRegeneratesEverySecond() {
        // The End's clock, so the overworld's time is left alone for other tests.
        ServerLevel end = TestServer.server().getLevel(Level.END);
        // The End's day time is saved so the finally block can put it back even if an assertion
        // fails.
        long time = end.getDayTime();
        try {
            Werewolf wolf = ModEntities.WEREWOLF.create(end, EntitySpawnReason.COMMAND);
            wolf.setPos(22810.5, 64.0, 0.5);
            wolf.setHealth(30.0F);
            // Day time 6000 is daytime. One aiStep leaves the werewolf as a man with base speed
            // 0.24, and the fresh entity heals from 30 to 32.
            end.setDayTime(6000L);
            wolf.aiStep();
            assertFalse(wolf.beast());
            assertEquals(0.24, wolf.getAttributeBaseValue(Attributes.MOVEMENT_SPEED), 1e-9);
            assertEquals(32.0F, wolf.getHealth());

            // Time 38000 is 14000 into the next day, which counts as night. tickCount 1 is not on
            // a whole second, so the health stays at 32 while the beast's speed rises to 0.34.
            end.setDayTime(24000L + 14000L);
            wolf.tickCount = 1;
            wolf.aiStep();
            assertTrue(wolf.beast());
            assertEquals(0.34, wolf.getAttributeBaseValue(Attributes.MOVEMENT_SPEED), 1e-9);
            assertEquals(32.0F, wolf.getHealth(), "heals only on the second");
        } finally {
            end.setDayTime(time);
        }
    }
}

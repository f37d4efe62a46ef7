/*
 * Uses drinks and food through the server game mode, the path a player's right click takes, then
 * checks the stack left in hand, the food level and the effects each one gives. The consume helper
 * drives every case: it starts the use, ticks until one tick before the use ends to prove the item
 * is still being consumed, then ticks once more to finish it. assertEffect checks both the
 * duration and the amplifier of an effect on the player.
 */
package dev.anthony.mineversity.item;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import dev.anthony.mineversity.TestServer;
import dev.anthony.mineversity.effect.ModEffects;

import net.minecraft.core.Holder;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.effect.MobEffect;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;

import org.junit.jupiter.api.Test;

class DrinksAndFoodTest {
    /** Uses the held stack as the game does, then ticks the server through its use time; what is then in hand. */
    private static ItemStack consume(ServerPlayer player, Item item, int count) {
        player.setItemInHand(InteractionHand.MAIN_HAND, new ItemStack(item, count));
        // CONSUME means a timed use has started rather than an instant one, so
        // getUseItemRemainingTicks then holds the ticks left; for example, 32 left would tick 31
        // here and then 1.
        assertEquals(InteractionResult.CONSUME, player.gameMode.useItem(player, player.level(), player.getMainHandItem(), InteractionHand.MAIN_HAND));
        // Ticking all but the last tick and checking isUsingItem ties the finish to exactly the
        // last tick, so an item that ends early or late fails here.
        TestServer.tick(player.getUseItemRemainingTicks() - 1);
        assertTrue(player.isUsingItem(), "still drinking one tick before the end");
        TestServer.tick(1);
        assertFalse(player.isUsingItem());
        return player.getMainHandItem();
    }

    private static void assertEffect(ServerPlayer player, Holder<MobEffect> effect, int duration, int amplifier) {
        MobEffectInstance instance = player.getEffect(effect);
        // A missing effect maps to duration -1, so the first assertion fails with a message naming
        // the effect instead of a NullPointerException; the amplifier line is only reached when
        // the effect exists.
        assertEquals(duration, instance == null ? -1 : instance.getDuration(), effect.toString());
        assertEquals(amplifier, instance.getAmplifier(), effect.toString());
    }

    @Test
    void aleFeedsALittleAndMakesTheDrinkerDrunkForAMinute() {
        ServerPlayer player = TestServer.player("AleDrinker");
        // Starting at food level 10 makes the gain visible: 10 becomes 12, so the ale restores two
        // points.
        player.getFoodData().setFoodLevel(10);
        ItemStack left = consume(player, ModItems.ALE, 3);
        // Only one ale of the three is drunk, so two remain in hand.
        assertEquals(2, left.getCount());
        assertEquals(12, player.getFoodData().getFoodLevel());
        // 1200 ticks is one minute at 20 ticks a second; amplifier 0 is the first level.
        assertEffect(player, ModEffects.DRUNK, 1200, 0);
    }

    @Test
    void energyDrinkGivesSpeedAndHasteAndTheEmptyCanBack() {
        Item drink = ModItems.BY_ID.get("energy_drink");
        Item can = ModItems.BY_ID.get("empty_can");
        ServerPlayer player = TestServer.player("CanDrinker");
        ItemStack last = consume(player, drink, 1);
        assertTrue(last.is(can), last.toString());
        // Speed at amplifier 1 is level II and haste at 0 is level I, both lasting 600 ticks,
        // thirty seconds.
        assertEffect(player, MobEffects.SPEED, 600, 1);
        assertEffect(player, MobEffects.HASTE, 600, 0);

        ServerPlayer thirsty = TestServer.player("TwoCanDrinker");
        // With two cans only one is drunk, so the hand keeps the drink and the empty can has to
        // land elsewhere in the inventory.
        ItemStack rest = consume(thirsty, drink, 2);
        assertEquals(1, rest.getCount());
        assertTrue(rest.is(drink));
        assertEquals(1, TestServer.count(thirsty, can));

        ServerPlayer creative = TestServer.player("CreativeDrinker");
        // In instabuild (creative) mode the drink is not used up and no empty can is given.
        creative.getAbilities().instabuild = true;
        assertEquals(1, consume(creative, drink, 1).getCount());
        assertEquals(0, TestServer.count(creative, can));
    }

    @Test
    void royalJellyGivesRegenerationTwoAndAbsorption() {
        ServerPlayer player = TestServer.player("JellyEater");
        // The single jelly is eaten down to an empty stack; regeneration runs 200 ticks at
        // amplifier 1 (level II), absorption 2400 ticks at level I.
        assertEquals(0, consume(player, ModItems.ROYAL_JELLY, 1).getCount());
        assertEffect(player, MobEffects.REGENERATION, 200, 1);
        assertEffect(player, MobEffects.ABSORPTION, 2400, 0);
    }
}

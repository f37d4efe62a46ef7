/*
 * Tests the phone screens end to end with a joined client. Actions go to the server either as a
 * PhoneActionPayload or through button presses on the screens. The reply is handled on the next
 * client tick, which either opens or updates the PhoneScreen. Money and other state are checked on
 * the server through LoreService and PhoneService. Other cases include the money tab's fixed and
 * chosen withdrawals, composing a text by sneak-using the phone on a player, the group invite
 * prompt, and the pets tab.
 */
package dev.anthony.mineversity.client;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import dev.anthony.mineversity.TestServer;
import dev.anthony.mineversity.client.screen.GroupInviteScreen;
import dev.anthony.mineversity.client.screen.PhoneAmountScreen;
import dev.anthony.mineversity.client.screen.PhoneComposeScreen;
import dev.anthony.mineversity.item.ModItems;
import dev.anthony.mineversity.client.screen.PhoneScreen;
import dev.anthony.mineversity.lore.LoreService;
import dev.anthony.mineversity.lore.ModAttachments;
import dev.anthony.mineversity.network.PhoneActionPayload;
import dev.anthony.mineversity.phone.PhoneService;

import java.util.List;

import net.fabricmc.fabric.api.client.networking.v1.ClientPlayNetworking;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.components.EditBox;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.input.KeyEvent;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.phys.EntityHitResult;

import org.junit.jupiter.api.Test;

class PhoneScreenTest {
    /**
     * Each test passes its own x, so the players created by different tests stand apart. The test
     * that needs a friend puts the two one block apart.
     */
    private static ServerPlayer withMoney(String name, int money, double x) {
        ServerPlayer player = TestServer.player(name);
        player.setPos(x, 64, 28000.5);
        LoreService.save(player, LoreService.get(player).withMoney(money));
        return player;
    }

    @Test
    void phoneOpensOnItsAppsAndTheShopsBuyButtonBuysAndShowsTheNewBalance() {
        ServerPlayer player = withMoney("PhoneShopper", 50, 28000.5);
        Minecraft client = ClientSide.joinAs(player);
        // The test opens the phone through the same payload a client would send. The screen only
        // exists after the tick that handles the server's reply.
        ClientPlayNetworking.send(new PhoneActionPayload("open", ""));
        client.tick();
        Screen phone = assertInstanceOf(PhoneScreen.class, client.gui.screen());
        assertEquals(List.of("Shop", "People", "Pets", "Messages", "Camera", "Money", "Perks", "Groups"),
                Screens.labels(phone));
        assertTrue(Screens.drawn(phone).contains("Balance $50"));

        Screens.press(phone, "Shop");
        // Inside an app, the first button is Menu, which leads back to the app list.
        assertEquals("Menu", Screens.labels(phone).get(0));
        // Plains sell wheat first, at the base price of $4.
        assertTrue(Screens.drawn(phone).get(2).startsWith("Wheat "), Screens.drawn(phone).toString());
        // The buy request takes effect on the server; the tick brings the new state back to the
        // client.
        Screens.press(phone, "Buy");
        client.tick();
        // 50 - 4 = 46: one wheat at the base price, placed into the first inventory slot.
        assertEquals(46, LoreService.get(player).money());
        assertTrue(player.getInventory().getItem(0).is(Items.WHEAT));
        // The same screen object is reused and updated in place instead of being replaced.
        assertSame(phone, client.gui.screen());
        assertTrue(Screens.drawn(phone).contains("Balance $46"), "the state the server sends back updates the phone");
        client.setScreenAndShow(null);
    }

    @Test
    void moneyTabWithdrawsFromAnAddedPlayerByButtonOrChosenAmount() {
        ServerPlayer friend = withMoney("PhoneBillPayer", 100, 28101.5);
        ServerPlayer player = withMoney("PhoneBiller", 0, 28100.5);
        Minecraft client = ClientSide.joinAs(player);
        // The add action with "player" makes the nearby friend appear in the money tab once the
        // reply arrives.
        ClientPlayNetworking.send(new PhoneActionPayload("add", "player"));
        client.tick();
        Screen phone = client.gui.screen();
        Screens.press(phone, "Money");
        assertTrue(Screens.drawn(phone).contains("PhoneBillPayer  $100"), Screens.drawn(phone).toString());
        // The "5" button withdraws that sum from the friend, taking 100 down to 95.
        Screens.press(phone, "5");
        assertEquals(95, LoreService.get(friend).money());

        Screens.press(phone, "Choose");
        Screen amount = assertInstanceOf(PhoneAmountScreen.class, client.gui.screen());
        ((EditBox) amount.children().get(0)).setValue("20");
        Screens.press(amount, "Done");
        client.tick();
        // The chosen 20 is taken from the 95 left, giving 75.
        assertEquals(75, LoreService.get(friend).money());
        client.setScreenAndShow(null);
    }

    @Test
    void sneakUsingThePhoneOnAPlayerComposesATextThatDoneSends() {
        ServerPlayer friend = withMoney("TextReceiver", 0, 28301.5);
        ServerPlayer player = withMoney("TextSender", 0, 28300.5);
        Minecraft client = ClientSide.joinAs(player);
        // The phone is set in the client player's hand only; the interaction below is driven from
        // the client.
        client.player.setItemInHand(InteractionHand.MAIN_HAND, new ItemStack(ModItems.BY_ID.get("phone")));
        EntityHitResult hit = new EntityHitResult(friend, friend.position());
        client.gameMode.interact(client.player, friend, hit, InteractionHand.MAIN_HAND);
        assertNull(client.gui.screen(), "only while sneaking");
        client.player.setShiftKeyDown(true);
        // While sneaking, the same interaction succeeds and opens the compose screen on the
        // client.
        assertEquals(InteractionResult.SUCCESS, client.gameMode.interact(client.player, friend, hit, InteractionHand.MAIN_HAND));
        Screen compose = assertInstanceOf(PhoneComposeScreen.class, client.gui.screen());
        ((EditBox) compose.children().get(0)).setValue("hello there");
        Screens.press(compose, "Done");
        client.tick();
        List<Component> told = friend.getMessages();
        // The friend's newest chat line shows the sender's name in angle brackets before the text.
        assertEquals("<TextSender> hello there", told.get(told.size() - 1).getString());
        client.setScreenAndShow(null);
    }

    @Test
    void anXTypedIntoTheMessageBoxLeavesTheComposeScreenOpen() {
        Minecraft client = ClientSide.joinAs(withMoney("XTyper", 0, 28310.5));
        client.setScreenAndShow(new PhoneComposeScreen("", "Friend"));
        Screen compose = client.gui.screen();
        // A key press on the compose screen must keep the same screen instance shown.
        compose.keyPressed(new KeyEvent(88, 0, 0));
        assertSame(compose, client.gui.screen());
        client.setScreenAndShow(null);
    }

    @Test
    void groupInviteAcceptSendsTheAcceptAndLaterOnlyCloses() {
        ServerPlayer player = withMoney("GroupInvitee", 0, 28200.5);
        Minecraft client = ClientSide.joinAs(player);
        // An empty inviter name falls back to "Someone invited you.", and Later closes without a
        // reply.
        client.setScreenAndShow(new GroupInviteScreen(""));
        assertTrue(Screens.drawn(client.gui.screen()).contains("Someone invited you."));
        Screens.press(client.gui.screen(), "Later");
        assertNull(client.gui.screen());

        client.setScreenAndShow(new GroupInviteScreen("Boss"));
        // Accept sends the accept even though no invite was made. The server's answer proves it
        // arrived, and the screen closes either way.
        Screens.press(client.gui.screen(), "Accept");
        assertEquals("No group invite is waiting.", player.getMessages().get(player.getMessages().size() - 1).getString());
        assertNull(client.gui.screen());
    }

    @Test
    void petsTabOffersMountForRideablePetsAndSummonCagesThePetBack() {
        ServerPlayer player = withMoney("PetKeeper", 0, 28500.5);
        Minecraft client = ClientSide.joinAs(player);
        // The pet fields are joined by char 31. The pig's record is drawn as "Porky  7.5/10  Armor
        // 0", so the third to fifth fields show as health, max health and armor.
        char sep = 31;
        player.setAttached(ModAttachments.PHONE, PhoneService.get(player).withPets(List.of(
                String.join(String.valueOf(sep), "minecraft:pig", "Porky", "7.5", "10.0", "0.0", "1"),
                String.join(String.valueOf(sep), "minecraft:wolf", "Rex", "8.0", "8.0", "2.0", "0"))));
        ClientPlayNetworking.send(new PhoneActionPayload("open", ""));
        client.tick();
        Screen phone = client.gui.screen();
        Screens.press(phone, "Pets");
        // With the pig listed, the tab offers Mount as well as Summon.
        assertEquals(List.of("Menu", "Catch", "Store", "Mount", "Summon"), Screens.labels(phone));
        assertTrue(Screens.drawn(phone).contains("Porky  7.5/10  Armor 0"), Screens.drawn(phone).toString());

        Screens.press(phone, "Summon");
        client.tick();
        List<Component> told = player.getMessages();
        // Summon sends Rex back into the cage. After the reply, Summon is no longer offered while
        // Mount stays.
        assertEquals("The cage holds Rex.", told.get(told.size() - 1).getString());
        assertEquals(List.of("Menu", "Catch", "Store", "Mount"), Screens.labels(phone));
        client.setScreenAndShow(null);
    }
}

/*
 * Checks what using a held item does on the client. An ordinary stick passes and opens nothing.
 * The guide book opens its screen directly on the client. The phone succeeds, but its screen only
 * appears once the server's reply is handled on a later client tick. Each use goes through the use
 * helper, which equips the item on the server and syncs it before the client acts.
 */
package dev.anthony.mineversity.client;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertNull;

import dev.anthony.mineversity.TestServer;
import dev.anthony.mineversity.client.screen.GuideBookScreen;
import dev.anthony.mineversity.client.screen.PhoneScreen;
import dev.anthony.mineversity.item.ModItems;

import net.minecraft.client.Minecraft;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;

import org.junit.jupiter.api.Test;

class ItemUseScreensTest {
    @Test
    void usingTheGuideBookOpensItLocallyAndThePhoneAsksTheServerToOpenIt() {
        ServerPlayer player = TestServer.player("ScreenItemUser");
        Minecraft client = ClientSide.joinAs(player);
        // A plain item gives PASS, and no screen may appear as a side effect.
        assertEquals(InteractionResult.PASS, use(player, client, new ItemStack(Items.STICK)));
        assertNull(client.gui.screen());

        assertEquals(InteractionResult.SUCCESS, use(player, client, new ItemStack(ModItems.BY_ID.get("guide_book"))));
        assertInstanceOf(GuideBookScreen.class, client.gui.screen());

        // The guide book screen is cleared first, so the null check after the phone use really
        // tests the phone.
        client.setScreenAndShow(null);
        assertEquals(InteractionResult.SUCCESS, use(player, client, new ItemStack(ModItems.BY_ID.get("phone"))));
        assertNull(client.gui.screen(), "the server's answer comes on the next client tick");
        client.tick();
        assertInstanceOf(PhoneScreen.class, client.gui.screen());
        client.setScreenAndShow(null);
    }

    /** The server puts the item in hand, a tick syncs it to the client, and the client uses it (then the server). */
    private static InteractionResult use(ServerPlayer player, Minecraft client, ItemStack held) {
        player.setItemInHand(InteractionHand.MAIN_HAND, held);
        // Without this tick, the client would still hold the previous stack and would use that
        // instead.
        TestServer.tick(1);
        return client.gameMode.useItem(client.player, InteractionHand.MAIN_HAND);
    }
}

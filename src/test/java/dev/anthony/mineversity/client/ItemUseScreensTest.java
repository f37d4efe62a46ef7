package dev.anthony.mineversity.client;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertNull;

import dev.anthony.mineversity.TestServer;
import dev.anthony.mineversity.client.screen.GuideBookScreen;
import dev.anthony.mineversity.client.screen.PhoneScreen;
import dev.anthony.mineversity.item.ModItems;

import net.fabricmc.fabric.api.event.player.UseItemCallback;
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
        client.player.setItemInHand(InteractionHand.MAIN_HAND, new ItemStack(Items.STICK));
        assertEquals(InteractionResult.PASS, use(client));
        assertNull(client.gui.screen());

        client.player.setItemInHand(InteractionHand.MAIN_HAND, new ItemStack(ModItems.BY_ID.get("guide_book")));
        assertEquals(InteractionResult.SUCCESS, use(client));
        assertInstanceOf(GuideBookScreen.class, client.gui.screen());

        client.setScreenAndShow(null);
        client.player.setItemInHand(InteractionHand.MAIN_HAND, new ItemStack(ModItems.BY_ID.get("phone")));
        // The server side takes the use too, but opens nothing itself.
        player.setItemInHand(InteractionHand.MAIN_HAND, new ItemStack(ModItems.BY_ID.get("phone")));
        assertEquals(InteractionResult.SUCCESS,
                UseItemCallback.EVENT.invoker().interact(player, player.level(), InteractionHand.MAIN_HAND));
        assertNull(client.gui.screen());
        assertEquals(InteractionResult.SUCCESS, use(client));
        assertInstanceOf(PhoneScreen.class, client.gui.screen());
        client.setScreenAndShow(null);
    }

    private static InteractionResult use(Minecraft client) {
        return UseItemCallback.EVENT.invoker().interact(client.player, client.level, InteractionHand.MAIN_HAND);
    }
}

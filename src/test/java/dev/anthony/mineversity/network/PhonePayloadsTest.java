/*
 * Checks the full phone round trip. A PhoneActionPayload sent from the client is carried out by
 * PhoneService on the server, which sends a PhoneStatePayload back that brings up PhoneScreen on
 * the client. The party assertions treat PhoneOwner, the player made second, as the sender
 * inviting PhoneFriend, with each ending up in the other's party.
 */
package dev.anthony.mineversity.network;

import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertTrue;

import dev.anthony.mineversity.TestServer;
import dev.anthony.mineversity.client.screen.PhoneScreen;
import dev.anthony.mineversity.phone.PhoneService;

import java.util.List;

import net.fabricmc.fabric.api.client.networking.v1.ClientPlayNetworking;
import net.minecraft.client.Minecraft;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.server.level.ServerPlayer;

import org.junit.jupiter.api.Test;

class PhonePayloadsTest {
    @Test
    void aPhoneActionFromTheScreenIsDoneByPhoneServiceAndTheNewStateComesBackToThePhoneScreen() {
        ServerPlayer friend = TestServer.player("PhoneFriend");
        ServerPlayer player = TestServer.player("PhoneOwner");
        // Clearing the screen first means the PhoneScreen found at the end can only have come from
        // the returned state payload.
        Minecraft.getInstance().setScreenAndShow(null);

        ClientPlayNetworking.send(new PhoneActionPayload("invite", friend.getUUID().toString()));
        Minecraft.getInstance().tick();

        assertTrue(PhoneService.get(player).party().contains(friend.getUUID().toString()));
        assertTrue(PhoneService.get(friend).party().contains(player.getUUID().toString()));
        List<CustomPacketPayload> sent = player.getPayloads();
        PhoneStatePayload state = assertInstanceOf(PhoneStatePayload.class, sent.get(sent.size() - 1));
        // The state text is expected to hold a line "Y", the friend's UUID and the friend's name.
        assertTrue(state.text().contains("Y " + friend.getUUID() + " PhoneFriend"), state.text());
        assertInstanceOf(PhoneScreen.class, Minecraft.getInstance().gui.screen());
    }
}

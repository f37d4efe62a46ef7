/*
 * Sends server-to-client payloads to the joined in-process client and checks what its receivers
 * store or show after a client tick. The race HUD payload fills the static fields that client
 * hooks read. Phone state payloads open a PhoneScreen once and then update that same screen.
 */
package dev.anthony.mineversity.client;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import dev.anthony.mineversity.TestServer;
import dev.anthony.mineversity.client.screen.PhoneScreen;
import dev.anthony.mineversity.lore.RaceClientAccess;
import dev.anthony.mineversity.network.ModPayloads;
import dev.anthony.mineversity.network.PhoneStatePayload;
import dev.anthony.mineversity.network.RaceHudPayload;

import net.fabricmc.fabric.api.networking.v1.ServerPlayNetworking;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.server.level.ServerPlayer;

import org.junit.jupiter.api.Test;

class ClientReceiversTest {
    @Test
    void raceHudFromTheServerIsWhatTheClientHooksRead() {
        ServerPlayer player = TestServer.player("RaceHudReader");
        ClientSide.joinAs(player);
        ModPayloads.raceHud(player, new RaceHudPayload("angel", 3, false, 0.0, true, null));
        // The payload is handled during this client tick, so the fields are only read after it.
        Minecraft.getInstance().tick();
        assertEquals("angel", RaceClientAccess.localRace.get());
        assertTrue(RaceClientAccess.localForge.getAsBoolean());
        assertEquals(3, RaceHudClient.feathers);
        // activeSkill reads as an empty string, although the payload carried null in its last
        // field.
        assertEquals("", RaceHudClient.activeSkill);
    }

    @Test
    void phoneStateOpensThePhoneThenUpdatesItInPlace() {
        ServerPlayer player = TestServer.player("PhoneStateReader");
        Minecraft client = ClientSide.joinAs(player);
        ServerPlayNetworking.send(player, new PhoneStatePayload("home"));
        client.tick();
        Screen opened = client.gui.screen();
        assertInstanceOf(PhoneScreen.class, opened);
        ServerPlayNetworking.send(player, new PhoneStatePayload("shop"));
        client.tick();
        // A second state changes the open phone without replacing it: the screen must be the very
        // same instance.
        assertSame(opened, client.gui.screen());
        // Closes the phone so no screen stays open on the shared client.
        client.setScreenAndShow(null);
    }
}

package dev.anthony.mineversity.client;

import dev.anthony.mineversity.TestServer;

import net.fabricmc.fabric.api.client.event.lifecycle.v1.ClientTickEvents;
import net.minecraft.client.Minecraft;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.level.Level;

/** The client as the host sets it up when a player joins: its level and local player, no screen open. */
final class ClientSide {
    private ClientSide() {
    }

    static Minecraft joinAs(ServerPlayer player) {
        Minecraft client = Minecraft.getInstance();
        client.level = new ClientLevel(Level.OVERWORLD, TestServer.server().overworld().registryAccess(), null);
        client.player = new LocalPlayer(client.level, player.getGameProfile());
        client.setScreenAndShow(null);
        return client;
    }

    static void tick(Minecraft client) {
        ClientTickEvents.END_CLIENT_TICK.invoker().onEndTick(client);
    }
}

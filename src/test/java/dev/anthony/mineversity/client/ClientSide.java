package dev.anthony.mineversity.client;

import net.fabricmc.fabric.api.client.networking.v1.ClientPlayNetworking;
import net.minecraft.client.Minecraft;
import net.minecraft.server.level.ServerPlayer;

/** The client as the host sets it up when a player joins: its level and local player, no screen open. */
final class ClientSide {
    private ClientSide() {
    }

    /** The in-process client connects as the player (the stand-in's login). */
    static Minecraft joinAs(ServerPlayer player) {
        ClientPlayNetworking.setConnectedPlayer(player);
        return Minecraft.getInstance();
    }

    /** One client tick, as the stand-in runs it with each server tick. */
    static void tick(Minecraft client) {
        client.tick();
    }
}

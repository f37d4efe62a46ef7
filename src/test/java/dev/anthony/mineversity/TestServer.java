package dev.anthony.mineversity;

import com.mojang.authlib.GameProfile;

import java.util.List;
import java.util.UUID;

import net.fabricmc.api.ClientModInitializer;
import net.fabricmc.api.ModInitializer;
import net.fabricmc.fabric.api.client.networking.v1.ClientPlayNetworking;
import net.fabricmc.loader.impl.Start;
import net.minecraft.network.chat.Component;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;

/** Starts the mod once per test run as the host does (see Start), and logs players in. */
public final class TestServer {
    private static MinecraftServer server;

    private TestServer() {
    }

    public static synchronized MinecraftServer server() {
        if (server == null) {
            try {
                for (ModInitializer entrypoint : Start.entrypoints("main", ModInitializer.class)) {
                    entrypoint.onInitialize();
                }
                for (ClientModInitializer entrypoint : Start.entrypoints("client", ClientModInitializer.class)) {
                    entrypoint.onInitializeClient();
                }
            } catch (Exception e) {
                throw new IllegalStateException(e);
            }
            server = new MinecraftServer(0L);
            server.start();
        }
        return server;
    }

    /** A new player, logged in and connected (the client side's player for in-process payloads). */
    public static ServerPlayer player(String name) {
        ServerPlayer player = server().getPlayerList().placeNewPlayer(new GameProfile(UUID.randomUUID(), name));
        ClientPlayNetworking.setConnectedPlayer(player);
        return player;
    }

    /** Runs a typed command as the player and returns the texts it was told. */
    public static List<String> run(ServerPlayer player, String command) {
        int seen = player.getMessages().size();
        server().getCommands().performPrefixedCommand(player.createCommandSourceStack(), command);
        List<Component> told = player.getMessages();
        return told.subList(seen, told.size()).stream().map(Component::getString).toList();
    }
}

// Stand-in for the host's start: does Fabric Loader's and the game's part of starting the mod, and no more.
package net.fabricmc.loader.impl;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.mojang.authlib.GameProfile;
import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Reader;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.List;
import java.util.UUID;
import net.fabricmc.api.ClientModInitializer;
import net.fabricmc.api.ModInitializer;
import net.fabricmc.loader.impl.knot.Knot;
import net.fabricmc.fabric.api.client.networking.v1.ClientPlayNetworking;
import net.minecraft.client.Minecraft;
import net.minecraft.network.chat.Component;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;

/**
 * Runs in Knot, the loader that applies the mods' mixins (main switches into it first). Reads every fabric.mod.json on
 * the class path, creates the "main" entrypoints and calls onInitialize, then the "client" ones and onInitializeClient,
 * and loads the client's resources;
 * starts the server, logs in one player (an operator) and runs each line of standard input as that player's command,
 * printing what the player is told, with a server tick between lines.
 */
public final class Start {
    private Start() {
    }

    public static void main(String[] args) throws Exception {
        if (!(Start.class.getClassLoader() instanceof Knot)) {
            Knot.get().loadClass(Start.class.getName()).getMethod("main", String[].class).invoke(null, (Object) args);
            return;
        }
        initializeMods();
        MinecraftServer server = new MinecraftServer(0L);
        server.start();
        ServerPlayer player = server.getPlayerList().placeNewPlayer(new GameProfile(UUID.randomUUID(), "Player"));
        // The owner of a single-player world with cheats on is an operator.
        server.getPlayerList().op(player.getGameProfile());
        ClientPlayNetworking.setConnectedPlayer(player);
        BufferedReader in = new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8));
        for (String line; (line = in.readLine()) != null; ) {
            if (line.isBlank()) {
                continue;
            }
            int seen = player.getMessages().size();
            System.out.println("> " + line);
            server.getCommands().performPrefixedCommand(player.createCommandSourceStack(), line);
            List<Component> told = player.getMessages();
            for (Component message : told.subList(seen, told.size())) {
                System.out.println(message.getString());
            }
            server.tickServer();
        }
    }

    /** Calls onInitialize on every "main" entrypoint, then onInitializeClient on every "client" one, then loads the client's resources. */
    public static void initializeMods() throws IOException, ReflectiveOperationException {
        if (!(Start.class.getClassLoader() instanceof Knot knot)) {
            throw new IllegalStateException("The mods start in Knot, the class loader that applies their mixins");
        }
        knot.auditMixins();
        for (ModInitializer entrypoint : entrypoints("main", ModInitializer.class)) {
            entrypoint.onInitialize();
        }
        for (ClientModInitializer entrypoint : entrypoints("client", ClientModInitializer.class)) {
            entrypoint.onInitializeClient();
        }
        // The client then loads its resources, as the game does once its mods are initialised.
        Minecraft.getInstance().reloadResourcePacks();
    }

    /** Creates the classes that the mods name under this entrypoint key. */
    private static <T> List<T> entrypoints(String key, Class<T> type) throws IOException, ReflectiveOperationException {
        List<T> result = new ArrayList<>();
        Enumeration<URL> files = Start.class.getClassLoader().getResources("fabric.mod.json");
        while (files.hasMoreElements()) {
            try (Reader reader = new InputStreamReader(files.nextElement().openStream(), StandardCharsets.UTF_8)) {
                JsonObject entrypoints = JsonParser.parseReader(reader).getAsJsonObject().getAsJsonObject("entrypoints");
                JsonArray names = entrypoints == null ? null : entrypoints.getAsJsonArray(key);
                for (int i = 0; names != null && i < names.size(); i++) {
                    Class<?> entrypoint = Class.forName(names.get(i).getAsString());
                    result.add(type.cast(entrypoint.getDeclaredConstructor().newInstance()));
                }
            }
        }
        return result;
    }
}

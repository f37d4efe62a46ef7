package dev.anthony.mineversity;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.mojang.authlib.GameProfile;

import dev.anthony.mineversity.loam.LoamArena;
import dev.anthony.mineversity.loam.LoamBlocks;

import java.io.IOException;
import java.io.InputStreamReader;
import java.lang.reflect.Method;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.UUID;

import net.fabricmc.fabric.api.client.networking.v1.ClientPlayNetworking;
import net.fabricmc.loader.impl.Start;
import net.minecraft.core.BlockPos;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.Identifier;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.util.ProblemReporter;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.gamerules.GameRules;
import net.minecraft.world.level.storage.TagValueInput;
import net.minecraft.world.level.storage.ValueInput;

import org.junit.jupiter.api.extension.AfterAllCallback;
import org.junit.jupiter.api.extension.ExtensionContext;

/** Starts the mod once per test run as the host does (see Start), and logs players in. */
public final class TestServer {
    private static MinecraftServer server;

    private TestServer() {
    }

    public static synchronized MinecraftServer server() {
        if (server == null) {
            try {
                Start.initializeMods();
            } catch (Exception e) {
                throw new IllegalStateException(e);
            }
            server = new MinecraftServer(0L);
            server.start();
            // As in a test world, no mob spawns by itself among the tests' players; NaturalSpawnTest turns it on.
            server.getGameRules().set(GameRules.SPAWN_MOBS, false);
        }
        return server;
    }

    /** A new player, logged in and connected (the client side's player for in-process payloads). */
    public static ServerPlayer player(String name) {
        ServerPlayer player = server().getPlayerList().placeNewPlayer(new GameProfile(UUID.randomUUID(), name));
        ClientPlayNetworking.setConnectedPlayer(player);
        return player;
    }

    /**
     * After each test class (this extension, found by JUnit's autodetection through META-INF/services): its players log
     * out and every entity it left is taken away, so no later class meets them and the world does not fill up with
     * players, their element spirits and stray mobs; the day starts over, as for a class run alone. Blocks stay.
     */
    public static final class ClearAfterClass implements AfterAllCallback {
        @Override
        public void afterAll(ExtensionContext context) {
            if (server == null) return;
            for (ServerPlayer player : List.copyOf(server.getPlayerList().getPlayers())) server.getPlayerList().remove(player);
            for (ServerLevel level : server.getAllLevels()) {
                for (Entity entity : level.getAllEntities()) if (!entity.isRemoved()) entity.discard();
                level.setDayTime(0L);
            }
        }
    }

    /** Runs a typed command as the player and returns the texts it was told. */
    public static List<String> run(ServerPlayer player, String command) {
        int seen = player.getMessages().size();
        server().getCommands().performPrefixedCommand(player.createCommandSourceStack(), command);
        List<Component> told = player.getMessages();
        return told.subList(seen, told.size()).stream().map(Component::getString).toList();
    }

    /** Ticks the server the given number of times. */
    public static void tick(int ticks) {
        for (int i = 0; i < ticks; i++) server().tickServer();
    }

    /** Everything the player has been told so far, as plain strings. */
    public static List<String> texts(ServerPlayer player) {
        return player.getMessages().stream().map(Component::getString).toList();
    }

    /** The last thing the player was told, as a plain string. */
    public static String last(ServerPlayer player) {
        List<Component> told = player.getMessages();
        return told.get(told.size() - 1).getString();
    }

    /** How many of the item the player carries, over all inventory slots. */
    public static int count(ServerPlayer player, Item item) {
        int n = 0;
        for (int i = 0; i < player.getInventory().getContainerSize(); i++) {
            ItemStack stack = player.getInventory().getItem(i);
            n += stack.is(item) ? stack.getCount() : 0;
        }
        return n;
    }

    /** The mod's shipped recipe file of that name. */
    public static JsonObject recipe(String name) throws IOException {
        try (var in = new InputStreamReader(TestServer.class.getResourceAsStream("/data/mineversity/recipe/" + name + ".json"), StandardCharsets.UTF_8)) {
            return JsonParser.parseReader(in).getAsJsonObject();
        }
    }

    /** The 3x3 grid that a shaped recipe's pattern lays out, one item a cell, empty where the pattern has a space. */
    public static List<ItemStack> grid(JsonObject recipe) {
        List<ItemStack> slots = new ArrayList<>(Collections.nCopies(9, ItemStack.EMPTY));
        var pattern = recipe.getAsJsonArray("pattern");
        for (int row = 0; row < pattern.size(); row++) {
            String line = pattern.get(row).getAsString();
            for (int col = 0; col < line.length(); col++) {
                if (line.charAt(col) == ' ') continue;
                String id = recipe.getAsJsonObject("key").get(String.valueOf(line.charAt(col))).getAsString();
                slots.set(row * 3 + col, new ItemStack(BuiltInRegistries.ITEM.getValue(Identifier.parse(id))));
            }
        }
        return slots;
    }

    /** A LoamArena controller placed at pos with only the given lair laid into it. */
    public static LoamArena arena(ServerLevel level, BlockPos pos, String lair) throws Exception {
        CompoundTag tag = new CompoundTag();
        tag.putString("lair", lair);
        return arena(level, pos, tag);
    }

    /** A LoamArena controller placed at pos with the given saved data loaded into it (loadAdditional, by reflection). */
    public static LoamArena arena(ServerLevel level, BlockPos pos, CompoundTag data) throws Exception {
        level.setBlock(pos, LoamBlocks.BOSS_ARENA.defaultBlockState(), Block.UPDATE_ALL);
        LoamArena arena = (LoamArena) level.getBlockEntity(pos);
        Method load = BlockEntity.class.getDeclaredMethod("loadAdditional", ValueInput.class);
        load.setAccessible(true);
        load.invoke(arena, TagValueInput.create(ProblemReporter.DISCARDING, level.registryAccess(), data));
        return arena;
    }
}

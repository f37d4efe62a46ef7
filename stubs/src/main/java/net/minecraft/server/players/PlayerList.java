// Stand-in for Minecraft's PlayerList: the online players, by name and UUID, and who is an operator.
package net.minecraft.server.players;

import com.mojang.authlib.GameProfile;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import net.fabricmc.fabric.api.entity.event.v1.ServerPlayerEvents;
import net.fabricmc.fabric.api.networking.v1.ServerConfigurationConnectionEvents;
import net.fabricmc.fabric.api.networking.v1.ServerPlayConnectionEvents;
import net.minecraft.client.Minecraft;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.server.network.ServerConfigurationPacketListenerImpl;
import net.minecraft.server.network.ServerGamePacketListenerImpl;
import net.minecraft.world.entity.Entity;

public class PlayerList {
    private final MinecraftServer server;
    private final List<ServerPlayer> players = new ArrayList<>();
    private final Set<UUID> ops = new HashSet<>();
    private final Map<ServerPlayer, ServerGamePacketListenerImpl> connections = new HashMap<>();

    public PlayerList(MinecraftServer server) {
        this.server = server;
    }

    /**
     * Logs a player in: the configuration phase (CONFIGURE; a disconnect there refuses the login and
     * gives null), then the player joins the overworld at its respawn point, the in-process client logs in as it,
     * and play JOIN, then player JOIN fire.
     */
    public ServerPlayer placeNewPlayer(GameProfile profile) {
        ServerConfigurationPacketListenerImpl configuration = new ServerConfigurationPacketListenerImpl();
        ServerConfigurationConnectionEvents.CONFIGURE.invoker().onSendConfiguration(configuration, server);
        if (configuration.getDisconnectReason() != null) return null;
        ServerLevel level = server.overworld();
        ServerPlayer player = new ServerPlayer(server, level, profile);
        var spawn = level.getRespawnData();
        player.snapTo(spawn.pos().getX() + 0.5, spawn.pos().getY(), spawn.pos().getZ() + 0.5, spawn.yaw(), spawn.pitch());
        ServerGamePacketListenerImpl connection = new ServerGamePacketListenerImpl(player);
        connections.put(player, connection);
        players.add(player);
        level.addNewPlayer(player);
        Minecraft.getInstance().connect(player);
        ServerPlayConnectionEvents.JOIN.invoker().onPlayReady(connection, reason -> remove(player), server);
        ServerPlayerEvents.JOIN.invoker().onJoin(player);
        return player;
    }

    /** Logs a player out (play DISCONNECT). */
    public void remove(ServerPlayer player) {
        ServerGamePacketListenerImpl connection = connections.remove(player);
        if (connection == null) return;
        ServerPlayConnectionEvents.DISCONNECT.invoker().onPlayDisconnect(connection, server);
        players.remove(player);
        player.level().removePlayerImmediately(player);
    }

    /**
     * A dead player (or one coming back from the End alive) returns as a new player at the overworld's respawn point,
     * with what carries over (restoreFrom); the client follows it; then AFTER_RESPAWN.
     */
    public ServerPlayer respawn(ServerPlayer player, boolean keepAllPlayerData, Entity.RemovalReason reason) {
        ServerLevel level = server.overworld();
        ServerPlayer fresh = new ServerPlayer(server, level, player.getGameProfile());
        fresh.restoreFrom(player, keepAllPlayerData);
        var spawn = level.getRespawnData();
        fresh.snapTo(spawn.pos().getX() + 0.5, spawn.pos().getY(), spawn.pos().getZ() + 0.5, spawn.yaw(), spawn.pitch());
        boolean hadClient = player.client() != null;
        player.level().removePlayerImmediately(player);
        players.set(players.indexOf(player), fresh);
        connections.remove(player);
        connections.put(fresh, new ServerGamePacketListenerImpl(fresh));
        level.addNewPlayer(fresh);
        if (hadClient) Minecraft.getInstance().connect(fresh);
        ServerPlayerEvents.AFTER_RESPAWN.invoker().afterRespawn(player, fresh, keepAllPlayerData);
        return fresh;
    }

    public List<ServerPlayer> getPlayers() { return Collections.unmodifiableList(players); }

    public ServerPlayer getPlayer(UUID id) {
        for (ServerPlayer player : players) if (player.getUUID().equals(id)) return player;
        return null;
    }

    public ServerPlayer getPlayerByName(String name) {
        for (ServerPlayer player : players) if (player.getGameProfile().name().equalsIgnoreCase(name)) return player;
        return null;
    }

    public void op(GameProfile profile) { ops.add(profile.id()); }
    public boolean isOp(GameProfile profile) { return ops.contains(profile.id()); }

    /** World border changes are sent to clients; there are none here. */
    public void addWorldborderListener(ServerLevel level) {
    }
}

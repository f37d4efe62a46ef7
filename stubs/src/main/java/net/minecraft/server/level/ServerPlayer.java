// Stand-in for Minecraft's ServerPlayer: a logged-in player on the stand-in server; keeps messages and payloads sent to it.
package net.minecraft.server.level;

import com.mojang.authlib.GameProfile;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import net.minecraft.commands.CommandSource;
import net.minecraft.commands.CommandSourceStack;
import net.minecraft.network.chat.Component;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.PlayerAdvancements;
import net.minecraft.stats.ServerStatsCounter;
import net.minecraft.world.entity.player.Input;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.crafting.Recipe;
import net.minecraft.world.level.GameType;
import net.minecraft.world.level.storage.LevelData;

public class ServerPlayer extends Player implements CommandSource {
    private final MinecraftServer server;
    private final PlayerAdvancements advancements = new PlayerAdvancements(this);
    private final ServerStatsCounter stats = new ServerStatsCounter();
    private final Set<ResourceKey<Recipe<?>>> knownRecipes = new HashSet<>();
    private final List<CustomPacketPayload> payloads = new ArrayList<>();
    public final ServerPlayerGameMode gameMode = new ServerPlayerGameMode(this);
    private RespawnConfig respawnConfig;
    private Input lastClientInput = Input.EMPTY;

    public ServerPlayer(MinecraftServer server, ServerLevel level, GameProfile profile) {
        super(level, profile);
        this.server = server;
    }

    public MinecraftServer getServer() { return server; }

    @Override
    public ServerLevel level() { return (ServerLevel) super.level(); }

    public CommandSourceStack createCommandSourceStack() {
        return new CommandSourceStack(this, position(), level(), server.getProfilePermissions(getGameProfile()),
            getGameProfile().name(), Component.literal(getGameProfile().name()), server, this);
    }

    /** overlay: shown above the hotbar instead of in chat; both are kept with the player's messages. */
    public void sendSystemMessage(Component message, boolean overlay) {
        sendSystemMessage(message);
    }

    /** Payloads sent to this player's client (recorded by the stand-in's networking). */
    public List<CustomPacketPayload> getPayloads() { return payloads; }

    public GameType gameMode() { return gameMode.getGameModeForPlayer(); }

    public boolean setGameMode(GameType mode) { return gameMode.changeGameModeForPlayer(mode); }

    @Override public boolean isSpectator() { return gameMode() == GameType.SPECTATOR; }
    @Override public boolean isCreative() { return gameMode() == GameType.CREATIVE; }

    public PlayerAdvancements getAdvancements() { return advancements; }
    public ServerStatsCounter getStats() { return stats; }

    public int awardRecipesByKey(List<ResourceKey<Recipe<?>>> recipes) {
        int added = 0;
        for (ResourceKey<Recipe<?>> key : recipes) if (knownRecipes.add(key)) added++;
        return added;
    }

    public boolean hasRecipe(ResourceKey<Recipe<?>> recipe) { return knownRecipes.contains(recipe); }

    public Input getLastClientInput() { return lastClientInput; }
    public void setLastClientInput(Input input) { this.lastClientInput = input; }

    public RespawnConfig getRespawnConfig() { return respawnConfig; }

    public void setRespawnPosition(RespawnConfig config, boolean sendMessage) { this.respawnConfig = config; }

    public record RespawnConfig(LevelData.RespawnData respawnData, boolean forced) {
    }
}

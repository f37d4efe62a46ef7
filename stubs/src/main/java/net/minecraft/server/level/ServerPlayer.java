// Stand-in for Minecraft's ServerPlayer: a logged-in player on the stand-in server; keeps messages and payloads sent to it, and tells its client of its menus and effects.
package net.minecraft.server.level;

import com.mojang.authlib.GameProfile;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashSet;
import java.util.List;
import java.util.OptionalInt;
import java.util.Set;
import net.fabricmc.fabric.api.menu.v1.ExtendedMenuProvider;
import net.fabricmc.fabric.api.menu.v1.ExtendedMenuType;
import net.minecraft.advancements.CriteriaTriggers;
import net.minecraft.client.Minecraft;
import net.minecraft.client.multiplayer.ClientPacketListener;
import net.minecraft.commands.CommandSource;
import net.minecraft.commands.CommandSourceStack;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.chat.Component;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.PlayerAdvancements;
import net.minecraft.stats.ServerStatsCounter;
import net.minecraft.util.Prediction;
import net.minecraft.world.MenuProvider;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.entity.player.Input;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.inventory.ContainerSynchronizer;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.crafting.Recipe;
import net.minecraft.world.item.crafting.RecipeHolder;
import net.minecraft.world.level.portal.TeleportTransition;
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
        initMenu(inventoryMenu);
    }

    /** The in-process client's connection when that client plays as this player, else null (no client here). */
    public ClientPacketListener client() {
        ClientPacketListener connection = Minecraft.getInstance().getConnection();
        return connection != null && connection.serverPlayer() == this ? connection : null;
    }

    /** The menu's slot and data changes go to this player's client. */
    private void initMenu(AbstractContainerMenu menu) {
        menu.setSynchronizer(new ContainerSynchronizer() {
            @Override
            public void sendSlotChange(AbstractContainerMenu changed, int slot, ItemStack stack) {
                ClientPacketListener client = client();
                if (client != null) client.handleContainerSetSlot(changed.containerId, slot, stack);
            }

            @Override
            public void sendDataChange(AbstractContainerMenu changed, int index, int value) {
                ClientPacketListener client = client();
                if (client != null) client.handleContainerSetData(changed.containerId, index, value);
            }
        });
    }

    /** Each tick the open menu sends its changes, and closes when it is no longer valid. */
    @Override
    public void tick() {
        super.tick();
        containerMenu.broadcastChanges();
        if (!containerMenu.stillValid(this)) closeContainer();
    }

    /** An effect added or changed here goes, as a copy, to this player's client. */
    @Override
    protected void onEffectAdded(MobEffectInstance effect, Entity source) {
        super.onEffectAdded(effect, source);
        ClientPacketListener client = client();
        if (client != null) client.handleUpdateMobEffect(new MobEffectInstance(effect));
    }

    @Override
    protected void onEffectUpdated(MobEffectInstance effect, boolean applying, Entity source) {
        super.onEffectUpdated(effect, applying, source);
        ClientPacketListener client = client();
        if (client != null) client.handleUpdateMobEffect(new MobEffectInstance(effect));
    }

    /** Effects removed here (ended, cleared or taken off) are removed on this player's client. */
    @Override
    protected void onEffectsRemoved(Collection<MobEffectInstance> removed) {
        super.onEffectsRemoved(removed);
        ClientPacketListener client = client();
        if (client != null) for (MobEffectInstance effect : removed) client.handleRemoveMobEffect(effect.getEffect());
    }

    /**
     * Opens the menu and, on this player's client, its copy (built from the menu type and, for an extended menu, the
     * opening data written and read back through the type's codec) with the registered screen; then syncs its slots.
     */
    @Override
    public OptionalInt openMenu(MenuProvider provider) {
        OptionalInt id = super.openMenu(provider);
        if (id.isEmpty()) return id;
        AbstractContainerMenu menu = containerMenu;
        ClientPacketListener client = client();
        if (client != null && menu.getType() != null) {
            Inventory inventory = Minecraft.getInstance().player.getInventory();
            AbstractContainerMenu copy = menu.getType() instanceof ExtendedMenuType<?, ?> extended
                    && provider instanceof ExtendedMenuProvider<?> data
                    ? createExtended(extended, id.getAsInt(), inventory, data.getScreenOpeningData(this))
                    : menu.getType().create(id.getAsInt(), inventory);
            client.handleOpenScreen(copy, provider.getDisplayName());
        }
        initMenu(menu);
        return id;
    }

    @SuppressWarnings("unchecked")
    private <M extends AbstractContainerMenu, D> M createExtended(ExtendedMenuType<M, D> type, int id, Inventory inventory, Object data) {
        RegistryFriendlyByteBuf buffer = new RegistryFriendlyByteBuf(level().registryAccess());
        ((StreamCodec<RegistryFriendlyByteBuf, D>) type.getStreamCodec()).encode(buffer, (D) data);
        return type.create(id, inventory, ((StreamCodec<RegistryFriendlyByteBuf, D>) type.getStreamCodec()).decode(buffer));
    }

    /** What a respawned player keeps of the old one: its game mode, attachments kept on death (all of them and the inventory when alive). */
    public void restoreFrom(ServerPlayer old, boolean alive) {
        setGameMode(old.gameMode());
        old.attachments().forEach((type, value) -> {
            if (alive || type.copyOnDeath()) attachments().put(type, value);
        });
        if (alive) {
            for (int i = 0; i < old.getInventory().getContainerSize(); i++) getInventory().setItem(i, old.getInventory().getItem(i));
            experienceLevel = old.experienceLevel;
            totalExperience = old.totalExperience;
            experienceProgress = old.experienceProgress;
        }
    }

    /** Closes the menu here and on this player's client. */
    @Override
    public void closeContainer() {
        ClientPacketListener client = client();
        if (client != null && containerMenu != inventoryMenu) client.handleContainerClose(containerMenu.containerId);
        doCloseContainer();
    }

    /** Closes the menu on this side only (the client asked). */
    public void doCloseContainer() {
        super.closeContainer();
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

    /** A crafted recipe (taken from a result slot) with the grid it used; the game counts it for advancements. */
    public void triggerRecipeCrafted(RecipeHolder<?> recipe, List<ItemStack> items) {
    }

    @Override
    public Entity teleport(TeleportTransition transition) {
        return super.teleport(transition);
    }

    @Override
    public ItemEntity drop(ItemStack stack, boolean includeThrowerName, Prediction prediction) {
        return super.drop(stack, includeThrowerName, prediction);
    }

    public Input getLastClientInput() { return lastClientInput; }
    public void setLastClientInput(Input input) { this.lastClientInput = input; }

    public RespawnConfig getRespawnConfig() { return respawnConfig; }

    public void setRespawnPosition(RespawnConfig config, boolean sendMessage) { this.respawnConfig = config; }

    public record RespawnConfig(LevelData.RespawnData respawnData, boolean forced) {
    }

    /** A kill by this player fires its kill criterion. */
    @Override
    public void awardKillScore(Entity killed, DamageSource source) {
        super.awardKillScore(killed, source);
        CriteriaTriggers.PLAYER_KILLED_ENTITY.trigger(this, killed, source);
    }
}

// Stand-in for Minecraft's ClientPacketListener: the client's end of its connection, to the server player it plays as in process; the server hands it what the game's packets carry.
package net.minecraft.client.multiplayer;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.screens.MenuScreens;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.core.Holder;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.BossEvent;
import net.minecraft.world.effect.MobEffect;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.inventory.MenuType;
import net.minecraft.world.item.ItemStack;

public class ClientPacketListener {
    private final Minecraft minecraft;
    private final ServerPlayer serverPlayer;

    public ClientPacketListener(Minecraft minecraft, ServerPlayer serverPlayer) {
        this.minecraft = minecraft;
        this.serverPlayer = serverPlayer;
    }

    /** The player this client plays as, on the server: the other end of the connection. */
    public ServerPlayer serverPlayer() {
        return serverPlayer;
    }

    /** The login: the client's copy of the player's level, its local player (with the player's effects) and its game mode. */
    public void handleLogin() {
        ServerLevel from = serverPlayer.level();
        ClientLevel level = new ClientLevel(from.dimension(), from.registryAccess(), from.dimensionTypeRegistration());
        LocalPlayer player = new LocalPlayer(level, serverPlayer.getGameProfile());
        player.snapTo(serverPlayer.getX(), serverPlayer.getY(), serverPlayer.getZ(), serverPlayer.getYRot(), serverPlayer.getXRot());
        level.players().add(player);
        minecraft.level = level;
        minecraft.player = player;
        minecraft.gameMode = new MultiPlayerGameMode(this);
        for (MobEffectInstance effect : serverPlayer.getActiveEffects()) handleUpdateMobEffect(new MobEffectInstance(effect));
        minecraft.setCameraEntity(player);
        minecraft.gui.hud().getBossOverlay().reset();
        minecraft.setScreenAndShow(null);
    }

    /** The server opened a menu: the client's copy (built from the type and opening data) and its registered screen. */
    @SuppressWarnings("unchecked")
    public void handleOpenScreen(AbstractContainerMenu menu, Component title) {
        MenuScreens.ScreenConstructor<AbstractContainerMenu, ?> screen = (MenuScreens.ScreenConstructor<AbstractContainerMenu, ?>)
                MenuScreens.getConstructor((MenuType<AbstractContainerMenu>) menu.getType());
        if (screen == null) return;
        minecraft.player.containerMenu = menu;
        minecraft.setScreenAndShow(screen.create(menu, minecraft.player.getInventory(), title));
    }

    public void handleContainerSetSlot(int containerId, int slot, ItemStack stack) {
        AbstractContainerMenu menu = minecraft.player.containerMenu;
        if (menu.containerId == containerId) menu.setItem(slot, 0, stack);
        else if (containerId == 0) minecraft.player.inventoryMenu.setItem(slot, 0, stack);
    }

    public void handleContainerSetData(int containerId, int index, int value) {
        AbstractContainerMenu menu = minecraft.player.containerMenu;
        if (menu.containerId == containerId) menu.setData(index, value);
    }

    /** The server shows a boss bar to this player, or hides it. */
    public void handleBossEvent(BossEvent event, boolean shown) {
        if (shown) minecraft.gui.hud().getBossOverlay().add(event);
        else minecraft.gui.hud().getBossOverlay().remove(event.getId());
    }

    /** An effect of the player was added or changed on the server: the local player takes it. */
    public void handleUpdateMobEffect(MobEffectInstance effect) {
        minecraft.player.forceAddEffect(effect, null);
    }

    /** An effect of the player was removed on the server. */
    public void handleRemoveMobEffect(Holder<MobEffect> effect) {
        minecraft.player.removeEffect(effect);
    }

    /** The server closed the menu. */
    public void handleContainerClose(int containerId) {
        minecraft.player.clientSideCloseContainer();
    }
}

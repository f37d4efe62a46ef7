// Stand-in for Minecraft's Minecraft: the one client, keeping its player, level, options, font and screen, and the renderers its resource load builds.
package net.minecraft.client;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import net.fabricmc.fabric.api.client.event.lifecycle.v1.ClientTickEvents;

import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.Gui;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.multiplayer.ClientPacketListener;
import net.minecraft.client.multiplayer.MultiPlayerGameMode;
import net.minecraft.client.model.geom.EntityModelSet;
import net.minecraft.client.model.geom.LayerDefinitions;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.client.renderer.GameRenderer;
import net.minecraft.client.renderer.LevelRenderer;
import net.minecraft.client.renderer.blockentity.BlockEntityRenderDispatcher;
import net.minecraft.client.renderer.entity.EntityRenderDispatcher;
import net.minecraft.client.renderer.item.ItemModelResolver;
import net.minecraft.client.renderer.texture.TextureManager;
import net.minecraft.client.sounds.MusicManager;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.server.packs.PackType;
import net.minecraft.server.packs.resources.ResourceManager;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.phys.HitResult;

public class Minecraft {
    private static Minecraft instance;

    public LocalPlayer player;
    public ClientLevel level;
    public MultiPlayerGameMode gameMode;
    public HitResult hitResult;
    public File gameDirectory = new File(".");
    public final Options options = new Options();
    public final Font font = new Font(6);
    public final Gui gui = new Gui();
    public final GameRenderer gameRenderer = new GameRenderer();
    private EntityModelSet entityModels;
    private final ItemModelResolver itemModelResolver = new ItemModelResolver();
    private final EntityRenderDispatcher entityRenderDispatcher = new EntityRenderDispatcher(() -> entityModels, itemModelResolver, font);
    private final BlockEntityRenderDispatcher blockEntityRenderDispatcher = new BlockEntityRenderDispatcher(font, () -> entityModels,
            itemModelResolver);
    public final LevelRenderer levelRenderer = new LevelRenderer(entityRenderDispatcher, blockEntityRenderDispatcher);
    private final Window window = new Window(320, 240);
    private final MusicManager musicManager = new MusicManager();
    private final TextureManager textureManager = new TextureManager();
    private final ResourceManager resourceManager = new ResourceManager(PackType.CLIENT_RESOURCES);
    private final List<Runnable> tasks = new ArrayList<>();
    private ClientPacketListener connection;
    private Entity cameraEntity;

    public static synchronized Minecraft getInstance() {
        if (instance == null) instance = new Minecraft();
        return instance;
    }

    public Window getWindow() {
        return window;
    }

    public MusicManager getMusicManager() {
        return musicManager;
    }

    public TextureManager getTextureManager() {
        return textureManager;
    }

    public ResourceManager getResourceManager() {
        return resourceManager;
    }

    public EntityRenderDispatcher getEntityRenderDispatcher() {
        return entityRenderDispatcher;
    }

    /** The resource load (the first runs once the mods are initialised): the model layers, then every entity and block entity renderer. */
    public void reloadResourcePacks() {
        entityModels = new EntityModelSet(LayerDefinitions.createRoots());
        entityRenderDispatcher.onResourceManagerReload(resourceManager);
        blockEntityRenderDispatcher.onResourceManagerReload(resourceManager);
    }

    /** Keeps the screen (null closes it) and initialises it to the window's GUI size. */
    public void setScreenAndShow(Screen screen) {
        Screen old = gui.screen();
        if (old != null && old != screen) old.removed();
        gui.setScreen(screen);
        if (screen != null) screen.init(window.getGuiScaledWidth(), window.getGuiScaledHeight());
    }

    /** Queues the task for the client thread: it runs at the start of the next client tick. */
    public void execute(Runnable task) {
        tasks.add(task);
    }

    public Entity getCameraEntity() {
        return cameraEntity;
    }

    /** The camera follows the entity; the game renderer picks the view it is seen through. */
    public void setCameraEntity(Entity entity) {
        cameraEntity = entity;
        gameRenderer.checkEntityPostEffect(entity);
    }

    public ClientPacketListener getConnection() {
        return connection;
    }

    /** Connects the client as the given server player: the login sets the level, player and game mode. */
    public void connect(ServerPlayer serverPlayer) {
        connection = new ClientPacketListener(this, serverPlayer);
        connection.handleLogin();
        serverPlayer.inventoryMenu.sendAllDataToRemote();
    }

    /** One client tick (one per server tick): the queued tasks, the screen's tick, the local player's tick, END_CLIENT_TICK, then one frame. */
    public void tick() {
        while (!tasks.isEmpty()) tasks.remove(0).run();
        Screen screen = gui.screen();
        if (screen != null) screen.tick();
        if (player != null) player.tick();
        ClientTickEvents.END_CLIENT_TICK.invoker().onEndTick(this);
        gameRenderer.render(runsNormally -> 1.0F);
    }
}

// Stand-in for Minecraft's GameRenderer: keeps the main camera, the main render target and the spectator post effect; runs the frame's render entry points (drawing does nothing).
package net.minecraft.client.renderer;

import com.mojang.blaze3d.pipeline.RenderTarget;
import com.mojang.blaze3d.vertex.VertexSorting;
import com.mojang.renderpearl.api.buffers.GpuBufferSlice;
import com.mojang.renderpearl.api.commands.RenderPass;

import net.minecraft.client.Camera;
import net.minecraft.client.CloudStatus;
import net.minecraft.client.DeltaTracker;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.renderer.chunk.RenderSectionRegion;
import net.minecraft.client.renderer.chunk.SectionCompiler;
import net.minecraft.client.renderer.fog.FogRenderer;
import net.minecraft.client.renderer.state.level.CameraRenderState;
import net.minecraft.client.renderer.state.level.SkyRenderState;
import net.minecraft.core.BlockPos;
import net.minecraft.core.SectionPos;
import net.minecraft.resources.Identifier;
import net.minecraft.tags.FluidTags;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.monster.Creeper;
import net.minecraft.world.entity.monster.Enderman;
import net.minecraft.world.entity.monster.spider.Spider;
import net.minecraft.world.level.dimension.DimensionType;
import net.minecraft.world.level.material.FluidState;
import net.minecraft.world.level.material.FogType;
import net.minecraft.world.phys.Vec3;

/**
 * Holds the frame's camera and renderers; render uses them in order, and checkEntityPostEffect
 * sets the post effect read by spectatedEntityPostEffect.
 */
public class GameRenderer {
    private final Camera mainCamera = new Camera();
    /**
     * Fixed 320 by 240 here; Minecraft sizes it to the window.
     */
    private final RenderTarget mainRenderTarget = new RenderTarget(320, 240);
    private final CameraRenderState cameraState = new CameraRenderState();
    private final SkyRenderState skyState = new SkyRenderState();
    private final FogRenderer fogRenderer = new FogRenderer();
    private final SkyRenderer skyRenderer = new SkyRenderer();
    private final CloudRenderer cloudRenderer = new CloudRenderer();
    private final SectionCompiler sectionCompiler = new SectionCompiler();
    private Identifier postEffect;

    public Camera mainCamera() {
        return mainCamera;
    }

    public RenderTarget mainRenderTarget() {
        return mainRenderTarget;
    }

    /** The camera as this frame's renderers read it. */
    public CameraRenderState cameraRenderState() {
        return cameraState;
    }

    public Identifier spectatedEntityPostEffect() {
        return postEffect;
    }

    protected void setSpectatedEntityPostEffect(Identifier id) {
        postEffect = id;
    }

    public void clearSpectatedEntityPostEffect() {
        postEffect = null;
    }

    /** When the camera moves to an entity: a creeper, spider or enderman is seen through its own view, anything else plainly. */
    public void checkEntityPostEffect(Entity entity) {
        clearSpectatedEntityPostEffect();
        if (entity instanceof Creeper) setSpectatedEntityPostEffect(Identifier.withDefaultNamespace("creeper"));
        else if (entity instanceof Spider) setSpectatedEntityPostEffect(Identifier.withDefaultNamespace("spider"));
        else if (entity instanceof Enderman) setSpectatedEntityPostEffect(Identifier.withDefaultNamespace("invert"));
    }

    /** One frame: the level (camera, fog, dirty sections, entities and block entities, sky, clouds), then the HUD and the open screen. */
    public void render(DeltaTracker deltaTracker) {
        Minecraft minecraft = Minecraft.getInstance();
        ClientLevel level = minecraft.level;
        Entity viewer = minecraft.getCameraEntity();
        // Skips the HUD and screen too without a level, unlike Minecraft, which still draws
        // screens then.
        if (level == null || viewer == null) return;
        float partialTick = deltaTracker.getGameTimeDeltaPartialTick(true);
        Vec3 eye = viewer.getEyePosition();
        mainCamera.setup(viewer, eye, viewer.getXRot(), viewer.getYRot(), fogType(level.getFluidState(BlockPos.containing(eye))));
        mainCamera.extractRenderState(cameraState, deltaTracker);
        fogRenderer.setupFog(mainCamera, minecraft.options.getEffectiveRenderDistance(), deltaTracker, partialTick, level);
        // Compiled at once on this thread; Minecraft often compiles sections on worker threads.
        for (SectionPos section : level.takeDirtySections()) {
            sectionCompiler.compile(section, new RenderSectionRegion(), new VertexSorting(), new SectionBufferBuilderPack());
        }
        minecraft.levelRenderer.renderEntities(level, mainCamera, cameraState, minecraft.options.getEffectiveRenderDistance(), partialTick);
        DimensionType type = level.dimensionType();
        skyState.skybox = type == null ? DimensionType.Skybox.OVERWORLD : type.skybox();
        skyState.sunAngle = Math.floorMod(level.getDayTime(), 24000L) / 24000.0F * 360.0F;
        skyRenderer.render(new GpuBufferSlice(), skyState);
        CloudStatus clouds = minecraft.options.getCloudsType();
        if (clouds != CloudStatus.OFF) cloudRenderer.render(clouds, new RenderPass());

        GuiGraphicsExtractor graphics = new GuiGraphicsExtractor(minecraft.getWindow().getGuiScaledWidth(),
                minecraft.getWindow().getGuiScaledHeight());
        minecraft.gui.hud().extractRenderState(graphics, deltaTracker);
        Screen screen = minecraft.gui.screen();
        // Mouse is always 0,0 here; Minecraft passes the cursor position.
        if (screen != null) screen.extractRenderState(graphics, 0, 0, partialTick);
    }

    private static FogType fogType(FluidState fluid) {
        return fluid.is(FluidTags.WATER) ? FogType.WATER : fluid.is(FluidTags.LAVA) ? FogType.LAVA : FogType.NONE;
    }
}

/*
 * Draws an extra cube-map sky over the End-style skybox while the client is in Purgatory. After
 * the vanilla sky renders, the hook picks one of two lazily created cube maps by game time and
 * renders it with the camera's rotation. Any error sets a static flag that turns the feature off
 * for the rest of the session.
 */
package dev.anthony.mineversity.mixin;

import com.mojang.renderpearl.api.buffers.GpuBufferSlice;

import dev.anthony.mineversity.Mineversity;
import dev.anthony.mineversity.world.Purgatory;

import net.minecraft.client.Camera;
import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.CubeMap;
import net.minecraft.client.renderer.SkyRenderer;
import net.minecraft.client.renderer.state.level.SkyRenderState;
import net.minecraft.world.level.dimension.DimensionType;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

/** Purgatory's sky shows a figure, clearing for one 200-tick period out of every six. */
@Mixin(SkyRenderer.class)
public class PurgatorySkyMixin
{
    /**
     * These caches are static, so all renderer instances share them. Each map is built on first
     * use.
     */
    private static CubeMap mineversity$figure;
    private static CubeMap mineversity$clear;
    private static boolean mineversity$failed;

    @Inject(method = "render", at = @At("RETURN"))
    private void mineversity$purgatorySky(GpuBufferSlice fog, SkyRenderState state, CallbackInfo ci)
    {
        // The cheap checks come first: a failed flag or a non-End skybox returns before the client
        // level is read.
        if (mineversity$failed || state.skybox != DimensionType.Skybox.END) return;
        Minecraft minecraft = Minecraft.getInstance();
        if (minecraft.level == null || !Purgatory.isPurgatory(minecraft.level)) return;
        try
        {
            // Game time is split into 200-tick blocks that cycle every 1200 ticks, and block 0
            // shows the clear sky. For example, tick 150 is clear, tick 250 (block 1) shows the
            // figure, and tick 1200 starts another clear block.
            boolean nature = minecraft.level.getGameTime() / 200L % 6L == 0L;
            CubeMap sky = nature ? mineversity$clear() : mineversity$figure();
            Camera camera = minecraft.gameRenderer.mainCamera();
            sky.render(camera.xRot(), camera.yRot());
        }
        catch (Throwable error)
        {
            // Latching the flag means a failing texture or render errors once instead of on every
            // frame.
            mineversity$failed = true;
            Mineversity.LOGGER.warn("Purgatory sky disabled", error);
        }
    }

    private static CubeMap mineversity$figure()
    {
        if (mineversity$figure == null) mineversity$figure = new CubeMap(Mineversity.id("textures/environment/purgatory_sky"));
        return mineversity$figure;
    }

    private static CubeMap mineversity$clear()
    {
        if (mineversity$clear == null) mineversity$clear = new CubeMap(Mineversity.id("textures/environment/purgatory_clear"));
        return mineversity$clear;
    }
}

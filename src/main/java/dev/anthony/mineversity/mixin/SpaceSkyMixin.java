package dev.anthony.mineversity.mixin;

import com.mojang.renderpearl.api.buffers.GpuBufferSlice;

import dev.anthony.mineversity.Mineversity;
import dev.anthony.mineversity.world.Space;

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

// the space sky: a cubemap drawn after the game draws the end sky, only in space
@Mixin(SkyRenderer.class)
public class SpaceSkyMixin {
	/** our own cubemap, drawn over the end sky when space renders */
	private static CubeMap mineversity$spaceSky;

	/** set the first time the cubemap fails, so it does not throw every frame */
	private static boolean mineversity$skyFailed;

	/**
	 * Injected at RETURN, so this runs after the vanilla sky has drawn and paints over it.
	 */
	@Inject(method = "render", at = @At("RETURN"))
	private void mineversity$spaceCubemap(GpuBufferSlice projection, SkyRenderState state, CallbackInfo cancelled) {
		// renders after the end sky, so it paints over it, but stands down once one has thrown
		if (mineversity$skyFailed || state.skybox != DimensionType.Skybox.END) return;

		Minecraft minecraft = Minecraft.getInstance();

		// The level is null while no world is loaded, so it is checked before Space.isSpace ever
		// sees it.
		if (minecraft.level != null && Space.isSpace(minecraft.level)) {
			try {
				// The cubemap is created on the first frame drawn in space and reused for every
				// later frame.
				if (mineversity$spaceSky == null) {
					mineversity$spaceSky = new CubeMap(Mineversity.id("textures/environment/space_sky"));
				}

				Camera camera = minecraft.gameRenderer.mainCamera();
				mineversity$spaceSky.render(camera.xRot(), camera.yRot());
			} catch (Throwable swallowed) {
				// The flag is static and never cleared here, so one failure keeps the space sky
				// off for the rest of the run and the warning is logged once.
				mineversity$skyFailed = true;

				Mineversity.LOGGER.warn("Space cubemap sky disabled", swallowed);
			}
		}
	}
}

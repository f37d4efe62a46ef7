/*
 * Suppresses both cloud render paths on the client whenever the loaded level is a space level.
 */
package dev.anthony.mineversity.mixin;

import com.mojang.renderpearl.api.commands.RenderPass;
import com.mojang.renderpearl.api.textures.GpuTextureView;

import dev.anthony.mineversity.world.Space;

import net.minecraft.client.CloudStatus;
import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.CloudRenderer;
import net.minecraft.client.renderer.oit.OitRenderPassProvider;
import net.minecraft.client.renderer.oit.OitStage;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

/** No clouds are rendered while in space. */
@Mixin(CloudRenderer.class)
public class SpaceCloudMixin {

    /**
     * Cancelled at the head, so nothing from the normal cloud pass is drawn.
     */
    @Inject(method = "render", at = @At("HEAD"), cancellable = true)
    private void mineversity$noSpaceClouds(CloudStatus status, RenderPass renderPass, CallbackInfo ci) {
        if (inSpace()) ci.cancel();
    }

    /**
     * The order-independent transparency path is blocked as well; otherwise clouds could still be
     * drawn through this path.
     */
    @Inject(method = "renderOit", at = @At("HEAD"), cancellable = true)
    private void mineversity$noSpaceCloudsOit(CloudStatus status, OitStage stage, GpuTextureView depth,
            OitRenderPassProvider.Parameters params, CallbackInfo ci) {
        if (inSpace()) ci.cancel();
    }

    /**
     * Checks the client's current level; with no level loaded, clouds render as normal.
     */
    private static boolean inSpace() {
        Minecraft mc = Minecraft.getInstance();
        return mc.level != null && Space.isSpace(mc.level);
    }
}

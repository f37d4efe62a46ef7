// Stand-in for Minecraft's SkyRenderer: the sky's bodies and stars for the sky kind of the dimension; drawing does nothing.
package net.minecraft.client.renderer;

import com.mojang.blaze3d.systems.RenderSystem;
import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.math.Axis;
import com.mojang.renderpearl.api.buffers.GpuBuffer;
import com.mojang.renderpearl.api.buffers.GpuBufferSlice;
import com.mojang.renderpearl.api.commands.RenderPass;

import net.minecraft.client.renderer.state.level.SkyRenderState;
import net.minecraft.world.level.dimension.DimensionType;

import org.joml.Vector4f;

public class SkyRenderer {
    private static final float SUN_SIZE = 30.0F, MOON_SIZE = 20.0F;
    private static final int STARS = 1500;

    /** The overworld sky has the sun, the moon and the stars; the end sky is one textured box. */
    public void render(GpuBufferSlice fog, SkyRenderState state) {
        if (state.skybox != DimensionType.Skybox.OVERWORLD) return;
        PoseStack poseStack = new PoseStack();
        applyCelestialBodyTransform(poseStack, state.sunAngle, SUN_SIZE);
        renderMoon(poseStack, state.sunAngle + 180.0F, 1.0F);
        renderStars();
    }

    private void applyCelestialBodyTransform(PoseStack poseStack, float angle, float size) {
        poseStack.mulPose(Axis.XP.rotationDegrees(angle));
        poseStack.scale(size, 1.0F, size);
    }

    private void renderMoon(PoseStack poseStack, float angle, float alpha) {
        poseStack.pushPose();
        applyCelestialBodyTransform(poseStack, angle, MOON_SIZE);
        Vector4f color = new Vector4f(1.0F, 1.0F, 1.0F, alpha);
        poseStack.popPose();
    }

    /** Six indices a star (two triangles). */
    private void renderStars() {
        GpuBuffer indices = RenderSystem.getSequentialBuffer().getBuffer(STARS * 6);
        new RenderPass().drawIndexed(STARS * 6, 1, 0, 0, 0);
    }
}

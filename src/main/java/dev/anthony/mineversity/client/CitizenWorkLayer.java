package dev.anthony.mineversity.client;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.math.Axis;

import net.minecraft.client.model.player.PlayerModel;
import net.minecraft.client.renderer.SubmitNodeCollector;
import net.minecraft.client.renderer.entity.layers.RenderLayer;
import net.minecraft.client.renderer.entity.state.AvatarRenderState;
import net.minecraft.client.renderer.texture.OverlayTexture;

/**
 * Draws a citizen's work-status item as a small spinning hologram floating above their head.
 */
public final class CitizenWorkLayer extends RenderLayer<AvatarRenderState, PlayerModel> {

    public CitizenWorkLayer(CitizenRenderer parent) {
        super(parent);
    }

    @Override
    public void submit(
            PoseStack pose,
            SubmitNodeCollector nodes,
            int lightCoords,
            AvatarRenderState state,
            float yRot,
            float xRot) {
        // With no work item there is nothing to float, and the pose is left untouched.
        if (!(state instanceof CitizenRenderer.CitizenState citizen) || citizen.overhead.isEmpty()) {
            return;
        }
        // Pushed here and popped after the submit, so the lift, spin and shrink never leak into
        // later layers.
        pose.pushPose();
        // Layer space is flipped (Y down, origin 1.501 above the feet); turn it upright first.
        pose.rotateDegrees(Axis.ZP, 180.0F);
        // Float the item clear of the head.
        pose.translate(0.0F, 2.2F - 1.501F, 0.0F);
        // Spin slowly: one turn every 6 seconds (animation phase in ticks).
        pose.rotateDegrees(Axis.YP, state.ageInTicks * 3.0F);
        // Keep it small so it reads as a badge above the head rather than a held item.
        pose.scale(0.55F, 0.55F, 0.55F);
        // NO_OVERLAY keeps the badge from flashing red when the citizen is hurt.
        citizen.overhead.submit(pose, nodes, lightCoords, OverlayTexture.NO_OVERLAY, 0);
        pose.popPose();
    }
}

/*
 * Draws a GearVisual projectile as one flat textured quad lying along its flight direction. The
 * constructor picks the texture path from the mesh id and chooses the quad's half sizes.
 * extractRenderState copies yaw and pitch into State. submit turns those angles into a forward
 * vector and a sideways vector, then emits four vertices through put.
 */
package dev.anthony.mineversity.client;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;

import dev.anthony.mineversity.Mineversity;
import dev.anthony.mineversity.entity.GearVisual;

import net.minecraft.client.renderer.SubmitNodeCollector;
import net.minecraft.client.renderer.entity.EntityRenderer;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.client.renderer.entity.state.EntityRenderState;
import net.minecraft.client.renderer.rendertype.RenderTypes;
import net.minecraft.client.renderer.state.level.CameraRenderState;
import net.minecraft.client.renderer.texture.OverlayTexture;
import net.minecraft.resources.Identifier;
import net.minecraft.util.Mth;

import org.joml.Vector3f;

/**
 * Renders a gear projectile as a single textured quad laid along its facing direction.
 */
public final class GearVisualRenderer extends EntityRenderer<GearVisual, GearVisualRenderer.State> {
    public static final class State extends EntityRenderState {
        public float yRot;
        public float xRot;
    }

    /**
     * The texture path is textures/entity/projectiles/<meshId>.png.
     */
    private final Identifier texture;
    private final float length;
    private final float width;

    public GearVisualRenderer(EntityRendererProvider.Context context, String meshId) {
        super(context);
        this.texture = Mineversity.id("textures/entity/projectiles/" + meshId + ".png");
        // Half-length and half-width of the quad for each projectile kind.
        if ("coilfang_thrust".equals(meshId)) {
            this.length = 0.95F;
            this.width = 0.22F;
        } else if ("boombrand_blast".equals(meshId)) {
            this.length = 0.55F;
            this.width = 0.55F;
        } else if ("boltjavelin_bolt".equals(meshId)) {
            this.length = 0.5F;
            this.width = 0.16F;
        } else {
            // Any unrecognized mesh id gets a 0.64 by 0.40 quad.
            this.length = 0.32F;
            this.width = 0.20F;
        }
    }

    @Override
    public State createRenderState() {
        return new State();
    }

    @Override
    public void extractRenderState(GearVisual entity, State state, float partialTick) {
        super.extractRenderState(entity, state, partialTick);
        state.yRot = entity.getYRot();
        state.xRot = entity.getXRot();
    }

    @Override
    public void submit(State state, PoseStack poseStack, SubmitNodeCollector collector,
                       CameraRenderState camera) {
        final float yRad = state.yRot * (float) (Math.PI / 180.0);
        final float xRad = state.xRot * (float) (Math.PI / 180.0);
        // Uses the game's angle convention. A yaw of 0 points along +Z and a yaw of 90 gives (-1,
        // 0, 0). A positive pitch points downward, because dy is the negated sine.
        float dx = -Mth.sin(yRad) * Mth.cos(xRad);
        float dy = -Mth.sin(xRad);
        float dz = Mth.cos(yRad) * Mth.cos(xRad);

        Vector3f forward = new Vector3f(dx, dy, dz);
        // This fallback to +Z keeps normalize from dividing by a near-zero length.
        if (forward.lengthSquared() < 1.0E-4F) forward.set(0.0F, 0.0F, 1.0F);
        forward.normalize();

        // When forward is almost vertical (|y| above 0.95), it is nearly parallel to world up and
        // the cross product would collapse, so the X axis is used as up instead.
        Vector3f up = Math.abs(forward.y) > 0.95F ? new Vector3f(1.0F, 0.0F, 0.0F) : new Vector3f(0.0F, 1.0F, 0.0F);
        Vector3f side = new Vector3f(forward).cross(up);
        if (side.lengthSquared() < 1.0E-4F) side.set(1.0F, 0.0F, 0.0F);
        // side ends up with a length equal to the half-width.
        side.normalize().mul(this.width);

        Vector3f mid = new Vector3f(forward).mul(this.length);
        Vector3f tip = new Vector3f(mid);
        // The tip and tail are mirror images, so the quad is centred on the entity origin and
        // spans twice length. For example, coilfang_thrust gives a quad 1.9 long and 0.44 wide.
        Vector3f tail = new Vector3f(mid).negate();

        poseStack.pushPose();
        collector.submitCustomGeometry(poseStack, RenderTypes.entityCutout(this.texture), (pose, builder) -> {
            // The vertices go round the quad: tip right, tip left, tail left, tail right. u runs 0
            // to 1 across the width, and v runs from 0 at the tip to 1 at the tail.
            put(builder, pose, state, tip, side, 0.0F, 0.0F);
            put(builder, pose, state, tip, new Vector3f(side).negate(), 1.0F, 0.0F);
            put(builder, pose, state, tail, new Vector3f(side).negate(), 1.0F, 1.0F);
            put(builder, pose, state, tail, side, 0.0F, 1.0F);
        });
        poseStack.popPose();
    }

    /**
     * Each vertex is placed at along + right. It is opaque white with no overlay and the entity's
     * light, and has a fixed upward normal whatever the quad's orientation.
     */
    private static void put(VertexConsumer builder, PoseStack.Pose pose,
                            State state, Vector3f along, Vector3f right, float u, float v) {
        builder.addVertex(pose, along.x + right.x, along.y + right.y, along.z + right.z)
                .setColor(255, 255, 255, 255)
                .setUv(u, v)
                .setOverlay(OverlayTexture.NO_OVERLAY)
                .setLight(state.lightCoords)
                .setNormal(pose, 0.0F, 1.0F, 0.0F);
    }
}

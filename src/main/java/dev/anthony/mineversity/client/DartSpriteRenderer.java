/*
 * Draws the dart as a thin textured slab aligned with the rotation the entity already holds.
 * extractRenderState copies its yaw and pitch, and submit raises, turns and emits the slab through
 * ShipQuads.sheet, then restores the pose before the base submit runs.
 */
package dev.anthony.mineversity.client;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.math.Axis;

import dev.anthony.mineversity.Mineversity;
import dev.anthony.mineversity.entity.DartShot;

import net.minecraft.client.renderer.SubmitNodeCollector;
import net.minecraft.client.renderer.entity.EntityRenderer;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.client.renderer.entity.state.EntityRenderState;
import net.minecraft.client.renderer.rendertype.RenderTypes;
import net.minecraft.client.renderer.state.level.CameraRenderState;
import net.minecraft.resources.Identifier;

/** A blow-gun dart: a flat sprite strip laid along the dart's heading. */
public final class DartSpriteRenderer extends EntityRenderer<DartShot, DartSpriteRenderer.State> {
    private static final Identifier TEXTURE = Mineversity.id("textures/entity/projectiles/dart.png");

    public DartSpriteRenderer(EntityRendererProvider.Context context) {
        super(context);
    }

    @Override
    public State createRenderState() {
        return new State();
    }

    @Override
    public void extractRenderState(DartShot entity, State state, float partialTick) {
        super.extractRenderState(entity, state, partialTick);
        // A thrown projectile turns itself to its motion every tick.
        state.yRot = entity.getYRot();
        // Both are read as they stand, without blending by partialTick, so the dart's turn changes
        // only once a tick.
        state.xRot = entity.getXRot();
    }

    @Override
    public void submit(State state, PoseStack pose, SubmitNodeCollector nodes, CameraRenderState camera) {
        pose.pushPose();
        // Raised 0.1 above the entity origin before turning, so the slab rotates about that point.
        pose.translate(0.0F, 0.1F, 0.0F);
        pose.rotateDegrees(Axis.YP, state.yRot);
        // Yaw is pushed first, so this pitch tilts the slab within the already turned frame.
        pose.rotateDegrees(Axis.XP, -state.xRot);
        // 0.1 wide and 0.4 long, nearly flat.
        nodes.submitCustomGeometry(pose, RenderTypes.entityCutout(TEXTURE), (entry, consumer) ->
                ShipQuads.sheet(consumer, entry, -0.05F, -0.01F, -0.2F, 0.05F, 0.01F, 0.2F, state.lightCoords));
        pose.popPose();
        // Called after the pop, so whatever the base draws is not turned with the dart.
        super.submit(state, pose, nodes, camera);
    }

    /**
     * Degrees copied from the entity each frame, read only by submit.
     */
    public static final class State extends EntityRenderState {
        public float yRot;
        public float xRot;
    }
}

/*
 * Draws the harpoon projectile as one textured box turned to face where it is flying.
 * extractRenderState reads the entity's velocity each frame and turns it into a yaw and a pitch in
 * degrees on the State; submit applies both to the pose and passes the box corners and the light,
 * filled by the base extract, to ShipQuads.sheet.
 */
package dev.anthony.mineversity.client;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.math.Axis;

import dev.anthony.mineversity.Mineversity;
import dev.anthony.mineversity.entity.boss.AnchorHarpoon;

import net.minecraft.client.renderer.SubmitNodeCollector;
import net.minecraft.client.renderer.entity.EntityRenderer;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.client.renderer.entity.state.EntityRenderState;
import net.minecraft.client.renderer.rendertype.RenderTypes;
import net.minecraft.client.renderer.state.level.CameraRenderState;
import net.minecraft.resources.Identifier;
import net.minecraft.util.Mth;
import net.minecraft.world.phys.Vec3;

/** The oilsteel boss's harpoon: a long thin shaft pointed along its motion. */
public final class AnchorHarpoonRenderer extends EntityRenderer<AnchorHarpoon, AnchorHarpoonRenderer.State> {
    private static final Identifier TEXTURE = Mineversity.id("textures/entity/anchor_harpoon.png");

    public AnchorHarpoonRenderer(EntityRendererProvider.Context context) {
        super(context);
    }

    @Override
    public State createRenderState() {
        return new State();
    }

    @Override
    public void extractRenderState(AnchorHarpoon entity, State state, float partialTick) {
        super.extractRenderState(entity, state, partialTick);
        Vec3 motion = entity.getDeltaMovement();
        // Heading about +Y in degrees from the horizontal motion, and the climb angle from the
        // vertical part; a still harpoon points along +Z.
        state.yRot = (float) (Mth.atan2(motion.x, motion.z) * (180.0F / (float) Math.PI));
        // Horizontal speed is the adjacent side, so level flight gives 0 and straight down -90;
        // motion (0, -1, 1) gives atan2(-1, 1), which is -45.
        state.xRot = (float) (Mth.atan2(motion.y, Math.sqrt(motion.x * motion.x + motion.z * motion.z))
                * (180.0F / (float) Math.PI));
    }

    @Override
    public void submit(State state, PoseStack pose, SubmitNodeCollector nodes, CameraRenderState camera) {
        pose.pushPose();
        // The lift comes before the turns, so the shaft rotates about a point 0.25 above the
        // entity origin.
        pose.translate(0.0F, 0.25F, 0.0F);
        pose.rotateDegrees(Axis.YP, state.yRot);
        // Negated because a positive turn about +X tips +Z downward.
        pose.rotateDegrees(Axis.XP, -state.xRot);
        // The box is 0.12 thick and 1.2 long along Z, the axis the two turns aim along the motion.
        nodes.submitCustomGeometry(pose, RenderTypes.entityCutout(TEXTURE), (entry, consumer) ->
                ShipQuads.sheet(consumer, entry, -0.06F, -0.06F, -0.6F, 0.06F, 0.06F, 0.6F, state.lightCoords));
        pose.popPose();
        // Called after the pop, so whatever the base draws is not turned with the shaft.
        super.submit(state, pose, nodes, camera);
    }

    public static final class State extends EntityRenderState {
        public float yRot;
        public float xRot;
    }
}

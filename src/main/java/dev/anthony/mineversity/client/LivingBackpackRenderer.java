/*
 * Draws the Living Backpack mob as a named mesh animated over time. Extraction stores a smooth
 * age, an interpolated yaw and a hurt flag in State. submit looks the mesh up by name, turns it to
 * the yaw and hands it to BbMeshDraw with the entity texture and a hurt overlay. If the mesh
 * lookup returns null, nothing is drawn.
 */
package dev.anthony.mineversity.client;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.math.Axis;

import dev.anthony.mineversity.Mineversity;
import dev.anthony.mineversity.entity.LivingBackpackMob;

import net.minecraft.client.renderer.SubmitNodeCollector;
import net.minecraft.client.renderer.entity.EntityRenderer;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.client.renderer.entity.state.EntityRenderState;
import net.minecraft.client.renderer.rendertype.RenderTypes;
import net.minecraft.client.renderer.state.level.CameraRenderState;
import net.minecraft.resources.Identifier;
import net.minecraft.util.Mth;

/** Draws the Living Backpack as the animated living_backpack_cube mesh, turned to the entity's yaw. */
public final class LivingBackpackRenderer extends EntityRenderer<LivingBackpackMob, LivingBackpackRenderer.State> {
    public LivingBackpackRenderer(final EntityRendererProvider.Context context) {
        super(context);
        // Ground shadow radius in blocks.
        this.shadowRadius = 0.4F;
    }

    @Override
    public State createRenderState() {
        return new State();
    }

    @Override
    public void extractRenderState(final LivingBackpackMob entity, final State state, final float partialTick) {
        super.extractRenderState(entity, state, partialTick);
        // Adding partialTick makes age move between ticks, e.g. tickCount 40 and partialTick 0.25
        // give 40.25, so the animation plays smoothly.
        state.age = entity.tickCount + partialTick;
        // rotLerp takes the short way around, e.g. from 350 to 10 at partialTick 0.5 it gives 360
        // (0), not 180.
        state.yRot = Mth.rotLerp(partialTick, entity.yRotO, entity.getYRot());
        // True while the entity is hurt or dying; hurtOverlay turns it into the red damage tint.
        state.hurt = entity.hurtTime > 0 || entity.deathTime > 0;
    }

    @Override
    public void submit(final State state, final PoseStack poseStack, final SubmitNodeCollector collector,
                       final CameraRenderState cameraState) {
        final BbMesh mesh = BbMesh.get("living_backpack_cube");
        // Missing mesh: skip the draw, and nothing else happens.
        if (mesh == null) return;

        poseStack.pushPose();
        // Worked numbers: a yaw of 90 gives a 90° turn and a yaw of 0 gives 180°.
        poseStack.rotateDegrees(Axis.YP, 180 - state.yRot);
        final Identifier texture = Mineversity.id("textures/entity/living_backpack_cube.png");
        // The animation name matches the mesh name, and its time is the smooth age.
        BbMeshDraw.submit(poseStack, collector, RenderTypes.entityCutout(texture), state.lightCoords,
                BbMeshDraw.hurtOverlay(state.hurt), mesh,
                new BbMeshDraw.Anim("living_backpack_cube", state.age, 0f, false, false, false));
        poseStack.popPose();
    }

    /**
     * Filled per frame by extractRenderState and read only by submit.
     */
    public static final class State extends EntityRenderState {
        public float age;
        public float yRot;
        public boolean hurt;
    }
}

/*
 * Draws the beaver from a blockymodel mesh through BbMeshDraw, picking an adult or baby mesh and
 * texture. extractRenderState copies tick-time values from the entity into State, and submit reads
 * only State to pose, lower and animate the mesh. Interpolating yaw and age by partialTicks keeps
 * motion smooth between ticks.
 */
package dev.anthony.mineversity.client;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.math.Axis;

import dev.anthony.mineversity.Mineversity;
import dev.anthony.mineversity.entity.Beaver;

import net.minecraft.client.renderer.SubmitNodeCollector;
import net.minecraft.client.renderer.entity.EntityRenderer;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.client.renderer.entity.state.EntityRenderState;
import net.minecraft.client.renderer.rendertype.RenderTypes;
import net.minecraft.client.renderer.state.level.CameraRenderState;
import net.minecraft.resources.Identifier;
import net.minecraft.util.Mth;
import net.minecraft.world.phys.Vec3;

/**
 * Beaver — the blockymodel {@code beaver} shape, with a separate
 * {@code beaver_baby} shape for babies. The {@code relaxing} flag drops
 * the body toward the ground so it kneels.
 */
public final class BeaverRenderer extends EntityRenderer<Beaver, BeaverRenderer.State> {

    public BeaverRenderer(EntityRendererProvider.Context ctx) {
        super(ctx);
        // The shadow radius is fixed and is not reduced for babies.
        this.shadowRadius = 0.4F;
    }

    @Override
    public State createRenderState() {
        return new State();
    }

    @Override
    public void extractRenderState(Beaver entity, State state, float partialTicks) {
        super.extractRenderState(entity, state, partialTicks);
        // Age in ticks plus the partial tick drives the mesh animation, so it advances smoothly
        // between ticks.
        state.age = entity.tickCount + partialTicks;
        state.yRot = Mth.rotLerp(partialTicks, entity.yRotO, entity.getYRot());
        Vec3 vel = entity.getDeltaMovement();
        // Only horizontal speed counts, compared squared to avoid a square root; for example vel.x
        // = vel.z = 0.01 gives 2.0E-4, which is not above the threshold, so the beaver is not
        // moving.
        state.moving = vel.x * vel.x + vel.z * vel.z > 2.0E-4;
        state.relaxing = entity.relaxing;
        state.baby = entity.isBaby();
        state.hurt = entity.hurtTime > 0 || entity.deathTime > 0;
    }

    @Override
    public void submit(State state, PoseStack poseStack, SubmitNodeCollector nodeCollector,
                       CameraRenderState camera) {
        // The same flag picks both the mesh and the texture below, so a baby never gets the adult
        // texture.
        String id = state.baby ? "beaver_baby" : "beaver";
        BbMesh mesh = BbMesh.get(id);
        // A missing mesh skips drawing entirely; returning before pushPose keeps the pose stack
        // balanced.
        if (mesh == null) {
            return;
        }
        poseStack.pushPose();
        // Facing is 180 minus the yaw, which turns the mesh to face the way the entity looks.
        poseStack.rotateDegrees(Axis.YP, 180.0F - state.yRot);
        if (state.relaxing) {
            // Kneel: drop the (model-space) body toward the ground.
            poseStack.translate(0.0F, -0.2F, 0.0F);
        }
        Identifier texture = Mineversity.id(state.baby ? "textures/entity/beaver_baby.png"
                : "textures/entity/beaver.png");
        // No attack value or flag is passed; only the relaxing and moving flags vary the
        // animation.
        BbMeshDraw.Anim anim = new BbMeshDraw.Anim(
                id, state.age, 0.0F, false, state.relaxing, state.moving);
        BbMeshDraw.submit(poseStack, nodeCollector, RenderTypes.entityCutout(texture),
                state.lightCoords, BbMeshDraw.hurtOverlay(state.hurt), mesh, anim);
        poseStack.popPose();
    }

    public static final class State extends EntityRenderState {
        public float age;
        public float yRot;
        public boolean moving;
        public boolean relaxing;
        public boolean baby;
        public boolean hurt;
    }
}

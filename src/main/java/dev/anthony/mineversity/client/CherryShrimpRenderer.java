/*
 * Draws the Cherry Shrimp from a blockymodel mesh through BbMeshDraw, choosing the adult or baby
 * mesh and a texture from the shrimp's variant. extractRenderState copies age, yaw, variant, baby
 * and motion into State, and submit uses only State to pick the mesh, build the texture name and
 * pose it.
 */
package dev.anthony.mineversity.client;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.math.Axis;

import dev.anthony.mineversity.Mineversity;
import dev.anthony.mineversity.entity.CherryShrimp;
import dev.anthony.mineversity.item.ShrimpBuckets;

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
 * Cherry Shrimp — a {@link EntityRenderer} drawing the blockymodel shrimp
 * shape (adult or baby) with a color texture picked by the shrimp's variant.
 */
public final class CherryShrimpRenderer extends EntityRenderer<CherryShrimp, CherryShrimpRenderer.State> {
    public CherryShrimpRenderer(EntityRendererProvider.Context ctx) {
        super(ctx);
        this.shadowRadius = 0.2F;
    }

    @Override
    public State createRenderState() {
        return new State();
    }

    @Override
    public void extractRenderState(CherryShrimp entity, State state, float partialTicks) {
        super.extractRenderState(entity, state, partialTicks);
        // Partial ticks keep the animation clock and yaw smooth between ticks.
        state.age = entity.tickCount + partialTicks;
        state.yRot = Mth.rotLerp(partialTicks, entity.yRotO, entity.getYRot());
        state.variant = entity.variant();
        state.baby = entity.isBaby();
        Vec3 vel = entity.getDeltaMovement();
        // Squared horizontal speed is compared so no square root is needed; for example vel.x =
        // vel.z = 0.01 gives 2.0E-4, above 1.0E-4, so the shrimp counts as moving.
        state.moving = vel.x * vel.x + vel.z * vel.z > 1.0E-4;
        state.hurt = entity.hurtTime > 0 || entity.deathTime > 0;
    }

    @Override
    public void submit(State state, PoseStack poseStack, SubmitNodeCollector nodeCollector,
                       CameraRenderState camera) {
        String id = state.baby ? "cherry_shrimp_baby" : "cherry_shrimp";
        BbMesh mesh = BbMesh.get(id);
        // No mesh means nothing is drawn; returning before pushPose leaves the pose stack
        // untouched.
        if (mesh == null) {
            return;
        }
        poseStack.pushPose();
        poseStack.rotateDegrees(Axis.YP, 180.0F - state.yRot);
        // floorMod keeps any variant, even a negative or too large one, inside the array; for
        // example with five colors, variant 7 gives index 2 and variant -1 gives index 4.
        String color = ShrimpBuckets.COLORS[Math.floorMod(state.variant, ShrimpBuckets.COLORS.length)];
        String name;
        if (state.baby) {
            // Variant 0 always uses the plain texture, so the color picked above is then ignored.
            name = state.variant == 0 ? "cherry_shrimp_baby" : "cherry_shrimp_baby_" + color;
        } else {
            name = state.variant == 0 ? "cherry_shrimp" : "cherry_shrimp_" + color;
        }
        // For example an adult of variant 7 with five colors whose index 2 is named blue would
        // load textures/entity/cherry_shrimp_blue.png.
        Identifier texture = Mineversity.id("textures/entity/" + name + ".png");
        BbMeshDraw.submit(poseStack, nodeCollector, RenderTypes.entityCutout(texture),
                state.lightCoords, BbMeshDraw.hurtOverlay(state.hurt), mesh,
                new BbMeshDraw.Anim(id, state.age, 0.0F, false, false, state.moving));
        poseStack.popPose();
    }

    public static final class State extends EntityRenderState {
        public float age;
        public float yRot;
        public int variant;
        public boolean baby;
        public boolean moving;
        public boolean hurt;
    }
}

/*
 * Draws any bee-based mob with the blockymodel mesh and texture named by the id given at
 * construction, so one class serves several bee kinds. extractRenderState turns the entity's
 * motion, anger, hurt state and Monarch bulk into State, and submit poses, scales and hands the
 * mesh to BbMeshDraw. The texture path is built from the id, so each id needs a matching mesh and
 * texture file.
 */
package dev.anthony.mineversity.client;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.math.Axis;

import dev.anthony.mineversity.Mineversity;
import dev.anthony.mineversity.entity.BeeMonarch;

import net.minecraft.client.renderer.SubmitNodeCollector;
import net.minecraft.client.renderer.entity.EntityRenderer;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.client.renderer.entity.state.EntityRenderState;
import net.minecraft.client.renderer.rendertype.RenderTypes;
import net.minecraft.client.renderer.state.level.CameraRenderState;
import net.minecraft.resources.Identifier;
import net.minecraft.util.Mth;
import net.minecraft.world.entity.animal.bee.Bee;
import net.minecraft.world.phys.Vec3;

/**
 * Draws a bee-based mob with the blockymodel mesh and texture named by
 * {@code id}, animated through BbMeshDraw.
 */
public final class BeeMeshRenderer<T extends Bee> extends EntityRenderer<T, BeeMeshRenderer.State> {
    /**
     * Names the mesh, the animation set and the texture file all at once.
     */
    private final String id;

    public BeeMeshRenderer(EntityRendererProvider.Context ctx, String id) {
        super(ctx);
        this.id = id;
        this.shadowRadius = 0.4F;
    }

    @Override
    public State createRenderState() {
        return new State();
    }

    @Override
    public void extractRenderState(T entity, State state, float partialTicks) {
        super.extractRenderState(entity, state, partialTicks);
        state.age = entity.tickCount + partialTicks;
        state.yRot = Mth.rotLerp(partialTicks, entity.yRotO, entity.getYRot());
        Vec3 vel = entity.getDeltaMovement();
        // A bee counts as moving while flying as well as while walking, so the moving animation
        // plays in the air even at zero horizontal speed.
        state.moving = vel.x * vel.x + vel.z * vel.z > 2.0E-4 || !entity.onGround();
        // Attack is 1 while the bee is angry and 0 otherwise. It is passed to the animation as
        // both a value and a flag.
        state.attack = entity.isAngry() ? 1.0F : 0.0F;
        // A bulked Monarch is drawn scaled by its bulk.
        state.bulk = entity instanceof BeeMonarch m ? m.bulk() : 1.0F;
        // Hurt covers both the hurt flash and the death animation, so the overlay stays on while
        // dying.
        state.hurt = entity.hurtTime > 0 || entity.deathTime > 0;
    }

    @Override
    public void submit(State state, PoseStack poseStack, SubmitNodeCollector nodeCollector,
                       CameraRenderState camera) {
        BbMesh mesh = BbMesh.get(id);
        // With no mesh for this id nothing is drawn; the return comes before pushPose so the stack
        // is untouched.
        if (mesh == null) {
            return;
        }
        poseStack.pushPose();
        poseStack.rotateDegrees(Axis.YP, 180.0F - state.yRot);
        // Scaling is skipped at the default bulk of 1; any other bulk scales all three axes evenly
        // after the yaw turn.
        if (state.bulk != 1.0F) {
            poseStack.scale(state.bulk, state.bulk, state.bulk);
        }
        // For example an id of honey_bee resolves to textures/entity/honey_bee.png in this mod's
        // namespace.
        Identifier texture = Mineversity.id("textures/entity/" + id + ".png");
        BbMeshDraw.submit(poseStack, nodeCollector, RenderTypes.entityCutout(texture),
                state.lightCoords, BbMeshDraw.hurtOverlay(state.hurt), mesh,
                new BbMeshDraw.Anim(id, state.age, state.attack, state.attack > 0.0F,
                        false, state.moving));
        poseStack.popPose();
    }

    public static final class State extends EntityRenderState {
        public float age;
        public float yRot;
        public float attack;
        public float bulk = 1.0F; // Monarch bulk; 1 for every other bee
        public boolean moving;
        public boolean hurt;
    }
}

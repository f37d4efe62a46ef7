/*
 * Draws any living entity with a baked mesh looked up by id from BbMesh, textured from
 * textures/entity/<texture>.png. extractRenderState copies into State the interpolated age and
 * yaw, a horizontal moving flag, the slime size, invisibility and a hurt flag. submit then rotates
 * and scales the pose and hands the mesh to BbMeshDraw along with an animation record keyed by the
 * same id.
 */
package dev.anthony.mineversity.client;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.math.Axis;

import dev.anthony.mineversity.Mineversity;

import net.minecraft.client.renderer.SubmitNodeCollector;
import net.minecraft.client.renderer.entity.EntityRenderer;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.client.renderer.entity.state.EntityRenderState;
import net.minecraft.client.renderer.rendertype.RenderTypes;
import net.minecraft.client.renderer.state.level.CameraRenderState;
import net.minecraft.resources.Identifier;
import net.minecraft.util.Mth;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.monster.cubemob.Slime;
import net.minecraft.world.phys.Vec3;

/**
 * Renders an entity with the baked mesh registered under its id. Invisible entities
 * do not render; slimes are scaled by their size.
 */
public final class BatchMeshRenderer<T extends LivingEntity> extends EntityRenderer<T, BatchMeshRenderer.State> {
    private final String id;
    private final String texture;
    private final boolean slime;
    private final float drawScale;

    public BatchMeshRenderer(EntityRendererProvider.Context ctx, String id, boolean slime) {
        this(ctx, id, id, slime, 1f);
    }

    public BatchMeshRenderer(EntityRendererProvider.Context ctx, String id, boolean slime, float drawScale) {
        this(ctx, id, id, slime, drawScale);
    }

    /** @param texture the texture to render with when it differs from the mesh {@code id}. */
    public BatchMeshRenderer(EntityRendererProvider.Context ctx, String id, String texture,
                             boolean slime, float drawScale) {
        super(ctx);
        this.id = id;
        this.texture = texture;
        this.slime = slime;
        this.drawScale = drawScale;
        // The shadow scales with the draw scale; for example, a drawScale of 2 gives a 0.7 radius.
        this.shadowRadius = 0.35f * drawScale;
    }

    @Override
    public State createRenderState() {
        return new State();
    }

    @Override
    public void extractRenderState(T entity, State state, float partialTick) {
        super.extractRenderState(entity, state, partialTick);
        state.age = entity.tickCount + partialTick;
        state.yRot = Mth.rotLerp(partialTick, entity.yRotO, entity.getYRot());
        Vec3 v = entity.getDeltaMovement();
        // Only horizontal speed counts: the squared speed must exceed 0.0002, about 0.014 blocks
        // per tick. Falling or rising alone does not set moving.
        state.moving = v.x * v.x + v.z * v.z > 0.0002;
        // Slime sizes are floored at 1, and other entities get 4. Since submit divides by 4, that
        // makes the slime factor 1 for non-slimes.
        state.size = entity instanceof Slime s ? Math.max(1, s.getSize()) : 4;
        state.hidden = entity.isInvisible();
        // The hurt flag also stays on throughout the death animation, so the hurt overlay shows
        // while dying.
        state.hurt = entity.hurtTime > 0 || entity.deathTime > 0;
    }

    @Override
    public void submit(State state, PoseStack pose, SubmitNodeCollector collector, CameraRenderState camera) {
        BbMesh mesh = BbMesh.get(id);
        // The mesh is fetched on every submit. Nothing is drawn while BbMesh has no mesh under
        // this id, or while the entity is invisible.
        if (mesh == null || state.hidden) return;
        pose.pushPose();
        // The pose is turned by 180 minus the interpolated yaw.
        pose.rotateDegrees(Axis.YP, 180f - state.yRot);
        if (drawScale != 1f) pose.scale(drawScale, drawScale, drawScale);
        if (slime) {
            // For example, a size-2 slime is drawn at half scale. This factor multiplies with
            // drawScale.
            float s = state.size / 4f; // the mesh is the size-4 form
            pose.scale(s, s, s);
        }
        Identifier texture = Mineversity.id("textures/entity/" + this.texture + ".png");
        BbMeshDraw.submit(pose, collector, RenderTypes.entityCutout(texture),
                state.lightCoords, BbMeshDraw.hurtOverlay(state.hurt), mesh,
                new BbMeshDraw.Anim(id, state.age, 0f, false, false, state.moving));
        pose.popPose();
    }

    public static final class State extends EntityRenderState {
        public float age;
        public float yRot;
        public boolean moving;
        public boolean hidden;
        public boolean hurt;
        public int size = 4;
    }
}

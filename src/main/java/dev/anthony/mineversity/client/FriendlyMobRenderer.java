/*
 * Renders any Mob from a BbMesh looked up by the renderer's id, using the texture
 * textures/entity/<id>.png. extractRenderState copies per-frame values into State, and submit
 * reads only that State plus the renderer's own fields. When glow is set, a second pass draws the
 * same mesh and animation with the _e texture through the eyes render type at full brightness.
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
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.TamableAnimal;
import net.minecraft.world.phys.Vec3;

/** Renders mobs through BbMesh meshes, with an optional glowing eyes layer. */
public final class FriendlyMobRenderer extends EntityRenderer<Mob, FriendlyMobRenderer.State> {
    /**
     * A single id selects the mesh, the body texture and the eyes texture.
     */
    private final String id;
    private final boolean glow;

    public FriendlyMobRenderer(EntityRendererProvider.Context context, String id, boolean glow) {
        super(context);
        this.id = id;
        this.glow = glow;
        this.shadowRadius = 0.4F;
    }

    @Override
    public State createRenderState() {
        return new State();
    }

    @Override
    public void extractRenderState(Mob entity, State state, float partialTicks) {
        super.extractRenderState(entity, state, partialTicks);
        // partialTicks is added so animation time advances smoothly between ticks.
        state.age = entity.tickCount + partialTicks;
        // rotLerp interpolates yaw along the shorter arc, so a change from 350 to 10 degrees
        // passes through 0.
        state.yRot = Mth.rotLerp(partialTicks, entity.yRotO, entity.getYRot());
        Vec3 motion = entity.getDeltaMovement();
        // Only horizontal speed counts, so falling alone does not set moving. The squared
        // threshold of 2.0E-4 equals a speed of about 0.014 blocks per tick.
        state.moving = motion.x * motion.x + motion.z * motion.z > 2.0E-4D;
        // closed is true only for a tamable mob in its sitting pose. It feeds the animation and
        // also lowers the model by 0.1.
        state.closed = entity instanceof TamableAnimal tamable && tamable.isInSittingPose();
        // Both the hurt flash and the death animation set the hurt overlay.
        state.hurt = entity.hurtTime > 0 || entity.deathTime > 0;
        state.baby = entity.isBaby();
    }

    @Override
    public void submit(State state, PoseStack pose, SubmitNodeCollector submit,
                       CameraRenderState camera) {
        BbMesh mesh = BbMesh.get(id);
        // With no mesh for this id, nothing is drawn for the entity.
        if (mesh == null) return;

        // The push here and the pop at the end keep the scale, rotation and offset from leaking
        // into later draws.
        pose.pushPose();
        if (state.baby) pose.scale(0.5F, 0.5F, 0.5F);
        // Rotating by 180 minus yaw turns the model to face the direction the entity is looking.
        pose.rotateDegrees(Axis.YP, 180.0F - state.yRot);
        if (state.closed) pose.translate(0.0F, -0.1F, 0.0F);

        Identifier texture = Mineversity.id("textures/entity/" + id + ".png");
        // One Anim value is built here and passed to both passes, so the eyes layer follows the
        // body pose exactly.
        BbMeshDraw.Anim anim = new BbMeshDraw.Anim(
                id, state.age, 0.0F, false, state.closed, state.moving);
        BbMeshDraw.submit(pose, submit, RenderTypes.entityCutout(texture), state.lightCoords,
                BbMeshDraw.hurtOverlay(state.hurt), mesh, anim);
        if (glow) {
            Identifier eyes = Mineversity.id("textures/entity/" + id + "_e.png");
            // The packed light 0xF000F0 is maximum block and sky light, so the eyes look lit
            // whatever the surrounding light.
            BbMeshDraw.submit(pose, submit, RenderTypes.eyes(eyes), 0xF000F0,
                    mesh, anim);
        }
        pose.popPose();
    }

    /**
     * Carries the extracted values from extractRenderState to submit.
     */
    public static final class State extends EntityRenderState {
        public float age, yRot; public boolean moving, closed, hurt, baby;
    }
}

/*
 * Draws a living entity as a named mesh, using the texture of the same name. extractRenderState
 * copies a smooth age clock, interpolated yaw, a horizontal-movement flag, the baby flag and a
 * hurt flag into State. submit then picks the baby or adult name, looks the mesh up with
 * BbMesh.get and passes it to BbMeshDraw with an animation built from those values.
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
import net.minecraft.world.phys.Vec3;

/**
 * Draws a river animal from a named mesh, with a texture of the same name. Babies use their own
 * mesh; nothing is drawn when the mesh is missing.
 */
public final class RiverAnimalRenderer<T extends LivingEntity>
        extends EntityRenderer<T, RiverAnimalRenderer.State> {

    /** The adult mesh id, which also names its texture. */
    private final String adult;

    /** The baby mesh id, which also names its texture. */
    private final String baby;

    /**
     * The shadow radius passed in is stored straight into the base renderer's shadowRadius.
     */
    public RiverAnimalRenderer(final EntityRendererProvider.Context context,
                               final String adult, final String baby, final float shadow) {
        super(context);
        this.adult = adult;
        this.baby = baby;
        this.shadowRadius = shadow;
    }

    @Override
    public State createRenderState() {
        return new State();
    }

    @Override
    public void extractRenderState(final T entity, final State state, final float partialTick) {
        super.extractRenderState(entity, state, partialTick);
        // Adding the partial tick gives a clock that moves between ticks; for example, tick 40 at
        // partial 0.5 gives 40.5.
        state.age = entity.tickCount + partialTick;
        // rotLerp interpolates the yaw along the shorter way round the circle, so the mesh does
        // not spin the long way when the yaw wraps.
        state.yRot = Mth.rotLerp(partialTick, entity.yRotO, entity.getYRot());
        final Vec3 motion = entity.getDeltaMovement();
        // Only horizontal motion counts: the squared speed must exceed 0.0002, which is about
        // 0.014 blocks per tick. Falling alone therefore does not set moving.
        state.moving = motion.x * motion.x + motion.z * motion.z > 0.0002;
        state.baby = entity.isBaby();
        // Death time also counts, so the hurt overlay stays on while the entity dies.
        state.hurt = entity.hurtTime > 0 || entity.deathTime > 0;
    }

    @Override
    public void submit(final State state, final PoseStack pose,
                       final SubmitNodeCollector collector, final CameraRenderState camera) {
        final String name = state.baby ? this.baby : this.adult;
        final BbMesh mesh = BbMesh.get(name);
        // The method returns before pushPose, so a missing mesh leaves the pose stack balanced.
        if (mesh == null) {
            return;
        }
        pose.pushPose();
        // The mesh turns by 180 minus the yaw; a yaw of 30 gives a turn of 150 degrees.
        pose.rotateDegrees(Axis.YP, 180.0F - state.yRot);
        // The texture path reuses the chosen mesh name, so a baby gets the baby texture.
        final Identifier skin = Mineversity.id("textures/entity/" + name + ".png");
        final BbMeshDraw.Anim anim = new BbMeshDraw.Anim(
                name, state.age, 0.0F, false, false, state.moving);
        BbMeshDraw.submit(pose, collector, RenderTypes.entityCutout(skin), state.lightCoords,
                BbMeshDraw.hurtOverlay(state.hurt), mesh, anim);
        pose.popPose();
    }

    public static final class State extends EntityRenderState {
        public float age;
        public float yRot;
        public boolean moving;
        public boolean baby;
        public boolean hurt;
    }
}

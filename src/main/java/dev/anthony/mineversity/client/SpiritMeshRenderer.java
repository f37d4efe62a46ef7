/*
 * Draws any mob as the shared "ice_spirit" mesh, using a texture name chosen per entity, a fixed
 * scale and an optional eye pass. extractRenderState snapshots age, interpolated yaw, a
 * horizontal-movement flag, a hurt flag, the texture name and the scale into State. submit reads
 * only that State: it looks up the mesh, scales and turns the pose, then submits the mesh once
 * with the entity texture and, when glow is set, once more with the eye texture.
 */
package dev.anthony.mineversity.client;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.math.Axis;

import dev.anthony.mineversity.Mineversity;

import java.util.function.Function;

import net.minecraft.client.renderer.SubmitNodeCollector;
import net.minecraft.client.renderer.entity.EntityRenderer;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.client.renderer.entity.state.EntityRenderState;
import net.minecraft.client.renderer.rendertype.RenderTypes;
import net.minecraft.client.renderer.state.level.CameraRenderState;
import net.minecraft.resources.Identifier;
import net.minecraft.util.Mth;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.phys.Vec3;

/**
 * Draws a mob as the ice spirit mesh with a texture chosen per entity, scaled, and optionally
 * with a fullbright eye layer on top.
 */
public final class SpiritMeshRenderer<T extends Mob> extends EntityRenderer<T, SpiritMeshRenderer.State> {
    /**
     * Returns a bare name that submit expands to textures/entity/<name>.png; a null result makes
     * the entity draw nothing.
     */
    private final Function<T, String> texture;
    private final float scale;
    private final boolean glow;

    public SpiritMeshRenderer(EntityRendererProvider.Context context, Function<T, String> texture,
            float scale, boolean glow) {
        super(context);
        this.texture = texture;
        this.scale = scale;
        this.glow = glow;
        // Shadow grows with the mesh, e.g. scale 2 gives radius 0.7.
        this.shadowRadius = 0.35F * scale;
    }

    public static final class State extends EntityRenderState {
        public float age;
        public float yRot;
        public boolean moving;
        public boolean hurt;
        public String texture;
        public float scale = 1f;
    }

    @Override
    public State createRenderState() {
        return new State();
    }

    @Override
    public void extractRenderState(T entity, State state, float partialTick) {
        super.extractRenderState(entity, state, partialTick);
        // Tick count plus the partial tick gives a continuous age, so the mesh animation does not
        // step once per tick.
        state.age = entity.tickCount + partialTick;
        // rotLerp takes the short way around the ±180° wrap, so the mesh does not spin the long
        // way when the heading crosses it.
        state.yRot = Mth.rotLerp(partialTick, entity.yRotO, entity.getYRot());
        Vec3 velocity = entity.getDeltaMovement();
        // Only horizontal speed counts, so falling alone never sets moving. The squared threshold
        // 0.0002 means x = z = 0.01 gives exactly 0.0002, which is not moving.
        state.moving = velocity.x * velocity.x + velocity.z * velocity.z > 0.0002;
        // Including deathTime keeps the hurt overlay on for the whole death animation.
        state.hurt = entity.hurtTime > 0 || entity.deathTime > 0;
        state.texture = texture.apply(entity);
        state.scale = scale;
    }

    @Override
    public void submit(State state, PoseStack pose, SubmitNodeCollector collector,
            CameraRenderState camera) {
        // Looked up by name on every frame; null means the mesh has not been loaded.
        BbMesh mesh = BbMesh.get("ice_spirit");
        if (mesh == null || state.texture == null) {
            return; // no mesh or no texture: draw nothing
        }
        pose.pushPose();
        // Scale and rotation are applied between pushPose and popPose, so they end with this
        // entity.
        pose.scale(state.scale, state.scale, state.scale);
        // turn the mesh to the entity's heading
        pose.rotateDegrees(Axis.YP, 180F - state.yRot);

        Identifier texturePath = Mineversity.id("textures/entity/" + state.texture + ".png");
        // Both passes share this one Anim, so the eye layer moves in step with the body.
        BbMeshDraw.Anim anim = new BbMeshDraw.Anim("ice_spirit", state.age, 0, false, false,
                state.moving);
        BbMeshDraw.submit(pose, collector, RenderTypes.entityCutout(texturePath), state.lightCoords,
                BbMeshDraw.hurtOverlay(state.hurt), mesh, anim);
        if (glow) {
            // same mesh again with the eye texture at full brightness
            Identifier eyes = Mineversity.id("textures/entity/ice_spirit_e.png");
            BbMeshDraw.submit(pose, collector, RenderTypes.eyes(eyes), 15728880,
                    mesh, anim);
        }
        pose.popPose();
    }
}

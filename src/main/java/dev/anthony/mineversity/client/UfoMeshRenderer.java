/*
 * Draws the UFO entity. Each frame, extractRenderState copies tick age, smoothed yaw, attack mode
 * and a hurt-or-dying flag into State, and submit reads only that State. submit bobs and turns the
 * pose, doubles its scale, and draws the "ufo" mesh with an animation blend of 1 while attacking
 * and 0 otherwise. While attacking it also adds a small textured spark quad.
 */
package dev.anthony.mineversity.client;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.math.Axis;

import dev.anthony.mineversity.Mineversity;
import dev.anthony.mineversity.entity.Ufo;

import net.minecraft.client.renderer.SubmitNodeCollector;
import net.minecraft.client.renderer.entity.EntityRenderer;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.client.renderer.entity.state.EntityRenderState;
import net.minecraft.client.renderer.rendertype.RenderTypes;
import net.minecraft.client.renderer.state.level.CameraRenderState;
import net.minecraft.client.renderer.texture.OverlayTexture;
import net.minecraft.resources.Identifier;
import net.minecraft.util.Mth;

public final class UfoMeshRenderer extends EntityRenderer<Ufo, UfoMeshRenderer.State> {
    private static final Identifier SPARK =
            Mineversity.id("textures/entity/ufo_spark.png");

    public UfoMeshRenderer(EntityRendererProvider.Context context) {
        super(context);
        // This radius is fixed and does not follow the 2x mesh scale below.
        this.shadowRadius = 0.45F;
    }

    @Override
    public State createRenderState() {
        return new State();
    }

    @Override
    public void extractRenderState(Ufo entity, State state, float partialTick) {
        super.extractRenderState(entity, state, partialTick);
        // Adding partialTick gives a fractional age, so the bob, spin and mesh animation move
        // smoothly between ticks, e.g. tick 10 at partialTick 0.25 gives 10.25.
        state.age = entity.tickCount + partialTick;
        // rotLerp blends along the shorter way round, so going from 350° to 10° at partialTick 0.5
        // gives 0°, not 180°.
        state.yRot = Mth.rotLerp(partialTick, entity.yRotO, entity.getYRot());
        // Mode 2 is the attacking mode.
        state.attacking = entity.mode() == Ufo.MODE_ATTACK;
        // deathTime is counted too, so the hurt overlay stays on for the whole death animation,
        // not just the hit flash.
        state.hurt = entity.hurtTime > 0 || entity.deathTime > 0;
    }

    @Override
    public void submit(State state, PoseStack pose, SubmitNodeCollector nodes,
            CameraRenderState camera) {
        // The mesh is looked up by name on every submit.
        BbMesh mesh = BbMesh.get("ufo");
        pose.pushPose();
        // The hover bobs ±0.05 blocks, one cycle every 2π/0.2 ≈ 31 ticks.
        pose.translate(0.0F, Mth.sin(state.age * 0.2F) * 0.05F, 0.0F);
        // The yaw is negated and offset, so yRot 0 turns the model 180° and yRot 90 turns it 90°.
        pose.rotateDegrees(Axis.YP, 180.0F - state.yRot);
        // The scale also applies to the spark quad, so its coordinates are doubled, e.g. z -0.55
        // lands 1.1 blocks out.
        pose.scale(2.0F, 2.0F, 2.0F);
        BbMeshDraw.submit(pose, nodes,
                RenderTypes.entityCutout(Mineversity.id("textures/entity/ufo.png")),
                state.lightCoords, BbMeshDraw.hurtOverlay(state.hurt), mesh,
                new BbMeshDraw.Anim("ufo", state.age, state.attacking ? 1.0F : 0.0F,
                        false, false, true));
        // The spark is drawn only in the attacking mode, after the mesh and under the same bob,
        // turn and scale.
        if (state.attacking) {
            nodes.submitCustomGeometry(pose, RenderTypes.entityCutout(SPARK),
                    (entry, consumer) -> {
                        float spin = state.age * 20.0F;
                        float s = 0.18F;
                        // The quad spans x ±0.18 and z -0.55 to -0.35 at height 0.15, which after
                        // the 2x scale is 0.72 blocks wide and sits 0.7 to 1.1 blocks out.
                        consumer.addVertex(entry, -s, 0.15F, -0.55F)
                                .setColor(255, 255, 255, 255).setUv(0.0F, 0.0F)
                                .setOverlay(OverlayTexture.NO_OVERLAY)
                                .setLight(state.lightCoords)
                                .setNormal(entry, 0.0F, 1.0F, 0.0F);
                        consumer.addVertex(entry, s, 0.15F, -0.55F)
                                .setColor(255, 255, 255, 255).setUv(1.0F, 0.0F)
                                .setOverlay(OverlayTexture.NO_OVERLAY)
                                .setLight(state.lightCoords)
                                .setNormal(entry, 0.0F, 1.0F, 0.0F);
                        // Only this corner wobbles, ±0.05 at 20° per tick, one cycle every 18
                        // ticks.
                        consumer.addVertex(entry, s,
                                        0.15F + (float) Math.sin(Math.toRadians(spin))
                                                * 0.05F,
                                        -0.35F)
                                .setColor(255, 255, 255, 255).setUv(1.0F, 1.0F)
                                .setOverlay(OverlayTexture.NO_OVERLAY)
                                .setLight(state.lightCoords)
                                .setNormal(entry, 0.0F, 1.0F, 0.0F);
                        consumer.addVertex(entry, -s, 0.15F, -0.35F)
                                .setColor(255, 255, 255, 255).setUv(0.0F, 1.0F)
                                .setOverlay(OverlayTexture.NO_OVERLAY)
                                .setLight(state.lightCoords)
                                .setNormal(entry, 0.0F, 1.0F, 0.0F);
                    });
        }
        // Popping undoes the translate, rotate and scale pushed before the mesh, so later entities
        // start from an untouched pose.
        pose.popPose();
    }

    /**
     * extractRenderState fills these fields, and submit reads them without touching the entity.
     */
    public static final class State extends EntityRenderState {
        public float age;
        public float yRot;
        public boolean attacking;
        public boolean hurt;
    }
}

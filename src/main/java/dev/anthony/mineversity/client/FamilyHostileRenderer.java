/*
 * Draws each hostile kind from a mesh and texture chosen by its art name, plus an attack-effect
 * quad for some kinds. Each frame, extractRenderState copies the interpolated age, yaw, attack
 * progress and flags from the entity into a State. submit then reads only that State: it bobs
 * kinds that are not grounded, turns the model to its yaw, and hands the mesh to BbMeshDraw with
 * an Anim built from the same flags. fx runs inside the same pushed pose, so the wind, breath or
 * beam quads follow the body's bob and turn. quad writes the four vertices that both effect shapes
 * share.
 */
package dev.anthony.mineversity.client;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;
import com.mojang.math.Axis;

import dev.anthony.mineversity.Mineversity;
import dev.anthony.mineversity.entity.HostileFamilies;
import dev.anthony.mineversity.entity.FamilyHostile;

import net.minecraft.client.renderer.SubmitNodeCollector;
import net.minecraft.client.renderer.entity.EntityRenderer;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.client.renderer.entity.state.EntityRenderState;
import net.minecraft.client.renderer.rendertype.RenderTypes;
import net.minecraft.client.renderer.state.level.CameraRenderState;
import net.minecraft.client.renderer.texture.OverlayTexture;
import net.minecraft.resources.Identifier;
import net.minecraft.util.Mth;
import net.minecraft.world.phys.Vec3;

public final class FamilyHostileRenderer
        extends EntityRenderer<FamilyHostile, FamilyHostileRenderer.State> {
    /**
     * Fixes the art name, size, grounded flag and which effect fx draws, so one renderer instance
     * serves a single kind.
     */
    private final HostileFamilies.Kind kind;

    public FamilyHostileRenderer(EntityRendererProvider.Context context, HostileFamilies.Kind kind) {
        super(context);
        this.kind = kind;
        // The shadow radius is 45% of the kind's width; for example, a width of 1.0 gives a radius
        // of 0.45.
        this.shadowRadius = kind.width * 0.45F;
    }

    @Override
    public State createRenderState() {
        return new State();
    }

    @Override
    public void extractRenderState(FamilyHostile entity, State state, float partialTick) {
        super.extractRenderState(entity, state, partialTick);
        // Age is in fractional ticks, so the bob, spin and sprite frames advance smoothly between
        // game ticks.
        state.age = entity.tickCount + partialTick;
        // rotLerp interpolates the short way round, so yaw crossing the wrap point does not swing
        // through a near-full turn.
        state.yRot = Mth.rotLerp(partialTick, entity.yRotO, entity.getYRot());
        // Attack progress from the entity's attack ticks, capped at 1.
        state.attack = Math.min(1.0F, entity.attackTicks() / 14.0F);
        state.angry = entity.angry();
        state.closed = entity.closed();
        Vec3 motion = entity.getDeltaMovement();
        // Only horizontal speed squared counts, so falling or rising alone does not set moving;
        // the threshold is a speed of about 0.014 blocks per tick.
        state.moving = motion.x * motion.x + motion.z * motion.z > 0.0002D;
        // The hurt overlay also stays on while the death animation runs.
        state.hurt = entity.hurtTime > 0 || entity.deathTime > 0;
    }

    @Override
    public void submit(State state, PoseStack pose, SubmitNodeCollector nodes,
            CameraRenderState camera) {
        String art = kind.art();
        BbMesh mesh = BbMesh.get(art);
        pose.pushPose();
        // The bob has a 0.04-block amplitude for kinds that are not grounded and none for grounded
        // ones; 0.18 rad per tick gives a period of about 35 ticks.
        pose.translate(0.0F, Mth.sin(state.age * 0.18F)
                * (kind.grounded() ? 0.0F : 0.04F), 0.0F);
        // Rotates by 180 minus the yaw, so yaw 0 gives a half turn and yaw 90 gives a quarter
        // turn.
        pose.rotateDegrees(Axis.YP, 180.0F - state.yRot);
        if (kind == HostileFamilies.Kind.HALEY) {
            // Rolls at 18 degrees per tick, a full roll every 20 ticks, on top of the yaw.
            pose.rotateDegrees(Axis.ZP, state.age * 18.0F);
        }
        // Built from the same art name as the mesh, so every art needs a matching
        // textures/entity/<art>.png.
        Identifier texture = Mineversity.id("textures/entity/" + art + ".png");
        BbMeshDraw.submit(pose, nodes, RenderTypes.entityCutout(texture),
                state.lightCoords, BbMeshDraw.hurtOverlay(state.hurt), mesh,
                new BbMeshDraw.Anim(art, state.age, state.attack, state.angry,
                        state.closed, state.moving));
        // Called before popPose so the effect quads share the bob, yaw and any roll applied above.
        fx(pose, nodes, state);
        pose.popPose();
    }

    private void fx(PoseStack pose, SubmitNodeCollector nodes, State state) {
        // Nothing is drawn while not attacking; kinds other than the four below draw nothing even
        // mid-attack.
        if (state.attack <= 0.0F) {
            return;
        }
        if (kind == HostileFamilies.Kind.TWISTER) {
            sheet(pose, nodes, state,
                    Mineversity.id("textures/particle/twister_wind.png"),
                    0.80F, 0.0F, 3);
            return;
        }
        if (kind == HostileFamilies.Kind.PENGY) {
            sheet(pose, nodes, state,
                    Mineversity.id("textures/particle/pengy_ice_breath.png"),
                    0.70F, 1.20F, 3);
            return;
        }
        if (kind == HostileFamilies.Kind.METAL_GUARDIAN) {
            beam(pose, nodes, state,
                    Mineversity.id("textures/entity/metal_guardian_laser.png"),
                    6.0F);
        } else if (kind == HostileFamilies.Kind.LASER_BALL) {
            beam(pose, nodes, state,
                    Mineversity.id("textures/entity/laser_ball_beam.png"), 7.0F);
        }
    }

    private void sheet(PoseStack pose, SubmitNodeCollector nodes, State state,
            Identifier texture, float size, float forward, int frames) {
        // The frame steps every 3 ticks and wraps; with 3 frames, age 10 gives 10/3 = 3, 3 % 3 =
        // 0, so v runs from 0 to 1/3 of a vertically stacked sheet.
        int frame = (int) state.age / 3 % frames;
        float v0 = frame / (float) frames;
        float v1 = (frame + 1) / (float) frames;
        // The quad spans x from -size to size and y from 0.2·size to 1.4·size, slanting from
        // z=-forward at the top to z=-forward-0.7 at the bottom; for PENGY that is -1.2 to -1.9.
        nodes.submitCustomGeometry(pose, RenderTypes.entityCutout(texture),
                (entry, consumer) -> quad(consumer, entry, state.lightCoords, -size,
                        size * 0.2F, -forward, size, size * 1.4F, -forward - 0.7F,
                        0.0F, v0, 1.0F, v1));
    }

    private void beam(PoseStack pose, SubmitNodeCollector nodes, State state,
            Identifier texture, float length) {
        // A strip 0.16 wide at 45% of the kind's height, rising 0.12 while running from z=-0.2 out
        // to z=-length, and mapped to the whole texture.
        nodes.submitCustomGeometry(pose, RenderTypes.entityCutout(texture),
                (entry, consumer) -> quad(consumer, entry, state.lightCoords, -0.08F,
                        kind.height * 0.45F, -0.2F, 0.08F,
                        kind.height * 0.45F + 0.12F, -length, 0.0F, 0.0F, 1.0F,
                        1.0F));
    }

    /**
     * The top edge (y1) sits at z0 with v0 and the bottom edge (y0) at z1 with v1, so one call
     * gives a quad slanted in both y and z. The vertices are white, have no overlay and share a
     * fixed -Z normal.
     */
    private static void quad(VertexConsumer consumer, PoseStack.Pose pose,
            int light, float x0, float y0, float z0, float x1, float y1,
            float z1, float u0, float v0, float u1, float v1) {
        consumer.addVertex(pose, x0, y1, z0).setColor(255, 255, 255, 255)
                .setUv(u0, v0).setOverlay(OverlayTexture.NO_OVERLAY)
                .setLight(light).setNormal(pose, 0.0F, 0.0F, -1.0F);
        consumer.addVertex(pose, x1, y1, z0).setColor(255, 255, 255, 255)
                .setUv(u1, v0).setOverlay(OverlayTexture.NO_OVERLAY)
                .setLight(light).setNormal(pose, 0.0F, 0.0F, -1.0F);
        consumer.addVertex(pose, x1, y0, z1).setColor(255, 255, 255, 255)
                .setUv(u1, v1).setOverlay(OverlayTexture.NO_OVERLAY)
                .setLight(light).setNormal(pose, 0.0F, 0.0F, -1.0F);
        consumer.addVertex(pose, x0, y0, z1).setColor(255, 255, 255, 255)
                .setUv(u0, v1).setOverlay(OverlayTexture.NO_OVERLAY)
                .setLight(light).setNormal(pose, 0.0F, 0.0F, -1.0F);
    }

    /**
     * Filled by extractRenderState each frame and read by submit and the effect helpers without
     * touching the entity.
     */
    public static final class State extends EntityRenderState {
        public float age;
        public float yRot;
        public float attack;
        public boolean angry;
        public boolean closed;
        public boolean moving;
        public boolean hurt;
    }
}

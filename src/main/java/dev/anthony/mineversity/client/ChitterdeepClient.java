/*
 * Registers client renderers for the Chitterdeep mobs and projectiles, and holds the renderer for
 * the two flat shot projectiles. Each mob kind is drawn by a StageMeshRenderer, with the bug and
 * mite kinds sharing one mesh id. The barb and bolt shots use ShotRenderer, which draws a single
 * textured square turned to the direction of flight and spun over time, while the bomb and sac are
 * drawn as thrown items.
 */
package dev.anthony.mineversity.client;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.math.Axis;

import dev.anthony.mineversity.Mineversity;
import dev.anthony.mineversity.chitterdeep.ChitterdeepMobs;
import dev.anthony.mineversity.chitterdeep.ChitterdeepShot;

import net.fabricmc.fabric.api.client.rendering.v1.EntityRendererRegistry;
import net.minecraft.client.renderer.SubmitNodeCollector;
import net.minecraft.client.renderer.entity.EntityRenderer;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.client.renderer.entity.ThrownItemRenderer;
import net.minecraft.client.renderer.entity.state.EntityRenderState;
import net.minecraft.client.renderer.rendertype.RenderTypes;
import net.minecraft.client.renderer.state.level.CameraRenderState;
import net.minecraft.client.renderer.texture.OverlayTexture;
import net.minecraft.resources.Identifier;
import net.minecraft.util.Mth;
import net.minecraft.world.phys.Vec3;

/** Chitterdeep mob and projectile renderers. */
public final class ChitterdeepClient {
    private ChitterdeepClient() {
    }

    public static void register() {
        for (ChitterdeepMobs.Kind kind : ChitterdeepMobs.Kind.values()) {
            // BUG and MITE both use the skitterling mesh; every other kind uses its own id.
            String model = kind == ChitterdeepMobs.Kind.BUG || kind == ChitterdeepMobs.Kind.MITE
                    ? "skitterling"
                    : kind.id;
            EntityRendererRegistry.register(ChitterdeepMobs.type(kind), ctx -> new StageMeshRenderer(ctx, model));
        }
        // Only the barb renderer is built with barb true, so only barbs can switch to the acid
        // look.
        EntityRendererRegistry.register(ChitterdeepMobs.BARB, ctx -> new ShotRenderer(ctx,
                Mineversity.id("textures/entity/projectiles/stingshot_barb.png"), true));
        EntityRendererRegistry.register(ChitterdeepMobs.BOLT, ctx -> new ShotRenderer(ctx,
                Mineversity.id("textures/entity/projectiles/pheromone_bolt.png"), false));
        EntityRendererRegistry.register(ChitterdeepMobs.BOMB, ThrownItemRenderer::new);
        EntityRendererRegistry.register(ChitterdeepMobs.SAC, ThrownItemRenderer::new);
    }

    /**
     * Draws a shot as one textured square. The yaw comes from the shot's velocity, not its stored
     * rotation, so the square always points along its flight.
     */
    public static final class ShotRenderer extends EntityRenderer<ChitterdeepShot, ShotRenderer.State> {
        private final Identifier texture;
        /**
         * Acid forms are checked only when this is set; the bolt renderer passes false, so bolts
         * always draw plain.
         */
        private final boolean barb;

        public ShotRenderer(EntityRendererProvider.Context ctx, Identifier texture, boolean barb) {
            super(ctx);
            this.texture = texture;
            this.barb = barb;
        }

        @Override
        public State createRenderState() {
            return new State();
        }

        @Override
        public void extractRenderState(ChitterdeepShot entity, State state, float partialTicks) {
            super.extractRenderState(entity, state, partialTicks);
            // Form 4 barbs are drawn as the larger, green acid shot.
            state.acid = barb && entity.form() == ChitterdeepShot.ACID;
            state.age = entity.tickCount + partialTicks;
            Vec3 v = entity.getDeltaMovement();
            // atan2 of z over x, in degrees, gives the heading on the ground plane; for example a
            // velocity of (0, 0, 1) gives 90 degrees, and a shot with no horizontal velocity gives
            // 0.
            state.yRot = (float) (Mth.atan2(v.z, v.x) * Mth.RAD_TO_DEG);
        }

        @Override
        public void submit(State state, PoseStack poseStack, SubmitNodeCollector nodeCollector,
                           CameraRenderState camera) {
            // Half the side of the square: a plain shot is 0.44 blocks wide and an acid shot 0.56.
            float s = state.acid ? 0.28F : 0.22F;
            // Opaque white leaves the texture unchanged; the acid color tints the same texture.
            int color = state.acid ? 0xFF9DFF4A : 0xFFFFFFFF;
            poseStack.pushPose();
            // Yaw first, then 90 degrees about X to lay the square over, then the spin about the
            // square's own Z axis, so the spin stays in the square's plane.
            poseStack.rotateDegrees(Axis.YP, state.yRot);
            poseStack.rotateDegrees(Axis.XP, 90.0F);
            // 18 degrees per tick makes one full turn every 20 ticks.
            poseStack.rotateDegrees(Axis.ZP, state.age * 18.0F);
            nodeCollector.submitCustomGeometry(poseStack, RenderTypes.entityCutout(texture), (pose, vc) -> {
                // Four corners in order from top left clockwise, with UVs mapping the whole
                // texture once; every vertex shares one upward normal and no overlay.
                vc.addVertex(pose, -s, s, 0.0F).setColor(color).setUv(0.0F, 0.0F)
                        .setOverlay(OverlayTexture.NO_OVERLAY).setLight(state.lightCoords)
                        .setNormal(pose, 0.0F, 1.0F, 0.0F);
                vc.addVertex(pose, s, s, 0.0F).setColor(color).setUv(1.0F, 0.0F)
                        .setOverlay(OverlayTexture.NO_OVERLAY).setLight(state.lightCoords)
                        .setNormal(pose, 0.0F, 1.0F, 0.0F);
                vc.addVertex(pose, s, -s, 0.0F).setColor(color).setUv(1.0F, 1.0F)
                        .setOverlay(OverlayTexture.NO_OVERLAY).setLight(state.lightCoords)
                        .setNormal(pose, 0.0F, 1.0F, 0.0F);
                vc.addVertex(pose, -s, -s, 0.0F).setColor(color).setUv(0.0F, 1.0F)
                        .setOverlay(OverlayTexture.NO_OVERLAY).setLight(state.lightCoords)
                        .setNormal(pose, 0.0F, 1.0F, 0.0F);
            });
            poseStack.popPose();
        }

        public static final class State extends EntityRenderState {
            public boolean acid;
            public float age;
            public float yRot;
        }
    }
}

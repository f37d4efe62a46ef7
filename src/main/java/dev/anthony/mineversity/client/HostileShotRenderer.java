/*
 * extractRenderState clamps the shot's style into the texture table, then records the fractional
 * age and a yaw taken from the horizontal motion. submit reads only that State to pick the quad
 * size, rotation and texture, then emits a single four-vertex quad through the node collector.
 */
package dev.anthony.mineversity.client;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.math.Axis;

import dev.anthony.mineversity.Mineversity;
import dev.anthony.mineversity.entity.HostileShot;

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

/**
 * Hostile projectile visuals: a textured quad per shot style, with style 0 spinning flat and
 * the others turned along their motion.
 */
public final class HostileShotRenderer extends EntityRenderer<HostileShot, HostileShotRenderer.State> {
    /**
     * The index is the style number; style values outside 0..3 never reach this array because
     * extractRenderState clamps them.
     */
    private static final Identifier[] TEXTURES = {
            Mineversity.id("textures/entity/kibble_disc.png"),
            Mineversity.id("textures/entity/shooty_pellet.png"),
            Mineversity.id("textures/entity/prank_splash.png"),
            Mineversity.id("textures/entity/jack_spark.png")
    };

    public HostileShotRenderer(EntityRendererProvider.Context context) {
        super(context);
    }

    @Override
    public State createRenderState() {
        return new State();
    }

    @Override
    public void extractRenderState(HostileShot entity, State state, float partialTick) {
        super.extractRenderState(entity, state, partialTick);
        // Out-of-range styles fall back to a valid texture: negative values give 0, and values
        // above 3 give 3.
        state.style = Mth.clamp(entity.style(), 0, TEXTURES.length - 1);
        state.age = entity.tickCount + partialTick;
        Vec3 motion = entity.getDeltaMovement();
        // atan2(x, z) in radians is converted to degrees by the 180/π factor; for example, motion
        // along +X gives 90.
        state.yRot = (float) (Mth.atan2(motion.x, motion.z) * 57.2957763671875);
    }

    @Override
    public void submit(State state, PoseStack pose, SubmitNodeCollector nodes, CameraRenderState camera) {
        // A disc is 0.9 blocks across (half-size 0.45); other styles are 0.44 across.
        float size = state.style == HostileShot.DISC ? 0.45F : 0.22F;
        pose.pushPose();
        // A disc spins 24 degrees per tick, one turn every 15 ticks, ignoring its motion; other
        // styles face their direction of travel.
        pose.rotateDegrees(Axis.YP, state.style == HostileShot.DISC ? state.age * 24.0F : state.yRot);
        if (state.style != HostileShot.DISC) {
            // Stands the horizontal quad upright, so a non-disc shot presents its face along the
            // yaw set above.
            pose.rotateDegrees(Axis.XP, 90.0F);
        }
        Identifier texture = TEXTURES[state.style];
        nodes.submitCustomGeometry(pose, RenderTypes.entityCutout(texture), (entry, consumer) -> {
            // A disc floats 0.04 above the origin; other styles are offset by size, which the
            // pitch above turns into an offset along the travel axis.
            float y = state.style == HostileShot.DISC ? 0.04F : size;
            // The +Y normal is transformed by the pose entry, and the UVs map the whole texture
            // onto the quad.
            consumer.addVertex(entry, -size, y, -size).setColor(255, 255, 255, 255)
                    .setUv(0.0F, 0.0F).setOverlay(OverlayTexture.NO_OVERLAY)
                    .setLight(state.lightCoords).setNormal(entry, 0.0F, 1.0F, 0.0F);
            consumer.addVertex(entry, size, y, -size).setColor(255, 255, 255, 255)
                    .setUv(1.0F, 0.0F).setOverlay(OverlayTexture.NO_OVERLAY)
                    .setLight(state.lightCoords).setNormal(entry, 0.0F, 1.0F, 0.0F);
            consumer.addVertex(entry, size, y, size).setColor(255, 255, 255, 255)
                    .setUv(1.0F, 1.0F).setOverlay(OverlayTexture.NO_OVERLAY)
                    .setLight(state.lightCoords).setNormal(entry, 0.0F, 1.0F, 0.0F);
            consumer.addVertex(entry, -size, y, size).setColor(255, 255, 255, 255)
                    .setUv(0.0F, 1.0F).setOverlay(OverlayTexture.NO_OVERLAY)
                    .setLight(state.lightCoords).setNormal(entry, 0.0F, 1.0F, 0.0F);
        });
        pose.popPose();
    }

    /**
     * Written by extractRenderState, where style is already clamped, and read by submit.
     */
    public static final class State extends EntityRenderState {
        public int style;
        public float age;
        public float yRot;
    }
}

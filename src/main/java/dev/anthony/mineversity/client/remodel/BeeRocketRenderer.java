package dev.anthony.mineversity.client.remodel;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.math.Axis;

import dev.anthony.mineversity.Mineversity;
import dev.anthony.mineversity.entity.BeeRocket;

import net.minecraft.client.renderer.SubmitNodeCollector;
import net.minecraft.client.renderer.entity.EntityRenderer;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.client.renderer.entity.LivingEntityRenderer;
import net.minecraft.client.renderer.rendertype.RenderTypes;
import net.minecraft.client.renderer.state.level.CameraRenderState;
import net.minecraft.resources.Identifier;
import net.minecraft.util.Mth;
import net.minecraft.world.phys.Vec3;

/**
 * Renders the Bee Rocket projectile. The model is turned to face its direction
 * of travel, taken from {@link BeeRocket#getDeltaMovement} in
 * {@link #extractRenderState}, and spins about its flight axis over time.
 * A second pass draws the emissive eyes layer.
 */
public final class BeeRocketRenderer extends EntityRenderer<BeeRocket, RemodelState> {

    private final BeeRocketModel model;

    public BeeRocketRenderer(EntityRendererProvider.Context context) {
        super(context);
        this.model = new BeeRocketModel(context.bakeLayer(OverworldLayers.BEE_ROCKET));
        this.shadowRadius = 0.15F;
    }

    @Override
    public RemodelState createRenderState() {
        return new RemodelState();
    }

    @Override
    public void extractRenderState(BeeRocket entity, RemodelState state, float partialTick) {
        // Fills the light and outline fields that submit reads later.
        super.extractRenderState(entity, state, partialTick);
        state.id = "bee_rocket";
        state.texture = "textures/entity/bee_rocket.png";
        state.eyes = "textures/entity/bee_rocket_e.png";
        // Includes the partial tick so the spin keeps moving smoothly between game ticks.
        state.ageInTicks = entity.tickCount + partialTick;
        // Yaw and pitch in degrees from the current motion vector.
        Vec3 v = entity.getDeltaMovement();
        double horiz = Math.sqrt(v.x * v.x + v.z * v.z);
        // 57.2957763671875 is 180/π, converting radians to degrees. Motion along +x gives yRot 90,
        // and motion along +z gives 0.
        state.yRot = (float) (Mth.atan2(v.x, v.z) * 57.2957763671875);
        // Pitch above the horizontal: v = (1, 1, 0) gives horiz 1 and xRot 45.
        state.xRot = (float) (Mth.atan2(v.y, horiz) * 57.2957763671875);
    }

    @Override
    public void submit(RemodelState state, PoseStack pose, SubmitNodeCollector nodes, CameraRenderState camera) {
        pose.pushPose();
        // Flip into model space and move the model origin to the entity's feet.
        pose.scale(-1.0F, -1.0F, 1.0F);
        // After the flip this raises the origin 1.501 blocks. Model y points down, so model y 24
        // (1.5 blocks) lands at the feet.
        pose.translate(0.0F, -1.501F, 0.0F);
        // Face the direction of travel.
        pose.rotateDegrees(Axis.YP, 180.0F - state.yRot);
        pose.rotateDegrees(Axis.XP, -state.xRot);
        // Spin about the flight axis.
        pose.rotateDegrees(Axis.ZP, state.ageInTicks * 18.0F);

        model.setupAnim(state);

        Identifier texture = Mineversity.id(state.texture);
        int overlay = LivingEntityRenderer.getOverlayCoords(state, 0.0F);
        // Order 1 puts the eyes pass after this base pass. 15728880 is the packed full-bright
        // light value, and -1 is an untinted colour.
        nodes.order(0).submitModel(model, state, pose,
                RenderTypes.entityCutout(texture),
                state.lightCoords, overlay, -1, null, state.outlineColor);
        // Eyes layer at full brightness.
        nodes.order(1).submitModel(model, state, pose,
                RenderTypes.eyes(Mineversity.id(state.eyes)),
                15728880, overlay, -1, null, state.outlineColor);

        // Balances the pushPose above so the flip and rotations do not leak into later renders.
        pose.popPose();
    }
}

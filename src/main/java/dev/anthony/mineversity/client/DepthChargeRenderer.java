/*
 * Draws the depth charge as a textured box 0.6 wide and 0.6 tall, slowly spun about the vertical
 * axis. It keeps the plain EntityRenderState, reading ageInTicks for the turn and lightCoords for
 * shading, and restores the pose before the base submit runs.
 */
package dev.anthony.mineversity.client;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.math.Axis;

import dev.anthony.mineversity.Mineversity;
import dev.anthony.mineversity.entity.boss.DepthCharge;

import net.minecraft.client.renderer.SubmitNodeCollector;
import net.minecraft.client.renderer.entity.EntityRenderer;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.client.renderer.entity.state.EntityRenderState;
import net.minecraft.client.renderer.rendertype.RenderTypes;
import net.minecraft.client.renderer.state.level.CameraRenderState;
import net.minecraft.resources.Identifier;

/** The oilsteel boss's depth charge: a slowly turning textured drum filling its 0.6 box. */
public final class DepthChargeRenderer extends EntityRenderer<DepthCharge, EntityRenderState> {
    private static final Identifier TEXTURE = Mineversity.id("textures/entity/oilsteel_depth_charge.png");

    public DepthChargeRenderer(EntityRendererProvider.Context context) {
        super(context);
    }

    @Override
    public EntityRenderState createRenderState() {
        return new EntityRenderState();
    }

    @Override
    public void submit(EntityRenderState state, PoseStack pose, SubmitNodeCollector nodes, CameraRenderState camera) {
        pose.pushPose();
        // A quarter turn every 30 ticks while it sinks.
        pose.rotateDegrees(Axis.YP, state.ageInTicks * 3.0F);
        // y runs 0 to 0.6, so the box stands on the entity origin and the spin about Y leaves its
        // base in place.
        nodes.submitCustomGeometry(pose, RenderTypes.entityCutout(TEXTURE), (entry, consumer) ->
                ShipQuads.sheet(consumer, entry, -0.3F, 0.0F, -0.3F, 0.3F, 0.6F, 0.3F, state.lightCoords));
        pose.popPose();
        // Called after the pop, so whatever the base draws is not spun with the box.
        super.submit(state, pose, nodes, camera);
    }
}

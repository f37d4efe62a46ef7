/*
 * Draws the boulder projectile as a spinning 0.4 cube. It keeps the plain EntityRenderState
 * because only base fields are needed: ageInTicks drives the spin and lightCoords the shading,
 * both filled by the base extract, and submit centres and rotates the pose before passing the
 * cube's corners to ShipQuads.sheet.
 */
package dev.anthony.mineversity.client;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.math.Axis;

import dev.anthony.mineversity.Mineversity;
import dev.anthony.mineversity.entity.BouldzeShot;

import net.minecraft.client.renderer.SubmitNodeCollector;
import net.minecraft.client.renderer.entity.EntityRenderer;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.client.renderer.entity.state.EntityRenderState;
import net.minecraft.client.renderer.rendertype.RenderTypes;
import net.minecraft.client.renderer.state.level.CameraRenderState;
import net.minecraft.resources.Identifier;

/** Bouldze's boulder: a tumbling textured cube the size of the shot's box. */
public final class BouldzeShotRenderer extends EntityRenderer<BouldzeShot, EntityRenderState> {
    private static final Identifier TEXTURE = Mineversity.id("textures/entity/bouldze_shot.png");

    public BouldzeShotRenderer(EntityRendererProvider.Context context) {
        super(context);
    }

    @Override
    public EntityRenderState createRenderState() {
        return new EntityRenderState();
    }

    @Override
    public void submit(EntityRenderState state, PoseStack pose, SubmitNodeCollector nodes, CameraRenderState camera) {
        pose.pushPose();
        // Lifted to the middle of the 0.4 box, then turned 12 degrees a tick about two axes.
        pose.translate(0.0F, 0.2F, 0.0F);
        pose.rotateDegrees(Axis.XP, state.ageInTicks * 12.0F);
        // The Y rate differs from the X rate, so at age 30 the cube has turned 360 degrees about X
        // but 210 about Y.
        pose.rotateDegrees(Axis.YP, state.ageInTicks * 7.0F);
        nodes.submitCustomGeometry(pose, RenderTypes.entityCutout(TEXTURE), (entry, consumer) ->
                ShipQuads.sheet(consumer, entry, -0.2F, -0.2F, -0.2F, 0.2F, 0.2F, 0.2F, state.lightCoords));
        pose.popPose();
        // Called after the pop, so whatever the base draws is not spun with the cube.
        super.submit(state, pose, nodes, camera);
    }
}

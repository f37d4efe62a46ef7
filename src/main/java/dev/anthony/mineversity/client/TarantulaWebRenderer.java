/*
 * Draws the tarantula's web projectile as one cutout sheet of its texture, lifted a little off the
 * entity's origin and turning with the entity's age. The plain EntityRenderState carries all it
 * needs, so no extraction step is overridden.
 */
package dev.anthony.mineversity.client;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.math.Axis;

import dev.anthony.mineversity.Mineversity;
import dev.anthony.mineversity.entity.TarantulaWeb;

import net.minecraft.client.renderer.SubmitNodeCollector;
import net.minecraft.client.renderer.entity.EntityRenderer;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.client.renderer.entity.state.EntityRenderState;
import net.minecraft.client.renderer.rendertype.RenderTypes;
import net.minecraft.client.renderer.state.level.CameraRenderState;
import net.minecraft.resources.Identifier;

/** The tarantula's web shot: a flat web square spinning as it flies. */
public final class TarantulaWebRenderer extends EntityRenderer<TarantulaWeb, EntityRenderState> {
    private static final Identifier TEXTURE = Mineversity.id("textures/entity/tarantula_web.png");

    public TarantulaWebRenderer(EntityRendererProvider.Context context) {
        super(context);
    }

    @Override
    public EntityRenderState createRenderState() {
        return new EntityRenderState();
    }

    @Override
    public void submit(EntityRenderState state, PoseStack pose, SubmitNodeCollector nodes, CameraRenderState camera) {
        pose.pushPose();
        // Lifts the sheet 0.175 blocks before any rotation, so the spin and the tip both happen
        // about that raised point.
        pose.translate(0.0F, 0.175F, 0.0F);
        // At 15° per tick of age the web makes one full turn every 24 ticks; it comes before the
        // tip, so the turn is about the vertical.
        pose.rotateDegrees(Axis.YP, state.ageInTicks * 15.0F);
        // Stood on edge so the web faces sideways; 0.5 across.
        pose.rotateDegrees(Axis.XP, 90.0F);
        // The sheet runs from -0.25 to 0.25 on its two wide axes and only ±0.01 on the thin one.
        nodes.submitCustomGeometry(pose, RenderTypes.entityCutout(TEXTURE), (entry, consumer) ->
                ShipQuads.sheet(consumer, entry, -0.25F, -0.01F, -0.25F, 0.25F, 0.01F, 0.25F, state.lightCoords));
        pose.popPose();
        // Runs after popPose, so the base renderer gets the pose as it came in.
        super.submit(state, pose, nodes, camera);
    }
}

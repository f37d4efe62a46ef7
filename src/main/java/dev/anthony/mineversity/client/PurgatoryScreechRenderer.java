/*
 * Draws the screech with the vanilla phantom model baked from the phantom layer and its own
 * texture. It uses the plain phantom render state, so wing motion follows the vanilla fields, and
 * the enlargement is applied in submit.
 */
package dev.anthony.mineversity.client;

import com.mojang.blaze3d.vertex.PoseStack;

import dev.anthony.mineversity.Mineversity;
import dev.anthony.mineversity.entity.PurgatoryScreech;

import net.minecraft.client.model.geom.ModelLayers;
import net.minecraft.client.model.monster.phantom.PhantomModel;
import net.minecraft.client.renderer.SubmitNodeCollector;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.client.renderer.entity.MobRenderer;
import net.minecraft.client.renderer.entity.state.PhantomRenderState;
import net.minecraft.client.renderer.state.level.CameraRenderState;
import net.minecraft.resources.Identifier;

/**
 * The Purgatory Screech, rendered with the vanilla phantom model and its own texture at twice the size.
 */
public final class PurgatoryScreechRenderer extends MobRenderer<PurgatoryScreech, PhantomRenderState, PhantomModel> {

	private static final Identifier BODY = Mineversity.id("textures/entity/purgatory_screech.png");

	public PurgatoryScreechRenderer(EntityRendererProvider.Context ctx) {
		// 0.75 is the shadow radius, which is set apart from the scale applied in submit.
		super(ctx, new PhantomModel(ctx.bakeLayer(ModelLayers.PHANTOM)), 0.75F);
	}

	@Override
	public PhantomRenderState createRenderState() {
		return new PhantomRenderState();
	}

	@Override
	public Identifier getTextureLocation(PhantomRenderState state) {
		return BODY;
	}

	@Override
	public void submit(PhantomRenderState state, PoseStack pose, SubmitNodeCollector collector,
					   CameraRenderState camera) {
		// Scaling before the super call enlarges the whole model along with the offsets the parent
		// renderer applies inside this frame.
		pose.scale(2.0F, 2.0F, 2.0F); // twice the vanilla phantom
		super.submit(state, pose, collector, camera);
	}
}

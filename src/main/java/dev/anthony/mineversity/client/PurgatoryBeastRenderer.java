/*
 * Draws the beast with the vanilla hoglin model baked from the hoglin layer and its own texture.
 * It uses the plain hoglin render state, so animation follows the vanilla fields, and the
 * enlargement is applied in submit.
 */
package dev.anthony.mineversity.client;

import com.mojang.blaze3d.vertex.PoseStack;

import dev.anthony.mineversity.Mineversity;
import dev.anthony.mineversity.entity.PurgatoryBeast;

import net.minecraft.client.model.geom.ModelLayers;
import net.minecraft.client.model.monster.hoglin.HoglinModel;
import net.minecraft.client.renderer.SubmitNodeCollector;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.client.renderer.entity.MobRenderer;
import net.minecraft.client.renderer.entity.state.HoglinRenderState;
import net.minecraft.client.renderer.state.level.CameraRenderState;
import net.minecraft.resources.Identifier;

/**
 * The Purgatory beast, rendered with the vanilla hoglin model and its own texture at twice the size.
 */
public final class PurgatoryBeastRenderer extends MobRenderer<PurgatoryBeast, HoglinRenderState, HoglinModel> {

	private static final Identifier BODY = Mineversity.id("textures/entity/purgatory_beast.png");

	public PurgatoryBeastRenderer(EntityRendererProvider.Context ctx) {
		// 1.3 is the shadow radius, which is set separately from the scale applied in submit.
		super(ctx, new HoglinModel(ctx.bakeLayer(ModelLayers.HOGLIN)), 1.3F);
	}

	@Override
	public HoglinRenderState createRenderState() {
		return new HoglinRenderState();
	}

	@Override
	public Identifier getTextureLocation(HoglinRenderState state) {
		return BODY;
	}

	@Override
	public void submit(HoglinRenderState state, PoseStack pose, SubmitNodeCollector collector,
					   CameraRenderState camera) {
		// Scaling before the super call enlarges the whole model, including every offset the
		// parent renderer applies inside this frame.
		pose.scale(2.0F, 2.0F, 2.0F); // twice the vanilla hoglin
		super.submit(state, pose, collector, camera);
	}
}

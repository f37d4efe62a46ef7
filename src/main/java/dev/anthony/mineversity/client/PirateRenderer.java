/*
 * Draws the pirate with the vanilla illager model and pillager texture. The extract step fills in
 * the illager fields the model reads: riding, aggression, main arm and arm pose. The item layer
 * then draws the held item on top.
 */
package dev.anthony.mineversity.client;

import dev.anthony.mineversity.entity.Pirate;
import dev.anthony.mineversity.item.FlintlockItem;

import net.minecraft.client.model.geom.ModelLayers;
import net.minecraft.client.model.monster.illager.IllagerModel;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.client.renderer.entity.MobRenderer;
import net.minecraft.client.renderer.entity.layers.ItemInHandLayer;
import net.minecraft.client.renderer.entity.state.IllagerRenderState;
import net.minecraft.resources.Identifier;
import net.minecraft.world.entity.monster.illager.AbstractIllager;
import net.minecraft.world.item.ItemStack;

/**
 * Renders {@link Pirate} with the vanilla pillager model and texture; {@link ItemInHandLayer} draws whatever is in hand.
 */
public final class PirateRenderer extends MobRenderer<Pirate, IllagerRenderState, IllagerModel<IllagerRenderState>> {

	private static final Identifier TEXTURE =
		Identifier.withDefaultNamespace("textures/entity/illager/pillager.png");

	public PirateRenderer(EntityRendererProvider.Context ctx) {
		// 0.5 is the shadow radius.
		super(ctx, new IllagerModel<>(ctx.bakeLayer(ModelLayers.PILLAGER)), 0.5F);
		this.addLayer(new ItemInHandLayer<>(this));
	}

	@Override
	public IllagerRenderState createRenderState() {
		return new IllagerRenderState();
	}

	@Override
	public void extractRenderState(Pirate entity, IllagerRenderState state, float partialTick) {
		super.extractRenderState(entity, state, partialTick);
		state.isRiding = entity.isPassenger();
		state.isAggressive = entity.isAggressive();
		state.mainArm = entity.getMainArm();
		// A flintlock is held in the crossbow pose.
		ItemStack held = entity.getMainHandItem();
		// A flintlock takes priority over aggression, so even an idle pirate holding one keeps the
		// crossbow pose. Without one, an aggressive pirate attacks and any other pirate stands
		// neutral.
		if (held.getItem() instanceof FlintlockItem) {
			state.armPose = AbstractIllager.IllagerArmPose.CROSSBOW_HOLD;
		} else if (entity.isAggressive()) {
			state.armPose = AbstractIllager.IllagerArmPose.ATTACKING;
		} else {
			state.armPose = AbstractIllager.IllagerArmPose.NEUTRAL;
		}
	}

	@Override
	public Identifier getTextureLocation(IllagerRenderState state) {
		// The texture does not depend on state, so every pirate looks the same.
		return TEXTURE;
	}
}

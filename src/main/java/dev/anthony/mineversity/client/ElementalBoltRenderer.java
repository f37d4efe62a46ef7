/*
 * Works out each bolt's yaw from its velocity while the render state is extracted, then at submit
 * time turns the pose stack by that yaw and by 90 degrees about X before queuing one square. The
 * texture is fixed when the renderer is built, so every bolt drawn by one renderer shares it. Only
 * the horizontal direction of travel affects the square's orientation.
 */
package dev.anthony.mineversity.client;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.math.Axis;

import dev.anthony.mineversity.Mineversity;
import dev.anthony.mineversity.entity.ElementalBolt;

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
 * Renders an elemental bolt as a small flat textured quad in a single cutout pass, turned by the bolt's horizontal travel.
 */
public final class ElementalBoltRenderer extends EntityRenderer<ElementalBolt, ElementalBoltRenderer.State> {

	/** Render-state carrier: the yaw used to orient the flat bolt along its travel. */
	public static final class State extends EntityRenderState {
		public float yRot;
	}

	private final Identifier texture;

	public ElementalBoltRenderer(EntityRendererProvider.Context ctx, String id) {
		super(ctx);
		// The id picks the file, so id "x" resolves to textures/entity/projectiles/x.png in the
		// mod's namespace.
		this.texture = Mineversity.id("textures/entity/projectiles/" + id + ".png");
	}

	@Override
	public State createRenderState() {
		return new State();
	}

	@Override
	public void extractRenderState(ElementalBolt entity, State state, float partialTick) {
		super.extractRenderState(entity, state, partialTick);
		Vec3 vel = entity.getDeltaMovement();
		// Horizontal travel direction, in degrees.
		state.yRot = (float) (Mth.atan2(vel.z, vel.x) * (180.0F / (float) Math.PI));
	}

	@Override
	public void submit(State state, PoseStack poseStack, SubmitNodeCollector nodes, CameraRenderState camera) {
		// Half the side length, so the square is 0.44 blocks across.
		float s = 0.22F;
		poseStack.pushPose();
		// The yaw is negated here and the X turn is applied to the vertices first, which stands
		// the square upright before it is turned to face the travel direction.
		poseStack.rotateDegrees(Axis.YP, -state.yRot);
		poseStack.rotateDegrees(Axis.XP, 90.0F);

		// The four corners span UV 0 to 1, so the whole texture is shown. White vertex color
		// leaves the texture untouched, NO_OVERLAY adds no hurt tint, and the light comes from the
		// captured state.
		nodes.submitCustomGeometry(poseStack, RenderTypes.entityCutout(texture), (pose, buffer) -> {
			// One flat square at y = s.
			buffer.addVertex(pose, -s, s, -s).setColor(255, 255, 255, 255).setUv(0.0F, 0.0F).setOverlay(OverlayTexture.NO_OVERLAY)
				.setLight(state.lightCoords).setNormal(pose, 0.0F, 1.0F, 0.0F);
			buffer.addVertex(pose, s, s, -s).setColor(255, 255, 255, 255).setUv(1.0F, 0.0F).setOverlay(OverlayTexture.NO_OVERLAY)
				.setLight(state.lightCoords).setNormal(pose, 0.0F, 1.0F, 0.0F);
			buffer.addVertex(pose, s, s, s).setColor(255, 255, 255, 255).setUv(1.0F, 1.0F).setOverlay(OverlayTexture.NO_OVERLAY)
				.setLight(state.lightCoords).setNormal(pose, 0.0F, 1.0F, 0.0F);
			buffer.addVertex(pose, -s, s, s).setColor(255, 255, 255, 255).setUv(0.0F, 1.0F).setOverlay(OverlayTexture.NO_OVERLAY)
				.setLight(state.lightCoords).setNormal(pose, 0.0F, 1.0F, 0.0F);
		});

		// Popping undoes both rotations so they do not carry over to whatever is drawn next on
		// this stack.
		poseStack.popPose();
	}
}

package dev.anthony.mineversity.client;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.math.Axis;

import dev.anthony.mineversity.Mineversity;
import dev.anthony.mineversity.entity.GiantClam;

import net.minecraft.client.renderer.SubmitNodeCollector;
import net.minecraft.client.renderer.entity.EntityRenderer;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.client.renderer.entity.state.EntityRenderState;
import net.minecraft.client.renderer.rendertype.RenderTypes;
import net.minecraft.client.renderer.state.level.CameraRenderState;
import net.minecraft.resources.Identifier;
import net.minecraft.util.Mth;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.phys.Vec3;

/**
 * Renders a mount from a baked Blockbench mesh, with an optional fullbright emission pass for the glow. The entity's
 * {@code tickCount} is the animation clock.
 */
public final class BbMountRenderer<T extends Entity> extends EntityRenderer<T, BbMountRenderer.State> {

	/** Render-state carrier: the animation clock, yaw and loop flags. */
	public static final class State extends EntityRenderState {
		public float age;
		public float yRot;
		public boolean moving;
		public boolean closed;
		public boolean hurt;
	}

	private final String id;
	private final boolean hover;
	private final boolean glow;

	/** {@code hover} adds a float bob; {@code glow} turns the emission pass on or off. */
	public BbMountRenderer(EntityRendererProvider.Context ctx, String id, boolean hover) {
		// The three-argument form always turns the emission pass on.
		this(ctx, id, hover, true);
	}

	public BbMountRenderer(EntityRendererProvider.Context ctx, String id, boolean hover, boolean glow) {
		super(ctx);
		this.id = id;
		this.hover = hover;
		this.glow = glow;
		this.shadowRadius = 0.6F;
	}

	@Override
	public State createRenderState() {
		return new State();
	}

	@Override
	public void extractRenderState(T entity, State state, float partialTick) {
		super.extractRenderState(entity, state, partialTick);
		// Adding partialTick keeps the clock moving between ticks, so animations don't step at 20
		// fps.
		state.age = entity.tickCount + partialTick;
		state.yRot = Mth.rotLerp(partialTick, entity.yRotO, entity.getYRot());

		// Horizontal movement selects the moving loop.
		Vec3 vel = entity.getDeltaMovement();
		// Compares squared horizontal speed so no square root is needed: 0.0002 is about 0.014
		// blocks per tick, and anything slower plays the non-moving loop. Vertical speed is
		// ignored.
		state.moving = vel.x * vel.x + vel.z * vel.z > 0.0002;

		// A closed Giant Clam plays its closed loop; every other mount never counts as closed.
		state.closed = entity instanceof GiantClam clam && !clam.isOpen();
		// deathTime counts too, so a dying mount keeps the hurt overlay until it is removed.
		state.hurt = entity instanceof LivingEntity living && (living.hurtTime > 0 || living.deathTime > 0);
	}

	@Override
	public void submit(State state, PoseStack poseStack, SubmitNodeCollector nodes, CameraRenderState camera) {
		BbMesh mesh = BbMesh.get(id);
		// Pushed so the bob and the rotation only apply to this entity's mesh passes.
		poseStack.pushPose();
		// Subtle float bob.
		if (hover) {
			// Period is 2π / 0.18, about 35 ticks, and the offset swings ±0.08 blocks.
			poseStack.translate(0.0F, Mth.sin(state.age * 0.18F) * 0.08F, 0.0F);
		}
		// The interpolated yaw is negated and offset by 180 degrees, the same convention vanilla
		// living renderers use.
		poseStack.rotateDegrees(Axis.YP, 180.0F - state.yRot);

		Identifier albedo = Mineversity.id("textures/entity/" + id + ".png");
		Identifier emission = Mineversity.id("textures/entity/" + id + "_e.png");

		// entityCutout for the body so transparent pixels stay see-through; the emission pass is drawn fullbright.
		BbMeshDraw.Anim anim = new BbMeshDraw.Anim(id, state.age, 0.0F, false, state.closed, state.moving);
		BbMeshDraw.submit(poseStack, nodes, RenderTypes.entityCutout(albedo), state.lightCoords,
			BbMeshDraw.hurtOverlay(state.hurt), mesh, anim);
		// Both passes share the mesh and anim, so the glow stays in step with the body. 0xF000F0
		// is full block and sky light, so the glow ignores world lighting.
		if (glow) {
			BbMeshDraw.submit(poseStack, nodes, RenderTypes.eyes(emission), 0xF000F0, mesh, anim);
		}
		poseStack.popPose();
	}
}

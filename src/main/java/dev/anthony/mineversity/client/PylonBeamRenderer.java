package dev.anthony.mineversity.client;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.math.Axis;

import dev.anthony.mineversity.Mineversity;
import dev.anthony.mineversity.station.ShipBlocks;

import net.minecraft.client.renderer.SubmitNodeCollector;
import net.minecraft.client.renderer.blockentity.BlockEntityRenderer;
import net.minecraft.client.renderer.blockentity.state.BlockEntityRenderState;
import net.minecraft.client.renderer.feature.ModelFeatureRenderer;
import net.minecraft.client.renderer.rendertype.RenderTypes;
import net.minecraft.client.renderer.state.level.CameraRenderState;
import net.minecraft.core.BlockPos;
import net.minecraft.resources.Identifier;
import net.minecraft.world.phys.Vec3;

/**
 * Renders the shield pylon block entities. Two jobs:
 *
 * <p>1. <b>The pylon mesh.</b> On the lower half, the Blockbench mesh {@code shield_pylon} is drawn with its animation,
 * fullbright, plus an eyes() pass over the {@code _e} texture. A dead pylon uses the {@code _off} textures.</p>
 *
 * <p>2. <b>The beam.</b> While the pylon is alive and has a target, a fullbright eyes() beam runs from two blocks above the
 * block center to the target.</p>
 */
final class PylonBeamRenderer implements BlockEntityRenderer<ShipBlocks.PylonBlock.Core, PylonBeamRenderer.State> {

	static final class State extends BlockEntityRenderState {
		boolean dead;
		boolean upper;
		float age;
		boolean hasBeam;
		/**
		 * Offset in whole blocks from this pylon's position to the target.
		 */
		float dx;
		float dy;
		float dz;
	}

	@Override
	public State createRenderState() {
		return new State();
	}

	@Override
	public void extractRenderState(ShipBlocks.PylonBlock.Core be, State state, float partial, Vec3 camera,
								   ModelFeatureRenderer.CrumblingOverlay crumbling) {
		BlockEntityRenderer.super.extractRenderState(be, state, partial, camera, crumbling);
		state.dead = be.getBlockState().getValue(ShipBlocks.PylonBlock.DEAD);
		// The pylon spans two blocks. Only the lower one draws the mesh, though either half may
		// draw a beam.
		state.upper = be.getBlockState().getValue(ShipBlocks.PylonBlock.UPPER);
		// With no level the clock stays at 0, which freezes the animation.
		state.age = be.getLevel() == null ? 0.0F : be.getLevel().getGameTime() + partial;
		BlockPos beam = be.beam();
		if (beam == null) {
			state.hasBeam = false;
			return;
		}
		state.hasBeam = true;
		state.dx = beam.getX() - be.getBlockPos().getX();
		state.dy = beam.getY() - be.getBlockPos().getY();
		state.dz = beam.getZ() - be.getBlockPos().getZ();
	}

	@Override
	public void submit(State state, PoseStack pose, SubmitNodeCollector nodes, CameraRenderState camera) {
		// --- The pylon mesh: drawn by the lower half only.
		if (!state.upper) {
			BbMesh mesh = BbMesh.get("shield_pylon");
			// A missing mesh skips only the mesh. The beam below still draws.
			if (mesh != null) {
				String variant = state.dead ? "_off" : "";
				Identifier albedo = Mineversity.id("textures/entity/shield_pylon" + variant + ".png");
				Identifier emission = Mineversity.id("textures/entity/shield_pylon" + variant + "_e.png");
				pose.pushPose();
				pose.translate(0.5F, 0.0F, 0.5F); // block center
				BbMeshDraw.Anim anim = new BbMeshDraw.Anim("shield_pylon", state.age, 0.0F, false, false, false);
				// Both the body and the emission use full light, so the pylon looks the same in
				// the dark.
				BbMeshDraw.submit(pose, nodes, RenderTypes.entityCutout(albedo), 0xF000F0,
					mesh, anim);
				BbMeshDraw.submit(pose, nodes, RenderTypes.eyes(emission), 0xF000F0, mesh, anim);
				pose.popPose();
			}
		}

		// A dead pylon draws only its "_off" mesh, never a beam.
		if (state.dead || !state.hasBeam) {
			return;
		}

		// --- The beam, starting two blocks above the block center and aimed at the target.
		pose.pushPose();
		pose.translate(0.5, 2.0, 0.5);
		// Yaw 0 points along +z, the axis the beam geometry runs along. For a target 3 east and 1
		// up, dx = 3, dz = 0 and yaw = 90.
		float yaw = (float) Math.toDegrees(Math.atan2(state.dx, state.dz));
		float horiz = (float) Math.sqrt(state.dx * state.dx + state.dz * state.dz);
		// dy - 2 because the beam starts 2 blocks up. In the same example, atan2(-1, 3) gives a
		// pitch of about -18.4 degrees.
		float pitch = (float) Math.toDegrees(Math.atan2(state.dy - 2.0, horiz));
		pose.rotateDegrees(Axis.YP, yaw);
		// Negated because a positive turn about +x tips +z downward.
		pose.rotateDegrees(Axis.XP, -pitch);
		// The distance from the start point, so the beam ends at the target's horizontal center on
		// its lower face. In the example this is √10, about 3.16.
		float length = (float) Math.sqrt(state.dx * state.dx + (state.dy - 2.0) * (state.dy - 2.0)
			+ state.dz * state.dz);
		Identifier beamTex = Mineversity.id("textures/entity/hyper_space_teleporter/hyper_space_teleporter_e.png");
		nodes.submitCustomGeometry(pose, RenderTypes.eyes(beamTex),
			(pose2, vertex) -> ShipQuads.upright(vertex, pose2,
				-0.08F, -0.08F, 0.0F, 0.08F, 0.08F, length,
				112, 16, 16, 48, 0.0F, 0xF000F0));
		pose.popPose();
	}

	@Override
	public boolean shouldRenderOffScreen() {
		return true; // the beam reaches well past the block itself
	}
}

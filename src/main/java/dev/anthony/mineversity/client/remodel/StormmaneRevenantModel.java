/*
 * Builds a standing biped whose arm_r holds a greatsword_g part, with two tilted head pieces, and
 * poses it each frame via NetherBossPose.pose. The legs hang from root, while the arms and head
 * hang from body. greatsword_g hangs from arm_r, and lock_l and lock_r hang from head. Turning
 * body therefore carries the whole upper figure, and swinging arm_r carries the sword.
 */
package dev.anthony.mineversity.client.remodel;

import net.minecraft.client.model.EntityModel;
import net.minecraft.client.model.geom.ModelPart;
import net.minecraft.client.model.geom.PartPose;
import net.minecraft.client.model.geom.builders.CubeListBuilder;
import net.minecraft.client.model.geom.builders.LayerDefinition;
import net.minecraft.client.model.geom.builders.MeshDefinition;
import net.minecraft.client.model.geom.builders.PartDefinition;
import net.minecraft.client.renderer.rendertype.RenderTypes;

public final class StormmaneRevenantModel extends EntityModel<RemodelState> {
	public StormmaneRevenantModel(ModelPart root) { super(root, texture -> RenderTypes.entityCutout(texture)); }

	@Override
	public void setupAnim(RemodelState state) { NetherBossPose.pose(root(), state); }

	public static LayerDefinition createBodyLayer() {
		MeshDefinition mesh = new MeshDefinition();
		PartDefinition root = mesh.getRoot();

		// Each leg pivots at its top, y=4, and is 20 tall, so its bottom reaches y=24, the ground
		// line of model space, and rotation swings it from the hip.
		root.addOrReplaceChild("leg_l", CubeListBuilder.create()
				.texOffs(77, 0).addBox(-2.5F, 0.0F, -2.5F, 5.0F, 20.0F, 5.0F),
				PartPose.offset(2.5F, 4.0F, 0.0F));
		root.addOrReplaceChild("leg_r", CubeListBuilder.create()
				.texOffs(56, 0).addBox(-2.5F, 0.0F, -2.5F, 5.0F, 20.0F, 5.0F),
				PartPose.offset(-2.5F, 4.0F, 0.0F));

		// The torso box rises from the pivot through y -22 to 0. Only the fourth box is
		// off-centre: it spans x -14..-7 and y -24..-18, on the -x side at shoulder height.
		PartDefinition bodyPart = root.addOrReplaceChild("body", CubeListBuilder.create()
				.texOffs(11, 0).addBox(-8.0F, -22.0F, -3.0F, 16.0F, 22.0F, 6.0F)
				.texOffs(76, 32).addBox(-5.0F, -20.0F, -3.5F, 10.0F, 18.0F, 1.0F)
				.texOffs(33, 53).addBox(-6.0F, -2.0F, -4.0F, 12.0F, 14.0F, 1.0F)
				.texOffs(60, 53).addBox(-14.0F, -24.0F, -4.0F, 7.0F, 6.0F, 8.0F),
				PartPose.offset(0.0F, 4.0F, 0.0F));

		// An arm pivots at x=±10.5 and its 5-wide box is centred on the pivot, so it spans 8..13
		// and sits flush against the torso edge at x=8.
		bodyPart.addOrReplaceChild("arm_l", CubeListBuilder.create()
				.texOffs(57, 32).addBox(-2.5F, -2.0F, -2.0F, 5.0F, 16.0F, 4.0F),
				PartPose.offset(10.5F, -20.0F, 0.0F));
		PartDefinition armRPart = bodyPart.addOrReplaceChild("arm_r", CubeListBuilder.create()
				.texOffs(38, 32).addBox(-2.5F, -2.0F, -2.0F, 5.0F, 16.0F, 4.0F),
				PartPose.offset(-10.5F, -20.0F, 0.0F));
		// The sword pivots at y=14 relative to arm_r, the bottom of the arm box (-2+16). It is
		// pitched 0.3491 rad, about 20°, and its 30-long box reaches from 3 to 33.
		armRPart.addOrReplaceChild("greatsword_g", CubeListBuilder.create()
				.texOffs(116, 53).addBox(-1.0F, -6.0F, -1.0F, 2.0F, 8.0F, 2.0F)
				.texOffs(0, 71).addBox(-5.0F, 2.0F, -1.5F, 10.0F, 1.0F, 3.0F)
				.texOffs(0, 0).addBox(-2.0F, 3.0F, -6.0F, 4.0F, 30.0F, 1.0F),
				PartPose.offsetAndRotation(-2.5F, 14.0F, 0.0F, 0.3491F, 0.0F, 0.0F));

		// The head pivot y=-22 matches the top of the torso box, so the head rotates about the
		// neck.
		PartDefinition headPart = bodyPart.addOrReplaceChild("head", CubeListBuilder.create()
				.texOffs(0, 53).addBox(-4.0F, -9.0F, -4.0F, 8.0F, 9.0F, 8.0F)
				.texOffs(98, 0).addBox(-7.0F, -12.0F, 4.0F, 14.0F, 22.0F, 1.0F)
				.texOffs(91, 53).addBox(-2.0F, -14.0F, -3.0F, 4.0F, 5.0F, 8.0F),
				PartPose.offset(0.0F, -22.0F, 0.0F));
		// The two pieces tilt ±0.2618 rad (about 15°) around z, and their box x ranges mirror each
		// other (-3..0 and 0..3). A change to one needs the matching change to the other to keep
		// the head symmetric.
		headPart.addOrReplaceChild("lock_l", CubeListBuilder.create()
				.texOffs(19, 32).addBox(-3.0F, -2.0F, -2.0F, 3.0F, 14.0F, 6.0F),
				PartPose.offsetAndRotation(4.0F, -8.0F, 0.0F, 0.0F, 0.0F, -0.2618F));
		headPart.addOrReplaceChild("lock_r", CubeListBuilder.create()
				.texOffs(0, 32).addBox(0.0F, -2.0F, -2.0F, 3.0F, 14.0F, 6.0F),
				PartPose.offsetAndRotation(-4.0F, -8.0F, 0.0F, 0.0F, 0.0F, 0.2618F));

		return LayerDefinition.create(mesh, 128, 128);
	}
}

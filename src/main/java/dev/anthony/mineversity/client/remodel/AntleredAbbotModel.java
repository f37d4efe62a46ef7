/*
 * Builds the Antlered Abbot's geometry on a 128x128 sheet. A tall body stands on its pivot, two
 * arms hang from its shoulders, and a head sits on top. Two antlers are children of the head, so
 * they turn with it. Each frame, setupAnim hands the root part and the render state to
 * NetherBossPose.pose.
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

/** Antlered Abbot model: a tall body with arms and an antlered head. */
public final class AntleredAbbotModel extends EntityModel<RemodelState> {

	public AntleredAbbotModel(ModelPart root) {
		super(root, RenderTypes::entityCutout);
	}

	@Override
	public void setupAnim(RemodelState s) {
		NetherBossPose.pose(root(), s);
	}

	public static LayerDefinition createBodyLayer() {
		MeshDefinition mesh = new MeshDefinition();
		PartDefinition root = mesh.getRoot();

		// The pivot at y 24 is the model's ground line; the body boxes extend upward from it to y
		// -42, giving the trunk, a base rim and a shoulder block.
		PartDefinition body = root.addOrReplaceChild("body", CubeListBuilder.create()
						.texOffs(0, 0).addBox(-8.0F, -40.0F, -5.0F, 16.0F, 40.0F, 10.0F)
						.texOffs(0, 78).addBox(-9.0F, -3.0F, -6.0F, 18.0F, 3.0F, 12.0F)
						.texOffs(65, 51).addBox(-10.0F, -42.0F, -5.5F, 20.0F, 5.0F, 11.0F),
				PartPose.offset(0.0F, 24.0F, 0.0F));

		// The arms hang from the shoulders at y -41 and x ±11, each tilted outward by ±0.1396 rad
		// (8 degrees). A wider hand box covers the last rows of each 23-long arm.
		body.addOrReplaceChild("arm_l", CubeListBuilder.create()
						.texOffs(70, 0).addBox(-2.0F, 0.0F, -2.0F, 4.0F, 23.0F, 4.0F)
						.texOffs(21, 94).addBox(-2.5F, 22.0F, -2.5F, 5.0F, 4.0F, 5.0F),
				PartPose.offsetAndRotation(11.0F, -41.0F, 0.0F, 0.0F, 0.0F, -0.1396F));

		body.addOrReplaceChild("arm_r", CubeListBuilder.create()
						.texOffs(53, 0).addBox(-2.0F, 0.0F, -2.0F, 4.0F, 23.0F, 4.0F)
						.texOffs(0, 94).addBox(-2.5F, 22.0F, -2.5F, 5.0F, 4.0F, 5.0F),
				PartPose.offsetAndRotation(-11.0F, -41.0F, 0.0F, 0.0F, 0.0F, 0.1396F));

		// The head's pivot at y -42 is the top of the body, so its boxes rise from there, with a
		// snout at the front.
		PartDefinition head = body.addOrReplaceChild("head", CubeListBuilder.create()
						.texOffs(0, 51).addBox(-10.0F, -14.0F, -4.0F, 20.0F, 14.0F, 12.0F)
						.texOffs(61, 78).addBox(-3.0F, -11.0F, -6.0F, 6.0F, 10.0F, 4.0F),
				PartPose.offset(0.0F, -42.0F, 0.0F));

		// The antlers grow from the top of the head at y -11, mirrored by ±0.3491 rad (20 degrees)
		// of yaw and ±0.2618 rad of roll.
		head.addOrReplaceChild("antler_l", CubeListBuilder.create()
						.texOffs(105, 78).addBox(-9.0F, -10.0F, -0.5F, 10.0F, 10.0F, 1.0F),
				PartPose.offsetAndRotation(3.0F, -11.0F, -3.0F, 0.0F, -0.3491F, 0.2618F));

		head.addOrReplaceChild("antler_r", CubeListBuilder.create()
						.texOffs(82, 78).addBox(-1.0F, -10.0F, -0.5F, 10.0F, 10.0F, 1.0F),
				PartPose.offsetAndRotation(-3.0F, -11.0F, -3.0F, 0.0F, 0.3491F, -0.2618F));
		// A 128x128 sheet, since offsets such as (0, 94) and (105, 78) fall outside 64 pixels.
		return LayerDefinition.create(mesh, 128, 128);
	}
}

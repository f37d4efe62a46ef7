/*
 * Builds the Aetherdart's geometry on a 128x64 texture sheet: one body part made of several boxes,
 * with a left and a right wing attached as its children. Each frame, setupAnim hands the root part
 * and the render state to KirbyPose.pose.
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

/** Aetherdart model: a body with two wings. */
public final class AetherdartModel extends EntityModel<RemodelState> {

	public AetherdartModel(ModelPart root) {
		super(root, RenderTypes::entityCutout);
	}

	@Override
	public void setupAnim(RemodelState s) {
		KirbyPose.pose(root(), s);
	}

	public static LayerDefinition createBodyLayer() {
		MeshDefinition mesh = new MeshDefinition();
		PartDefinition root = mesh.getRoot();

		// The body pivots at y 14 in model pixels; its boxes form the hull, keel, canopy, nose and
		// tail fin.
		PartDefinition body = root.addOrReplaceChild("body", CubeListBuilder.create()
						.texOffs(0, 0).addBox(-3.0F, -2.0F, -7.0F, 6.0F, 5.0F, 14.0F)
						.texOffs(53, 20).addBox(-2.0F, 3.0F, -4.0F, 4.0F, 2.0F, 10.0F)
						.texOffs(97, 20).addBox(-2.0F, -4.0F, -5.0F, 4.0F, 2.0F, 6.0F)
						.texOffs(15, 35).addBox(-2.0F, -1.5F, -10.0F, 4.0F, 4.0F, 3.0F)
						.texOffs(30, 35).addBox(-2.5F, -2.0F, -8.0F, 5.0F, 5.0F, 1.0F)
						.texOffs(82, 20).addBox(-0.5F, -7.0F, 3.0F, 1.0F, 5.0F, 6.0F)
						.texOffs(0, 35).addBox(-1.0F, -1.0F, 6.5F, 2.0F, 2.0F, 5.0F),
				PartPose.offset(0.0F, 14.0F, 0.0F));

		// The wings hang from the body's sides at x 3 and -3 and mirror each other, tilted ±0.1047
		// rad (about 6 degrees) about z. As children of the body, they follow any body transform.
		body.addOrReplaceChild("wing_l", CubeListBuilder.create()
						.texOffs(0, 20).addBox(0.0F, -1.0F, -5.0F, 13.0F, 1.0F, 13.0F),
				PartPose.offsetAndRotation(3.0F, 0.0F, 0.0F, 0.0F, 0.0F, 0.1047F));

		body.addOrReplaceChild("wing_r", CubeListBuilder.create()
						.texOffs(41, 0).addBox(-13.0F, -1.0F, -5.0F, 13.0F, 1.0F, 13.0F),
				PartPose.offsetAndRotation(-3.0F, 0.0F, 0.0F, 0.0F, 0.0F, -0.1047F));
		// The 128x64 size must match the texture, or every texOffs will sample the wrong pixels.
		return LayerDefinition.create(mesh, 128, 64);
	}
}

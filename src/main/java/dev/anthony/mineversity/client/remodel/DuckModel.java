/*
 * Defines a small bird's geometry and poses it through OverworldPose.creature each frame. Body
 * carries the two wings, while head and both legs are children of root, so a transform given to
 * body leaves them in place.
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

public final class DuckModel extends EntityModel<RemodelState> {

	public DuckModel(ModelPart root) {
		super(root, RenderTypes::entityCutout);
	}

	@Override
	public void setupAnim(RemodelState state) {
		OverworldPose.creature(root(), state);
	}

	public static LayerDefinition createBodyLayer() {
		MeshDefinition mesh = new MeshDefinition();
		PartDefinition root = mesh.getRoot();
		// Body cubes span y 17 to 21 around the pivot at 19; the 4x3x1 cube sits at the front (z
		// -4) and the 3x2x2 one at the back (z 4 to 6).
		PartDefinition body = root.addOrReplaceChild("body",
				CubeListBuilder.create().texOffs(0, 0).addBox(-2.5F, -2.0F, -3.0F, 5.0F, 4.0F, 7.0F)
						.texOffs(37, 12).addBox(-2.0F, -1.5F, -4.0F, 4.0F, 3.0F, 1.0F)
						.texOffs(26, 12).addBox(-1.5F, -3.0F, 4.0F, 3.0F, 2.0F, 2.0F),
				PartPose.offset(0.0F, 19.0F, 0.0F));
		// Offsets of ±2.5 put each wing's pivot on a side of the 5-wide body; the boxes grow
		// outward, right from 0 to 1 and left from -1 to 0.
		body.addOrReplaceChild("wing_right",
				CubeListBuilder.create().texOffs(25, 0).addBox(0.0F, 0.5F, -2.0F, 1.0F, 3.0F, 6.0F),
				PartPose.offset(2.5F, -2.0F, 0.0F));
		body.addOrReplaceChild("wing_left",
				CubeListBuilder.create().texOffs(40, 0).addBox(-1.0F, 0.5F, -2.0F, 1.0F, 3.0F, 6.0F),
				PartPose.offset(-2.5F, -2.0F, 0.0F));
		root.addOrReplaceChild("head",
				CubeListBuilder.create().texOffs(13, 12).addBox(-1.5F, 0.0F, -1.0F, 3.0F, 1.0F, 3.0F)
						.texOffs(0, 12).addBox(-1.5F, -3.0F, -1.5F, 3.0F, 3.0F, 3.0F)
						.texOffs(11, 19).addBox(-1.5F, -1.0F, -3.5F, 3.0F, 1.0F, 2.0F),
				PartPose.offset(0.0F, 16.0F, -3.0F));
		// The leg pivot at 21 plus a foot cube ending 3 below it reaches 24, the ground line, and
		// its top meets the body's underside at 21.
		root.addOrReplaceChild("leg_right",
				CubeListBuilder.create().texOffs(22, 19).addBox(-0.5F, 0.0F, -0.5F, 1.0F, 2.0F, 1.0F)
						.texOffs(48, 12).addBox(-1.5F, 2.0F, -2.0F, 3.0F, 1.0F, 2.0F),
				PartPose.offset(1.5F, 21.0F, 0.0F));
		root.addOrReplaceChild("leg_left",
				CubeListBuilder.create().texOffs(27, 19).addBox(-0.5F, 0.0F, -0.5F, 1.0F, 2.0F, 1.0F)
						.texOffs(0, 19).addBox(-1.5F, 2.0F, -2.0F, 3.0F, 1.0F, 2.0F),
				PartPose.offset(-1.5F, 21.0F, 0.0F));
		return LayerDefinition.create(mesh, 64, 32);
	}
}

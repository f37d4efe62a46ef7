/*
 * Builds a squat creature with three crystals and two arms attached to one body, posed each frame
 * by RemodelPose.creature. Every extra part is a child of body, so each follows the body's
 * transform.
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

/**
 * Squat earth spirit body with three crystals on its back, posed by RemodelPose.
 */
public final class EarthSpiritModel extends EntityModel<RemodelState> {

	public EarthSpiritModel(ModelPart root) {
		super(root, RenderTypes::entityCutout);
	}

	@Override
	public void setupAnim(RemodelState state) {
		RemodelPose.creature(root(), state);
	}

	public static LayerDefinition createBodyLayer() {
		MeshDefinition mesh = new MeshDefinition();
		PartDefinition root = mesh.getRoot();
		PartDefinition body = root.addOrReplaceChild("body", CubeListBuilder.create()
				.texOffs(0, 0).addBox(-5.0F, -5.0F, -3.5F, 10.0F, 8.0F, 8.0F)
				.texOffs(36, 0).addBox(-3.0F, -8.0F, -5.0F, 6.0F, 5.0F, 5.0F),
				PartPose.offset(0.0F, 18.0F, 0.0F));
		// The outer crystals turn 0.2618 rad (15 degrees) about x and lean by a mirrored ±0.3491
		// rad (20 degrees) about z, while the centre one turns 0.4363 rad (25 degrees) about x
		// with no lean.
		body.addOrReplaceChild("crystal_0", CubeListBuilder.create()
				.texOffs(8, 26).addBox(-1.0F, -4.0F, -1.0F, 2.0F, 4.0F, 2.0F),
				PartPose.offsetAndRotation(3.0F, -5.0F, 2.0F, 0.2618F, 0.0F, 0.3491F));
		body.addOrReplaceChild("crystal_1", CubeListBuilder.create()
				.texOffs(28, 16).addBox(-1.0F, -5.0F, -1.0F, 2.0F, 5.0F, 2.0F),
				PartPose.offsetAndRotation(0.0F, -5.0F, 2.0F, 0.4363F, 0.0F, 0.0F));
		body.addOrReplaceChild("crystal_2", CubeListBuilder.create()
				.texOffs(0, 26).addBox(-1.0F, -4.0F, -1.0F, 2.0F, 4.0F, 2.0F),
				PartPose.offsetAndRotation(-3.0F, -5.0F, 2.0F, 0.2618F, 0.0F, -0.3491F));
		// Shoulder pivots at ±5.5 sit just outside the body's x range of -5 to 5, and the arm
		// boxes start 3 below the pivot, hanging from y 17 to 23 in model space.
		body.addOrReplaceChild("arm_l", CubeListBuilder.create()
				.texOffs(14, 16).addBox(-0.5F, 3.0F, -2.0F, 3.0F, 6.0F, 4.0F),
				PartPose.offset(5.5F, -4.0F, 0.0F));
		body.addOrReplaceChild("arm_r", CubeListBuilder.create()
				.texOffs(0, 16).addBox(-2.5F, 3.0F, -2.0F, 3.0F, 6.0F, 4.0F),
				PartPose.offset(-5.5F, -4.0F, 0.0F));
		return LayerDefinition.create(mesh, 64, 32);
	}
}

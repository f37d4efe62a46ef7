/*
 * Builds the Angry Bee's geometry on a 64x32 sheet: a body with a face plate and stinger, plus
 * wings, antennae and three leg rows attached as children. Because those parts are children of the
 * body, they move with it. Each frame, setupAnim hands the root part and the render state to
 * OverworldPose.creature.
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

/** Angry Bee model: a body with wings, antennae and three leg rows. */
public final class AngryBeeModel extends EntityModel<RemodelState> {

	public AngryBeeModel(ModelPart root) {
		super(root, RenderTypes::entityCutout);
	}

	@Override
	public void setupAnim(RemodelState s) {
		OverworldPose.creature(root(), s);
	}

	public static LayerDefinition createBodyLayer() {
		MeshDefinition mesh = new MeshDefinition();
		PartDefinition root = mesh.getRoot();

		// The body pivots at y 15.5; its boxes are the 7x7x10 torso, the face plate in front, and
		// the small stinger behind.
		PartDefinition body = root.addOrReplaceChild("body", CubeListBuilder.create()
						.texOffs(0, 0).addBox(-3.5F, -3.5F, -5.0F, 7.0F, 7.0F, 10.0F)
						.texOffs(27, 18).addBox(-2.5F, -2.5F, -6.0F, 5.0F, 5.0F, 1.0F)
						.texOffs(26, 27).addBox(-0.5F, 1.5F, 5.0F, 1.0F, 1.0F, 2.0F),
				PartPose.offset(0.0F, 15.5F, 0.0F));

		// The two wings mirror each other: each is turned ±0.2618 rad (15 degrees) about both y
		// and z and rooted on top of the body at y -3.5.
		body.addOrReplaceChild("wing_right", CubeListBuilder.create()
						.texOffs(35, 0).addBox(-0.5F, -1.0F, 0.0F, 6.0F, 1.0F, 7.0F),
				PartPose.offsetAndRotation(1.0F, -3.5F, -1.0F, 0.0F, -0.2618F, -0.2618F));

		// The antennae are tipped forward by -0.5236 rad (30 degrees) and splayed ±0.1745 rad (10
		// degrees), near the front at z -4.5.
		body.addOrReplaceChild("antenna_right", CubeListBuilder.create()
						.texOffs(40, 18).addBox(-0.5F, -3.0F, -0.5F, 1.0F, 3.0F, 1.0F),
				PartPose.offsetAndRotation(1.5F, -3.5F, -4.5F, -0.5236F, 0.0F, 0.1745F));

		body.addOrReplaceChild("wing_left", CubeListBuilder.create()
						.texOffs(0, 18).addBox(-5.5F, -1.0F, 0.0F, 6.0F, 1.0F, 7.0F),
				PartPose.offsetAndRotation(-1.0F, -3.5F, -1.0F, 0.0F, 0.2618F, 0.2618F));

		body.addOrReplaceChild("antenna_left", CubeListBuilder.create()
						.texOffs(45, 18).addBox(-0.5F, -3.0F, -0.5F, 1.0F, 3.0F, 1.0F),
				PartPose.offsetAndRotation(-1.5F, -3.5F, -4.5F, -0.5236F, 0.0F, -0.1745F));

		// The three leg rows hang from the underside at y 3.5, spaced 2 apart along z at -1.5, 0.5
		// and 2.5.
		body.addOrReplaceChild("legs0", CubeListBuilder.create()
						.texOffs(13, 27).addBox(-2.5F, 0.0F, 0.0F, 5.0F, 2.0F, 1.0F),
				PartPose.offset(0.0F, 3.5F, -1.5F));

		body.addOrReplaceChild("legs1", CubeListBuilder.create()
						.texOffs(0, 27).addBox(-2.5F, 0.0F, 0.0F, 5.0F, 2.0F, 1.0F),
				PartPose.offset(0.0F, 3.5F, 0.5F));

		body.addOrReplaceChild("legs2", CubeListBuilder.create()
						.texOffs(50, 18).addBox(-2.5F, 0.0F, 0.0F, 5.0F, 2.0F, 1.0F),
				PartPose.offset(0.0F, 3.5F, 2.5F));
		// Renaming any part above changes the key under which ModelPart.getChild finds it.
		return LayerDefinition.create(mesh, 64, 32);
	}
}

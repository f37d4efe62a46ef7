/*
 * Builds a broad body on six legs, with a head and a stalk carrying two leaves and a bloom of four
 * petals, posed each frame via SewerPose.pose. The body, head, legs and plant are siblings under
 * root, so each can move on its own. The leaves and bloom hang from plant and the petals from
 * bloom, so tilting plant carries the whole stalk.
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

public final class ThornEngineModel extends EntityModel<RemodelState> {
	/**
	 * Cutout rendering discards transparent texels instead of blending them.
	 */
	public ThornEngineModel(ModelPart root) { super(root, texture -> RenderTypes.entityCutout(texture)); }

	@Override
	public void setupAnim(RemodelState state) { SewerPose.pose(root(), state); }

	public static LayerDefinition createBodyLayer() {
		MeshDefinition mesh = new MeshDefinition();
		PartDefinition root = mesh.getRoot();

		// A 20x12x24 box at (0,0) covers 2*(20+24)=88 by 24+12=36 texels. That is why the next two
		// boxes start at v=36 and the last one at u=88, and why resizing the main box means moving
		// those offsets.
		root.addOrReplaceChild("body", CubeListBuilder.create()
				.texOffs(0, 0).addBox(-10.0F, -7.0F, -10.0F, 20.0F, 12.0F, 24.0F)
				.texOffs(34, 36).addBox(-8.0F, 5.0F, -8.0F, 16.0F, 2.0F, 20.0F)
				.texOffs(0, 36).addBox(-10.5F, 3.0F, -6.0F, 1.0F, 9.0F, 16.0F)
				.texOffs(88, 0).addBox(9.5F, 3.0F, -6.0F, 1.0F, 9.0F, 16.0F),
				PartPose.offset(0.0F, 9.0F, 0.0F));

		// The head pivot z=-10 matches the front face of the main body box.
		root.addOrReplaceChild("head", CubeListBuilder.create()
				.texOffs(0, 82).addBox(-7.0F, -4.0F, -8.0F, 14.0F, 10.0F, 8.0F)
				.texOffs(94, 100).addBox(-2.0F, -1.5F, -14.0F, 4.0F, 4.0F, 6.0F)
				.texOffs(16, 113).addBox(-7.0F, 4.0F, -12.0F, 3.0F, 3.0F, 5.0F)
				.texOffs(0, 113).addBox(4.0F, 4.0F, -12.0F, 3.0F, 3.0F, 5.0F),
				PartPose.offset(0.0F, 9.0F, -10.0F));

		// There are three legs per side at z -6, 2 and 10, 8 apart. Each has a horizontal strut
		// and a post running y -1..15 from a pivot at y=9, which puts the post's foot at y=24, the
		// ground line.
		root.addOrReplaceChild("leg_l0", CubeListBuilder.create()
				.texOffs(22, 121).addBox(-8.0F, -2.0F, -1.5F, 8.0F, 3.0F, 3.0F)
				.texOffs(98, 61).addBox(-9.0F, -1.0F, -1.5F, 3.0F, 16.0F, 3.0F),
				PartPose.offset(10.0F, 9.0F, -6.0F));
		root.addOrReplaceChild("leg_l1", CubeListBuilder.create()
				.texOffs(0, 121).addBox(-8.0F, -2.0F, -1.5F, 8.0F, 3.0F, 3.0F)
				.texOffs(86, 61).addBox(-9.0F, -1.0F, -1.5F, 3.0F, 16.0F, 3.0F),
				PartPose.offset(10.0F, 9.0F, 2.0F));
		root.addOrReplaceChild("leg_l2", CubeListBuilder.create()
				.texOffs(98, 113).addBox(-8.0F, -2.0F, -1.5F, 8.0F, 3.0F, 3.0F)
				.texOffs(74, 61).addBox(-9.0F, -1.0F, -1.5F, 3.0F, 16.0F, 3.0F),
				PartPose.offset(10.0F, 9.0F, 10.0F));
		// The right legs mirror the left ones: the pivot x is -10 instead of 10, and every box x
		// range is negated (strut -8..0 becomes 0..8, post -9..-6 becomes 6..9).
		root.addOrReplaceChild("leg_r0", CubeListBuilder.create()
				.texOffs(76, 113).addBox(0.0F, -2.0F, -1.5F, 8.0F, 3.0F, 3.0F)
				.texOffs(62, 61).addBox(6.0F, -1.0F, -1.5F, 3.0F, 16.0F, 3.0F),
				PartPose.offset(-10.0F, 9.0F, -6.0F));
		root.addOrReplaceChild("leg_r1", CubeListBuilder.create()
				.texOffs(54, 113).addBox(0.0F, -2.0F, -1.5F, 8.0F, 3.0F, 3.0F)
				.texOffs(50, 61).addBox(6.0F, -1.0F, -1.5F, 3.0F, 16.0F, 3.0F),
				PartPose.offset(-10.0F, 9.0F, 2.0F));
		root.addOrReplaceChild("leg_r2", CubeListBuilder.create()
				.texOffs(32, 113).addBox(0.0F, -2.0F, -1.5F, 8.0F, 3.0F, 3.0F)
				.texOffs(38, 61).addBox(6.0F, -1.0F, -1.5F, 3.0F, 16.0F, 3.0F),
				PartPose.offset(-10.0F, 9.0F, 10.0F));

		// The stalk pivots at y=2 and its box grows upward to y=-15, so rotating it tips the whole
		// plant from its base.
		PartDefinition plant = root.addOrReplaceChild("plant", CubeListBuilder.create()
				.texOffs(22, 61).addBox(-2.0F, -15.0F, -2.0F, 4.0F, 15.0F, 4.0F),
				PartPose.offset(0.0F, 2.0F, 4.0F));
		// The leaves roll ±0.384 rad (about 22°) with mirrored box x ranges (-13..0 and 0..13),
		// one to each side of the stalk.
		plant.addOrReplaceChild("leaf_l", CubeListBuilder.create()
				.texOffs(0, 100).addBox(-13.0F, -1.0F, -6.0F, 13.0F, 1.0F, 12.0F),
				PartPose.offsetAndRotation(2.0F, -6.0F, 0.0F, 0.0F, 0.0F, 0.384F));
		plant.addOrReplaceChild("leaf_r", CubeListBuilder.create()
				.texOffs(76, 82).addBox(0.0F, -1.0F, -6.0F, 13.0F, 1.0F, 12.0F),
				PartPose.offsetAndRotation(-2.0F, -6.0F, 0.0F, 0.0F, 0.0F, -0.384F));

		// The bloom pivot y=-15 is the top of the stalk box, so the bloom sits on its tip.
		PartDefinition bloom = plant.addOrReplaceChild("bloom", CubeListBuilder.create()
				.texOffs(44, 82).addBox(-4.0F, -5.0F, -4.0F, 8.0F, 6.0F, 8.0F),
				PartPose.offset(0.0F, -15.0F, 0.0F));
		// Each petal turns 0.4887 rad (about 28°). Opposite petals use opposite signs and put
		// their 1-thick face on opposite sides of the pivot, so each pair stays mirror images.
		bloom.addOrReplaceChild("petal_n", CubeListBuilder.create()
				.texOffs(72, 100).addBox(-5.0F, -11.0F, 0.0F, 10.0F, 11.0F, 1.0F),
				PartPose.offsetAndRotation(0.0F, -1.0F, -5.0F, 0.4887F, 0.0F, 0.0F));
		bloom.addOrReplaceChild("petal_s", CubeListBuilder.create()
				.texOffs(50, 100).addBox(-5.0F, -11.0F, -1.0F, 10.0F, 11.0F, 1.0F),
				PartPose.offsetAndRotation(0.0F, -1.0F, 5.0F, -0.4887F, 0.0F, 0.0F));
		bloom.addOrReplaceChild("petal_w", CubeListBuilder.create()
				.texOffs(106, 36).addBox(0.0F, -11.0F, -5.0F, 1.0F, 11.0F, 10.0F),
				PartPose.offsetAndRotation(5.0F, -1.0F, 0.0F, 0.0F, 0.0F, 0.4887F));
		bloom.addOrReplaceChild("petal_e", CubeListBuilder.create()
				.texOffs(0, 61).addBox(-1.0F, -11.0F, -5.0F, 1.0F, 11.0F, 10.0F),
				PartPose.offsetAndRotation(-5.0F, -1.0F, 0.0F, 0.0F, 0.0F, -0.4887F));

		// UV offsets assume a 128 by 128 texture.
		return LayerDefinition.create(mesh, 128, 128);
	}
}

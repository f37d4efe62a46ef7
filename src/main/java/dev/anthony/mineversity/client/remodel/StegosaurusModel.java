/*
 * Builds the static mesh of a four-legged creature with a row of back plates and a jointed
 * three-segment tail. Each frame it is posed through RemodelPose.creature. createBodyLayer
 * produces a LayerDefinition, which the game bakes into the ModelPart tree handed to the
 * constructor; setupAnim then moves those baked parts. Parts nest: plates hang from body, and
 * tail_2, tail_3 and thagomizer each hang from the segment before. Rotating one part therefore
 * carries every part below it.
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

public final class StegosaurusModel extends EntityModel<RemodelState> {
	/**
	 * Cutout rendering either draws a texel fully or discards it, with no blending, so transparent
	 * areas of the texture leave holes rather than translucency.
	 */
	public StegosaurusModel(ModelPart root) { super(root, id -> RenderTypes.entityCutout(id)); }

	@Override
	public void setupAnim(RemodelState state) { RemodelPose.creature(root(), state); }

	public static LayerDefinition createBodyLayer() {
		MeshDefinition mesh = new MeshDefinition();
		PartDefinition root = mesh.getRoot();

		// The three boxes overlap to form one torso. For UV space, the first box, a 14x10x12 box
		// at (61,0), takes 2*(14+12)=52 by 12+10=22 texels, so it ends at u=113, inside the
		// 128-wide sheet.
		PartDefinition body = root.addOrReplaceChild("body", CubeListBuilder.create()
				.texOffs(61, 0).addBox(-7.0F, -6.0F, 2.0F, 14.0F, 10.0F, 12.0F)
				.texOffs(0, 26).addBox(-6.0F, -4.0F, -10.0F, 12.0F, 9.0F, 12.0F)
				.texOffs(0, 0).addBox(-5.0F, 3.0F, -8.0F, 10.0F, 5.0F, 20.0F),
				PartPose.offset(0.0F, 8.0F, 2.0F));

		// A child offset is relative to its parent's pivot, so the plates pivot at
		// (0,8,2)+(0,-6,-2)=(0,2,0). The boxes alternate between the +x and -x sides while
		// stepping rearward in z from -6 to 15.
		body.addOrReplaceChild("plates", CubeListBuilder.create()
				.texOffs(84, 63).addBox(2.5F, -3.0F, -6.0F, 1.0F, 6.0F, 4.0F)
				.texOffs(42, 48).addBox(-3.5F, -5.0F, -4.0F, 1.0F, 8.0F, 5.0F)
				.texOffs(0, 48).addBox(2.5F, -8.0F, 0.0F, 1.0F, 10.0F, 4.0F)
				.texOffs(62, 26).addBox(-3.5F, -10.0F, 3.0F, 1.0F, 12.0F, 4.0F)
				.texOffs(49, 26).addBox(2.5F, -8.0F, 6.0F, 1.0F, 11.0F, 5.0F)
				.texOffs(115, 26).addBox(-3.5F, -5.0F, 9.0F, 1.0F, 9.0F, 5.0F)
				.texOffs(73, 63).addBox(1.5F, -2.0F, 13.0F, 1.0F, 7.0F, 4.0F)
				.texOffs(39, 76).addBox(-2.5F, 0.0F, 15.0F, 1.0F, 6.0F, 3.0F),
				PartPose.offset(0.0F, -6.0F, -2.0F));

		// The head is a child of root, not body, so rotating body leaves the head where it is.
		root.addOrReplaceChild("head", CubeListBuilder.create()
				.texOffs(82, 48).addBox(-3.0F, -3.0F, -6.0F, 6.0F, 6.0F, 6.0F)
				.texOffs(23, 86).addBox(-2.0F, -1.0F, -10.0F, 4.0F, 4.0F, 4.0F)
				.texOffs(40, 86).addBox(-1.5F, 2.5F, -9.0F, 3.0F, 2.0F, 4.0F),
				PartPose.offset(0.0F, 10.0F, -8.0F));

		// Model y grows downward and the ground sits at y=24. Here the pivot at 13 plus a foot box
		// ending at 11 reaches 24. leg_bl pivots at 11 with boxes ending at 13, which also reaches
		// 24, so any change to a pivot or a leg length must keep that sum.
		root.addOrReplaceChild("leg_fl", CubeListBuilder.create()
				.texOffs(0, 63).addBox(-2.0F, -1.0F, -2.0F, 5.0F, 7.0F, 5.0F)
				.texOffs(0, 76).addBox(-1.0F, 5.0F, -1.0F, 3.0F, 6.0F, 3.0F)
				.texOffs(71, 76).addBox(-2.0F, 9.0F, -3.0F, 5.0F, 2.0F, 6.0F),
				PartPose.offset(5.0F, 13.0F, -4.0F));
		root.addOrReplaceChild("leg_bl", CubeListBuilder.create()
				.texOffs(94, 26).addBox(-2.0F, -1.0F, -2.0F, 5.0F, 9.0F, 5.0F)
				.texOffs(26, 76).addBox(-1.0F, 7.0F, -1.0F, 3.0F, 6.0F, 3.0F)
				.texOffs(0, 86).addBox(-2.0F, 11.0F, -3.0F, 5.0F, 2.0F, 6.0F),
				PartPose.offset(5.0F, 11.0F, 10.0F));
		// leg_fr mirrors leg_fl: its pivot x is negated and each box starts one unit further
		// toward -x, so a 5-wide box spans -3..2 instead of -2..3.
		root.addOrReplaceChild("leg_fr", CubeListBuilder.create()
				.texOffs(107, 48).addBox(-3.0F, -1.0F, -2.0F, 5.0F, 7.0F, 5.0F)
				.texOffs(114, 63).addBox(-2.0F, 5.0F, -1.0F, 3.0F, 6.0F, 3.0F)
				.texOffs(48, 76).addBox(-3.0F, 9.0F, -3.0F, 5.0F, 2.0F, 6.0F),
				PartPose.offset(-5.0F, 13.0F, -4.0F));
		root.addOrReplaceChild("leg_br", CubeListBuilder.create()
				.texOffs(73, 26).addBox(-3.0F, -1.0F, -2.0F, 5.0F, 9.0F, 5.0F)
				.texOffs(13, 76).addBox(-2.0F, 7.0F, -1.0F, 3.0F, 6.0F, 3.0F)
				.texOffs(94, 76).addBox(-3.0F, 11.0F, -3.0F, 5.0F, 2.0F, 6.0F),
				PartPose.offset(-5.0F, 11.0F, 10.0F));

		// Each segment's child offset in z equals its parent's box depth (8 and 8), so each joint
		// sits at the end of the previous box. The rest pitches add up: -0.1745-0.2094-0.1396 ≈
		// -0.52 rad, about -30° by tail_3.
		PartDefinition tail = root.addOrReplaceChild("tail", CubeListBuilder.create()
				.texOffs(11, 48).addBox(-3.5F, -3.0F, 0.0F, 7.0F, 5.0F, 8.0F),
				PartPose.offsetAndRotation(0.0F, 8.0F, 16.0F, -0.1745F, 0.0F, 0.0F));
		PartDefinition tail2 = tail.addOrReplaceChild("tail_2", CubeListBuilder.create()
				.texOffs(55, 48).addBox(-2.5F, -2.0F, 0.0F, 5.0F, 4.0F, 8.0F),
				PartPose.offsetAndRotation(0.0F, 0.0F, 8.0F, -0.2094F, 0.0F, 0.0F));
		PartDefinition tail3 = tail2.addOrReplaceChild("tail_3", CubeListBuilder.create()
				.texOffs(95, 63).addBox(-1.5F, -1.5F, 0.0F, 3.0F, 3.0F, 6.0F),
				PartPose.offsetAndRotation(0.0F, 0.5F, 8.0F, -0.1396F, 0.0F, 0.0F));
		// The four spikes form mirrored pairs at x 3/-4 and 2/-3, placed 4 units along tail_3,
		// whose box is 6 deep.
		tail3.addOrReplaceChild("thagomizer", CubeListBuilder.create()
				.texOffs(60, 63).addBox(3.0F, -5.0F, -1.0F, 1.0F, 6.0F, 5.0F)
				.texOffs(47, 63).addBox(-4.0F, -5.0F, -1.0F, 1.0F, 6.0F, 5.0F)
				.texOffs(34, 63).addBox(2.0F, -8.0F, 0.0F, 1.0F, 6.0F, 5.0F)
				.texOffs(21, 63).addBox(-3.0F, -8.0F, 0.0F, 1.0F, 6.0F, 5.0F),
				PartPose.offset(0.0F, -0.5F, 4.0F));

		// All texOffs values are pixel coordinates on a 128 by 128 texture, so the texture image
		// must have that size.
		return LayerDefinition.create(mesh, 128, 128);
	}
}

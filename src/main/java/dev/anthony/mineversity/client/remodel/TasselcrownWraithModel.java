/*
 * Builds a figure whose body is a hollow rectangular shell around an inner core, with a head and
 * two long thin arms. It is posed each frame via NetherBossPose.pose. The head and arms are all
 * children of body, so rotating body moves the whole figure.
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

public final class TasselcrownWraithModel extends EntityModel<RemodelState> {
	public TasselcrownWraithModel(ModelPart root) { super(root, texture -> RenderTypes.entityCutout(texture)); }

	@Override
	public void setupAnim(RemodelState state) { NetherBossPose.pose(root(), state); }

	public static LayerDefinition createBodyLayer() {
		MeshDefinition mesh = new MeshDefinition();
		PartDefinition root = mesh.getRoot();

		// The first four boxes are 1-thick walls, all spanning y -11..14: front at z -6..-5, back
		// at 5..6, and sides at x ±9..±10. They enclose the 12x22x8 core. The 22x4x12 box caps the
		// top at y -16..-12.
		PartDefinition bodyPart = root.addOrReplaceChild("body", CubeListBuilder.create()
				.texOffs(87, 0).addBox(-9.0F, -11.0F, -6.0F, 18.0F, 25.0F, 1.0F)
				.texOffs(0, 36).addBox(-9.0F, -11.0F, 5.0F, 18.0F, 25.0F, 1.0F)
				.texOffs(23, 0).addBox(-10.0F, -11.0F, -5.0F, 1.0F, 25.0F, 10.0F)
				.texOffs(0, 0).addBox(9.0F, -11.0F, -5.0F, 1.0F, 25.0F, 10.0F)
				.texOffs(46, 0).addBox(-6.0F, -16.0F, -4.0F, 12.0F, 22.0F, 8.0F)
				.texOffs(57, 36).addBox(-11.0F, -16.0F, -6.0F, 22.0F, 4.0F, 12.0F)
				.texOffs(98, 63).addBox(-4.0F, -12.0F, -6.5F, 8.0F, 6.0F, 1.0F),
				PartPose.offset(0.0F, 4.0F, 0.0F));

		// The head pivot y=-16 matches the top of both the core and the cap, so the head rests on
		// them.
		bodyPart.addOrReplaceChild("head", CubeListBuilder.create()
				.texOffs(0, 63).addBox(-3.0F, -7.0F, -3.0F, 6.0F, 7.0F, 6.0F)
				.texOffs(63, 63).addBox(-8.0F, -12.0F, -1.0F, 16.0F, 6.0F, 1.0F)
				.texOffs(117, 63).addBox(-1.0F, -18.0F, -1.0F, 2.0F, 6.0F, 1.0F),
				PartPose.offset(0.0F, -16.0F, 0.0F));

		// The arms pivot at x=±11, just past the cap's edge at ±11. Their rolls of ±0.2618 rad
		// (about 15°) have opposite signs, so the two 23-long shafts splay symmetrically.
		bodyPart.addOrReplaceChild("arm_l", CubeListBuilder.create()
				.texOffs(48, 36).addBox(-1.0F, 0.0F, -1.0F, 2.0F, 23.0F, 2.0F)
				.texOffs(25, 63).addBox(-3.0F, 24.0F, -2.5F, 5.0F, 5.0F, 5.0F),
				PartPose.offsetAndRotation(11.0F, -15.0F, 0.0F, 0.0F, 0.0F, -0.2618F));
		bodyPart.addOrReplaceChild("arm_r", CubeListBuilder.create()
				.texOffs(39, 36).addBox(-1.0F, 0.0F, -1.0F, 2.0F, 23.0F, 2.0F)
				.texOffs(46, 63).addBox(-2.0F, 23.0F, -4.0F, 4.0F, 4.0F, 4.0F),
				PartPose.offsetAndRotation(-11.0F, -15.0F, 0.0F, 0.0F, 0.0F, 0.2618F));

		// UV offsets assume a 128 by 128 texture.
		return LayerDefinition.create(mesh, 128, 128);
	}
}

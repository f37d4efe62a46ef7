/*
 * Builds one unanimated part for the Bandit Saddlebags on a 64x32 sheet. The model is typed to
 * LivingEntityRenderState, so the state of any living entity can be passed in. Because setupAnim
 * does nothing, the part always keeps the pose it was built with.
 */
package dev.anthony.mineversity.client.remodel;

import net.minecraft.client.model.EntityModel;
import net.minecraft.client.model.geom.ModelPart;
import net.minecraft.client.model.geom.PartPose;
import net.minecraft.client.model.geom.builders.CubeListBuilder;
import net.minecraft.client.model.geom.builders.LayerDefinition;
import net.minecraft.client.model.geom.builders.MeshDefinition;
import net.minecraft.client.model.geom.builders.PartDefinition;
import net.minecraft.client.renderer.entity.state.LivingEntityRenderState;
import net.minecraft.client.renderer.rendertype.RenderTypes;

/** Bandit Saddlebags model: a single static part, not animated. */
public final class BanditSaddlebagsModel extends EntityModel<LivingEntityRenderState> {

	public BanditSaddlebagsModel(ModelPart root) {
		// This lambda behaves the same as the RenderTypes::entityCutout reference used by the
		// other models.
		super(root, id -> RenderTypes.entityCutout(id));
	}

	/**
	 * Left empty, so nothing moves the part away from its built offset.
	 */
	@Override
	public void setupAnim(LivingEntityRenderState s) {
	}

	public static LayerDefinition createBodyLayer() {
		MeshDefinition mesh = new MeshDefinition();
		PartDefinition root = mesh.getRoot();

		// Offset to (0, 11, 5). Mirrored bags and straps sit at x ±5..8, joined by a cross strap
		// and a top roll, with a single post further out at x -10.
		root.addOrReplaceChild("body", CubeListBuilder.create()
						.texOffs(19, 0).addBox(5.0F, -4.0F, -3.0F, 3.0F, 5.0F, 6.0F)
						.texOffs(34, 12).addBox(5.0F, -8.0F, -1.0F, 1.0F, 4.0F, 2.0F)
						.texOffs(0, 0).addBox(-8.0F, -4.0F, -3.0F, 3.0F, 5.0F, 6.0F)
						.texOffs(27, 12).addBox(-6.0F, -8.0F, -1.0F, 1.0F, 4.0F, 2.0F)
						.texOffs(0, 19).addBox(-5.0F, -9.0F, -1.0F, 10.0F, 1.0F, 2.0F)
						.texOffs(0, 12).addBox(-5.0F, -11.0F, 1.0F, 10.0F, 3.0F, 3.0F)
						.texOffs(38, 0).addBox(-10.0F, -6.0F, -9.0F, 2.0F, 7.0F, 2.0F),
				PartPose.offset(0.0F, 11.0F, 5.0F));
		// The 64x32 size must match the texture's pixel size for the offsets above to sample
		// correctly.
		return LayerDefinition.create(mesh, 64, 32);
	}
}

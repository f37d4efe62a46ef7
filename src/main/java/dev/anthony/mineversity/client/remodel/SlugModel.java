/*
 * Defines the slug's mesh and routes its animation to the shared sewer posing. createBodyLayer
 * builds a 64×64-textured body and a separate head that carries two eye stalks. setupAnim passes
 * the root and state to SewerPose.pose, which moves these parts only when state.id is "slug".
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

public final class SlugModel extends EntityModel<RemodelState> {
    public SlugModel(ModelPart root) {
        super(root, RenderTypes::entityCutout);
    }

    @Override
    public void setupAnim(RemodelState state) {
        SewerPose.pose(root(), state);
    }

    public static LayerDefinition createBodyLayer() {
        MeshDefinition mesh = new MeshDefinition();
        PartDefinition root = mesh.getRoot();
        // Four boxes form one body part, so SewerPose's stretch and bob move them together; with
        // the 21 offset the bottom slab reaches y 24.
        root.addOrReplaceChild("body", CubeListBuilder.create().
                texOffs(0, 0).addBox(-4.0F, 1.0F, -8.0F, 8.0F, 2.0F, 18.0F).
                texOffs(0, 21).addBox(-3.5F, -4.0F, -7.0F, 7.0F, 5.0F, 15.0F).
                texOffs(0, 42).addBox(-4.0F, -5.0F, -6.0F, 8.0F, 4.0F, 7.0F).
                texOffs(0, 54).addBox(-2.5F, 0.0F, 10.0F, 5.0F, 3.0F, 5.0F),
                PartPose.offset(0.0F, 21.0F, 0.0F));
        // The head is a sibling of body, not a child, so body bob and stretch leave it in place.
        PartDefinition head = root.addOrReplaceChild("head", CubeListBuilder.create().
                texOffs(31, 42).addBox(-3.0F, -2.0F, -4.0F, 6.0F, 5.0F, 5.0F).
                texOffs(39, 54).addBox(-2.0F, 0.5F, -5.0F, 4.0F, 2.0F, 1.0F),
                PartPose.offset(0.0F, 21.0F, -7.0F));
        // Stalks are head children. resetPose restores their rest tilts each frame before the wave
        // roll is added: 0.2094 rad ≈ 12° pitch and ±0.1396 rad ≈ 8° roll.
        head.addOrReplaceChild("stalk_l", CubeListBuilder.create().
                texOffs(30, 54).addBox(-1.0F, -6.0F, -1.0F, 2.0F, 6.0F, 2.0F),
                PartPose.offsetAndRotation(1.5F, -2.0F, -2.0F, 0.2094F, 0.0F, 0.1396F));
        head.addOrReplaceChild("stalk_r", CubeListBuilder.create().
                texOffs(21, 54).addBox(-1.0F, -6.0F, -1.0F, 2.0F, 6.0F, 2.0F),
                PartPose.offsetAndRotation(-1.5F, -2.0F, -2.0F, 0.2094F, 0.0F, -0.1396F));
        // The 64×64 size is the texture space every texOffs above indexes into.
        return LayerDefinition.create(mesh, 64, 64);
    }
}

/*
 * Builds and poses a legless floating figure on a 64 by 32 texture: a block body with two small
 * arms attached to its sides. setupAnim passes the baked root and state to RemodelPose.creature.
 * The arms are children of body, so they follow its rotation.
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

public final class IceSpiritModel extends EntityModel<RemodelState> {

    public IceSpiritModel(ModelPart root) {
        super(root, RenderTypes::entityCutout);
    }

    @Override
    public void setupAnim(RemodelState state) {
        RemodelPose.creature(root(), state);
    }

    public static LayerDefinition createBodyLayer() {
        MeshDefinition mesh = new MeshDefinition();
        PartDefinition root = mesh.getRoot();
        // The body spans y 13..21, so its bottom sits 3 units above the ground line at 24.
        PartDefinition body = root.addOrReplaceChild("body",
                CubeListBuilder.create().texOffs(0, 0).addBox(-3.5F, -4.0F, -3.5F, 7.0F, 8.0F, 7.0F),
                PartPose.offset(0.0F, 17.0F, 0.0F));
        // The arms pivot on the body's side faces (x ±3.5) at y 15 in model space, and each box
        // extends outward. The body patch is 2*(7+7) = 28 wide, so arm_l starts at u 28 and arm_r
        // 8 columns later, at u 36.
        body.addOrReplaceChild("arm_l",
                CubeListBuilder.create().texOffs(28, 0).addBox(0.0F, -1.0F, -1.0F, 2.0F, 5.0F, 2.0F),
                PartPose.offset(3.5F, -2.0F, 0.0F));
        body.addOrReplaceChild("arm_r",
                CubeListBuilder.create().texOffs(36, 0).addBox(-2.0F, -1.0F, -1.0F, 2.0F, 5.0F, 2.0F),
                PartPose.offset(-3.5F, -2.0F, 0.0F));
        return LayerDefinition.create(mesh, 64, 32);
    }
}

/*
 * Defines a small entity model whose body cube carries a coal plate and two upright tongues as
 * children. Any rotation or offset applied to body therefore carries them along. Posing comes from
 * KirbyPose in setupAnim.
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

public final class BlazeMoteModel extends EntityModel<RemodelState> {

    public BlazeMoteModel(ModelPart root) {
        super(root, RenderTypes::entityCutout);
    }

    @Override
    public void setupAnim(RemodelState state) {
        KirbyPose.pose(root(), state);
    }

    public static LayerDefinition createBodyLayer() {
        MeshDefinition mesh = new MeshDefinition();
        PartDefinition root = mesh.getRoot();
        PartDefinition body = root.addOrReplaceChild("body",
                CubeListBuilder.create().texOffs(0, 0).addBox(-2.5F, -2.5F, -2.5F, 5.0F, 5.0F, 5.0F),
                PartPose.offset(0.0F, 15.0F, 0.0F));
        // Relative to the body pivot, the plate spans y 2.5 to 3.5, directly under the body's
        // bottom at 2.5. It reaches 1.5 units past each side of the 5-unit body.
        body.addOrReplaceChild("coals",
                CubeListBuilder.create().texOffs(20, 0).addBox(-4.0F, -0.5F, -4.0F, 8.0F, 1.0F, 8.0F),
                PartPose.offset(0.0F, 3.0F, 0.0F));
        // Pivots on the body's top at y -2.5, and the box rises 4 units above it. The two tongues'
        // 6-wide texture blocks at u 52 and 58 end exactly at 64.
        body.addOrReplaceChild("tongue_0",
                CubeListBuilder.create().texOffs(52, 0).addBox(-1.0F, -4.0F, -0.5F, 2.0F, 4.0F, 1.0F),
                PartPose.offset(-1.0F, -2.5F, 0.0F));
        body.addOrReplaceChild("tongue_1",
                CubeListBuilder.create().texOffs(58, 0).addBox(-1.0F, -4.0F, -0.5F, 2.0F, 4.0F, 1.0F),
                PartPose.offset(1.0F, -2.5F, 0.0F));
        return LayerDefinition.create(mesh, 64, 32);
    }
}

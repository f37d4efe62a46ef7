/*
 * Builds an entity model of a large body cube carrying a head and two crossed rods as children, on
 * a 64x64 texture. KirbyPose poses it, and the children follow whatever pose body gets.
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

public final class BouldzeModel extends EntityModel<RemodelState> {

    public BouldzeModel(ModelPart root) {
        super(root, RenderTypes::entityCutout);
    }

    @Override
    public void setupAnim(RemodelState state) {
        KirbyPose.pose(root(), state);
    }

    public static LayerDefinition createBodyLayer() {
        MeshDefinition mesh = new MeshDefinition();
        PartDefinition root = mesh.getRoot();
        // The 10-unit cube centred at y 13 spans y 8 to 18. Its 40x20 texture block puts the head
        // at u 40 and the rods below it from row 20.
        PartDefinition body = root.addOrReplaceChild("body",
                CubeListBuilder.create().texOffs(0, 0).addBox(-5.0F, -5.0F, -5.0F, 10.0F, 10.0F, 10.0F),
                PartPose.offset(0.0F, 13.0F, 0.0F));
        body.addOrReplaceChild("head",
                CubeListBuilder.create().texOffs(40, 0).addBox(-3.0F, -6.0F, -3.0F, 6.0F, 6.0F, 6.0F),
                PartPose.offset(0.0F, -5.0F, 0.0F));
        body.addOrReplaceChild("rods_upper",
                CubeListBuilder.create().texOffs(0, 20).addBox(-8.0F, -0.5F, -0.5F, 16.0F, 1.0F, 1.0F),
                PartPose.offset(0.0F, -3.0F, 0.0F));
        // A box 16 deep needs a 34x17 texture block, so starting at row 22 it runs to row 39, past
        // 32, which the 64-high texture makes room for. The two 34-wide rod strips cannot fit side
        // by side in 64 columns, so they are stacked.
        body.addOrReplaceChild("rods_lower",
                CubeListBuilder.create().texOffs(0, 22).addBox(-0.5F, -0.5F, -8.0F, 1.0F, 1.0F, 16.0F),
                PartPose.offset(0.0F, 3.0F, 0.0F));
        return LayerDefinition.create(mesh, 64, 64);
    }
}

/*
 * Builds and poses a winged model. The head and both wings are children of the body and follow it,
 * while the two legs hang from the root and keep their pivots whatever the body does. setupAnim
 * forwards the root and state to RemodelPose.creature.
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

public final class PteranodonModel extends EntityModel<RemodelState> {

    public PteranodonModel(ModelPart root) {
        super(root, RenderTypes::entityCutout);
    }

    @Override
    public void setupAnim(RemodelState state) {
        RemodelPose.creature(root(), state);
    }

    public static LayerDefinition createBodyLayer() {
        MeshDefinition mesh = new MeshDefinition();
        PartDefinition root = mesh.getRoot();
        // The 6 by 6 by 12 body strip is 2*(12+6)=36 wide and 12+6=18 tall. So the head starts at
        // u 36, wing_l on row 18, and wing_r on row 27, after the wing's 8+1=9 rows.
        PartDefinition body = root.addOrReplaceChild("body",
                CubeListBuilder.create().texOffs(0, 0).addBox(-3.0F, -3.0F, -6.0F, 6.0F, 6.0F, 12.0F),
                PartPose.offset(0.0F, 14.0F, 0.0F));
        body.addOrReplaceChild("head",
                CubeListBuilder.create().texOffs(36, 0).addBox(-2.0F, -2.0F, -8.0F, 4.0F, 4.0F, 8.0F),
                PartPose.offset(0.0F, -2.0F, -6.0F));
        // Wings pivot on the body's side faces at x ±3 and extend 14 units outward.
        body.addOrReplaceChild("wing_l",
                CubeListBuilder.create().texOffs(0, 18).addBox(0.0F, -0.5F, -4.0F, 14.0F, 1.0F, 8.0F),
                PartPose.offset(3.0F, -2.0F, 0.0F));
        body.addOrReplaceChild("wing_r",
                CubeListBuilder.create().texOffs(0, 27).addBox(-14.0F, -0.5F, -4.0F, 14.0F, 1.0F, 8.0F),
                PartPose.offset(-3.0F, -2.0F, 0.0F));
        // The body box spans y 11 to 17, so legs pivoted at y 17 start under it, and their 7-unit
        // length reaches ground level at 24.
        root.addOrReplaceChild("leg_l",
                CubeListBuilder.create().texOffs(44, 27).addBox(-0.5F, 0.0F, -0.5F, 1.0F, 7.0F, 1.0F),
                PartPose.offset(2.0F, 17.0F, 2.0F));
        root.addOrReplaceChild("leg_r",
                CubeListBuilder.create().texOffs(48, 27).addBox(-0.5F, 0.0F, -0.5F, 1.0F, 7.0F, 1.0F),
                PartPose.offset(-2.0F, 17.0F, 2.0F));
        return LayerDefinition.create(mesh, 64, 64);
    }
}

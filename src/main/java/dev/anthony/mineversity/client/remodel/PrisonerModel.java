/*
 * Builds and poses a humanoid with a cap, long hair down the back and a skirt, added as children
 * of the head and body on top of HumanoidModel's standard parts. setupAnim runs the base humanoid
 * pose, then passes the root and state to RemodelPose.parts, whose writes replace the base values
 * wherever both set the same part.
 */
package dev.anthony.mineversity.client.remodel;

import net.minecraft.client.model.HumanoidModel;
import net.minecraft.client.model.geom.ModelPart;
import net.minecraft.client.model.geom.PartPose;
import net.minecraft.client.model.geom.builders.CubeListBuilder;
import net.minecraft.client.model.geom.builders.LayerDefinition;
import net.minecraft.client.model.geom.builders.MeshDefinition;
import net.minecraft.client.model.geom.builders.PartDefinition;

public final class PrisonerModel extends HumanoidModel<RemodelHumanState> {

    public PrisonerModel(ModelPart root) {
        super(root);
    }

    @Override
    public void setupAnim(RemodelHumanState state) {
        super.setupAnim(state);
        RemodelPose.parts(root(), state);
    }

    public static LayerDefinition createBodyLayer() {
        MeshDefinition mesh = new MeshDefinition();
        PartDefinition root = mesh.getRoot();
        PartDefinition head = root.addOrReplaceChild("head",
                CubeListBuilder.create().texOffs(0, 0).addBox(-4.0F, -8.0F, -4.0F, 8.0F, 8.0F, 8.0F),
                PartPose.ZERO);
        // HumanoidModel looks the hat up under the head; this model draws no hat layer.
        head.addOrReplaceChild("hat", CubeListBuilder.create(), PartPose.ZERO);
        PartDefinition body = root.addOrReplaceChild("body",
                CubeListBuilder.create().texOffs(16, 16).addBox(-4.0F, 0.0F, -2.0F, 8.0F, 12.0F, 4.0F),
                PartPose.ZERO);
        root.addOrReplaceChild("right_arm",
                CubeListBuilder.create().texOffs(40, 16).addBox(-3.0F, -2.0F, -2.0F, 4.0F, 12.0F, 4.0F),
                PartPose.offset(-5.0F, 2.0F, 0.0F));
        root.addOrReplaceChild("left_arm",
                CubeListBuilder.create().texOffs(32, 48).addBox(-1.0F, -2.0F, -2.0F, 4.0F, 12.0F, 4.0F),
                PartPose.offset(5.0F, 2.0F, 0.0F));
        root.addOrReplaceChild("right_leg",
                CubeListBuilder.create().texOffs(0, 16).addBox(-2.0F, 0.0F, -2.0F, 4.0F, 12.0F, 4.0F),
                PartPose.offset(-1.9F, 12.0F, 0.0F));
        root.addOrReplaceChild("left_leg",
                CubeListBuilder.create().texOffs(16, 48).addBox(-2.0F, 0.0F, -2.0F, 4.0F, 12.0F, 4.0F),
                PartPose.offset(1.9F, 12.0F, 0.0F));
        // The 9 by 2 by 9 cap overhangs the 8-wide head by 0.5 on each side and rises 1 unit above
        // it. Its strip of 2*(9+9)=36 texels is why hair_long starts at u 36.
        head.addOrReplaceChild("cap",
                CubeListBuilder.create().texOffs(0, 32).addBox(-4.5F, -9.0F, -4.5F, 9.0F, 2.0F, 9.0F),
                PartPose.ZERO);
        // hair_long is a 1-thick plate at z 4, flat against the head's back face. It falls from y
        // -8 to 2, ending 2 units below the head's bottom edge.
        head.addOrReplaceChild("hair_long",
                CubeListBuilder.create().texOffs(36, 32).addBox(-4.0F, -8.0F, 4.0F, 8.0F, 10.0F, 1.0F),
                PartPose.ZERO);
        // As a body child, the skirt's y range of 10 to 16 is measured from the body pivot. It
        // covers the bottom 2 units of the 12-tall body and 4 units beyond, over the tops of the
        // legs.
        body.addOrReplaceChild("skirt",
                CubeListBuilder.create().texOffs(32, 0).addBox(-4.5F, 10.0F, -2.5F, 9.0F, 6.0F, 5.0F),
                PartPose.ZERO);
        return LayerDefinition.create(mesh, 64, 64);
    }
}

/*
 * Builds and poses a large model: a long body with side fins, a two-segment tail and a row of
 * stalks along its back, all hung from the body so they follow it. The second tail segment is a
 * child of the first, so bending the first carries the second with it. setupAnim forwards the root
 * and state to NetherBossPose.pose.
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

public final class MaskmawLeviathanModel extends EntityModel<RemodelState> {

    public MaskmawLeviathanModel(ModelPart root) {
        super(root, RenderTypes::entityCutout);
    }

    @Override
    public void setupAnim(RemodelState state) {
        NetherBossPose.pose(root(), state);
    }

    public static LayerDefinition createBodyLayer() {
        MeshDefinition mesh = new MeshDefinition();
        PartDefinition root = mesh.getRoot();
        // The 16 by 12 by 24 body strip is 2*(24+16)=80 texels wide and 24+12=36 tall. That is why
        // fin_l starts at u 80 and the later parts start on row 36 of the 128 by 64 texture.
        PartDefinition body = root.addOrReplaceChild("body",
                CubeListBuilder.create().texOffs(0, 0).addBox(-8.0F, -6.0F, -12.0F, 16.0F, 12.0F, 24.0F),
                PartPose.offset(0.0F, 10.0F, 0.0F));
        body.addOrReplaceChild("fin_l",
                CubeListBuilder.create().texOffs(80, 0).addBox(0.0F, -0.5F, -4.0F, 10.0F, 1.0F, 8.0F),
                PartPose.offset(8.0F, 0.0F, 0.0F));
        body.addOrReplaceChild("fin_r",
                CubeListBuilder.create().texOffs(0, 36).addBox(-10.0F, -0.5F, -4.0F, 10.0F, 1.0F, 8.0F),
                PartPose.offset(-8.0F, 0.0F, 0.0F));
        // tail1 is pinned to the body's back face at z 12, and tail2 to tail1's back face at z 10,
        // so the segments stay joined in any pose.
        PartDefinition tail1 = body.addOrReplaceChild("tail1",
                CubeListBuilder.create().texOffs(36, 36).addBox(-4.0F, -3.0F, 0.0F, 8.0F, 6.0F, 10.0F),
                PartPose.offset(0.0F, 0.0F, 12.0F));
        tail1.addOrReplaceChild("tail2",
                CubeListBuilder.create().texOffs(72, 36).addBox(-2.0F, -2.0F, 0.0F, 4.0F, 4.0F, 8.0F),
                PartPose.offset(0.0F, 0.0F, 10.0F));
        // Pivots at -6.5 + i for i from 0 to 13 run from -6.5 to 6.5. With 1-wide boxes, the 14
        // stalks tile x -7 to 7 on the body's top face at y -6.
        for (int i = 0; i < 14; i++) {
            body.addOrReplaceChild("stalk_" + i,
                    CubeListBuilder.create().texOffs(96, 36).addBox(-0.5F, -5.0F, -0.5F, 1.0F, 5.0F, 1.0F),
                    PartPose.offset(-6.5F + i, -6.0F, -6.0F));
        }
        return LayerDefinition.create(mesh, 128, 64);
    }
}

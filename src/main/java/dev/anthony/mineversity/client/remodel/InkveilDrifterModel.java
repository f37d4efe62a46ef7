/*
 * Builds and poses a drifting figure on a 64 by 32 texture: a body with a head on top, hair
 * strands down the back of the head and a fringe of two-segment tendrils under the body. setupAnim
 * passes the baked root and state to NetherBossPose.pose. The parts are built as a tree (body to
 * head to hair, body to tendril to lower segment), so each child moves with its parent.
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

public final class InkveilDrifterModel extends EntityModel<RemodelState> {

    public InkveilDrifterModel(ModelPart root) {
        super(root, RenderTypes::entityCutout);
    }

    @Override
    public void setupAnim(RemodelState state) {
        NetherBossPose.pose(root(), state);
    }

    public static LayerDefinition createBodyLayer() {
        MeshDefinition mesh = new MeshDefinition();
        PartDefinition root = mesh.getRoot();
        PartDefinition body = root.addOrReplaceChild("body",
                CubeListBuilder.create().texOffs(0, 0).addBox(-4.0F, -6.0F, -3.0F, 8.0F, 12.0F, 6.0F),
                PartPose.offset(0.0F, 10.0F, 0.0F));
        PartDefinition head = body.addOrReplaceChild("head",
                CubeListBuilder.create().texOffs(28, 0).addBox(-4.0F, -8.0F, -4.0F, 8.0F, 8.0F, 8.0F),
                PartPose.offset(0.0F, -6.0F, 0.0F));
        // The seven strands sit at x -3..3 in steps of 1, pivoted at the head's top (y -8) and
        // back (z 3.5). Each hangs 8 units down, over the head's back face. They share the patch
        // at u 60, which is 2*(1+1) = 4 wide and so ends at the sheet's 64 edge.
        for (int i = 0; i < 7; i++) {
            head.addOrReplaceChild("hair" + i,
                    CubeListBuilder.create().texOffs(60, 0).addBox(-0.5F, 0.0F, 0.0F, 1.0F, 8.0F, 1.0F),
                    PartPose.offset(-3.0F + i, -8.0F, 3.5F));
        }
        // The eight tendrils sit at x -3.5..3.5, pivoted at the body's bottom (6 below its pivot,
        // absolute y 16), and are 5 long. Each lower segment "tendril" + i + "b" is attached to
        // its own tendril, 5 units down, so it bends with it. Including i in both names keeps all
        // sixteen parts distinct.
        for (int i = 0; i < 8; i++) {
            PartDefinition tendril = body.addOrReplaceChild("tendril" + i,
                    CubeListBuilder.create().texOffs(0, 18).addBox(-0.5F, 0.0F, -0.5F, 1.0F, 5.0F, 1.0F),
                    PartPose.offset(-3.5F + i, 6.0F, 0.0F));
            tendril.addOrReplaceChild("tendril" + i + "b",
                    CubeListBuilder.create().texOffs(4, 18).addBox(-0.5F, 0.0F, -0.5F, 1.0F, 5.0F, 1.0F),
                    PartPose.offset(0.0F, 5.0F, 0.0F));
        }
        return LayerDefinition.create(mesh, 64, 32);
    }
}

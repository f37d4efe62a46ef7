/*
 * Builds and poses a six-legged creature model. createBodyLayer makes a flat body and three legs
 * on each side, all direct children of the root. setupAnim passes that root and the render state
 * to OverworldPose.creature.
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

public final class LadybugModel extends EntityModel<RemodelState> {

    public LadybugModel(ModelPart root) {
        super(root, RenderTypes::entityCutout);
    }

    @Override
    public void setupAnim(RemodelState state) {
        OverworldPose.creature(root(), state);
    }

    public static LayerDefinition createBodyLayer() {
        MeshDefinition mesh = new MeshDefinition();
        PartDefinition root = mesh.getRoot();
        // The pivot at y 22 and the box from -2 to 1 put the body between y 20 and 23, just above
        // ground at y 24 in model space.
        root.addOrReplaceChild("body",
                CubeListBuilder.create().texOffs(0, 0).addBox(-2.5F, -2.0F, -3.0F, 5.0F, 3.0F, 6.0F),
                PartPose.offset(0.0F, 22.0F, 0.0F));
        for (int i = 0; i < 3; i++) {
            // Right legs sit at z -2, 0 and 2 on the body's side at x 2.5. The index in each name
            // keeps addOrReplaceChild from replacing an earlier leg.
            root.addOrReplaceChild("leg_r" + i,
                    CubeListBuilder.create().texOffs(22, 0).addBox(0.0F, -0.5F, -0.5F, 2.0F, 1.0F, 1.0F),
                    PartPose.offset(2.5F, 23.0F, -2.0F + i * 2.0F));
        }
        for (int i = 0; i < 3; i++) {
            // Left legs start at u 28 because the right legs share one 2 by 1 by 1 strip,
            // 2*(1+2)=6 texels wide, starting at u 22.
            root.addOrReplaceChild("leg_l" + i,
                    CubeListBuilder.create().texOffs(28, 0).addBox(-2.0F, -0.5F, -0.5F, 2.0F, 1.0F, 1.0F),
                    PartPose.offset(-2.5F, 23.0F, -2.0F + i * 2.0F));
        }
        return LayerDefinition.create(mesh, 64, 32);
    }
}

/*
 * Builds and poses a small cube-bodied figure on a 64 by 32 texture: a core plate on its front and
 * three thin tails behind. setupAnim passes the baked root and state to KirbyPose.pose. Core and
 * tails are children of body, so they move with it.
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

public final class HaleyModel extends EntityModel<RemodelState> {

    public HaleyModel(ModelPart root) {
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
                CubeListBuilder.create().texOffs(0, 0).addBox(-3.0F, -3.0F, -3.0F, 6.0F, 6.0F, 6.0F),
                PartPose.offset(0.0F, 15.0F, 0.0F));
        // z -3 is the body's front face. The box runs z -1..0, so the core stands 1 unit proud of
        // the face and covers 3 by 3 at its centre.
        body.addOrReplaceChild("core",
                CubeListBuilder.create().texOffs(24, 0).addBox(-1.5F, -1.5F, -1.0F, 3.0F, 3.0F, 1.0F),
                PartPose.offset(0.0F, 0.0F, -3.0F));
        // The tails sit at x -2, 0 and 2 on the body's back face (z 3) and run 5 units back to z
        // 8. They share the patch at (32, 0), which starts right after the core's 8-wide patch at
        // u 24.
        for (int i = 0; i < 3; i++) {
            body.addOrReplaceChild("tail_" + i,
                    CubeListBuilder.create().texOffs(32, 0).addBox(-0.5F, -0.5F, 0.0F, 1.0F, 1.0F, 5.0F),
                    PartPose.offset(-2.0F + i * 2.0F, 0.0F, 3.0F));
        }
        return LayerDefinition.create(mesh, 64, 32);
    }
}

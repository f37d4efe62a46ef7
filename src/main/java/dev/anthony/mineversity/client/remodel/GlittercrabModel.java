/*
 * Builds and poses a crab on a 64 by 32 texture: a flat body, two forward claws and three legs on
 * each side, all direct children of the root. setupAnim passes the baked root and state to
 * OverworldPose.creature. The legs come from two loops that give each leg its own name, so none
 * replaces another.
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

public final class GlittercrabModel extends EntityModel<RemodelState> {

    public GlittercrabModel(ModelPart root) {
        super(root, RenderTypes::entityCutout);
    }

    @Override
    public void setupAnim(RemodelState state) {
        OverworldPose.creature(root(), state);
    }

    public static LayerDefinition createBodyLayer() {
        MeshDefinition mesh = new MeshDefinition();
        PartDefinition root = mesh.getRoot();
        root.addOrReplaceChild("body",
                CubeListBuilder.create().texOffs(0, 0).addBox(-4.0F, -2.0F, -3.0F, 8.0F, 4.0F, 6.0F),
                PartPose.offset(0.0F, 20.0F, 0.0F));
        // The claw pivots at x ±3 sit on the body's front face (z -3). The boxes run z -4..0 from
        // there, reaching forward to z -7.
        root.addOrReplaceChild("arm_right",
                CubeListBuilder.create().texOffs(28, 0).addBox(-1.0F, -1.0F, -4.0F, 2.0F, 2.0F, 4.0F),
                PartPose.offset(3.0F, 20.0F, -3.0F));
        root.addOrReplaceChild("arm_left",
                CubeListBuilder.create().texOffs(40, 0).addBox(-1.0F, -1.0F, -4.0F, 2.0F, 2.0F, 4.0F),
                PartPose.offset(-3.0F, 20.0F, -3.0F));
        // The z offset -2 + i * 2 gives -2, 0 and 2. The right legs' boxes run x 0..4 from a pivot
        // at 4, so they stick out from the body's edge to x 8. The names are leg_right0 to
        // leg_right2, and all three share one texture patch.
        for (int i = 0; i < 3; i++) {
            root.addOrReplaceChild("leg_right" + i,
                    CubeListBuilder.create().texOffs(52, 0).addBox(0.0F, -0.5F, -0.5F, 4.0F, 1.0F, 1.0F),
                    PartPose.offset(4.0F, 21.0F, -2.0F + i * 2.0F));
        }
        // These mirror the right side. Boxes run -4..0 from a pivot at -4, reaching out to x -8,
        // and use a separate shared patch at (0, 10).
        for (int i = 0; i < 3; i++) {
            root.addOrReplaceChild("leg_left" + i,
                    CubeListBuilder.create().texOffs(0, 10).addBox(-4.0F, -0.5F, -0.5F, 4.0F, 1.0F, 1.0F),
                    PartPose.offset(-4.0F, 21.0F, -2.0F + i * 2.0F));
        }
        return LayerDefinition.create(mesh, 64, 32);
    }
}

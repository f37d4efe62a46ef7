/*
 * Builds the jumping spider's mesh on a 64 by 32 texture: a 6x4x6 head-body, four leg pairs, and
 * an abdomen pivoted at the body's rear face. The constructor passes the legs and abdomen to
 * track, using the names createBodyLayer gives them.
 */
package dev.anthony.mineversity.client.tiny;

import net.minecraft.client.model.geom.ModelPart;
import net.minecraft.client.model.geom.PartPose;
import net.minecraft.client.model.geom.builders.CubeListBuilder;
import net.minecraft.client.model.geom.builders.LayerDefinition;
import net.minecraft.client.model.geom.builders.MeshDefinition;
import net.minecraft.client.model.geom.builders.PartDefinition;

/** The jumping spider: a head-body with a bobbing abdomen behind it and eight legs. */
public final class JumpingSpiderModel extends BugModel {

    public JumpingSpiderModel(ModelPart root) {
        super(root);
        for (String name : new String[] {"leg0_l", "leg0_r", "leg1_l", "leg1_r", "leg2_l", "leg2_r", "leg3_l", "leg3_r", "abdomen"}) {
            track(name, root.getChild(name));
        }
    }

    public static LayerDefinition createBodyLayer() {
        MeshDefinition mesh = new MeshDefinition();
        PartDefinition root = mesh.getRoot();
        root.addOrReplaceChild("body", CubeListBuilder.create().texOffs(0, 0).addBox(-3.0F, -4.0F, -6.0F, 6.0F, 4.0F, 6.0F),
                PartPose.offset(0.0F, 21.0F, 0.0F));
        // Legs hang from the body's sides, rolled 0.6 rad (about 34 degrees) down to the ground.
        for (int i = 0; i < 4; i++) {
            // There are four legs on each side, at z = -5 + i*1.5, which gives -5, -3.5, -2 and
            // -0.5; all of these lie within the body's z range of -6 to 0.
            root.addOrReplaceChild("leg" + i + "_l", CubeListBuilder.create().texOffs(0, 20)
                    .addBox(0.0F, -0.5F, -0.5F, 6.0F, 1.0F, 1.0F), PartPose.offsetAndRotation(2.0F, 19.0F, -5.0F + i * 1.5F, 0.0F, 0.0F, 0.6F));
            root.addOrReplaceChild("leg" + i + "_r", CubeListBuilder.create().texOffs(0, 20)
                    .addBox(-6.0F, -0.5F, -0.5F, 6.0F, 1.0F, 1.0F), PartPose.offsetAndRotation(-2.0F, 19.0F, -5.0F + i * 1.5F, 0.0F, 0.0F, -0.6F));
        }
        // The abdomen's box starts at its pivot, z 0, and runs 8 back, so turning it moves it
        // around that joint. Its UV at 24,0 begins just right of the body's patch, which is
        // 2*(6+6) = 24 pixels wide.
        root.addOrReplaceChild("abdomen", CubeListBuilder.create().texOffs(24, 0)
                .addBox(-3.5F, -3.5F, 0.0F, 7.0F, 6.0F, 8.0F), PartPose.offset(0.0F, 19.0F, 0.0F));
        return LayerDefinition.create(mesh, 64, 32);
    }
}

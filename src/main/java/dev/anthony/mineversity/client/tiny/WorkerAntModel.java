/*
 * Builds the worker ant's mesh as separate root parts on a 64 by 32 texture: a narrow 4x4x16 body,
 * three leg pairs and two antennae. The constructor then passes the legs and antennae to track,
 * using the names from createBodyLayer, so the two must stay matched.
 */
package dev.anthony.mineversity.client.tiny;

import net.minecraft.client.model.geom.ModelPart;
import net.minecraft.client.model.geom.PartPose;
import net.minecraft.client.model.geom.builders.CubeListBuilder;
import net.minecraft.client.model.geom.builders.LayerDefinition;
import net.minecraft.client.model.geom.builders.MeshDefinition;
import net.minecraft.client.model.geom.builders.PartDefinition;

/** The worker ant: a long narrow body on six legs, with two antennae. */
public final class WorkerAntModel extends BugModel {

    public WorkerAntModel(ModelPart root) {
        super(root);
        for (String name : new String[] {"leg0_l", "leg0_r", "leg1_l", "leg1_r", "leg2_l", "leg2_r", "antenna_l", "antenna_r"}) {
            track(name, root.getChild(name));
        }
    }

    public static LayerDefinition createBodyLayer() {
        MeshDefinition mesh = new MeshDefinition();
        PartDefinition root = mesh.getRoot();
        root.addOrReplaceChild("body", CubeListBuilder.create().texOffs(0, 0).addBox(-2.0F, -4.0F, -8.0F, 4.0F, 4.0F, 16.0F),
                PartPose.offset(0.0F, 21.0F, 0.0F));
        // Legs hang from the body's sides, rolled 0.6 rad (about 34 degrees) down to the ground.
        for (int i = 0; i < 3; i++) {
            // Legs pivot on the body's side faces at x ±2 and bunch near the middle. z = -2 + i*2
            // gives -2, 0 and 2, although the body runs from z -8 to 8.
            root.addOrReplaceChild("leg" + i + "_l", CubeListBuilder.create().texOffs(0, 20)
                    .addBox(0.0F, -0.5F, -0.5F, 5.0F, 1.0F, 1.0F), PartPose.offsetAndRotation(2.0F, 20.0F, -2.0F + i * 2.0F, 0.0F, 0.0F, 0.6F));
            root.addOrReplaceChild("leg" + i + "_r", CubeListBuilder.create().texOffs(0, 20)
                    .addBox(-5.0F, -0.5F, -0.5F, 5.0F, 1.0F, 1.0F), PartPose.offsetAndRotation(-2.0F, 20.0F, -2.0F + i * 2.0F, 0.0F, 0.0F, -0.6F));
        }
        // Antennae pivot at y 18 and z -8. The body's box spans y -4 to 0 from its offset of 21,
        // so the pivot is one pixel below the body's top, on its front face.
        root.addOrReplaceChild("antenna_l", CubeListBuilder.create().texOffs(20, 20)
                .addBox(-0.5F, -6.0F, -0.5F, 1.0F, 6.0F, 1.0F), PartPose.offsetAndRotation(1.0F, 18.0F, -8.0F, -0.7F, 0.0F, 0.3F));
        root.addOrReplaceChild("antenna_r", CubeListBuilder.create().texOffs(20, 20)
                .addBox(-0.5F, -6.0F, -0.5F, 1.0F, 6.0F, 1.0F), PartPose.offsetAndRotation(-1.0F, 18.0F, -8.0F, -0.7F, 0.0F, -0.3F));
        return LayerDefinition.create(mesh, 64, 32);
    }
}

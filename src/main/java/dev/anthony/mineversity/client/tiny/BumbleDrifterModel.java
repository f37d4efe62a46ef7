/*
 * Defines a six-legged flying bug. createBodyLayer names each part, and the constructor looks the
 * legs and wings up by those names and registers each with BugModel's track.
 */
package dev.anthony.mineversity.client.tiny;

import net.minecraft.client.model.geom.ModelPart;
import net.minecraft.client.model.geom.PartPose;
import net.minecraft.client.model.geom.builders.CubeListBuilder;
import net.minecraft.client.model.geom.builders.LayerDefinition;
import net.minecraft.client.model.geom.builders.MeshDefinition;
import net.minecraft.client.model.geom.builders.PartDefinition;

/** The bumble drifter: a round body with two buzzing wings and six legs. */
public final class BumbleDrifterModel extends BugModel {

    public BumbleDrifterModel(ModelPart root) {
        super(root);
        // Each name must match one made in createBodyLayer, since ModelPart.getChild fails on a
        // name the baked tree lacks.
        for (String name : new String[] {"leg0_l", "leg0_r", "leg1_l", "leg1_r", "leg2_l", "leg2_r", "wing_l", "wing_r"}) {
            track(name, root.getChild(name));
        }
    }

    public static LayerDefinition createBodyLayer() {
        MeshDefinition mesh = new MeshDefinition();
        PartDefinition root = mesh.getRoot();
        // The body box runs from 8 above its pivot down to the pivot itself, spanning y 13 to 21.
        root.addOrReplaceChild("body", CubeListBuilder.create().texOffs(0, 0).addBox(-4.0F, -8.0F, -5.0F, 8.0F, 8.0F, 10.0F),
                PartPose.offset(0.0F, 21.0F, 0.0F));
        // Legs hang from the body's sides, rolled 0.6 rad (about 34 degrees) down to the ground.
        for (int i = 0; i < 3; i++) {
            root.addOrReplaceChild("leg" + i + "_l", CubeListBuilder.create().texOffs(0, 20)
                    .addBox(0.0F, -0.5F, -0.5F, 4.0F, 1.0F, 1.0F), PartPose.offsetAndRotation(2.0F, 20.0F, -3.0F + i * 3.0F, 0.0F, 0.0F, 0.6F));
            root.addOrReplaceChild("leg" + i + "_r", CubeListBuilder.create().texOffs(0, 20)
                    .addBox(-4.0F, -0.5F, -0.5F, 4.0F, 1.0F, 1.0F), PartPose.offsetAndRotation(-2.0F, 20.0F, -3.0F + i * 3.0F, 0.0F, 0.0F, -0.6F));
        }
        // Wings are zero-height boxes, flat 8x6 sheets lying at y 13, the body's top. Each hinges
        // at its inner edge (x 2 or -2) and extends outward, so a roll about the pivot swings it
        // like a hinge.
        root.addOrReplaceChild("wing_l", CubeListBuilder.create().texOffs(20, 20)
                .addBox(0.0F, 0.0F, -2.0F, 8.0F, 0.0F, 6.0F), PartPose.offset(2.0F, 13.0F, -1.0F));
        root.addOrReplaceChild("wing_r", CubeListBuilder.create().texOffs(20, 20)
                .addBox(-8.0F, 0.0F, -2.0F, 8.0F, 0.0F, 6.0F), PartPose.offset(-2.0F, 13.0F, -1.0F));
        return LayerDefinition.create(mesh, 64, 32);
    }
}

/*
 * Builds the dust mite swarm's mesh: five 2-pixel cubes in a single body part, scattered around
 * the origin on a 16 by 16 texture. Its constructor passes no extra parts to track, unlike the
 * legged models.
 */
package dev.anthony.mineversity.client.tiny;

import net.minecraft.client.model.geom.ModelPart;
import net.minecraft.client.model.geom.PartPose;
import net.minecraft.client.model.geom.builders.CubeListBuilder;
import net.minecraft.client.model.geom.builders.LayerDefinition;
import net.minecraft.client.model.geom.builders.MeshDefinition;
import net.minecraft.client.model.geom.builders.PartDefinition;

/** The dust mite swarm: a loose cluster of tiny mites in one part; nothing in it moves on its own. */
public final class DustMiteSwarmModel extends BugModel {

    public DustMiteSwarmModel(ModelPart root) {
        super(root);
    }

    public static LayerDefinition createBodyLayer() {
        MeshDefinition mesh = new MeshDefinition();
        PartDefinition root = mesh.getRoot();
        root.addOrReplaceChild("body", CubeListBuilder.create().texOffs(0, 0)
                .addBox(-4.0F, -2.0F, -3.0F, 2.0F, 2.0F, 2.0F)
                .addBox(1.0F, -2.0F, -4.0F, 2.0F, 2.0F, 2.0F)
                .addBox(-1.0F, -3.0F, 0.0F, 2.0F, 2.0F, 2.0F)
                .addBox(2.0F, -2.0F, 2.0F, 2.0F, 2.0F, 2.0F)
                .addBox(-3.0F, -2.0F, 3.0F, 2.0F, 2.0F, 2.0F), PartPose.offset(0.0F, 24.0F, 0.0F));
        // Every box reuses the patch at 0,0. A 2x2x2 cube unwraps to 2*(2+2) = 8 by 2+2 = 4
        // pixels, so a 16 by 16 texture holds it with room to spare.
        return LayerDefinition.create(mesh, 16, 16);
    }
}

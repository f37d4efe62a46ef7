/*
 * Builds an entity model from a small head followed by four identical segments in a line along z,
 * all root children, posed by OverworldPose.creature.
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

public final class BeeLarvaModel extends EntityModel<RemodelState> {

    public BeeLarvaModel(ModelPart root) {
        super(root, RenderTypes::entityCutout);
    }

    @Override
    public void setupAnim(RemodelState state) {
        OverworldPose.creature(root(), state);
    }

    public static LayerDefinition createBodyLayer() {
        MeshDefinition mesh = new MeshDefinition();
        PartDefinition root = mesh.getRoot();
        root.addOrReplaceChild("head",
                CubeListBuilder.create().texOffs(0, 0).addBox(-1.5F, -1.5F, -2.0F, 3.0F, 3.0F, 2.0F),
                PartPose.offset(0.0F, 22.5F, -3.0F));
        // Segments seg0 to seg3 pivot at z -3, -1, 1 and 3, and each box is 2 deep from its pivot.
        // Together they cover z -3 to 5 without gaps, directly behind the head's z -5 to -3.
        for (int i = 0; i < 4; i++) {
            // All four reuse texture offset (10, 0), just right of the head's 10-wide block, so
            // every segment shows the same texture.
            root.addOrReplaceChild("seg" + i,
                    CubeListBuilder.create().texOffs(10, 0).addBox(-1.5F, -1.5F, 0.0F, 3.0F, 3.0F, 2.0F),
                    PartPose.offset(0.0F, 22.5F, -3.0F + i * 2.0F));
        }
        return LayerDefinition.create(mesh, 64, 32);
    }
}

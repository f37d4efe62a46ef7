/*
 * Builds the layer for a tall pillar-like body crowned by five thin spikes, all children of the
 * body so they follow its pose. The baked root goes to ElementalPose each frame, the same helper
 * StitchsackModel uses.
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

public final class RimeshardModel extends EntityModel<RemodelState> {

    public RimeshardModel(ModelPart root) {
        super(root, RenderTypes::entityCutout);
    }

    @Override
    public void setupAnim(RemodelState state) {
        ElementalPose.pose(root(), state);
    }

    public static LayerDefinition createBodyLayer() {
        MeshDefinition mesh = new MeshDefinition();
        PartDefinition root = mesh.getRoot();
        // Pivot 14 with a box from -6 to 6 gives y 8 to 20, leaving the bottom four units above y
        // 24, the level the legged models here reach.
        PartDefinition body = root.addOrReplaceChild("body",
                CubeListBuilder.create().texOffs(0, 0).addBox(-3.0F, -6.0F, -3.0F, 6.0F, 12.0F, 6.0F),
                PartPose.offset(0.0F, 14.0F, 0.0F));
        // i from 0 to 4 spaces the spikes 2 apart at x -4, -2, 0, 2 and 4, and each is named with
        // its index so the five names differ and none replaces another.
        for (int i = 0; i < 5; i++) {
            // Pivot at body-relative y -4 (absolute 10) with a box from -4 to 0 puts each spike
            // between y 6 and 10, two units above the body's top at 8. All five share one texture
            // patch.
            body.addOrReplaceChild("arm_" + i,
                    CubeListBuilder.create().texOffs(24, 0).addBox(-0.5F, -4.0F, -0.5F, 1.0F, 4.0F, 1.0F),
                    PartPose.offset(-4.0F + i * 2.0F, -4.0F, 0.0F));
        }
        return LayerDefinition.create(mesh, 64, 32);
    }
}

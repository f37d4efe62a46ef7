/*
 * Defines an otter pup with four legs: a long body with a head in front, a tail behind and a short
 * leg at each corner. All parts are direct root children and are posed by OverworldPose.creature.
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

public final class BabyRiverOtterModel extends EntityModel<RemodelState> {

    public BabyRiverOtterModel(ModelPart root) {
        super(root, RenderTypes::entityCutout);
    }

    @Override
    public void setupAnim(RemodelState state) {
        OverworldPose.creature(root(), state);
    }

    public static LayerDefinition createBodyLayer() {
        MeshDefinition mesh = new MeshDefinition();
        PartDefinition root = mesh.getRoot();
        // Spans z -4 to 4 and y 19.5 to 22.5; the parts below are placed against these faces.
        root.addOrReplaceChild("body",
                CubeListBuilder.create().texOffs(0, 0).addBox(-2.0F, -1.5F, -4.0F, 4.0F, 3.0F, 8.0F),
                PartPose.offset(0.0F, 21.0F, 0.0F));
        // Pivots at the body's front face, z -4, and extends 3 forward from it.
        root.addOrReplaceChild("head",
                CubeListBuilder.create().texOffs(24, 0).addBox(-1.5F, -1.5F, -3.0F, 3.0F, 3.0F, 3.0F),
                PartPose.offset(0.0F, 20.5F, -4.0F));
        // Pivots at the back face, z 4, and extends 5 backward.
        root.addOrReplaceChild("tail",
                CubeListBuilder.create().texOffs(36, 0).addBox(-1.0F, -0.5F, 0.0F, 2.0F, 1.0F, 5.0F),
                PartPose.offset(0.0F, 21.0F, 4.0F));
        // Each leg hangs from the body's bottom at y 22.5 down to y 24, at x ±1.5 and z ±3.
        root.addOrReplaceChild("leg_front_right",
                CubeListBuilder.create().texOffs(50, 0).addBox(-0.5F, 0.0F, -0.5F, 1.0F, 1.5F, 1.0F),
                PartPose.offset(1.5F, 22.5F, -3.0F));
        root.addOrReplaceChild("leg_front_left",
                CubeListBuilder.create().texOffs(54, 0).addBox(-0.5F, 0.0F, -0.5F, 1.0F, 1.5F, 1.0F),
                PartPose.offset(-1.5F, 22.5F, -3.0F));
        root.addOrReplaceChild("leg_back_right",
                CubeListBuilder.create().texOffs(58, 0).addBox(-0.5F, 0.0F, -0.5F, 1.0F, 1.5F, 1.0F),
                PartPose.offset(1.5F, 22.5F, 3.0F));
        // The UV run 24, 36, 50, 54, 58 leaves only u 62 to 64, too narrow for this leg's 4-wide
        // block, so it moves below the body's block, whose 3+8 = 11 rows end at v 11.
        root.addOrReplaceChild("leg_back_left",
                CubeListBuilder.create().texOffs(0, 11).addBox(-0.5F, 0.0F, -0.5F, 1.0F, 1.5F, 1.0F),
                PartPose.offset(-1.5F, 22.5F, 3.0F));
        return LayerDefinition.create(mesh, 64, 32);
    }
}

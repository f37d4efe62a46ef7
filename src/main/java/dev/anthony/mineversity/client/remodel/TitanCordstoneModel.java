/*
 * Defines the geometry of a large boulder-bodied creature and hands all per-frame posing to
 * KirbyPose. createBodyLayer builds a mesh on a 128×128 texture in which the head and both arms
 * are children of body, so they follow any body transform. The two legs hang directly from the
 * root, so they stay put when the body moves.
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

/** Massive spiked pet-rock. */
public final class TitanCordstoneModel extends EntityModel<RemodelState> {

    public TitanCordstoneModel(final ModelPart root) { super(root, RenderTypes::entityCutout); }

    @Override
    public void setupAnim(final RemodelState state) {
        KirbyPose.pose(root(), state);
    }

    public static LayerDefinition createBodyLayer() {
        final MeshDefinition mesh = new MeshDefinition();
        final PartDefinition root = mesh.getRoot();
        // With its pivot at y 8, the main box (-8 to 8 tall) spans model y 0 to 16, ending where
        // the legs begin. Its UV block at (0,0) covers 2×(20+14)=68 by 14+16=30 texels, which is
        // why the head's texture starts at row 31.
        final PartDefinition body = root.addOrReplaceChild("body", CubeListBuilder.create()
            .texOffs(0, 0).addBox(-10, -8, -7, 20, 16, 14)  // stone boulder
            .texOffs(62, 48).addBox(-8, -10, -5, 16, 2, 12)  // grass top
            .texOffs(42, 80).addBox(-5.5f, -14, 1.5f, 3, 6, 3)  // spikes
            .texOffs(29, 80).addBox(0.5f, -16, -0.5f, 3, 8, 3)
            .texOffs(55, 80).addBox(4.5f, -13, 2.5f, 3, 5, 3),
            PartPose.offset(0, 8, 0));
        body.addOrReplaceChild("head", CubeListBuilder.create()
            .texOffs(0, 31).addBox(-5, -5, -6, 10, 8, 8)      // eyes poking out
            .texOffs(68, 80).addBox(-6, -5, -7, 12, 2, 3)
            .texOffs(99, 80).addBox(-1.5f, -2, -8, 3, 3, 2),
            PartPose.offset(0, -6, -5));

        // The arm pivots at x ±12 sit past the body's ±10 half-width. The left arm's boxes, at x
        // -5 to 3 from the pivot, reach from 7 to 15 in body space.
        body.addOrReplaceChild("left_arm", CubeListBuilder.create()
            .texOffs(37, 65).addBox(-5, -3, -5, 8, 4, 10)
            .texOffs(94, 0).addBox(-4, 1, -3, 6, 13, 6)
            .texOffs(0, 80).addBox(-4.5f, 7, -3.5f, 7, 4, 7)   // rock wrap
            .texOffs(70, 31).addBox(-5, 14, -4, 8, 8, 8),
            PartPose.offset(12, -6, 0));

        body.addOrReplaceChild("right_arm", CubeListBuilder.create()
            .texOffs(0, 65).addBox(-3, -3, -5, 8, 4, 10)
            .texOffs(69, 0).addBox(-2, 1, -3, 6, 13, 6)
            .texOffs(74, 65).addBox(-2.5f, 7, -3.5f, 7, 4, 7)
            .texOffs(37, 31).addBox(-3, 14, -4, 8, 8, 8),
            PartPose.offset(-12, -6, 0));

        root.addOrReplaceChild("left_leg", CubeListBuilder.create().texOffs(31, 48)
                .addBox(-3.5f, 0, -4, 7, 8, 8),
            PartPose.offset(5, 16, 0));
        root.addOrReplaceChild("right_leg", CubeListBuilder.create().texOffs(0, 48)
                .addBox(-3.5f, 0, -4, 7, 8, 8),
            PartPose.offset(-5, 16, 0));
        return LayerDefinition.create(mesh, 128, 128);
    }
}

/*
 * Defines an upright bird mesh with body, head, and two flippers, and poses it through
 * KirbyPose.pose. createBodyLayer builds the tree that the constructor receives baked. The head
 * and flippers are children of the body, so they follow any body transform, while the feet are
 * fused boxes of the body and cannot move on their own.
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

public final class FrostbillModel extends EntityModel<RemodelState> {

    public FrostbillModel(ModelPart root) {
        super(root, RenderTypes::entityCutout);
    }

    @Override
    public void setupAnim(RemodelState state) {
        // Delegates all posing to KirbyPose.pose; no state is kept in the model.
        KirbyPose.pose(this.root(), state);
    }

    public static LayerDefinition createBodyLayer() {
        MeshDefinition mesh = new MeshDefinition();

        PartDefinition root = mesh.getRoot();

        // With the pivot at y 16, the main box (y -5..6) covers 11..22, and the feet boxes (y
        // 6..8) continue it to 24.
        PartDefinition body = root.addOrReplaceChild("body",
                CubeListBuilder.create()
                        .texOffs(0, 0)
                        .addBox(-4.0f, -5.0f, -3.5f, 8.0f, 11.0f, 7.0f)
                        // Belly patch.
                        .texOffs(0, 31)
                        .addBox(-3.0f, -3.0f, -4.0f, 6.0f, 8.0f, 1.0f)
                        // Brim lip.
                        .texOffs(22, 19)
                        .addBox(-4.5f, -5.0f, -4.0f, 9.0f, 2.0f, 8.0f)
                        // Feet.
                        .texOffs(43, 31)
                        .addBox(-3.5f, 6.0f, -3.0f, 3.0f, 2.0f, 4.0f)
                        .texOffs(28, 31)
                        .addBox(0.5f, 6.0f, -3.0f, 3.0f, 2.0f, 4.0f),
                PartPose.offset(0.0f, 16.0f, 0.0f)
        );

        // An offset of y -5 places the head pivot on the body box's top face; the head box rises
        // from there (y -6..0), and the beak at z -7..-3 sticks out past the head's front face at
        // -3.
        body.addOrReplaceChild("head",
                CubeListBuilder.create()
                        .texOffs(31, 0)
                        .addBox(-3.5f, -6.0f, -3.0f, 7.0f, 6.0f, 6.0f)
                        // Beak.
                        .texOffs(0, 41)
                        .addBox(-1.5f, -3.0f, -7.0f, 3.0f, 2.0f, 4.0f)
                        // Crest on top of the head.
                        .texOffs(15, 31)
                        .addBox(-0.5f, -9.0f, -1.0f, 1.0f, 4.0f, 5.0f),
                PartPose.offset(0.0f, -5.0f, 0.0f)
        );

        // The flipper pivots at x ±4 lie on the body's side faces at y -3 (13 in absolute terms);
        // each box hangs 7 pixels down and is rolled ∓0.2094 rad (about 12°) with mirrored signs.
        body.addOrReplaceChild("flipper_l",
                CubeListBuilder.create()
                        .texOffs(11, 19)
                        .addBox(-1.0f, 0.0f, -2.0f, 1.0f, 7.0f, 4.0f),
                PartPose.offsetAndRotation(4.0f, -3.0f, 0.0f,
                        0.0f, 0.0f, -0.2094f)
        );

        body.addOrReplaceChild("flipper_r",
                CubeListBuilder.create()
                        .texOffs(0, 19)
                        .addBox(0.0f, 0.0f, -2.0f, 1.0f, 7.0f, 4.0f),
                PartPose.offsetAndRotation(-4.0f, -3.0f, 0.0f,
                        0.0f, 0.0f, 0.2094f)
        );

        // The sheet is 64×64; UV areas here stay within it, e.g. the left foot at (43,31) (3×2×4)
        // ends at u 57.
        return LayerDefinition.create(mesh, 64, 64);
    }
}

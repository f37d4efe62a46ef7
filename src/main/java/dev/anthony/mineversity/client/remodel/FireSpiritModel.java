/*
 * Defines a small flame creature made of a stacked body, a flame shell and two arms, and poses it
 * through RemodelPose.creature. createBodyLayer builds the part tree that the constructor receives
 * baked. The flames and both arms are children of the body, so body transforms move the whole
 * figure.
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

public final class FireSpiritModel extends EntityModel<RemodelState> {

    public FireSpiritModel(ModelPart root) {
        super(root, RenderTypes::entityCutout);
    }

    @Override
    public void setupAnim(RemodelState state) {
        // Delegates all posing to RemodelPose.creature; the model keeps no state of its own.
        RemodelPose.creature(this.root(), state);
    }

    public static LayerDefinition createBodyLayer() {
        MeshDefinition mesh = new MeshDefinition();

        PartDefinition root = mesh.getRoot();

        // With the pivot at y 19, the base slab (y 2..4) puts the bottom at 23, and the stacked
        // boxes rise to the thin top at y -8, which is 11 in absolute terms; the flames child's
        // offset of y 2 puts its pivot at 21.
        PartDefinition body = root.addOrReplaceChild("body",
                CubeListBuilder.create()
                        .texOffs(26, 0)
                        .addBox(-2.5f, 2.0f, -3.0f, 5.0f, 2.0f, 6.0f)
                        // Inner core
                        .texOffs(0, 12)
                        .addBox(-2.0f, -2.0f, -2.0f, 4.0f, 4.0f, 4.0f)
                        // Smaller upper part
                        .texOffs(30, 12)
                        .addBox(-1.5f, -5.0f, -1.5f, 3.0f, 3.0f, 3.0f)
                        .texOffs(0, 21)
                        .addBox(-0.5f, -8.0f, -0.5f, 1.0f, 3.0f, 1.0f),
                PartPose.offset(0.0f, 19.0f, 0.0f)
        );

        // Flames on the sides and on the back.
        body.addOrReplaceChild("flames",
                CubeListBuilder.create()
                        .texOffs(13, 0)
                        .addBox(2.5f, -7.0f, -1.0f, 1.0f, 6.0f, 5.0f)
                        .texOffs(0, 0)
                        .addBox(-3.5f, -7.0f, -1.0f, 1.0f, 6.0f, 5.0f)
                        .texOffs(17, 12)
                        .addBox(-2.5f, -9.0f, 2.5f, 5.0f, 7.0f, 1.0f),
                PartPose.offset(0.0f, 2.0f, 0.0f)
        );

        // The arm pivots at x ±2 sit on the core box's side faces and at y -1, which is 18 in
        // absolute terms; each box grows outward from its pivot (0..3 on the left, -3..0 on the
        // right), so a rotation swings the arm around the core's edge.
        body.addOrReplaceChild("arm_l",
                CubeListBuilder.create()
                        .texOffs(52, 12)
                        .addBox(0.0f, -2.0f, -0.5f, 3.0f, 5.0f, 1.0f),
                PartPose.offset(2.0f, -1.0f, 0.0f)
        );

        body.addOrReplaceChild("arm_r",
                CubeListBuilder.create()
                        .texOffs(43, 12)
                        .addBox(-3.0f, -2.0f, -0.5f, 3.0f, 5.0f, 1.0f),
                PartPose.offset(-2.0f, -1.0f, 0.0f)
        );

        // On the 64×32 sheet, the widest area is the base slab at (26,0): a 5×2×6 box needs 22
        // texels, ending at u 48.
        return LayerDefinition.create(mesh, 64, 32);
    }
}

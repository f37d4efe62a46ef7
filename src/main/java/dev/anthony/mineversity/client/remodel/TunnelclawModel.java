/*
 * Builds a small, low, forward-facing creature whose parts all hang directly off the root, so
 * SewerPose can move each one independently of the body. Legs and tail are extra boxes inside body
 * rather than parts of their own, so they follow the body rigidly.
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

/** Front-facing scurrying driller. */
public final class TunnelclawModel extends EntityModel<RemodelState> {

    public TunnelclawModel(final ModelPart root) { super(root, RenderTypes::entityCutout); }

    @Override
    public void setupAnim(final RemodelState state) {
        SewerPose.pose(root(), state);
    }

    public static LayerDefinition createBodyLayer() {
        final MeshDefinition mesh = new MeshDefinition();
        final PartDefinition root = mesh.getRoot();
        // Pivot y 18 puts the main box at y 14 to 22 and z -6 to 8. Its UV footprint of
        // 2×(10+14)=48 by 14+8=22 is why the skull's texture starts at row 22.
        root.addOrReplaceChild("body", CubeListBuilder.create()
            .texOffs(0, 0).addBox(-5, -4, -6, 10, 8, 14)
            .texOffs(26, 22).addBox(-4.5f, -2.5f, 8, 9, 6, 3)  // dark rear
            .texOffs(42, 43).addBox(-1, 0, 11, 2, 2, 4)        // tail nub
            .texOffs(14, 43).addBox(-4.5f, 3, 6, 3, 3, 4)      // left leg (small)
            .texOffs(0, 43).addBox(1.5f, 3, 6, 3, 3, 4),       // right leg
            PartPose.offset(0, 18, 0));
        // The head pivots at the body's front face, z -6, and its boxes run forward to z -10, so a
        // head rotation swings around that joint.
        root.addOrReplaceChild("head", CubeListBuilder.create()
            .texOffs(0, 22).addBox(-3.5f, -3, -6, 7, 6, 6)     // skull (wide at front)
            .texOffs(28, 43).addBox(-2, -0.5f, -9, 4, 3, 3)    // long snout
            .texOffs(32, 50).addBox(-1, -0.5f, -10, 2, 2, 1),  // drill tip
            PartPose.offset(0, 18, -6));

        root.addOrReplaceChild("arm_l", CubeListBuilder.create()
            .texOffs(0, 34).addBox(-3, -1, -2, 3, 5, 4)         // short reaching arm
            .texOffs(36, 34).addBox(-4.5f, 3, -4, 5, 2, 6)      // big drill-claw
            .texOffs(16, 50).addBox(-4.5f, 3.5f, -7, 5, 1, 3),  // drill bit
            PartPose.offset(5, 19, -4));

        // Mirrors arm_l with boxes shifted by +3 in x and the pivot at -5, so this arm spans x -5
        // to -2 against the left arm's 2 to 5.
        root.addOrReplaceChild("arm_r", CubeListBuilder.create()
            .texOffs(50, 22).addBox(0, -1, -2, 3, 5, 4)
            .texOffs(14, 34).addBox(-0.5f, 3, -4, 5, 2, 6)
            .texOffs(0, 50).addBox(-0.5f, 3.5f, -7, 5, 1, 3),
            PartPose.offset(-5, 19, -4));
        return LayerDefinition.create(mesh, 64, 64);
    }
}

/*
 * Builds the layer for a scorpion-like body with a four-segment tail chained off the body, plus
 * claws and eight legs that hang directly from the root. Tail segments nest, so each one's
 * rotation adds to its parent's and the tail curls. setupAnim gives the baked root to
 * OverworldPose.creature each frame.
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

public final class ScorpionModel extends EntityModel<RemodelState> {

    public ScorpionModel(ModelPart root) {
        super(root, RenderTypes::entityCutout);
    }

    @Override
    public void setupAnim(RemodelState state) {
        OverworldPose.creature(root(), state);
    }

    public static LayerDefinition createBodyLayer() {
        MeshDefinition mesh = new MeshDefinition();
        PartDefinition root = mesh.getRoot();
        // Pivot 20 with a box from -2 to 2 gives y 18 to 22. The body spans z -5 to 5.
        PartDefinition body = root.addOrReplaceChild("body",
                CubeListBuilder.create().texOffs(0, 0).addBox(-4.0F, -2.0F, -5.0F, 8.0F, 4.0F, 10.0F),
                PartPose.offset(0.0F, 20.0F, 0.0F));
        // tail0 pivots on the body's back face at z 5, one unit above centre, and being a body
        // child it follows the body's pose.
        PartDefinition tail0 = body.addOrReplaceChild("tail0",
                CubeListBuilder.create().texOffs(36, 0).addBox(-1.0F, -1.0F, 0.0F, 2.0F, 2.0F, 4.0F),
                PartPose.offset(0.0F, -1.0F, 5.0F));
        // Offset z 4 is the far end of tail0's 4-long box, so segments join end to end. The -0.5
        // rad tilt is relative to tail0.
        PartDefinition tail1 = tail0.addOrReplaceChild("tail1",
                CubeListBuilder.create().texOffs(48, 0).addBox(-1.0F, -1.0F, 0.0F, 2.0F, 2.0F, 4.0F),
                PartPose.offsetAndRotation(0.0F, 0.0F, 4.0F, -0.5F, 0.0F, 0.0F));
        // Tilts compound down the chain: tail1 sits at -0.5 rad, tail2 at -1.0 and tail3 at -1.5
        // relative to the body, roughly 86 degrees, which bends the tail tip round.
        PartDefinition tail2 = tail1.addOrReplaceChild("tail2",
                CubeListBuilder.create().texOffs(0, 14).addBox(-1.0F, -1.0F, 0.0F, 2.0F, 2.0F, 4.0F),
                PartPose.offsetAndRotation(0.0F, 0.0F, 4.0F, -0.5F, 0.0F, 0.0F));
        tail2.addOrReplaceChild("tail3",
                CubeListBuilder.create().texOffs(12, 14).addBox(-1.0F, -1.0F, 0.0F, 2.0F, 2.0F, 3.0F),
                PartPose.offsetAndRotation(0.0F, 0.0F, 4.0F, -0.5F, 0.0F, 0.0F));
        // Claws pivot at the body's front corners (x 3 or -3, z -5) and each box reaches 5 further
        // forward, to z -10.
        root.addOrReplaceChild("claw_arm_right",
                CubeListBuilder.create().texOffs(22, 14).addBox(-1.0F, -1.0F, -5.0F, 2.0F, 2.0F, 5.0F),
                PartPose.offset(3.0F, 20.0F, -5.0F));
        root.addOrReplaceChild("claw_arm_left",
                CubeListBuilder.create().texOffs(36, 14).addBox(-1.0F, -1.0F, -5.0F, 2.0F, 2.0F, 5.0F),
                PartPose.offset(-3.0F, 20.0F, -5.0F));
        // i from 0 to 3 spaces the legs at z -3, -1, 1 and 3. Names run leg_right0 to leg_right3.
        for (int i = 0; i < 4; i++) {
            // The pivot is on the body's side at x 4, and the 6-long box extends outward to x 10.
            root.addOrReplaceChild("leg_right" + i,
                    CubeListBuilder.create().texOffs(50, 14).addBox(0.0F, -0.5F, -0.5F, 6.0F, 1.0F, 1.0F),
                    PartPose.offset(4.0F, 20.0F, -3.0F + i * 2.0F));
        }
        for (int i = 0; i < 4; i++) {
            // This mirrors the right legs: pivot at x -4 with a box from -6 to 0.
            root.addOrReplaceChild("leg_left" + i,
                    CubeListBuilder.create().texOffs(0, 21).addBox(-6.0F, -0.5F, -0.5F, 6.0F, 1.0F, 1.0F),
                    PartPose.offset(-4.0F, 20.0F, -3.0F + i * 2.0F));
        }
        return LayerDefinition.create(mesh, 64, 32);
    }
}

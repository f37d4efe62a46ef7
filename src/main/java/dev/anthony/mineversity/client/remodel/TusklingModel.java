/*
 * Defines a small four-legged creature whose head carries a trunk and two ears as children, so
 * they turn with it; setupAnim passes the tree and the frame's state to KirbyPose.pose.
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

public final class TusklingModel extends EntityModel<RemodelState> {

    public TusklingModel(ModelPart root) {
        super(root, RenderTypes::entityCutout);
    }

    @Override
    public void setupAnim(RemodelState state) {
        KirbyPose.pose(root(), state);
    }

    public static LayerDefinition createBodyLayer() {
        MeshDefinition mesh = new MeshDefinition();
        PartDefinition root = mesh.getRoot();
        // The 8x7x10 body spans y 13 to 20 and z -5 to 5. The head hinges at the body's front face
        // (z -5) and reaches 4 further forward.
        root.addOrReplaceChild("body",
                CubeListBuilder.create().texOffs(0, 0).addBox(-4.0F, -3.5F, -5.0F, 8.0F, 7.0F, 10.0F),
                PartPose.offset(0.0F, 16.5F, 0.0F));
        PartDefinition head = root.addOrReplaceChild("head",
                CubeListBuilder.create().texOffs(36, 0).addBox(-3.0F, -3.0F, -4.0F, 6.0F, 6.0F, 4.0F),
                PartPose.offset(0.0F, 14.0F, -5.0F));
        // Child offsets are relative to the head's pivot. The trunk hangs from the head's front
        // face at z -4 and drops 5 units, and the ears sit on its sides at x 3 and -3.
        head.addOrReplaceChild("trunk",
                CubeListBuilder.create().texOffs(56, 0).addBox(-1.0F, 0.0F, -1.0F, 2.0F, 5.0F, 2.0F),
                PartPose.offset(0.0F, 1.0F, -4.0F));
        head.addOrReplaceChild("ear_l",
                CubeListBuilder.create().texOffs(0, 17).addBox(0.0F, -2.0F, 0.0F, 3.0F, 4.0F, 1.0F),
                PartPose.offset(3.0F, -2.0F, -1.0F));
        head.addOrReplaceChild("ear_r",
                CubeListBuilder.create().texOffs(8, 17).addBox(-3.0F, -2.0F, 0.0F, 3.0F, 4.0F, 1.0F),
                PartPose.offset(-3.0F, -2.0F, -1.0F));
        // Legs hinge at y 20, the body's underside, and their 4-unit boxes end at y 24, the ground
        // line. leg_0 and leg_2 sit on +x, leg_1 and leg_3 on -x, with 0 and 1 at the front.
        root.addOrReplaceChild("leg_0",
                CubeListBuilder.create().texOffs(16, 17).addBox(-1.5F, 0.0F, -1.5F, 3.0F, 4.0F, 3.0F),
                PartPose.offset(2.5F, 20.0F, -3.0F));
        root.addOrReplaceChild("leg_1",
                CubeListBuilder.create().texOffs(28, 17).addBox(-1.5F, 0.0F, -1.5F, 3.0F, 4.0F, 3.0F),
                PartPose.offset(-2.5F, 20.0F, -3.0F));
        root.addOrReplaceChild("leg_2",
                CubeListBuilder.create().texOffs(40, 17).addBox(-1.5F, 0.0F, -1.5F, 3.0F, 4.0F, 3.0F),
                PartPose.offset(2.5F, 20.0F, 3.0F));
        root.addOrReplaceChild("leg_3",
                CubeListBuilder.create().texOffs(52, 17).addBox(-1.5F, 0.0F, -1.5F, 3.0F, 4.0F, 3.0F),
                PartPose.offset(-2.5F, 20.0F, 3.0F));
        return LayerDefinition.create(mesh, 64, 32);
    }
}

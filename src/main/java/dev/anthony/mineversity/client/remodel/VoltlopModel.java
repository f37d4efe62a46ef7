/*
 * Defines a small biped whose head, arms and tail hang off the body while its legs hang off the
 * root; setupAnim passes the tree and the frame's state to ElementalPose.pose.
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

public final class VoltlopModel extends EntityModel<RemodelState> {

    public VoltlopModel(ModelPart root) {
        super(root, RenderTypes::entityCutout);
    }

    @Override
    public void setupAnim(RemodelState state) {
        ElementalPose.pose(root(), state);
    }

    public static LayerDefinition createBodyLayer() {
        MeshDefinition mesh = new MeshDefinition();
        PartDefinition root = mesh.getRoot();
        // The body is the parent of the head, arms and tail, so any rotation or offset set on it
        // carries them along. The legs are root children and are not moved by the body's
        // transform.
        PartDefinition body = root.addOrReplaceChild("body",
                CubeListBuilder.create().texOffs(0, 0).addBox(-3.0F, -3.0F, -2.5F, 6.0F, 6.0F, 5.0F),
                PartPose.offset(0.0F, 16.0F, 0.0F));
        // The head's pivot is the body's top face, 3 above its centre, and its box rises 5 from
        // there. The antennae stand on the head's top at y -5, 2 units either side of centre.
        PartDefinition head = body.addOrReplaceChild("head",
                CubeListBuilder.create().texOffs(22, 0).addBox(-3.0F, -5.0F, -3.0F, 6.0F, 5.0F, 6.0F),
                PartPose.offset(0.0F, -3.0F, 0.0F));
        head.addOrReplaceChild("antenna_l",
                CubeListBuilder.create().texOffs(46, 0).addBox(-0.5F, -4.0F, -0.5F, 1.0F, 4.0F, 1.0F),
                PartPose.offset(2.0F, -5.0F, 0.0F));
        head.addOrReplaceChild("antenna_r",
                CubeListBuilder.create().texOffs(50, 0).addBox(-0.5F, -4.0F, -0.5F, 1.0F, 4.0F, 1.0F),
                PartPose.offset(-2.0F, -5.0F, 0.0F));
        body.addOrReplaceChild("arm_l",
                CubeListBuilder.create().texOffs(54, 0).addBox(0.0F, -1.0F, -1.0F, 2.0F, 5.0F, 2.0F),
                PartPose.offset(3.0F, -2.0F, 0.0F));
        body.addOrReplaceChild("arm_r",
                CubeListBuilder.create().texOffs(0, 11).addBox(-2.0F, -1.0F, -1.0F, 2.0F, 5.0F, 2.0F),
                PartPose.offset(-3.0F, -2.0F, 0.0F));
        // The tail starts at the body's back face, z 2.5, and runs 5 units further back.
        body.addOrReplaceChild("tail",
                CubeListBuilder.create().texOffs(8, 11).addBox(-0.5F, -0.5F, 0.0F, 1.0F, 1.0F, 5.0F),
                PartPose.offset(0.0F, 1.0F, 2.5F));
        // Legs hinge at y 19, the body's underside (16 + 3), and their 5-unit boxes end at y 24,
        // the ground line.
        root.addOrReplaceChild("leg_l",
                CubeListBuilder.create().texOffs(20, 11).addBox(-1.0F, 0.0F, -1.0F, 2.0F, 5.0F, 2.0F),
                PartPose.offset(2.0F, 19.0F, 0.0F));
        root.addOrReplaceChild("leg_r",
                CubeListBuilder.create().texOffs(28, 11).addBox(-1.0F, 0.0F, -1.0F, 2.0F, 5.0F, 2.0F),
                PartPose.offset(-2.0F, 19.0F, 0.0F));
        return LayerDefinition.create(mesh, 64, 32);
    }
}

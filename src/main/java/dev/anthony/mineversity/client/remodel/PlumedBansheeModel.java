/*
 * Defines a two-legged winged figure. The legs and the body both hang from the root at y 5, so the
 * body turns at the hip without moving the legs. Arms, head and wings are children of the body and
 * follow it. Posing is handed to NetherBossPose.pose each frame and uses a 128 by 128 texture.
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

public final class PlumedBansheeModel extends EntityModel<RemodelState> {

    public PlumedBansheeModel(ModelPart root) {
        super(root, texture -> RenderTypes.entityCutout(texture));
    }

    @Override
    public void setupAnim(final RemodelState s) {
        NetherBossPose.pose(this.root(), s);
    }

    public static LayerDefinition createBodyLayer() {
        MeshDefinition mesh = new MeshDefinition();
        PartDefinition root = mesh.getRoot();
        // Legs pivot at y 5 and are 19 units long, reaching the ground line at 24. A wider 7x10x7
        // box covers the upper leg, and the 6x2x7 foot box reaches forward to z -5.
        root.addOrReplaceChild("leg_l",
                CubeListBuilder.create().texOffs(54, 0).addBox(-2.5F, 0.0F, -2.5F, 5.0F, 19.0F, 5.0F)
                        .texOffs(60, 45).addBox(-3.5F, 0.0F, -3.5F, 7.0F, 10.0F, 7.0F)
                        .texOffs(89, 63).addBox(-3.0F, 17.0F, -5.0F, 6.0F, 2.0F, 7.0F),
                PartPose.offset(2.5F, 5.0F, 0.0F));
        root.addOrReplaceChild("leg_r",
                CubeListBuilder.create().texOffs(33, 0).addBox(-2.5F, 0.0F, -2.5F, 5.0F, 19.0F, 5.0F)
                        .texOffs(31, 45).addBox(-3.5F, 0.0F, -3.5F, 7.0F, 10.0F, 7.0F)
                        .texOffs(62, 63).addBox(-3.0F, 17.0F, -5.0F, 6.0F, 2.0F, 7.0F),
                PartPose.offset(-2.5F, 5.0F, 0.0F));
        // The box runs from the pivot up to y -20, so the pivot sits at the hip. The thin second
        // box lies half a unit in front of the upper half of the torso.
        PartDefinition body = root.addOrReplaceChild("body",
                CubeListBuilder.create().texOffs(0, 0).addBox(-5.0F, -20.0F, -3.0F, 10.0F, 20.0F, 6.0F)
                        .texOffs(39, 63).addBox(-5.0F, -20.0F, -3.5F, 10.0F, 10.0F, 1.0F),
                PartPose.offset(0.0F, 5.0F, 0.0F));
        // Shoulder pivots at y -18 and x ±6.5 sit right beside the 10-wide torso. Both arms rest
        // pitched 0.6981 rad, about 40 degrees.
        body.addOrReplaceChild("arm_l",
                CubeListBuilder.create().texOffs(90, 0).addBox(-1.5F, -2.0F, -2.0F, 3.0F, 16.0F, 4.0F),
                PartPose.offsetAndRotation(6.5F, -18.0F, 0.0F, 0.6981F, 0.0F, 0.0F));
        body.addOrReplaceChild("arm_r",
                CubeListBuilder.create().texOffs(75, 0).addBox(-1.5F, -2.0F, -2.0F, 3.0F, 16.0F, 4.0F),
                PartPose.offsetAndRotation(-6.5F, -18.0F, 0.0F, 0.6981F, 0.0F, 0.0F));
        // Pivoted on top of the torso at y -20. The 14x16x1 panel stands behind the head at z 4,
        // and the 10x3x9 box wraps around it as a band.
        body.addOrReplaceChild("head",
                CubeListBuilder.create().texOffs(89, 45).addBox(-4.0F, -8.0F, -4.0F, 8.0F, 8.0F, 8.0F)
                        .texOffs(0, 45).addBox(-7.0F, -12.0F, 4.0F, 14.0F, 16.0F, 1.0F)
                        .texOffs(0, 63).addBox(-5.0F, -10.0F, -4.5F, 10.0F, 3.0F, 9.0F),
                PartPose.offset(0.0F, -20.0F, 0.0F));
        // The wings are pivoted behind the shoulders at z 4 and mirror each other, with opposite
        // yaws of 0.4363 rad, 25 degrees.
        body.addOrReplaceChild("wing_l",
                CubeListBuilder.create().texOffs(51, 27).addBox(-24.0F, -6.0F, 0.0F, 24.0F, 16.0F, 1.0F),
                PartPose.offsetAndRotation(3.0F, -18.0F, 4.0F, 0.0F, -0.4363F, 0.0F));
        body.addOrReplaceChild("wing_r",
                CubeListBuilder.create().texOffs(0, 27).addBox(0.0F, -6.0F, 0.0F, 24.0F, 16.0F, 1.0F),
                PartPose.offsetAndRotation(-3.0F, -18.0F, 4.0F, 0.0F, 0.4363F, 0.0F));
        return LayerDefinition.create(mesh, 128, 128);
    }
}

/*
 * Defines a winged four-legged model and its box layout. The body carries the tail, the neck with
 * the head boxes, and two mirrored wings as children, while the four legs hang off the root, so
 * turning the body leaves the legs in place. Each frame, posing is handed to RemodelPose.creature
 * with the filled state.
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

/** Winged quadruped model built from boxes. */
public final class PegasusModel extends EntityModel<RemodelState> {

    public PegasusModel(ModelPart root) {
        // Draws with the entity cutout render type, so texture pixels with alpha are cut away
        // rather than blended.
        super(root, RenderTypes::entityCutout);
    }

    @Override
    public void setupAnim(final RemodelState s) {
        // The model has no posing logic of its own; the rest pose is the one built in
        // createBodyLayer.
        RemodelPose.creature(this.root(), s);
    }

    public static LayerDefinition createBodyLayer() {
        MeshDefinition mesh = new MeshDefinition();
        PartDefinition root = mesh.getRoot();
        // The body pivot is 11 units down and its box spans y -8 to 2, so the body fills model y 3
        // to 13 and runs 22 units from z -11 to 11.
        PartDefinition body = root.addOrReplaceChild("body",
                CubeListBuilder.create().texOffs(0, 0).addBox(-5.0F, -8.0F, -11.0F, 10.0F, 10.0F, 22.0F),
                PartPose.offset(0.0F, 11.0F, 0.0F));
        // Pivoted at the top rear edge of the body (z 11), tilted back 0.6109 rad, about 35
        // degrees. The second, smaller box starts at y 15, below the end of the first, and forms
        // the tip.
        body.addOrReplaceChild("tail",
                CubeListBuilder.create().texOffs(84, 0).addBox(-2.0F, 0.0F, 0.0F, 4.0F, 15.0F, 5.0F)
                        .texOffs(66, 74).addBox(-1.5F, 15.0F, 1.0F, 3.0F, 4.0F, 3.0F),
                PartPose.offsetAndRotation(0.0F, -7.0F, 11.0F, 0.6109F, 0.0F, 0.0F));
        // Pivoted at the front top of the body and pitched 0.5236 rad (30 degrees). Every head box
        // sits in this one part, so the head moves only together with the neck.
        body.addOrReplaceChild("neck",
                CubeListBuilder.create().texOffs(103, 0).addBox(-2.0F, -6.0F, -5.0F, 4.0F, 12.0F, 7.0F)
                        .texOffs(79, 33).addBox(-3.0F, -11.0F, -5.0F, 6.0F, 5.0F, 7.0F)
                        .texOffs(0, 63).addBox(-2.0F, -11.0F, -10.0F, 4.0F, 5.0F, 5.0F)
                        .texOffs(65, 0).addBox(-2.5F, -12.0F, 1.0F, 5.0F, 17.0F, 4.0F)
                        .texOffs(0, 33).addBox(-0.5F, -10.0F, 5.0F, 1.0F, 14.0F, 4.0F)
                        .texOffs(79, 74).addBox(-1.5F, -12.0F, -3.0F, 3.0F, 3.0F, 3.0F)
                        .texOffs(99, 74).addBox(0.5F, -15.0F, 1.0F, 2.0F, 3.0F, 1.0F)
                        .texOffs(92, 74).addBox(-2.5F, -15.0F, 1.0F, 2.0F, 3.0F, 1.0F),
                PartPose.offsetAndRotation(0.0F, -7.0F, -9.0F, 0.5236F, 0.0F, 0.0F));
        // The wings mirror each other: the left is pivoted at x 5 and grows toward +x, the right
        // at x -5 toward -x, with opposite rolls of 0.6109 rad. Each has three stacked boxes that
        // widen from 11 to 16 to 19 units.
        body.addOrReplaceChild("wing_l",
                CubeListBuilder.create().texOffs(33, 74).addBox(0.0F, -1.0F, -2.0F, 11.0F, 2.0F, 5.0F)
                        .texOffs(66, 63).addBox(0.0F, 1.0F, 0.0F, 16.0F, 1.0F, 7.0F)
                        .texOffs(57, 52).addBox(1.0F, 2.0F, 2.0F, 19.0F, 1.0F, 9.0F),
                PartPose.offsetAndRotation(5.0F, -8.0F, -4.0F, 0.0F, 0.0F, -0.6109F));
        body.addOrReplaceChild("wing_r",
                CubeListBuilder.create().texOffs(0, 74).addBox(-11.0F, -1.0F, -2.0F, 11.0F, 2.0F, 5.0F)
                        .texOffs(19, 63).addBox(-16.0F, 1.0F, 0.0F, 16.0F, 1.0F, 7.0F)
                        .texOffs(0, 52).addBox(-20.0F, 2.0F, 2.0F, 19.0F, 1.0F, 9.0F),
                PartPose.offsetAndRotation(-5.0F, -8.0F, -4.0F, 0.0F, 0.0F, 0.6109F));
        // Legs pivot at y 13 and run 11 units down to y 24, the ground line for entity models;
        // they are direct children of the root, not of the body.
        root.addOrReplaceChild("leg_fl",
                CubeListBuilder.create().texOffs(28, 33).addBox(-2.0F, 0.0F, -2.0F, 4.0F, 11.0F, 4.0F),
                PartPose.offset(3.0F, 13.0F, -8.0F));
        root.addOrReplaceChild("leg_fr",
                CubeListBuilder.create().texOffs(11, 33).addBox(-2.0F, 0.0F, -2.0F, 4.0F, 11.0F, 4.0F),
                PartPose.offset(-3.0F, 13.0F, -8.0F));
        root.addOrReplaceChild("leg_bl",
                CubeListBuilder.create().texOffs(62, 33).addBox(-2.0F, 0.0F, -2.0F, 4.0F, 11.0F, 4.0F),
                PartPose.offset(3.0F, 13.0F, 8.0F));
        root.addOrReplaceChild("leg_br",
                CubeListBuilder.create().texOffs(45, 33).addBox(-2.0F, 0.0F, -2.0F, 4.0F, 11.0F, 4.0F),
                PartPose.offset(-3.0F, 13.0F, 8.0F));
        // Every texOffs above must fit inside this 128 by 128 texture.
        return LayerDefinition.create(mesh, 128, 128);
    }
}

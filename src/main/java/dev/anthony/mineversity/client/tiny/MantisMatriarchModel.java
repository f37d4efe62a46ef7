/*
 * Builds the mantis mesh as a tree of parts and hands ten of those parts to the shared bug model
 * by name. createBodyLayer lays out the body, thorax, head and antennae, two three-segment
 * raptorial forelegs, four two-segment walking legs and two wings. Each part's pose is relative to
 * its parent, and everything maps onto a 256 by 128 texture. The constructor walks that same tree
 * by child name, so a part renamed or moved in createBodyLayer must be changed in both places or
 * getChild will not find it.
 */
package dev.anthony.mineversity.client.tiny;

import net.minecraft.client.model.geom.ModelPart;
import net.minecraft.client.model.geom.PartPose;
import net.minecraft.client.model.geom.builders.CubeListBuilder;
import net.minecraft.client.model.geom.builders.LayerDefinition;
import net.minecraft.client.model.geom.builders.MeshDefinition;
import net.minecraft.client.model.geom.builders.PartDefinition;

/** The mantis: body, two wings, four walking legs and two raptorial forelegs. */
public final class MantisMatriarchModel extends BugModel {
    /**
     * Only the root of each limb chain is passed to track. Femur, claw and tibia parts are
     * children, so they follow whatever rotation is set on raptor_l or leg0_l. Head and thorax are
     * not tracked at all.
     */
    public MantisMatriarchModel(ModelPart part) {
        super(part);
        track("antenna_l", part.getChild("body").getChild("thorax").getChild("head").getChild("antenna_l"));
        track("antenna_r", part.getChild("body").getChild("thorax").getChild("head").getChild("antenna_r"));
        track("raptor_l", part.getChild("body").getChild("thorax").getChild("raptor_l"));
        track("raptor_r", part.getChild("body").getChild("thorax").getChild("raptor_r"));
        track("leg0_l", part.getChild("body").getChild("leg0_l"));
        track("leg0_r", part.getChild("body").getChild("leg0_r"));
        track("leg1_l", part.getChild("body").getChild("leg1_l"));
        track("leg1_r", part.getChild("body").getChild("leg1_r"));
        track("wing_l", part.getChild("body").getChild("wing_l"));
        track("wing_r", part.getChild("body").getChild("wing_r"));
    }

    public static LayerDefinition createBodyLayer() {
        MeshDefinition mesh = new MeshDefinition();
        PartDefinition root = mesh.getRoot();
        PartDefinition body = root.addOrReplaceChild("body", CubeListBuilder.create()
                .texOffs(0, 0).addBox(-6, -4, -4, 12, 10, 28)
                .texOffs(135, 67).addBox(-4, -1, 24, 8, 6, 4)
                .texOffs(39, 67).addBox(-4, -8, 12, 8, 4, 10), PartPose.offset(0, 4, 6));
        // The thorax pitches -0.872665 rad (-50 degrees) against the body and extends 26 units
        // along -z. That puts its far end at z -26 in its own space.
        PartDefinition thorax = body.addOrReplaceChild("thorax", CubeListBuilder.create()
                .texOffs(81, 0).addBox(-3, -6, -26, 6, 6, 26)
                .texOffs(155, 39).addBox(-7, -7, -24, 14, 1, 14),
                PartPose.offsetAndRotation(0, -2, -4, -0.872665F, 0, 0));
        // The head hangs from the thorax tip at z -26 and pitches 0.959931 rad (55 degrees).
        // Against the thorax's -50, this leaves it tilted 5 degrees relative to the body.
        PartDefinition head = thorax.addOrReplaceChild("head", CubeListBuilder.create()
                .texOffs(98, 67).addBox(-6, -3, -6, 12, 6, 6)
                .texOffs(175, 67).addBox(6, -3, -5, 3, 4, 4)
                .texOffs(160, 67).addBox(-9, -3, -5, 3, 4, 4),
                PartPose.offsetAndRotation(0, -3, -26, 0.959931F, 0, 0));
        // Each antenna is a 1x14x1 stick growing along -y from its pivot and splayed 20 degrees
        // about z. The right one negates both the x offset and the roll.
        head.addOrReplaceChild("antenna_l", CubeListBuilder.create().texOffs(34, 67)
                .addBox(-0.5F, -14, -0.5F, 1, 14, 1), PartPose.offsetAndRotation(2, -3, -4, 0.872665F, 0, 0.349066F));
        head.addOrReplaceChild("antenna_r", CubeListBuilder.create().texOffs(29, 67)
                .addBox(-0.5F, -14, -0.5F, 1, 14, 1), PartPose.offsetAndRotation(-2, -3, -4, 0.872665F, 0, -0.349066F));
        // The coxa pitches 70 degrees and leans 8 degrees. Its box is 10 long along +y, which is
        // why the femur is offset 10 on y to hang from its end.
        PartDefinition raptorL = thorax.addOrReplaceChild("raptor_l", CubeListBuilder.create()
                .texOffs(87, 67).addBox(-1, 0, -2, 2, 10, 3), PartPose.offsetAndRotation(4, -1, -18, 1.22173F, 0, -0.139626F));
        PartDefinition femurL = raptorL.addOrReplaceChild("femur_l", CubeListBuilder.create()
                .texOffs(116, 39).addBox(-1.5F, -3, -16, 3, 3, 16), PartPose.offsetAndRotation(0, 10, 0, -0.174533F, 0, 0));
        // The claw starts at the femur's far end (z -16) and folds back by -2.70526 rad, about
        // -155 degrees. This lays it nearly alongside the femur.
        femurL.addOrReplaceChild("claw_l", CubeListBuilder.create().texOffs(0, 67)
                .addBox(-1, -1.5F, -12, 2, 3, 12), PartPose.offsetAndRotation(0, -1.5F, -16, -2.70526F, 0, 0));
        PartDefinition raptorR = thorax.addOrReplaceChild("raptor_r", CubeListBuilder.create()
                .texOffs(76, 67).addBox(-1, 0, -2, 2, 10, 3), PartPose.offsetAndRotation(-4, -1, -18, 1.22173F, 0, 0.139626F));
        PartDefinition femurR = raptorR.addOrReplaceChild("femur_r", CubeListBuilder.create()
                .texOffs(77, 39).addBox(-1.5F, -3, -16, 3, 3, 16), PartPose.offsetAndRotation(0, 10, 0, -0.174533F, 0, 0));
        femurR.addOrReplaceChild("claw_r", CubeListBuilder.create().texOffs(212, 39)
                .addBox(-1, -1.5F, -12, 2, 3, 12), PartPose.offsetAndRotation(0, -1.5F, -16, -2.70526F, 0, 0));
        // The walking-leg femur rolls -30 degrees about z. The tibia attaches at the femur's
        // 10-unit end and rolls 100 degrees, ending 70 degrees off the body's horizontal; the rear
        // pair repeats this at z 8.
        PartDefinition leg0L = body.addOrReplaceChild("leg0_l", CubeListBuilder.create().texOffs(198, 83)
                .addBox(0, -1, -1, 10, 2, 2), PartPose.offsetAndRotation(6, 3, -2, 0, 0, -0.523599F));
        leg0L.addOrReplaceChild("leg0_l_tib", CubeListBuilder.create().texOffs(82, 83)
                .addBox(0, -1, -1, 18, 2, 2), PartPose.offsetAndRotation(10, 0, 0, 0, 0, 1.745329F));
        // Right legs grow toward -x, so their boxes start at -10 and -18, and every offset and
        // roll is negated.
        PartDefinition leg0R = body.addOrReplaceChild("leg0_r", CubeListBuilder.create().texOffs(173, 83)
                .addBox(-10, -1, -1, 10, 2, 2), PartPose.offsetAndRotation(-6, 3, -2, 0, 0, 0.523599F));
        leg0R.addOrReplaceChild("leg0_r_tib", CubeListBuilder.create().texOffs(41, 83)
                .addBox(-18, -1, -1, 18, 2, 2), PartPose.offsetAndRotation(-10, 0, 0, 0, 0, -1.745329F));
        PartDefinition leg1L = body.addOrReplaceChild("leg1_l", CubeListBuilder.create().texOffs(148, 83)
                .addBox(0, -1, -1, 10, 2, 2), PartPose.offsetAndRotation(6, 3, 8, 0, 0, -0.523599F));
        leg1L.addOrReplaceChild("leg1_l_tib", CubeListBuilder.create().texOffs(0, 83)
                .addBox(0, -1, -1, 18, 2, 2), PartPose.offsetAndRotation(10, 0, 0, 0, 0, 1.745329F));
        PartDefinition leg1R = body.addOrReplaceChild("leg1_r", CubeListBuilder.create().texOffs(123, 83)
                .addBox(-10, -1, -1, 10, 2, 2), PartPose.offsetAndRotation(-6, 3, 8, 0, 0, 0.523599F));
        leg1R.addOrReplaceChild("leg1_r_tib", CubeListBuilder.create().texOffs(190, 67)
                .addBox(-18, -1, -1, 18, 2, 2), PartPose.offsetAndRotation(-10, 0, 0, 0, 0, -1.745329F));
        // Wings are flat 12x1x26 plates running back from z -2, each tipped 4 degrees outward. The
        // right plate's box spans x -11 to 1 to mirror the left.
        body.addOrReplaceChild("wing_l", CubeListBuilder.create().texOffs(0, 39)
                .addBox(-1, -1, 0, 12, 1, 26), PartPose.offsetAndRotation(2, -4, -2, 0, 0, 0.069813F));
        body.addOrReplaceChild("wing_r", CubeListBuilder.create().texOffs(146, 0)
                .addBox(-11, -1, 0, 12, 1, 26), PartPose.offsetAndRotation(-2, -4, -2, 0, 0, -0.069813F));
        return LayerDefinition.create(mesh, 256, 128);
    }
}

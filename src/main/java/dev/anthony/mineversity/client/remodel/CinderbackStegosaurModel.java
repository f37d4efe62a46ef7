/*
 * Defines the geometry of a four-legged model and hands all per-frame posing to ElementalFourPose.
 * createBodyLayer builds the part tree on a 128 by 128 texture. The legs hang straight from the
 * root, while the plates, head and tail are children of body, so they follow any movement given to
 * it. The tail is a chain of three nested segments whose rotations add up. The constructor takes
 * the baked root of that layer, and setupAnim passes that root and the render state to the pose
 * helper each frame.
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

/**
 * Stegosaur-style quadruped skeleton: four legs, a body with two rows of back plates, a horned head and a
 * three-segment tail.
 */
public final class CinderbackStegosaurModel extends EntityModel<RemodelState> {
    public CinderbackStegosaurModel(ModelPart root) {
        super(root, RenderTypes::entityCutout);
    }

    @Override
    public void setupAnim(RemodelState s) {
        // All animation is delegated, and the model keeps no state of its own between frames.
        ElementalFourPose.pose(root(), s);
    }

    public static LayerDefinition createBodyLayer() {
        MeshDefinition mesh = new MeshDefinition();
        PartDefinition root = mesh.getRoot();

        // The front legs pivot at y 14 and are 10 tall, and the back legs pivot at y 12 and are 12
        // tall, so all four feet end at y 24. Changing a pivot height without the matching box
        // height lifts or sinks that foot.
        root.addOrReplaceChild("leg_fl", CubeListBuilder.create().texOffs(89, 55).addBox(-2.5F, 0.0F, -2.5F, 5.0F, 10.0F, 5.0F), PartPose.offset(6.0F, 14.0F, -6.0F));
        root.addOrReplaceChild("leg_fr", CubeListBuilder.create().texOffs(68, 55).addBox(-2.5F, 0.0F, -2.5F, 5.0F, 10.0F, 5.0F), PartPose.offset(-6.0F, 14.0F, -6.0F));
        root.addOrReplaceChild("leg_bl", CubeListBuilder.create().texOffs(74, 37).addBox(-2.5F, 0.0F, -2.5F, 5.0F, 12.0F, 5.0F), PartPose.offset(6.0F, 12.0F, 10.0F));
        root.addOrReplaceChild("leg_br", CubeListBuilder.create().texOffs(53, 37).addBox(-2.5F, 0.0F, -2.5F, 5.0F, 12.0F, 5.0F), PartPose.offset(-6.0F, 12.0F, 10.0F));

        // The body pivot sits at (0, 12, 2). Its main box spans z -10 to 12, the ridge box on top
        // spans y -14 to -11, and the small front box runs from z -15 to -10, where the head
        // attaches.
        PartDefinition body = root.addOrReplaceChild("body", CubeListBuilder.create()
                .texOffs(0, 0).addBox(-8.0F, -11.0F, -10.0F, 16.0F, 14.0F, 22.0F)
                .texOffs(0, 37).addBox(-6.0F, -14.0F, -6.0F, 12.0F, 3.0F, 14.0F)
                .texOffs(0, 71).addBox(-5.0F, -7.0F, -15.0F, 10.0F, 9.0F, 5.0F), PartPose.offset(0.0F, 12.0F, 2.0F));

        // The plates come in left and right pairs at x ±2.5 with opposite roll of 0.2094 rad
        // (about 12 degrees), so each pair splays symmetrically. The four pairs step along z at
        // -8, -3, 2 and 7; the middle two pairs are 9 tall and the end pairs 7.
        body.addOrReplaceChild("plate_0", CubeListBuilder.create().texOffs(64, 86).addBox(-0.5F, -7.0F, -2.5F, 1.0F, 7.0F, 5.0F), PartPose.offsetAndRotation(2.5F, -13.0F, -8.0F, 0.0F, 0.0F, -0.2094F));
        body.addOrReplaceChild("plate_1", CubeListBuilder.create().texOffs(51, 86).addBox(-0.5F, -7.0F, -2.5F, 1.0F, 7.0F, 5.0F), PartPose.offsetAndRotation(-2.5F, -13.0F, -8.0F, 0.0F, 0.0F, 0.2094F));
        body.addOrReplaceChild("plate_2", CubeListBuilder.create().texOffs(70, 71).addBox(-0.5F, -9.0F, -2.5F, 1.0F, 9.0F, 5.0F), PartPose.offsetAndRotation(2.5F, -13.0F, -3.0F, 0.0F, 0.0F, -0.2094F));
        body.addOrReplaceChild("plate_3", CubeListBuilder.create().texOffs(57, 71).addBox(-0.5F, -9.0F, -2.5F, 1.0F, 9.0F, 5.0F), PartPose.offsetAndRotation(-2.5F, -13.0F, -3.0F, 0.0F, 0.0F, 0.2094F));
        body.addOrReplaceChild("plate_4", CubeListBuilder.create().texOffs(44, 71).addBox(-0.5F, -9.0F, -2.5F, 1.0F, 9.0F, 5.0F), PartPose.offsetAndRotation(2.5F, -13.0F, 2.0F, 0.0F, 0.0F, -0.2094F));
        body.addOrReplaceChild("plate_5", CubeListBuilder.create().texOffs(31, 71).addBox(-0.5F, -9.0F, -2.5F, 1.0F, 9.0F, 5.0F), PartPose.offsetAndRotation(-2.5F, -13.0F, 2.0F, 0.0F, 0.0F, 0.2094F));
        body.addOrReplaceChild("plate_6", CubeListBuilder.create().texOffs(38, 86).addBox(-0.5F, -7.0F, -2.5F, 1.0F, 7.0F, 5.0F), PartPose.offsetAndRotation(2.5F, -13.0F, 7.0F, 0.0F, 0.0F, -0.2094F));
        body.addOrReplaceChild("plate_7", CubeListBuilder.create().texOffs(25, 86).addBox(-0.5F, -7.0F, -2.5F, 1.0F, 7.0F, 5.0F), PartPose.offsetAndRotation(-2.5F, -13.0F, 7.0F, 0.0F, 0.0F, 0.2094F));

        // The head pivot at body z -15 lines up with the front face of the small front box, so the
        // head turns about that joint.
        PartDefinition head = body.addOrReplaceChild("head", CubeListBuilder.create()
                .texOffs(83, 71).addBox(-4.0F, 2.0F, -8.0F, 8.0F, 4.0F, 8.0F)
                .texOffs(0, 55).addBox(-4.0F, -4.0F, -9.0F, 8.0F, 6.0F, 9.0F), PartPose.offset(0.0F, -3.0F, -15.0F));
        // The horns are pitched 0.4363 rad (about 25 degrees) and rolled ±0.2618 rad (about 15
        // degrees) in mirror image.
        head.addOrReplaceChild("horn_l", CubeListBuilder.create().texOffs(88, 86).addBox(-0.5F, -8.0F, -2.0F, 1.0F, 8.0F, 4.0F), PartPose.offsetAndRotation(3.0F, -4.0F, -3.0F, 0.4363F, 0.0F, -0.2618F));
        head.addOrReplaceChild("horn_r", CubeListBuilder.create().texOffs(77, 86).addBox(-0.5F, -8.0F, -2.0F, 1.0F, 8.0F, 4.0F), PartPose.offsetAndRotation(-3.0F, -4.0F, -3.0F, 0.4363F, 0.0F, 0.2618F));

        // The tail pivot at z 12 is the body's rear face, and each child segment is offset by its
        // parent's box depth (10, then 9), so the segments meet end to end. Pitches of 0.1745,
        // -0.2094 and -0.2618 rad compose down the chain to a net of about -17 degrees at
        // tail_end. Each segment also carries a thin fin box above it.
        PartDefinition tail = body.addOrReplaceChild("tail", CubeListBuilder.create()
                .texOffs(77, 0).addBox(-5.0F, -4.0F, 0.0F, 10.0F, 8.0F, 10.0F)
                .texOffs(0, 99).addBox(-0.5F, -10.0F, 2.5F, 1.0F, 6.0F, 5.0F), PartPose.offsetAndRotation(0.0F, -4.0F, 12.0F, 0.1745F, 0.0F, 0.0F));
        PartDefinition tailMid = tail.addOrReplaceChild("tail_mid", CubeListBuilder.create()
                .texOffs(35, 55).addBox(-3.5F, -3.0F, 0.0F, 7.0F, 6.0F, 9.0F)
                .texOffs(112, 86).addBox(-0.5F, -9.0F, 1.5F, 1.0F, 6.0F, 5.0F), PartPose.offsetAndRotation(0.0F, 0.0F, 10.0F, -0.2094F, 0.0F, 0.0F));
        tailMid.addOrReplaceChild("tail_end", CubeListBuilder.create()
                .texOffs(0, 86).addBox(-2.0F, -2.0F, 0.0F, 4.0F, 4.0F, 8.0F)
                .texOffs(99, 86).addBox(-0.5F, -8.0F, 1.5F, 1.0F, 6.0F, 5.0F), PartPose.offsetAndRotation(0.0F, 0.0F, 9.0F, -0.2618F, 0.0F, 0.0F));

        // The texOffs values above are pixel positions inside this 128 by 128 texture.
        return LayerDefinition.create(mesh, 128, 128);
    }
}

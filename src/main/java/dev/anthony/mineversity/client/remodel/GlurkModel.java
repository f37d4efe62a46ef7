/*
 * Builds a large humanoid model for RemodelState on a 128×128 texture, rendered with the entity
 * cutout type, with body, head, a three-crystal crest, two arms and two legs. setupAnim passes the
 * baked root and state to SewerPose.pose, the same call GlacierKingModel makes. Part names are the
 * keys under which addOrReplaceChild stores each part, so a repeated name replaces the earlier
 * part.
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

public final class GlurkModel extends EntityModel<RemodelState> {

    public GlurkModel(final ModelPart root) {
        super(root, texture -> RenderTypes.entityCutout(texture));
    }

    @Override
    public void setupAnim(final RemodelState state) {
        SewerPose.pose(root(), state);
    }

    public static LayerDefinition createBodyLayer() {
        final MeshDefinition mesh = new MeshDefinition();
        final PartDefinition root = mesh.getRoot();

        // The body spans relative y −19..0 from a pivot at 11, absolute −8..11; the head pivot at
        // −8 and the leg pivots at 11 sit on its top and bottom edges, and the 13-tall legs end at
        // 11 + 13 = 24.
        root.addOrReplaceChild("body", CubeListBuilder.create()
                .texOffs(0, 0).addBox(-9.0F, -19.0F, -5.5F, 18.0F, 19.0F, 11.0F)
                .texOffs(99, 55).addBox(-12.0F, -20.0F, -4.0F, 4.0F, 7.0F, 8.0F)
                .texOffs(74, 55).addBox(8.0F, -20.0F, -4.0F, 4.0F, 7.0F, 8.0F),
                PartPose.offset(0.0F, 11.0F, 0.0F));

        final PartDefinition head = root.addOrReplaceChild("head", CubeListBuilder.create()
                .texOffs(0, 31).addBox(-8.0F, -13.0F, -5.0F, 16.0F, 13.0F, 10.0F)
                .texOffs(70, 75).addBox(-8.5F, -12.0F, -6.0F, 17.0F, 3.0F, 2.0F)
                .texOffs(39, 75).addBox(-6.0F, -3.0F, -6.5F, 12.0F, 5.0F, 3.0F),
                PartPose.offset(0.0F, -8.0F, 0.0F));
        // crest holds no cubes; it only groups the crystals at the head box's top face (relative y
        // −13), so moving or rotating crest moves all three together.
        final PartDefinition crest = head.addOrReplaceChild("crest",
                CubeListBuilder.create(), PartPose.offset(0.0F, -13.0F, 0.0F));
        // The side crystals mirror each other with x offsets ±5.5 and z rolls ±0.384 rad (about
        // 22°), while the middle one only pitches 0.1396 rad (about 8°) about x.
        crest.addOrReplaceChild("crystal_l", CubeListBuilder.create()
                .texOffs(26, 75).addBox(-1.5F, -8.0F, -2.0F, 3.0F, 9.0F, 3.0F),
                PartPose.offsetAndRotation(5.5F, 0.0F, 0.0F, 0.0F, 0.0F, 0.384F));
        crest.addOrReplaceChild("crystal_m", CubeListBuilder.create()
                .texOffs(0, 75).addBox(-1.5F, -10.0F, -1.5F, 3.0F, 11.0F, 3.0F),
                PartPose.offsetAndRotation(0.0F, 0.0F, 0.0F, 0.1396F, 0.0F, 0.0F));
        crest.addOrReplaceChild("crystal_r", CubeListBuilder.create()
                .texOffs(13, 75).addBox(-1.5F, -8.0F, -2.0F, 3.0F, 9.0F, 3.0F),
                PartPose.offsetAndRotation(-5.5F, 0.0F, 0.0F, 0.0F, 0.0F, -0.384F));

        // Arms and legs are root children, not body children, so rotating body leaves them in
        // place; each arm pivots at (±11, −7) and its wider hand box starts 15 below the pivot.
        root.addOrReplaceChild("arm_l", CubeListBuilder.create()
                .texOffs(88, 0).addBox(-4.0F, -1.0F, -4.0F, 6.0F, 16.0F, 8.0F)
                .texOffs(37, 55).addBox(-5.0F, 15.0F, -5.0F, 8.0F, 9.0F, 10.0F),
                PartPose.offset(11.0F, -7.0F, 0.0F));
        root.addOrReplaceChild("leg_l", CubeListBuilder.create()
                .texOffs(82, 31).addBox(-3.5F, 0.0F, -3.5F, 7.0F, 13.0F, 7.0F),
                PartPose.offset(5.0F, 11.0F, 0.0F));

        root.addOrReplaceChild("arm_r", CubeListBuilder.create()
                .texOffs(59, 0).addBox(-2.0F, -1.0F, -4.0F, 6.0F, 16.0F, 8.0F)
                .texOffs(0, 55).addBox(-3.0F, 15.0F, -5.0F, 8.0F, 9.0F, 10.0F),
                PartPose.offset(-11.0F, -7.0F, 0.0F));
        root.addOrReplaceChild("leg_r", CubeListBuilder.create()
                .texOffs(53, 31).addBox(-3.5F, 0.0F, -3.5F, 7.0F, 13.0F, 7.0F),
                PartPose.offset(-5.0F, 11.0F, 0.0F));

        return LayerDefinition.create(mesh, 128, 128);
    }
}

/*
 * Defines an armoured two-legged model and hands its posing each frame to KirbyPose. Head and both
 * arms are children of body, and the mace and shield_bone hang from their arms, so each follows
 * its arm. The legs hang from the root and do not inherit body movement.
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
 * Armoured humanoid skeleton with a mace on the right arm and a shield on the left arm.
 */
public final class CrimsonBulwarkModel extends EntityModel<RemodelState> {
    public CrimsonBulwarkModel(ModelPart root) {
        super(root, RenderTypes::entityCutout);
    }

    @Override
    public void setupAnim(RemodelState s) {
        KirbyPose.pose(root(), s);
    }

    public static LayerDefinition createBodyLayer() {
        MeshDefinition mesh = new MeshDefinition();
        PartDefinition root = mesh.getRoot();

        // The body pivot at y -2 with a 14-tall box puts the hips at y 12, where the legs start.
        // The 16-tall front panel at z -4.5 reaches 4 below the main box.
        PartDefinition body = root.addOrReplaceChild("body", CubeListBuilder.create()
                .texOffs(0, 0).addBox(-6.0F, 0.0F, -3.5F, 12.0F, 14.0F, 7.0F)
                .texOffs(75, 22).addBox(-5.0F, 2.0F, -4.5F, 10.0F, 16.0F, 1.0F), PartPose.offset(0.0F, -2.0F, 0.0F));

        body.addOrReplaceChild("head", CubeListBuilder.create()
                .texOffs(39, 0).addBox(-5.0F, -10.0F, -5.0F, 10.0F, 10.0F, 10.0F)
                .texOffs(102, 41).addBox(-4.0F, -7.0F, -6.0F, 8.0F, 3.0F, 1.0F)
                .texOffs(62, 41).addBox(-1.0F, -14.0F, -4.0F, 2.0F, 4.0F, 9.0F), PartPose.offset(0.0F, 0.0F, 0.0F));

        // Arm pivots at x ±8.5 with 5-wide boxes put each arm's inner face at x ±6, flush with the
        // body's sides.
        PartDefinition rightArm = body.addOrReplaceChild("right_arm", CubeListBuilder.create()
                .texOffs(80, 0).addBox(-2.5F, -2.0F, -2.5F, 5.0F, 14.0F, 5.0F)
                .texOffs(0, 41).addBox(-3.5F, -2.0F, -4.0F, 7.0F, 5.0F, 8.0F), PartPose.offset(-8.5F, 2.0F, 0.0F));
        // The mace pivot at arm y 11 sits one pixel above the arm box's end at 12. Its 12-long
        // shaft and the head box at y 11 to 15 extend below the arm.
        rightArm.addOrReplaceChild("mace", CubeListBuilder.create()
                .texOffs(98, 22).addBox(-1.0F, -1.0F, -1.0F, 2.0F, 12.0F, 2.0F)
                .texOffs(85, 41).addBox(-2.0F, 11.0F, -2.0F, 4.0F, 4.0F, 4.0F), PartPose.offset(0.0F, 11.0F, 0.0F));

        PartDefinition leftArm = body.addOrReplaceChild("left_arm", CubeListBuilder.create()
                .texOffs(101, 0).addBox(-2.5F, -2.0F, -2.5F, 5.0F, 14.0F, 5.0F)
                .texOffs(31, 41).addBox(-3.5F, -2.0F, -4.0F, 7.0F, 5.0F, 8.0F), PartPose.offset(8.5F, 2.0F, 0.0F));
        // In arm space the shield box spans z -8 to -6, two pixels in front of the arm pad's front
        // face at z -4.
        leftArm.addOrReplaceChild("shield_bone", CubeListBuilder.create()
                .texOffs(0, 22).addBox(-6.5F, -2.0F, -4.0F, 12.0F, 16.0F, 2.0F), PartPose.offset(0.0F, 6.0F, -4.0F));

        root.addOrReplaceChild("right_leg", CubeListBuilder.create().texOffs(29, 22).addBox(-2.5F, 0.0F, -3.0F, 5.0F, 12.0F, 6.0F), PartPose.offset(-2.5F, 12.0F, 0.0F));
        root.addOrReplaceChild("left_leg", CubeListBuilder.create().texOffs(52, 22).addBox(-2.5F, 0.0F, -3.0F, 5.0F, 12.0F, 6.0F), PartPose.offset(2.5F, 12.0F, 0.0F));

        // The texOffs values above are positions in this 128 by 64 texture.
        return LayerDefinition.create(mesh, 128, 64);
    }
}

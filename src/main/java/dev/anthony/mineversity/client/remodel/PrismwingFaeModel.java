/*
 * Builds and poses a standing humanoid with two pairs of wing planes on a 128×128 texture. Legs
 * and body hang from the root, while arms, head and all four wings are children of body, so
 * anything that turns the body carries them along. Each frame, setupAnim passes the root and
 * RemodelState to NetherBossPose.pose.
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

/** Humanoid model — legs, arms, mirrored wing planes. */
public final class PrismwingFaeModel extends EntityModel<RemodelState> {

    public PrismwingFaeModel(ModelPart root) {
        super(root, RenderTypes::entityCutout);
    }

    @Override
    public void setupAnim(RemodelState s) {
        NetherBossPose.pose(root(), s);
    }

    public static LayerDefinition createBodyLayer() {
        MeshDefinition m = new MeshDefinition();
        PartDefinition r = m.getRoot();
        r.addOrReplaceChild("leg_l", CubeListBuilder.create()
                        .texOffs(69, 0).addBox(-2.5f, 0, -2.5f, 5, 17, 5)
                        .texOffs(0, 27).addBox(-3, 0, -3, 6, 15, 6),
                PartPose.offset(2.5f, 7, 0));
        r.addOrReplaceChild("leg_r", CubeListBuilder.create()
                        .texOffs(48, 0).addBox(-2.5f, 0, -2.5f, 5, 17, 5)
                        .texOffs(90, 0).addBox(-3, 0, -3, 6, 15, 6),
                PartPose.offset(-2.5f, 7, 0));
        // The legs pivot at y=7 and are 17 tall, so their feet reach y=24. The body shares the y=7
        // pivot and rises 18 units from it, putting its top at y=-11, where the arms (at -16) and
        // head (at -18) attach in body space.
        var body = r.addOrReplaceChild("body", CubeListBuilder.create()
                        .texOffs(19, 0).addBox(-4, -18, -3, 8, 18, 6)
                        .texOffs(0, 77).addBox(-4.5f, -3, -3.5f, 9, 3, 7),
                PartPose.offset(0, 7, 0));
        body.addOrReplaceChild("arm_l", CubeListBuilder.create()
                        .texOffs(40, 27).addBox(-1.5f, -2, -2, 3, 16, 4),
                PartPose.offset(5.5f, -16, 0));
        body.addOrReplaceChild("arm_r", CubeListBuilder.create()
                        .texOffs(25, 27).addBox(-1.5f, -2, -2, 3, 16, 4),
                PartPose.offset(-5.5f, -16, 0));
        // r.getChild("body") returns the same definition held in body, so the head, hung on the
        // body's top face, moves with the torso just like the arms.
        r.getChild("body").addOrReplaceChild("head", CubeListBuilder.create()
                        .texOffs(55, 27).addBox(-4, -8, -4, 8, 8, 8)
                        .texOffs(70, 64).addBox(-4, -9, -4, 8, 3, 8)
                        .texOffs(0, 0).addBox(-4, -7, 3.5f, 8, 25, 1)
                        .texOffs(42, 77).addBox(-5.5f, -6, -1, 2, 3, 2)
                        .texOffs(33, 77).addBox(3.5f, -6, -1, 2, 3, 2),
                PartPose.offset(0, -18, 0));
        var b = r.getChild("body");
        // The left upper wing plane is 30×13×1 at texOffs(63,49), so it spans 2×(1+30)=62 by
        // 1+13=14 texels, filling u 63–124 and v 49–62. This is why the lower-wing strips start at
        // v=64.
        b.addOrReplaceChild("wing_up_l", CubeListBuilder.create()
                        .texOffs(63, 49).addBox(-30, -11, 0.5f, 30, 13, 1),
                PartPose.offsetAndRotation(2, -14, 4, 0, -0.2618F, 0.0873F));
        // The lower wings pivot 4 units below the upper ones. Each right-side wing negates the
        // left one's x offset, yaw and roll, which makes each pair a mirror image.
        b.addOrReplaceChild("wing_lo_l", CubeListBuilder.create()
                        .texOffs(35, 64).addBox(-16, 0, 1.5f, 16, 11, 1),
                PartPose.offsetAndRotation(2, -10, 4, 0, -0.1745F, -0.2618F));
        b.addOrReplaceChild("wing_up_r", CubeListBuilder.create()
                        .texOffs(0, 49).addBox(0, -11, 0.5f, 30, 13, 1),
                PartPose.offsetAndRotation(-2, -14, 4, 0, 0.2618F, -0.0873F));
        b.addOrReplaceChild("wing_lo_r", CubeListBuilder.create()
                        .texOffs(0, 64).addBox(0, 0, 1.5f, 16, 11, 1),
                PartPose.offsetAndRotation(-2, -10, 4, 0, 0.1745F, 0.2618F));
        return LayerDefinition.create(m, 128, 128);
    }
}

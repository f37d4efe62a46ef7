/*
 * Builds and poses a horned humanoid on a 64 by 64 texture. A body carries the head and both arms
 * as children, and the head carries two horns, each with a tip chained to it. The legs hang from
 * the root instead. setupAnim passes the baked root and state to NetherBossPose.pose. Because of
 * this nesting, turning the body moves head, arms and horns together but leaves the legs in place.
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

public final class HornedMaskreaverModel extends EntityModel<RemodelState> {

    public HornedMaskreaverModel(ModelPart root) {
        super(root, RenderTypes::entityCutout);
    }

    @Override
    public void setupAnim(RemodelState state) {
        NetherBossPose.pose(root(), state);
    }

    public static LayerDefinition createBodyLayer() {
        MeshDefinition mesh = new MeshDefinition();
        PartDefinition root = mesh.getRoot();
        // The pivot at y 12 with a box spanning -12..0 places the body from y 0 to 12 in model
        // space.
        PartDefinition body = root.addOrReplaceChild("body",
                CubeListBuilder.create().texOffs(0, 0).addBox(-4.0F, -12.0F, -2.0F, 8.0F, 12.0F, 4.0F),
                PartPose.offset(0.0F, 12.0F, 0.0F));
        // The offset of -12 is the body's top face, so the 8-unit head box rises from there.
        PartDefinition head = body.addOrReplaceChild("head",
                CubeListBuilder.create().texOffs(24, 0).addBox(-4.0F, -8.0F, -4.0F, 8.0F, 8.0F, 8.0F),
                PartPose.offset(0.0F, -12.0F, 0.0F));
        // The arms pivot at y -10 relative to the body (absolute y 2), and their boxes cover
        // absolute y 0..12. arm_l spans x 4..8, flush with the body's side at 4, and arm_r mirrors
        // it at -8..-4.
        body.addOrReplaceChild("arm_l",
                CubeListBuilder.create().texOffs(0, 16).addBox(-1.0F, -2.0F, -2.0F, 4.0F, 12.0F, 4.0F),
                PartPose.offset(5.0F, -10.0F, 0.0F));
        body.addOrReplaceChild("arm_r",
                CubeListBuilder.create().texOffs(16, 16).addBox(-3.0F, -2.0F, -2.0F, 4.0F, 12.0F, 4.0F),
                PartPose.offset(-5.0F, -10.0F, 0.0F));
        // The leg pivots at y 12 meet the body's bottom, and the 12-unit legs end at y 24, the
        // ground line.
        root.addOrReplaceChild("leg_l",
                CubeListBuilder.create().texOffs(32, 16).addBox(-2.0F, 0.0F, -2.0F, 4.0F, 12.0F, 4.0F),
                PartPose.offset(2.0F, 12.0F, 0.0F));
        root.addOrReplaceChild("leg_r",
                CubeListBuilder.create().texOffs(48, 16).addBox(-2.0F, 0.0F, -2.0F, 4.0F, 12.0F, 4.0F),
                PartPose.offset(-2.0F, 12.0F, 0.0F));
        // Each horn is planted on the head's top (y -8) at x ±3. Each tip sits on top of its horn
        // (-4), so bending a horn carries its tip along.
        PartDefinition hornL = head.addOrReplaceChild("horn_l",
                CubeListBuilder.create().texOffs(0, 32).addBox(-1.0F, -4.0F, -1.0F, 2.0F, 4.0F, 2.0F),
                PartPose.offset(3.0F, -8.0F, 0.0F));
        hornL.addOrReplaceChild("horn_tip_l",
                CubeListBuilder.create().texOffs(8, 32).addBox(-0.5F, -3.0F, -0.5F, 1.0F, 3.0F, 1.0F),
                PartPose.offset(0.0F, -4.0F, 0.0F));
        PartDefinition hornR = head.addOrReplaceChild("horn_r",
                CubeListBuilder.create().texOffs(12, 32).addBox(-1.0F, -4.0F, -1.0F, 2.0F, 4.0F, 2.0F),
                PartPose.offset(-3.0F, -8.0F, 0.0F));
        hornR.addOrReplaceChild("horn_tip_r",
                CubeListBuilder.create().texOffs(20, 32).addBox(-0.5F, -3.0F, -0.5F, 1.0F, 3.0F, 1.0F),
                PartPose.offset(0.0F, -4.0F, 0.0F));
        // UV layout: arms and legs each take a 16 by 16 patch at u 0, 16, 32 and 48 on row 16. The
        // horn patches start at v 32: each horn is 8 wide and each tip 4, giving u 0, 8, 12 and
        // 20.
        return LayerDefinition.create(mesh, 64, 64);
    }
}

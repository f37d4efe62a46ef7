/*
 * Builds and poses a tall tree-like walker on a 128 by 64 texture: a trunk body with a canopy
 * block on top, and arms and legs hung from the root. setupAnim passes the baked root and state to
 * OverworldPose.creature, which does all the posing. Because the canopy is the body's child, it
 * follows any body rotation, while the limbs do not.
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

public final class EntModel extends EntityModel<RemodelState> {

    public EntModel(ModelPart root) {
        super(root, RenderTypes::entityCutout);
    }

    @Override
    public void setupAnim(RemodelState state) {
        OverworldPose.creature(root(), state);
    }

    public static LayerDefinition createBodyLayer() {
        MeshDefinition mesh = new MeshDefinition();
        PartDefinition root = mesh.getRoot();
        // The texture patches are packed edge to edge. The 12x16x8 body needs 2*(8+12) = 40
        // columns, so the canopy starts at u 40. The 18x8x18 canopy needs 2*(18+18) = 72 columns
        // and ends at u 112, exactly where right_arm begins, and 112 + 16 fills the 128-wide
        // sheet. Resizing any box means re-checking these offsets.
        PartDefinition body = root.addOrReplaceChild("body",
                CubeListBuilder.create().texOffs(0, 0).addBox(-6.0F, -16.0F, -4.0F, 12.0F, 16.0F, 8.0F),
                PartPose.offset(0.0F, 12.0F, 0.0F));
        // The body box spans y -16..0 around its pivot at 12, so its top is at -4 in model space.
        // The offset of -16 puts the canopy's base there, and the canopy rises to y -12.
        body.addOrReplaceChild("canopy",
                CubeListBuilder.create().texOffs(40, 0).addBox(-9.0F, -8.0F, -9.0F, 18.0F, 8.0F, 18.0F),
                PartPose.offset(0.0F, -16.0F, 0.0F));
        // The arm pivots at x ±8, with boxes 2 units to each side, give arms from x 6 to 10, flush
        // with the body's side faces at ±6.
        root.addOrReplaceChild("right_arm",
                CubeListBuilder.create().texOffs(112, 0).addBox(-2.0F, -1.0F, -2.0F, 4.0F, 16.0F, 4.0F),
                PartPose.offset(-8.0F, -3.0F, 0.0F));
        root.addOrReplaceChild("left_arm",
                CubeListBuilder.create().texOffs(0, 26).addBox(-2.0F, -1.0F, -2.0F, 4.0F, 16.0F, 4.0F),
                PartPose.offset(8.0F, -3.0F, 0.0F));
        // The leg pivots at y 12 meet the bottom of the trunk, and the 12-unit legs end at y 24,
        // the ground line.
        root.addOrReplaceChild("right_leg",
                CubeListBuilder.create().texOffs(16, 26).addBox(-2.5F, 0.0F, -2.5F, 5.0F, 12.0F, 5.0F),
                PartPose.offset(-3.5F, 12.0F, 0.0F));
        root.addOrReplaceChild("left_leg",
                CubeListBuilder.create().texOffs(36, 26).addBox(-2.5F, 0.0F, -2.5F, 5.0F, 12.0F, 5.0F),
                PartPose.offset(3.5F, 12.0F, 0.0F));
        return LayerDefinition.create(mesh, 128, 64);
    }
}

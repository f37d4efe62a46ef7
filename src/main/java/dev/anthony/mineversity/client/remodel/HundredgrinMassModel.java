/*
 * Builds a single-part cutout model for RemodelState: all 24 cubes sit in one body part under
 * root, on a 256×128 texture. With no child parts, NetherBossPose.pose in setupAnim has only the
 * body to work with, so the mass is posed as one rigid piece.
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

public final class HundredgrinMassModel extends EntityModel<RemodelState> {

    public HundredgrinMassModel(final ModelPart root) {
        super(root, texture -> RenderTypes.entityCutout(texture));
    }

    @Override
    public void setupAnim(final RemodelState state) {
        NetherBossPose.pose(root(), state);
    }

    public static LayerDefinition createBodyLayer() {
        final MeshDefinition mesh = new MeshDefinition();
        final PartDefinition root = mesh.getRoot();

        // The first six boxes are slabs narrowing upward, from 12×4×16 at relative y 12..16 to
        // 10×3×10 at −23..−20; the pivot at 4 puts the lowest boxes' bottoms at 4 + 20 = 24.
        root.addOrReplaceChild("body", CubeListBuilder.create()
                .texOffs(162, 41).addBox(-6.0F, 12.0F, -8.0F, 12.0F, 4.0F, 16.0F)
                .texOffs(0, 41).addBox(-10.0F, 6.0F, -12.0F, 20.0F, 6.0F, 24.0F)
                .texOffs(0, 0).addBox(-13.0F, -6.0F, -14.0F, 26.0F, 12.0F, 28.0F)
                .texOffs(109, 0).addBox(-12.0F, -14.0F, -12.0F, 24.0F, 8.0F, 24.0F)
                .texOffs(89, 41).addBox(-9.0F, -20.0F, -9.0F, 18.0F, 6.0F, 18.0F)
                .texOffs(0, 72).addBox(-5.0F, -23.0F, -5.0F, 10.0F, 3.0F, 10.0F)
                .texOffs(169, 72).addBox(-10.0F, 16.0F, -8.0F, 4.0F, 4.0F, 4.0F)
                .texOffs(93, 72).addBox(-4.0F, 15.0F, -11.0F, 4.0F, 5.0F, 4.0F)
                .texOffs(39, 86).addBox(3.0F, 16.0F, -9.0F, 4.0F, 3.0F, 4.0F)
                .texOffs(152, 72).addBox(7.0F, 16.0F, 0.0F, 4.0F, 4.0F, 4.0F)
                .texOffs(135, 72).addBox(-8.0F, 16.0F, 4.0F, 4.0F, 4.0F, 4.0F)
                .texOffs(26, 86).addBox(-8.5F, -9.0F, -15.5F, 5.0F, 7.0F, 1.0F)
                .texOffs(13, 86).addBox(-1.5F, -14.0F, -13.0F, 5.0F, 7.0F, 1.0F)
                .texOffs(225, 72).addBox(3.5F, -5.0F, -15.0F, 5.0F, 7.0F, 1.0F)
                .texOffs(212, 72).addBox(-5.5F, -18.0F, -13.0F, 5.0F, 7.0F, 1.0F)
                .texOffs(199, 72).addBox(-11.5F, -1.0F, -15.0F, 5.0F, 7.0F, 1.0F)
                .texOffs(186, 72).addBox(1.5F, -22.0F, -13.0F, 5.0F, 7.0F, 1.0F)
                .texOffs(80, 72).addBox(13.0F, -11.0F, -6.5F, 1.0F, 7.0F, 5.0F)
                .texOffs(67, 72).addBox(13.0F, -4.0F, 3.5F, 1.0F, 7.0F, 5.0F)
                .texOffs(54, 72).addBox(-14.0F, -13.0F, -6.5F, 1.0F, 7.0F, 5.0F)
                .texOffs(41, 72).addBox(-14.0F, -6.0F, 2.5F, 1.0F, 7.0F, 5.0F)
                .texOffs(0, 86).addBox(-7.5F, -10.0F, 14.0F, 5.0F, 7.0F, 1.0F)
                .texOffs(238, 72).addBox(1.5F, -15.0F, 14.0F, 5.0F, 7.0F, 1.0F)
                .texOffs(110, 72).addBox(-2.5F, -24.0F, -3.5F, 5.0F, 1.0F, 7.0F),
                PartPose.offset(0.0F, 4.0F, 0.0F));

        return LayerDefinition.create(mesh, 256, 128);
    }
}

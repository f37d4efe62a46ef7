/*
 * Builds and poses a winged, two-legged flier mesh. createBodyLayer defines seven parts on a
 * 128×128 texture, all as direct children of the root, and the constructor receives the baked root
 * of that layer. Each frame, setupAnim hands that root and the shared RemodelState to
 * SewerPose.pose, the same poser PurgatoryBeastModel uses.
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

/** Winged flight model — sewer body layout, full wing-span. */
public final class PrismRocModel extends EntityModel<RemodelState> {

    public PrismRocModel(ModelPart root) {
        // entityCutout discards transparent texels instead of blending them, so the one-unit-thick
        // wing, crest and tail planes can use alpha to cut out their shapes.
        super(root, RenderTypes::entityCutout);
    }

    @Override
    public void setupAnim(RemodelState s) {
        SewerPose.pose(root(), s);
    }

    public static LayerDefinition createBodyLayer() {
        MeshDefinition m = new MeshDefinition();
        PartDefinition r = m.getRoot();
        // The 12×12×18 torso at texOffs(0,0) takes a UV footprint of 2×(18+12)=60 wide by 18+12=30
        // tall, which is why the tail's sheet starts at v=31. The whole body is pitched 0.1745
        // rad, about 10°.
        r.addOrReplaceChild("body", CubeListBuilder.create()
                        .texOffs(0, 0).addBox(-6, -6, -8, 12, 12, 18)
                        .texOffs(0, 88).addBox(-5, -4, -10, 10, 11, 4),
                PartPose.offsetAndRotation(0, 4, 0, 0.1745F, 0, 0));
        r.addOrReplaceChild("head", CubeListBuilder.create()
                        .texOffs(83, 70).addBox(-4, -7, -8, 8, 8, 8)
                        .texOffs(51, 104).addBox(-2, -5, -12, 4, 5, 4)
                        .texOffs(68, 104).addBox(-1.5f, -2, -13, 3, 3, 2)
                        .texOffs(96, 0).addBox(-0.5f, -15, -6, 1, 10, 11),
                PartPose.offset(0, -2, -8));
        // These wing boxes run toward negative X from a pivot at x=6, and wing_r mirrors them
        // toward positive X from x=-6. Each wing is rolled 0.2443 rad (about 14°) in the opposite
        // sense.
        r.addOrReplaceChild("wing_l", CubeListBuilder.create()
                        .texOffs(70, 88).addBox(-10, -1, -2, 10, 3, 10)
                        .texOffs(0, 70).addBox(-25, 0.5f, -1, 25, 1, 16),
                PartPose.offsetAndRotation(6, 0, -2, 0, 0, -0.2443F));
        // The 8-tall shank plus the 5-tall foot, hung from a pivot at y=11, end at y=24, the
        // ground line of entity models; leg_r repeats this at x=-3.
        r.addOrReplaceChild("leg_l", CubeListBuilder.create()
                        .texOffs(0, 104).addBox(-1.5f, 0, -2, 3, 8, 3)
                        .texOffs(32, 104).addBox(-2, 8, -4, 4, 5, 5),
                PartPose.offset(3, 11, 0));
        r.addOrReplaceChild("wing_r", CubeListBuilder.create()
                        .texOffs(29, 88).addBox(0, -1, -2, 10, 3, 10)
                        .texOffs(0, 52).addBox(0, 0.5f, -1, 25, 1, 16),
                PartPose.offsetAndRotation(-6, 0, -2, 0, 0, 0.2443F));
        r.addOrReplaceChild("leg_r", CubeListBuilder.create()
                        .texOffs(111, 88).addBox(-1.5f, 0, -2, 3, 8, 3)
                        .texOffs(13, 104).addBox(-2, 8, -4, 4, 5, 5),
                PartPose.offset(-3, 11, 0));
        r.addOrReplaceChild("tail", CubeListBuilder.create()
                        .texOffs(0, 31).addBox(-10, -0.5f, 0, 20, 1, 19)
                        .texOffs(61, 0).addBox(-0.5f, -9, 0, 1, 12, 16),
                PartPose.offsetAndRotation(0, 6, 10, 0.2443F, 0, 0));
        return LayerDefinition.create(m, 128, 128);
    }
}

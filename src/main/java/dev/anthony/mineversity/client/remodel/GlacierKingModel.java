/*
 * Defines a cutout-rendered entity model for RemodelState: a body, two flippers, a head carrying a
 * crown, and a staff, built by createBodyLayer on a 128×128 texture. The ModelPart baked from that
 * layer is what the constructor receives, and setupAnim hands its root and the state to
 * SewerPose.pose, so no posing logic lives in this class.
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

public final class GlacierKingModel extends EntityModel<RemodelState> {

    public GlacierKingModel(final ModelPart root) {
        // Each texture the renderer supplies is mapped to the entity cutout render type, which
        // discards fully transparent texels instead of blending them.
        super(root, texture -> RenderTypes.entityCutout(texture));
    }

    @Override
    public void setupAnim(final RemodelState state) {
        SewerPose.pose(root(), state);
    }

    public static LayerDefinition createBodyLayer() {
        final MeshDefinition mesh = new MeshDefinition();
        final PartDefinition root = mesh.getRoot();

        // Units are model pixels with y growing downward; from the body pivot at y 8 the foot
        // boxes at relative 13..16 end at 8 + 16 = 24, the lowest point of the mesh. The 14×19×12
        // box at texOffs (9, 0) uses a UV strip 2×(14+12) = 52 wide and 12+19 = 31 tall.
        root.addOrReplaceChild("body", CubeListBuilder.create()
                .texOffs(9, 0).addBox(-7.0F, -6.0F, -6.0F, 14.0F, 19.0F, 12.0F)
                .texOffs(17, 39).addBox(-6.0F, -13.0F, -5.5F, 12.0F, 7.0F, 11.0F)
                .texOffs(0, 62).addBox(-7.0F, -15.0F, -6.0F, 14.0F, 4.0F, 12.0F)
                .texOffs(62, 0).addBox(-8.0F, -14.0F, 6.0F, 16.0F, 28.0F, 1.0F)
                .texOffs(62, 79).addBox(-6.0F, 13.0F, -8.0F, 5.0F, 3.0F, 6.0F)
                .texOffs(39, 79).addBox(1.0F, 13.0F, -8.0F, 5.0F, 3.0F, 6.0F),
                PartPose.offset(0.0F, 8.0F, 0.0F));

        // Both flippers roll about z in the same direction, by 0.2443 rad (about 14°) here and
        // 0.1745 rad (about 10°) on the right, so the pair is not a mirror image.
        root.addOrReplaceChild("flipper_l", CubeListBuilder.create()
                .texOffs(0, 39).addBox(-2.0F, 0.0F, -3.0F, 2.0F, 16.0F, 6.0F),
                PartPose.offsetAndRotation(7.0F, -4.0F, 0.0F, 0.0F, 0.0F, 0.2443F));
        root.addOrReplaceChild("flipper_r", CubeListBuilder.create()
                .texOffs(97, 0).addBox(0.0F, 0.0F, -3.0F, 2.0F, 16.0F, 6.0F),
                PartPose.offsetAndRotation(-7.0F, -4.0F, 0.0F, 0.0F, 0.0F, 0.1745F));

        final PartDefinition head = root.addOrReplaceChild("head", CubeListBuilder.create()
                .texOffs(64, 39).addBox(-5.0F, -9.0F, -5.0F, 10.0F, 9.0F, 9.0F)
                .texOffs(25, 90).addBox(-1.5F, -5.0F, -9.0F, 3.0F, 3.0F, 4.0F),
                PartPose.offset(0.0F, -7.0F, 0.0F));
        // The crown is a child of head, so any head rotation carries it; its offset of −9 puts it
        // on the top face of the head box, which spans relative y −9..0.
        head.addOrReplaceChild("crown", CubeListBuilder.create()
                .texOffs(0, 79).addBox(-5.5F, -2.0F, -4.5F, 11.0F, 2.0F, 8.0F)
                .texOffs(104, 79).addBox(-5.5F, -8.0F, -4.5F, 11.0F, 6.0F, 1.0F)
                .texOffs(0, 90).addBox(-5.5F, -8.0F, 2.5F, 11.0F, 6.0F, 1.0F)
                .texOffs(85, 62).addBox(-5.5F, -8.0F, -3.5F, 1.0F, 6.0F, 6.0F)
                .texOffs(70, 62).addBox(4.5F, -8.0F, -3.5F, 1.0F, 6.0F, 6.0F),
                PartPose.offset(0.0F, -9.0F, 0.0F));

        root.addOrReplaceChild("staff", CubeListBuilder.create()
                .texOffs(0, 0).addBox(-1.0F, -20.0F, -1.0F, 2.0F, 36.0F, 2.0F)
                .texOffs(53, 62).addBox(-2.0F, -29.0F, -2.0F, 4.0F, 9.0F, 4.0F)
                .texOffs(85, 79).addBox(-4.0F, -28.0F, -0.5F, 8.0F, 7.0F, 1.0F),
                PartPose.offset(-9.0F, 6.0F, -4.0F));

        return LayerDefinition.create(mesh, 128, 128);
    }
}

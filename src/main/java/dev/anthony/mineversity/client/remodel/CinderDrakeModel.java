/*
 * Builds a winged, horned, four-legged creature model and passes its posing to SewerPose.pose. The
 * body, neck, head, both wings, all four legs and the first tail segment are separate children of
 * the root, so moving one does not drag the others. Only the horns follow the head, and only the
 * later tail segments follow the tail base.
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

public final class CinderDrakeModel extends EntityModel<RemodelState> {
    public CinderDrakeModel(ModelPart root) {
        // entityCutout discards fully transparent texels, so the flat wing membranes and tail fin
        // can show gaps.
        super(root, texture -> RenderTypes.entityCutout(texture));
    }

    @Override
    public void setupAnim(RemodelState state) {
        SewerPose.pose(root(), state);
    }

    public static LayerDefinition createBodyLayer() {
        MeshDefinition mesh = new MeshDefinition();
        PartDefinition root = mesh.getRoot();

        // The body's third box is 1 wide and runs along the back from z -8 to 14, and it is
        // centred on x by its -0.5 start.
        root.addOrReplaceChild("body", CubeListBuilder.create()
                        .texOffs(0, 0).addBox(-7F, -7F, -10F, 14, 13, 14)
                        .texOffs(104, 0).addBox(-6F, -5F, 4F, 12, 10, 10)
                        .texOffs(57, 0).addBox(-0.5F, -11F, -8F, 1, 5, 22),
                PartPose.offset(0F, 6F, 0F));

        // The neck and the head are both root children. Rotating the neck therefore leaves the
        // head in place, and each must be moved on its own.
        root.addOrReplaceChild("neck", CubeListBuilder.create()
                        .texOffs(190, 0).addBox(-4F, -4F, -9F, 8, 8, 10),
                PartPose.offsetAndRotation(0F, 1F, -9F, 0.4887F, 0F, 0F));

        // The head's pivot at (0, -7, -18) is set in model space, not relative to the neck.
        PartDefinition head = root.addOrReplaceChild("head", CubeListBuilder.create()
                        .texOffs(149, 0).addBox(-5F, -4F, -8F, 10, 8, 10)
                        .texOffs(201, 47).addBox(-3.5F, -1F, -15F, 7, 5, 7)
                        .texOffs(0, 47).addBox(-3F, 4F, -13F, 6, 3, 13),
                PartPose.offset(0F, -7F, -18F));

        // The horns are head children at x ±4 with mirrored boxes. Each tip box starts at local z
        // 8, where the 8-long base ends, and both are tilted -0.4887 rad, about 28°.
        head.addOrReplaceChild("horn_l", CubeListBuilder.create()
                        .texOffs(44, 64).addBox(-1F, -2F, 0F, 3, 3, 8)
                        .texOffs(84, 64).addBox(-0.5F, -1.5F, 8F, 2, 2, 6),
                PartPose.offsetAndRotation(4F, -3F, 0F, -0.4887F, 0F, 0F));

        head.addOrReplaceChild("horn_r", CubeListBuilder.create()
                        .texOffs(21, 64).addBox(-2F, -2F, 0F, 3, 3, 8)
                        .texOffs(67, 64).addBox(-1.5F, -1.5F, 8F, 2, 2, 6),
                PartPose.offsetAndRotation(-4F, -3F, 0F, -0.4887F, 0F, 0F));

        // wing_l's boxes span local x -20..0 from pivot x 6, while wing_r spans 0..20 from pivot
        // -6. Their Z rolls are opposite at ±0.4189 rad, about 24°.
        root.addOrReplaceChild("wing_l", CubeListBuilder.create()
                        .texOffs(148, 64).addBox(-20F, -2F, -1F, 20, 3, 3)
                        .texOffs(123, 28).addBox(-20F, -0.5F, 2F, 20, 1, 16),
                PartPose.offsetAndRotation(6F, 0F, -4F, 0F, 0F, -0.4189F));

        // The front legs pivot at y 9, and their lower boxes span 9..15, so they reach model y 24.
        // The back legs pivot at y 8 and their boxes reach 16, which also gives 24.
        root.addOrReplaceChild("leg_fl", CubeListBuilder.create()
                        .texOffs(95, 47).addBox(-4F, 0F, -3F, 5, 9, 6)
                        .texOffs(174, 47).addBox(-4.5F, 9F, -5F, 6, 6, 7),
                PartPose.offset(5F, 9F, -6F));

        root.addOrReplaceChild("leg_bl", CubeListBuilder.create()
                        .texOffs(0, 28).addBox(-4F, -1F, -4F, 6, 10, 8)
                        .texOffs(0, 64).addBox(-3.5F, 9F, -1F, 5, 7, 5),
                PartPose.offset(5F, 8F, 9F));

        root.addOrReplaceChild("wing_r", CubeListBuilder.create()
                        .texOffs(101, 64).addBox(0F, -2F, -1F, 20, 3, 3)
                        .texOffs(50, 28).addBox(0F, -0.5F, 2F, 20, 1, 16),
                PartPose.offsetAndRotation(-6F, 0F, -4F, 0F, 0F, 0.4189F));

        // leg_fr mirrors leg_fl: its boxes are shifted +3 on x and its pivot x is -5 instead of 5.
        root.addOrReplaceChild("leg_fr", CubeListBuilder.create()
                        .texOffs(72, 47).addBox(-1F, 0F, -3F, 5, 9, 6)
                        .texOffs(147, 47).addBox(-1.5F, 9F, -5F, 6, 6, 7),
                PartPose.offset(-5F, 9F, -6F));

        root.addOrReplaceChild("leg_br", CubeListBuilder.create()
                        .texOffs(227, 0).addBox(-2F, -1F, -4F, 6, 10, 8)
                        .texOffs(230, 47).addBox(-1.5F, 9F, -1F, 5, 7, 5),
                PartPose.offset(-5F, 8F, 9F));

        // The tail chain's segments are 10 long, and each child pivots at z 10, the end of its
        // parent. The tilts -0.1745, -0.1396 and -0.1047 therefore accumulate along the chain.
        PartDefinition tail = root.addOrReplaceChild("tail", CubeListBuilder.create()
                        .texOffs(196, 28).addBox(-4F, -3F, 0F, 8, 7, 10),
                PartPose.offsetAndRotation(0F, 5F, 14F, -0.1745F, 0F, 0F));

        PartDefinition tail2 = tail.addOrReplaceChild("tail_2", CubeListBuilder.create()
                        .texOffs(39, 47).addBox(-3F, -2.5F, 0F, 6, 5, 10),
                PartPose.offsetAndRotation(0F, 0.5F, 10F, -0.1396F, 0F, 0F));

        // The fin box on the last segment starts at z 8, so it overlaps the segment's final 2
        // units and sticks out 7 past its end.
        tail2.addOrReplaceChild("tail_3", CubeListBuilder.create()
                        .texOffs(118, 47).addBox(-2F, -1.5F, 0F, 4, 3, 10)
                        .texOffs(29, 28).addBox(-0.5F, -4.5F, 8F, 1, 9, 9),
                PartPose.offsetAndRotation(0F, 0F, 10F, -0.1047F, 0F, 0F));

        // This 256x128 layout must hold every offset. For example, the body's 14x13x14 box at
        // (0,0) uses 2*(14+14) = 56 columns, and the next box starts at 57.
        return LayerDefinition.create(mesh, 256, 128);
    }
}

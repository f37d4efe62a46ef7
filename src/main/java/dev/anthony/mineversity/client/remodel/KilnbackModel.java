/*
 * Builds a 128×128-textured mesh of a wide body, two arms attached to that body, and two legs hung
 * from the root, and delegates each frame's pose to ElementalPose.pose. Because the arms are
 * children of the body, any rotation or offset given to the body carries them along. The legs move
 * independently of it.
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

/** Bulky body with arms attached to it and two legs, posed by {@link ElementalPose}. */
public final class KilnbackModel extends EntityModel<RemodelState> {
    public KilnbackModel(ModelPart root) {
        super(root, RenderTypes::entityCutout);
    }

    @Override
    public void setupAnim(RemodelState state) {
        ElementalPose.pose(root(), state);
    }

    public static LayerDefinition createBodyLayer() {
        MeshDefinition mesh = new MeshDefinition();
        PartDefinition root = mesh.getRoot();
        // The body pivots at y 6 and its lowest box spans local y 2..5, so the torso bottom sits
        // at y 11, exactly where the leg pivots begin.
        PartDefinition bodyPart = root.addOrReplaceChild("body", CubeListBuilder.create()
                        .texOffs(0, 0).addBox(-8.0F, -10.0F, -6.0F, 16.0F, 12.0F, 12.0F)
                        .texOffs(45, 41).addBox(-6.0F, -12.0F, -5.0F, 12.0F, 2.0F, 10.0F)
                        .texOffs(67, 68).addBox(1.0F, -10.0F, -6.5F, 3.0F, 6.0F, 1.0F)
                        .texOffs(76, 68).addBox(-4.0F, -3.0F, -7.0F, 8.0F, 5.0F, 1.0F)
                        .texOffs(0, 41).addBox(-6.0F, 2.0F, -5.0F, 12.0F, 3.0F, 10.0F)
                        .texOffs(95, 68).addBox(-2.0F, -11.0F, -8.0F, 4.0F, 3.0F, 3.0F),
                PartPose.offset(0F, 6F, 0F));
        // The arm pivots sit at x ±9 and local y -8 (absolute y -2), one unit past the edge of the
        // 16-wide body box. Rotating an arm therefore turns it about that point rather than the
        // body centre.
        bodyPart.addOrReplaceChild("arm_l", CubeListBuilder.create()
                        .texOffs(29, 25).addBox(-5.0F, -3.0F, -4.0F, 6.0F, 7.0F, 8.0F)
                        .texOffs(0, 55).addBox(-5.5F, 0.0F, -4.5F, 7.0F, 3.0F, 9.0F)
                        .texOffs(82, 0).addBox(-4.5F, 4.0F, -3.5F, 5.0F, 10.0F, 7.0F)
                        .texOffs(46, 68).addBox(-6.5F, -8.0F, -0.5F, 9.0F, 6.0F, 1.0F),
                PartPose.offset(9F, -8F, 0F));
        bodyPart.addOrReplaceChild("arm_r", CubeListBuilder.create()
                        .texOffs(0, 25).addBox(-1.0F, -3.0F, -4.0F, 6.0F, 7.0F, 8.0F)
                        .texOffs(90, 41).addBox(-1.5F, 0.0F, -4.5F, 7.0F, 3.0F, 9.0F)
                        .texOffs(57, 0).addBox(-0.5F, 4.0F, -3.5F, 5.0F, 10.0F, 7.0F)
                        .texOffs(25, 68).addBox(-2.5F, -8.0F, -0.5F, 9.0F, 6.0F, 1.0F),
                PartPose.offset(-9F, -8F, 0F));
        // Each leg pivots at y 11 and reaches local y 13 through its foot box, ending at y 24, the
        // ground line of entity model space. Legs at x ±4 stay inside the x -6..6 span of the
        // body's lower box.
        root.addOrReplaceChild("leg_l", CubeListBuilder.create()
                        .texOffs(79, 25).addBox(-2.5F, 0.0F, -2.5F, 5.0F, 10.0F, 5.0F)
                        .texOffs(0, 68).addBox(-3.0F, 7.0F, -3.0F, 6.0F, 3.0F, 6.0F)
                        .texOffs(64, 55).addBox(-3.5F, 10.0F, -5.0F, 7.0F, 3.0F, 8.0F),
                PartPose.offset(4F, 11F, 0F));
        root.addOrReplaceChild("leg_r", CubeListBuilder.create()
                        .texOffs(58, 25).addBox(-2.5F, 0.0F, -2.5F, 5.0F, 10.0F, 5.0F)
                        .texOffs(95, 55).addBox(-3.0F, 7.0F, -3.0F, 6.0F, 3.0F, 6.0F)
                        .texOffs(33, 55).addBox(-3.5F, 10.0F, -5.0F, 7.0F, 3.0F, 8.0F),
                PartPose.offset(-4F, 11F, 0F));
        // UV coordinates are divided by these dimensions, so they must match the texture's pixel
        // size for offsets such as 95, 68 to land on the intended regions.
        return LayerDefinition.create(mesh, 128, 128);
    }
}

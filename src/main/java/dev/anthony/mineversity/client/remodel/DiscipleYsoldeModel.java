/*
 * Builds a humanoid with a staff fixed to the right arm and leaves posing to DisciplePose. arm_l,
 * arm_r and head are children of the body pivot, so they follow its idle bob and tilt. The
 * constructor draws the baked part with the cutout entity render type.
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
 * Disciple body with a staff in the right hand, posed by DisciplePose.
 */
public final class DiscipleYsoldeModel extends EntityModel<RemodelState> {

    public DiscipleYsoldeModel(ModelPart root) {
        super(root, RenderTypes::entityCutout);
    }

    @Override
    public void setupAnim(RemodelState state) {
        DisciplePose.pose(root(), state);
    }

    public static LayerDefinition createBodyLayer() {
        MeshDefinition mesh = new MeshDefinition();
        PartDefinition root = mesh.getRoot();
        // With the body pivot at 5, cubes from -22 to 19 span -17 to 24 in model space, so the
        // lowest cube ends on the ground line at 24.
        PartDefinition body = root.addOrReplaceChild("body",
                CubeListBuilder.create().texOffs(44, 0).addBox(-4.0F, -19.0F, -2.5F, 8.0F, 19.0F, 5.0F).texOffs(4, 0).addBox(-6.0F, -2.0F, -4.0F, 12.0F, 21.0F, 8.0F).texOffs(0, 56).addBox(-4.5F, -3.0F, -3.0F, 9.0F, 2.0F, 6.0F).texOffs(92, 39).addBox(-3.0F, -22.0F, -3.5F, 6.0F, 4.0F, 7.0F),
        PartPose.offset(0.0F, 5.0F, 0.0F));
        body.addOrReplaceChild("arm_l", CubeListBuilder.create().texOffs(0, 39).addBox(-1.5F, -1.0F, -2.0F, 3.0F, 13.0F, 4.0F).texOffs(56, 56).addBox(-1.0F, 12.0F, -1.5F, 2.0F, 2.0F, 3.0F), PartPose.offset(5.5F, -18.0F, 0.0F));
        // The 38-unit rod runs from -8 to 30 below the shoulder, with an 8x8 plate from -16 to -8
        // just above it; both turn with arm_r.
        body.addOrReplaceChild("arm_r", CubeListBuilder.create().texOffs(102, 0).addBox(-1.5F, -1.0F, -2.0F, 3.0F, 13.0F, 4.0F).texOffs(46, 56).addBox(-1.0F, 12.0F, -1.5F, 2.0F, 2.0F, 3.0F).texOffs(0, 0).addBox(-0.5F, -8.0F, -0.5F, 1.0F, 38.0F, 1.0F).texOffs(46, 39).addBox(-0.5F, -16.0F, -4.0F, 1.0F, 8.0F, 8.0F), PartPose.offset(-5.5F, -18.0F, 0.0F));
        // Cubes stack upward from the 8x8x8 base to -17, while the 9x14x7 one reaches 6 below the
        // pivot; head look turns the whole set.
        body.addOrReplaceChild("head", CubeListBuilder.create().texOffs(14, 39).addBox(-4.0F, -8.0F, -4.0F, 8.0F, 8.0F, 8.0F).texOffs(70, 0).addBox(-4.5F, -8.0F, -2.5F, 9.0F, 14.0F, 7.0F).texOffs(64, 39).addBox(-3.5F, -14.0F, -3.5F, 7.0F, 6.0F, 7.0F).texOffs(30, 56).addBox(-2.0F, -17.0F, -2.0F, 4.0F, 3.0F, 4.0F),
        PartPose.offset(0.0F, -21.0F, 0.0F));
        return LayerDefinition.create(mesh, 128, 64);
    }
}

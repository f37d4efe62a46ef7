/*
 * Builds a tall humanoid with a staff fixed to the right arm and leaves posing to DisciplePose.
 * arm_l, arm_r and head are children of the body pivot, so they follow its idle bob and tilt. The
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
 * Tall disciple body with a long staff in the right hand, posed by DisciplePose.
 */
public final class DiscipleVesperModel extends EntityModel<RemodelState> {

    public DiscipleVesperModel(ModelPart root) {
        super(root, RenderTypes::entityCutout);
    }

    @Override
    public void setupAnim(RemodelState state) {
        DisciplePose.pose(root(), state);
    }

    public static LayerDefinition createBodyLayer() {
        MeshDefinition mesh = new MeshDefinition();
        PartDefinition root = mesh.getRoot();
        // The body pivot sits at 2 and its top cube reaches -29, so the figure stands 27 units
        // above the origin, and the head pivot at -28 lands at -26.
        PartDefinition body = root.addOrReplaceChild("body",
                CubeListBuilder.create().texOffs(75, 0).addBox(-4.0F, -23.0F, -2.5F, 8.0F, 23.0F, 5.0F).texOffs(5, 0).addBox(-5.0F, -2.0F, -3.0F, 10.0F, 24.0F, 6.0F).texOffs(37, 71).addBox(-4.5F, -3.0F, -3.0F, 9.0F, 2.0F, 6.0F).texOffs(98, 44).addBox(-3.0F, -29.0F, -3.5F, 6.0F, 7.0F, 7.0F),
        PartPose.offset(0.0F, 2.0F, 0.0F));
        body.addOrReplaceChild("arm_l", CubeListBuilder.create().texOffs(50, 44).addBox(-1.5F, -1.0F, -2.0F, 3.0F, 13.0F, 4.0F).texOffs(94, 71).addBox(-1.0F, 12.0F, -1.5F, 2.0F, 2.0F, 3.0F), PartPose.offset(5.5F, -22.0F, 0.0F));
        // The 42-unit rod spans -12 to 30 from the shoulder, with the 1x10x16 plate near its top,
        // so a swing of arm_r turns both about the shoulder.
        body.addOrReplaceChild("arm_r", CubeListBuilder.create().texOffs(35, 44).addBox(-1.5F, -1.0F, -2.0F, 3.0F, 13.0F, 4.0F).texOffs(83, 71).addBox(-1.0F, 12.0F, -1.5F, 2.0F, 2.0F, 3.0F).texOffs(0, 0).addBox(-0.5F, -12.0F, -0.5F, 1.0F, 42.0F, 1.0F).texOffs(0, 44).addBox(-0.5F, -14.0F, -16.0F, 1.0F, 10.0F, 16.0F), PartPose.offset(-5.5F, -22.0F, 0.0F));
        // The last cube, 10x20x8 from y -6 to 14, hangs below the head pivot and so turns with
        // head look.
        body.addOrReplaceChild("head", CubeListBuilder.create().texOffs(65, 44).addBox(-4.0F, -8.0F, -4.0F, 8.0F, 8.0F, 8.0F).texOffs(0, 71).addBox(-4.5F, -9.0F, -4.5F, 9.0F, 4.0F, 9.0F).texOffs(68, 71).addBox(-4.5F, -6.0F, -5.0F, 6.0F, 4.0F, 1.0F).texOffs(38, 0).addBox(-5.0F, -6.0F, -3.0F, 10.0F, 20.0F, 8.0F),
        PartPose.offset(0.0F, -28.0F, 0.0F));
        // This sheet is 128 tall, where the other two disciples use 64.
        return LayerDefinition.create(mesh, 128, 128);
    }
}

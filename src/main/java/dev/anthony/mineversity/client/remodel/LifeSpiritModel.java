/*
 * Builds a six-cube body with two arms and two wings attached to it, and poses it through
 * RemodelPose.creature each frame. Every limb is a child of the body, so whatever transform the
 * pose gives the body carries all four.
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

public final class LifeSpiritModel extends EntityModel<RemodelState> {
    public LifeSpiritModel(final ModelPart root) {
        // Texture ids resolve to the entity cutout render type, so transparent texels are cut out,
        // not blended.
        super(root, texture -> RenderTypes.entityCutout(texture));
    }

    @Override
    public void setupAnim(final RemodelState state) {
        RemodelPose.creature(this.root(), state);
    }

    public static LayerDefinition createBodyLayer() {
        final MeshDefinition mesh = new MeshDefinition();
        final PartDefinition root = mesh.getRoot();
        // The body pivot is at y 18; its lowest cube spans y 2 to 4 under that, ending at y 22,
        // two units above the y 24 floor level of entity models.
        final PartDefinition body = root.addOrReplaceChild("body", CubeListBuilder.create()
                .texOffs(0, 0).addBox(-3.0F, -3.0F, -2.5F, 6.0F, 5.0F, 5.0F)
                .texOffs(0, 11).addBox(0.0F, -5.0F, -2.0F, 4.0F, 3.0F, 4.0F)
                .texOffs(48, 0).addBox(-4.0F, -5.0F, -2.0F, 4.0F, 3.0F, 4.0F)
                .texOffs(47, 11).addBox(-1.5F, 2.0F, -1.5F, 3.0F, 2.0F, 3.0F)
                .texOffs(23, 0).addBox(-3.0F, -8.0F, -3.0F, 6.0F, 1.0F, 6.0F)
                .texOffs(18, 19).addBox(-2.5F, -7.0F, -0.5F, 5.0F, 2.0F, 1.0F), PartPose.offset(0.0F, 18.0F, 0.0F));
        body.addOrReplaceChild("arm_l", CubeListBuilder.create().texOffs(9, 19)
                .addBox(0.5F, 0.0F, -1.0F, 2.0F, 3.0F, 2.0F), PartPose.offset(3.5F, -2.0F, 0.0F));
        // The wings yaw by 0.3491 rad, about 20 degrees, with opposite signs per side. The right
        // wing's box runs from x -6 to 0, so each wing extends outward from its pivot.
        body.addOrReplaceChild("wing_l", CubeListBuilder.create().texOffs(32, 11)
                .addBox(0.0F, -3.0F, 0.0F, 6.0F, 5.0F, 1.0F), PartPose.offsetAndRotation(1.0F, -2.0F, 2.0F, 0.0F, 0.3491F, 0.0F));
        body.addOrReplaceChild("arm_r", CubeListBuilder.create().texOffs(0, 19)
                .addBox(-2.5F, 0.0F, -1.0F, 2.0F, 3.0F, 2.0F), PartPose.offset(-3.5F, -2.0F, 0.0F));
        body.addOrReplaceChild("wing_r", CubeListBuilder.create().texOffs(17, 11)
                .addBox(-6.0F, -3.0F, 0.0F, 6.0F, 5.0F, 1.0F), PartPose.offsetAndRotation(-1.0F, -2.0F, 2.0F, 0.0F, -0.3491F, 0.0F));
        return LayerDefinition.create(mesh, 64, 32);
    }
}

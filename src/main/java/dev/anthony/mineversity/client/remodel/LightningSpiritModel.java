/*
 * Builds a body from five stacked cubes with two flat arm panels attached, posed each frame by
 * RemodelPose.creature.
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

public final class LightningSpiritModel extends EntityModel<RemodelState> {
    public LightningSpiritModel(final ModelPart root) {
        // Each texture id maps to the entity cutout render type, so transparent texels are
        // discarded.
        super(root, id -> RenderTypes.entityCutout(id));
    }

    @Override
    public void setupAnim(final RemodelState state) {
        RemodelPose.creature(this.root(), state);
    }

    public static LayerDefinition createBodyLayer() {
        final MeshDefinition mesh = new MeshDefinition();
        final PartDefinition root = mesh.getRoot();
        // The pivot is at y 16; the lowest cube spans 4 to 8 below it, ending at y 24. The 9x4x1
        // piece at the top is the widest cube, reaching x -4.5 to 4.5.
        final PartDefinition body = root.addOrReplaceChild("body", CubeListBuilder.create()
                .texOffs(28, 12).addBox(-2.0F, 4.0F, -1.0F, 2.0F, 4.0F, 2.0F)
                .texOffs(15, 12).addBox(-1.0F, 1.0F, -1.5F, 3.0F, 4.0F, 3.0F)
                .texOffs(25, 0).addBox(-3.0F, -2.0F, -2.0F, 5.0F, 4.0F, 4.0F)
                .texOffs(0, 0).addBox(-3.0F, -7.0F, -3.0F, 6.0F, 5.0F, 6.0F)
                .texOffs(37, 12).addBox(-4.5F, -10.0F, -0.5F, 9.0F, 4.0F, 1.0F), PartPose.offset(0.0F, 16.0F, 0.0F));
        // The arm panels are 6x6x1, thin on z, and pivot at x 3 and -3. The right box runs x -6 to
        // 0, so each panel grows outward from its pivot. Neither arm has a rest rotation.
        body.addOrReplaceChild("arm_l", CubeListBuilder.create().texOffs(0, 12)
                .addBox(0.0F, 0.0F, -0.5F, 6.0F, 6.0F, 1.0F), PartPose.offset(3.0F, -1.0F, 0.0F));
        body.addOrReplaceChild("arm_r", CubeListBuilder.create().texOffs(44, 0)
                .addBox(-6.0F, 0.0F, -0.5F, 6.0F, 6.0F, 1.0F), PartPose.offset(-3.0F, -1.0F, 0.0F));
        return LayerDefinition.create(mesh, 64, 32);
    }
}

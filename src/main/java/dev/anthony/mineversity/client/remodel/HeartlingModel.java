/*
 * Builds a small cutout-rendered model for RemodelState on a 64×32 texture, where two wings and
 * two antennae are all children of body, so moving body carries every other part. setupAnim passes
 * the baked root and state to KirbyPose.pose.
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

public final class HeartlingModel extends EntityModel<RemodelState> {

    public HeartlingModel(final ModelPart root) {
        super(root, texture -> RenderTypes.entityCutout(texture));
    }

    @Override
    public void setupAnim(final RemodelState state) {
        KirbyPose.pose(root(), state);
    }

    public static LayerDefinition createBodyLayer() {
        final MeshDefinition mesh = new MeshDefinition();
        final PartDefinition root = mesh.getRoot();

        // Two 4×4×4 lobes meet at x 0 above a 6-wide block and a 2×3×3 tip; from the pivot at 14
        // the tip ends at absolute 14 + 7 = 21. The 2×2×2 box at z −4..−2 juts forward.
        final PartDefinition body = root.addOrReplaceChild("body", CubeListBuilder.create()
                .texOffs(17, 10).addBox(-4.0F, -4.0F, -2.0F, 4.0F, 4.0F, 4.0F)
                .texOffs(0, 10).addBox(0.0F, -4.0F, -2.0F, 4.0F, 4.0F, 4.0F)
                .texOffs(38, 0).addBox(-3.0F, 0.0F, -2.0F, 6.0F, 4.0F, 4.0F)
                .texOffs(34, 10).addBox(-1.0F, 4.0F, -1.5F, 2.0F, 3.0F, 3.0F)
                .texOffs(0, 19).addBox(-1.0F, 1.0F, -4.0F, 2.0F, 2.0F, 2.0F),
                PartPose.offset(0.0F, 14.0F, 0.0F));

        // Wings and antennae are mirror pairs: x offsets ±3 and ±1.5, wing yaw ±0.3491 rad (about
        // 20°) and antenna roll ∓0.2618 rad (about 15°), while both antennae share the same 0.4363
        // rad (about 25°) pitch.
        body.addOrReplaceChild("wing_l", CubeListBuilder.create()
                .texOffs(19, 0).addBox(-8.0F, -4.0F, 0.5F, 8.0F, 8.0F, 1.0F),
                PartPose.offsetAndRotation(3.0F, -1.0F, 1.0F, 0.0F, 0.3491F, 0.0F));
        body.addOrReplaceChild("antenna_l", CubeListBuilder.create()
                .texOffs(52, 10).addBox(-0.5F, -4.0F, -0.5F, 1.0F, 4.0F, 2.0F),
                PartPose.offsetAndRotation(1.5F, -4.0F, -1.0F, 0.4363F, 0.0F, -0.2618F));

        body.addOrReplaceChild("wing_r", CubeListBuilder.create()
                .texOffs(0, 0).addBox(0.0F, -4.0F, 0.5F, 8.0F, 8.0F, 1.0F),
                PartPose.offsetAndRotation(-3.0F, -1.0F, 1.0F, 0.0F, -0.3491F, 0.0F));
        body.addOrReplaceChild("antenna_r", CubeListBuilder.create()
                .texOffs(45, 10).addBox(-0.5F, -4.0F, -0.5F, 1.0F, 4.0F, 2.0F),
                PartPose.offsetAndRotation(-1.5F, -4.0F, -1.0F, 0.4363F, 0.0F, 0.2618F));

        // The texture size passed here must match the image the renderer binds, since texOffs
        // values are pixel positions within it.
        return LayerDefinition.create(mesh, 64, 32);
    }
}

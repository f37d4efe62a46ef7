/*
 * Builds a tall model whose legs hang from the root and whose torso carries a cape, a head and
 * four arms, then poses it each frame through NetherBossPose. Because the legs are root children,
 * moving the body leaves them in place while every body child follows it.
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

public final class MantidSovereignModel extends EntityModel<RemodelState> {
    public MantidSovereignModel(final ModelPart root) {
        super(root, texture -> RenderTypes.entityCutout(texture));
    }

    @Override
    public void setupAnim(final RemodelState state) {
        NetherBossPose.pose(this.root(), state);
    }

    public static LayerDefinition createBodyLayer() {
        final MeshDefinition mesh = new MeshDefinition();
        final PartDefinition root = mesh.getRoot();
        // The legs pivot at y 2; an 18-high shaft plus a 4-high foot ends at y 24, the floor level
        // of entity models.
        root.addOrReplaceChild("leg_l", CubeListBuilder.create()
                .texOffs(48, 0).addBox(-1.5F, 0.0F, -1.5F, 3.0F, 18.0F, 3.0F)
                .texOffs(21, 49).addBox(-2.0F, 18.0F, -4.0F, 4.0F, 4.0F, 6.0F), PartPose.offset(3.0F, 2.0F, 0.0F));
        root.addOrReplaceChild("leg_r", CubeListBuilder.create()
                .texOffs(35, 0).addBox(-1.5F, 0.0F, -1.5F, 3.0F, 18.0F, 3.0F)
                .texOffs(0, 49).addBox(-2.0F, 18.0F, -4.0F, 4.0F, 4.0F, 6.0F), PartPose.offset(-3.0F, 2.0F, 0.0F));
        // The body shares the legs' y 2 pivot and rises above it, with the lower box reaching y
        // -10 and the upper box y -18.
        final PartDefinition body = root.addOrReplaceChild("body", CubeListBuilder.create()
                .texOffs(61, 0).addBox(-3.0F, -12.0F, -2.5F, 6.0F, 12.0F, 5.0F)
                .texOffs(13, 31).addBox(-5.0F, -20.0F, -3.5F, 10.0F, 8.0F, 7.0F), PartPose.offset(0.0F, 2.0F, 0.0F));
        // The cape hinges at the top of the upper box, 4 units back on z, and its 29-high panel is
        // pitched by -0.1396 rad, about 8 degrees.
        body.addOrReplaceChild("cape", CubeListBuilder.create().texOffs(0, 0)
                .addBox(-8.0F, 0.0F, -0.5F, 16.0F, 29.0F, 1.0F), PartPose.offsetAndRotation(0.0F, -20.0F, 4.0F, -0.1396F, 0.0F, 0.0F));
        body.addOrReplaceChild("head", CubeListBuilder.create()
                .texOffs(57, 49).addBox(-1.0F, -4.0F, -1.0F, 2.0F, 4.0F, 2.0F)
                .texOffs(84, 31).addBox(-6.0F, -14.0F, -2.0F, 12.0F, 10.0F, 1.0F)
                .texOffs(42, 49).addBox(-2.0F, -10.0F, -1.0F, 4.0F, 6.0F, 3.0F), PartPose.offset(0.0F, -20.0F, 0.0F));
        // The upper pair pivots at y -18 with a 1.0472 rad (60 degree) pitch and a 0.5236 rad (30
        // degree) roll mirrored per side. Each arm is a 12-long shaft with a 1x12x5 blade beyond
        // it.
        body.addOrReplaceChild("arm0_l", CubeListBuilder.create()
                .texOffs(75, 31).addBox(-1.0F, 0.0F, -1.0F, 2.0F, 12.0F, 2.0F)
                .texOffs(0, 31).addBox(-0.5F, 12.0F, -4.0F, 1.0F, 12.0F, 5.0F), PartPose.offsetAndRotation(5.0F, -18.0F, 0.0F, 1.0472F, 0.0F, -0.5236F));
        body.addOrReplaceChild("arm0_r", CubeListBuilder.create()
                .texOffs(66, 31).addBox(-1.0F, 0.0F, -1.0F, 2.0F, 12.0F, 2.0F)
                .texOffs(110, 0).addBox(-0.5F, 12.0F, -4.0F, 1.0F, 12.0F, 5.0F), PartPose.offsetAndRotation(-5.0F, -18.0F, 0.0F, 1.0472F, 0.0F, 0.5236F));
        // The lower pair pivots six units further down, at y -12. It is pitched -0.1745 rad (about
        // 10 degrees) and rolled 0.7854 rad (45 degrees) with mirrored signs.
        body.addOrReplaceChild("arm1_l", CubeListBuilder.create()
                .texOffs(57, 31).addBox(-1.0F, 0.0F, -1.0F, 2.0F, 12.0F, 2.0F)
                .texOffs(97, 0).addBox(-0.5F, 12.0F, -4.0F, 1.0F, 12.0F, 5.0F), PartPose.offsetAndRotation(5.0F, -12.0F, 0.0F, -0.1745F, 0.0F, -0.7854F));
        body.addOrReplaceChild("arm1_r", CubeListBuilder.create()
                .texOffs(48, 31).addBox(-1.0F, 0.0F, -1.0F, 2.0F, 12.0F, 2.0F)
                .texOffs(84, 0).addBox(-0.5F, 12.0F, -4.0F, 1.0F, 12.0F, 5.0F), PartPose.offsetAndRotation(-5.0F, -12.0F, 0.0F, -0.1745F, 0.0F, 0.7854F));
        // UVs such as the cape's 2*(16+1)=34 by 29+1=30 area at 0,0 are laid out against this
        // 128x64 sheet.
        return LayerDefinition.create(mesh, 128, 64);
    }
}

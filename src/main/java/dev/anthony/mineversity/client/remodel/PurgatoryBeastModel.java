/*
 * Builds a horned four-legged beast on a 128×128 texture. Body, head, four legs and tail are root
 * children, jaw and horns hang from head, and tail_2 hangs from tail, so turning the head or tail
 * carries those pieces along. Each frame, setupAnim passes the root and RemodelState to
 * SewerPose.pose, the poser that PrismRocModel also uses with its own part set.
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

/** Quadruped model — legs, jaw, horns, two-part tail. */
public final class PurgatoryBeastModel extends EntityModel<RemodelState> {

    public PurgatoryBeastModel(ModelPart root) {
        super(root, RenderTypes::entityCutout);
    }

    @Override
    public void setupAnim(RemodelState s) {
        SewerPose.pose(root(), s);
    }

    public static LayerDefinition createBodyLayer() {
        MeshDefinition m = new MeshDefinition();
        PartDefinition r = m.getRoot();
        // The torso is pitched 0.1047 rad, about 6°. Its third box is a one-unit-wide ridge that
        // runs 21 units along the spine.
        r.addOrReplaceChild("body", CubeListBuilder.create()
                        .texOffs(45, 0).addBox(-7, -9, -10, 14, 14, 12)
                        .texOffs(0, 29).addBox(-5.5f, -6, 2, 11, 10, 10)
                        .texOffs(0, 0).addBox(-0.5f, -15, -10, 1, 7, 21),
                PartPose.offsetAndRotation(0, 8, 0, 0.1047F, 0, 0));
        PartDefinition head = r.addOrReplaceChild("head", CubeListBuilder.create()
                        .texOffs(43, 29).addBox(-4.5f, -3, -10, 9, 8, 10)
                        .texOffs(23, 82).addBox(-3, -0.5f, -15, 6, 5, 5),
                PartPose.offset(0, 3, -10));
        // The jaw pivots 4 units below and 2 behind the head origin and starts pitched -0.2094
        // rad, about 12°.
        head.addOrReplaceChild("jaw", CubeListBuilder.create()
                        .texOffs(88, 50).addBox(-3, 1, -11, 6, 3, 11),
                        PartPose.offsetAndRotation(0, 4, -2, -0.2094F, 0, 0));
        // The two horns mirror each other: horn_r negates the x offset and the 0.2618 rad (15°)
        // roll, while both keep the same 0.5236 rad (30°) pitch.
        head.addOrReplaceChild("horn_l", CubeListBuilder.create()
                        .texOffs(59, 82).addBox(-2, -4, -1, 3, 5, 3)
                        .texOffs(83, 82).addBox(-1.5f, -9, -1, 2, 5, 3),
                PartPose.offsetAndRotation(5, -2, -4, 0.5236F, 0, 0.2618F));
        head.addOrReplaceChild("horn_r", CubeListBuilder.create()
                        .texOffs(46, 82).addBox(-1, -4, -1, 3, 5, 3)
                        .texOffs(72, 82).addBox(-0.5f, -9, -1, 2, 5, 3),
                PartPose.offsetAndRotation(-5, -2, -4, 0.5236F, 0, -0.2618F));
        // The front legs pivot at y=9 with feet spanning y 9–15, and the back legs pivot at y=10
        // with feet spanning y 7–14. As a result, all four reach y=24 despite their different
        // shapes.
        r.addOrReplaceChild("leg_fl", CubeListBuilder.create()
                        .texOffs(48, 50).addBox(-3, -1, -3, 5, 10, 6)
                        .texOffs(50, 68).addBox(-3.5f, 9, -4, 5, 6, 6),
                PartPose.offset(5, 9, -6));
        r.addOrReplaceChild("leg_bl", CubeListBuilder.create()
                        .texOffs(0, 50).addBox(-3.5f, -2, -4, 5, 10, 7)
                        .texOffs(92, 68).addBox(-3, 7, -1, 4, 7, 5),
                PartPose.offset(4.5f, 10, 8));
        r.addOrReplaceChild("leg_fr", CubeListBuilder.create()
                        .texOffs(25, 50).addBox(-2, -1, -3, 5, 10, 6)
                        .texOffs(27, 68).addBox(-1.5f, 9, -4, 5, 6, 6),
                PartPose.offset(-5, 9, -6));
        r.addOrReplaceChild("leg_br", CubeListBuilder.create()
                        .texOffs(82, 29).addBox(-1.5f, -2, -4, 5, 10, 7)
                        .texOffs(73, 68).addBox(-1, 7, -1, 4, 7, 5),
                PartPose.offset(-4.5f, 10, 8));
        PartDefinition tail = r.addOrReplaceChild("tail", CubeListBuilder.create()
                        .texOffs(0, 68).addBox(-2.5f, -2, 0, 5, 5, 8),
                PartPose.offsetAndRotation(0, 5, 11, -0.384F, 0, 0));
        // tail_2 pivots at z=8, the far end of the 8-long first segment. Because child rotations
        // compose, its -0.2793 rad (about 16°) adds to the parent's -0.384 rad (about 22°),
        // curving the tail further.
        tail.addOrReplaceChild("tail_2", CubeListBuilder.create()
                        .texOffs(0, 82).addBox(-1.5f, -1.5f, 0, 3, 3, 8)
                        .texOffs(71, 50).addBox(-0.5f, -4, 7, 1, 8, 7),
                PartPose.offsetAndRotation(0, 1, 8, -0.2793F, 0, 0));
        return LayerDefinition.create(m, 128, 128);
    }
}

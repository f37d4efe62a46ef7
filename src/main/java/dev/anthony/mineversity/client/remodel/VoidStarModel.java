package dev.anthony.mineversity.client.remodel;

import net.minecraft.client.model.EntityModel;
import net.minecraft.client.model.geom.ModelPart;
import net.minecraft.client.model.geom.PartPose;
import net.minecraft.client.model.geom.builders.CubeListBuilder;
import net.minecraft.client.model.geom.builders.LayerDefinition;
import net.minecraft.client.model.geom.builders.MeshDefinition;
import net.minecraft.client.model.geom.builders.PartDefinition;
import net.minecraft.client.renderer.rendertype.RenderTypes;

/** Flying star — a saucer body with a ring of five pointed arms and an orbit of
 *  four satellite cubes. Posed by {@link SewerPose#pose}. */
public final class VoidStarModel extends EntityModel<RemodelState> {

    public VoidStarModel(final ModelPart root) { super(root, RenderTypes::entityCutout); }

    @Override
    public void setupAnim(final RemodelState state) {
        SewerPose.pose(root(), state);
    }

    /**
     * points is an empty group at the body pivot. Any rotation applied to it turns all five arms
     * together, since children inherit their parent's transform.
     */
    public static LayerDefinition createBodyLayer() {
        final MeshDefinition mesh = new MeshDefinition();
        final PartDefinition root = mesh.getRoot();

        // Saucer body, held above the floor.
        final PartDefinition body = root.addOrReplaceChild("body", CubeListBuilder.create()
            .texOffs(0, 0).addBox(-7, -7, -4, 14, 14, 8)        // saucer / dome rim
            .texOffs(57, 38).addBox(-3, -3, -5, 6, 6, 1),       // dome glass front
            PartPose.offset(0, -4, 0));

        // Five pointed arms baked into a fixed star, each with its own texture slot,
        // rotated in steps of a fifth of a turn.
        final PartDefinition points = body.addOrReplaceChild("points", CubeListBuilder.create(),
            PartPose.offset(0, 0, 0));
        // All five arms share the same boxes and differ only in texture slot and Z roll: point_k
        // is turned k × 1.2566 rad (2π/5, 72°). The base box spans y -14..-6 and overlaps the
        // saucer's top edge at -7 by one unit.
        points.addOrReplaceChild("point_0", CubeListBuilder.create()
            .texOffs(58, 23).addBox(-4, -14, -3, 8, 8, 6)        // base
            .texOffs(38, 38).addBox(-2.5f, -20, -2, 5, 6, 4)     // middle
            .texOffs(36, 49).addBox(-1, -24, -1, 2, 4, 2),       // tip
            PartPose.offset(0, 0, 0));
        points.addOrReplaceChild("point_1", CubeListBuilder.create()
            .texOffs(29, 23).addBox(-4, -14, -3, 8, 8, 6)
            .texOffs(19, 38).addBox(-2.5f, -20, -2, 5, 6, 4)
            .texOffs(27, 49).addBox(-1, -24, -1, 2, 4, 2),
            PartPose.offsetAndRotation(0, 0, 0, 0, 0, 1.2566f));
        points.addOrReplaceChild("point_2", CubeListBuilder.create()
            .texOffs(0, 23).addBox(-4, -14, -3, 8, 8, 6)
            .texOffs(0, 38).addBox(-2.5f, -20, -2, 5, 6, 4)
            .texOffs(18, 49).addBox(-1, -24, -1, 2, 4, 2),
            PartPose.offsetAndRotation(0, 0, 0, 0, 0, 2.5133f));
        points.addOrReplaceChild("point_3", CubeListBuilder.create()
            .texOffs(74, 0).addBox(-4, -14, -3, 8, 8, 6)
            .texOffs(106, 23).addBox(-2.5f, -20, -2, 5, 6, 4)
            .texOffs(9, 49).addBox(-1, -24, -1, 2, 4, 2),
            PartPose.offsetAndRotation(0, 0, 0, 0, 0, 3.7699f));
        // 4 × 1.2566 = 5.0265. A further step would reach 2π and land back on point_0.
        points.addOrReplaceChild("point_4", CubeListBuilder.create()
            .texOffs(45, 0).addBox(-4, -14, -3, 8, 8, 6)
            .texOffs(87, 23).addBox(-2.5f, -20, -2, 5, 6, 4)
            .texOffs(0, 49).addBox(-1, -24, -1, 2, 4, 2),
            PartPose.offsetAndRotation(0, 0, 0, 0, 0, 5.0265f));

        // Orbit ring — four satellite cubes, 3³ each.
        body.addOrReplaceChild("orbit", CubeListBuilder.create()
            .texOffs(111, 38).addBox(-25.5f, 4.5f, 4, 3, 3, 3)
            .texOffs(98, 38).addBox(22.5f, -7.5f, 4, 3, 3, 3)
            .texOffs(85, 38).addBox(-21.5f, -13.5f, 4, 3, 3, 3)
            .texOffs(72, 38).addBox(18.5f, 10.5f, 4, 3, 3, 3),
            PartPose.offset(0, 0, 0));

        // The satellites start at z = 4, flush with the saucer's back face, while the dome glass
        // sits in front at z -5..-4. UVs must stay within 128×64; point_3's middle at u = 106
        // spans 2×(4+5) = 18 texels, ending at 124.
        return LayerDefinition.create(mesh, 128, 64);
    }
}

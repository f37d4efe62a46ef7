/*
 * Builds a long-necked, four-legged creature model and passes its posing to RemodelPose.creature.
 * createBodyLayer builds a part tree: the body, four legs and the first neck and tail segments
 * hang off the root, while each later neck segment, the head and each later tail segment hangs off
 * the segment before it. Because of this chaining, rotating one segment carries everything beyond
 * it. The constructor receives the baked root of that layer, and setupAnim poses it from a
 * RemodelState.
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

public final class BrontosaurusModel extends EntityModel<RemodelState> {

    public BrontosaurusModel(ModelPart root) {
        // entitySolid draws every texel as opaque, so transparent pixels in this texture show as
        // filled rather than cut out.
        super(root, RenderTypes::entitySolid);
    }

    @Override
    public void setupAnim(RemodelState state) {
        // The pose helper receives the whole root rather than single parts. The part names used in
        // createBodyLayer are the keys by which parts of the baked ModelPart can be looked up.
        RemodelPose.creature(root(), state);
    }

    public static LayerDefinition createBodyLayer() {
        MeshDefinition mesh = new MeshDefinition();
        // Root children are placed relative to the model origin. Model Y grows downward, so
        // negative Y offsets sit higher.
        PartDefinition root = mesh.getRoot();

        // Body - sauropod body portion
        root.addOrReplaceChild("body", CubeListBuilder.create()
                // Rear body
                .texOffs(69, 0)
                .addBox(-9F, -8F, 0F, 18, 14, 14)
                // Front body
                .texOffs(134, 0)
                .addBox(-8F, -10F, -14F, 16, 14, 14)
                // Belly
                .texOffs(0, 0)
                .addBox(-7F, 2F, -10F, 14, 8, 20),
                PartPose.offset(0F, -2F, 4F));

        // Neck - connects to head, goes up at an angle
        PartDefinition neck = root.addOrReplaceChild("neck", CubeListBuilder.create()
                // Neck 1 (base - connects to body)
                .texOffs(0, 52)
                .addBox(-4.5F, -8F, -6F, 9, 10, 8),
                PartPose.offsetAndRotation(0F, -10F, -10F, -0.3491F, 0F, 0F));

        // Each neck segment pivots on the front face of the one before. For example, neck's box
        // ends at z -6 and neck_2's pivot is z -6. The X tilts therefore add up: -0.3491 - 0.2443
        // - 0.2094 - 0.1396 = -0.9424 rad, about 54° at the head.
        PartDefinition neck2 = neck.addOrReplaceChild("neck_2", CubeListBuilder.create()
                // Neck 2
                .texOffs(0, 29)
                .addBox(-3.5F, -8F, -10F, 7, 10, 12),
                PartPose.offsetAndRotation(0F, -6F, -6F, -0.2443F, 0F, 0F));

        PartDefinition neck3 = neck2.addOrReplaceChild("neck_3", CubeListBuilder.create()
                // Neck 3
                .texOffs(195, 0)
                .addBox(-2.5F, -6F, -12F, 5, 8, 14),
                PartPose.offsetAndRotation(0F, -6F, -10F, -0.2094F, 0F, 0F));

        // neck_4's box ends at z -10, which is where the head's pivot sits, so the head follows
        // all four tilts.
        PartDefinition neck4 = neck3.addOrReplaceChild("neck_4", CubeListBuilder.create()
                // Neck 4 (top - meets head)
                .texOffs(35, 52)
                .addBox(-2F, -4F, -10F, 4, 6, 12),
                PartPose.offsetAndRotation(0F, -4F, -12F, -0.1396F, 0F, 0F));

        // Head - small, elongated
        neck4.addOrReplaceChild("head", CubeListBuilder.create()
                // Skull
                .texOffs(0, 71)
                .addBox(-3F, -4F, -6F, 6, 7, 6)
                // Snout
                .texOffs(214, 52)
                .addBox(-2F, -2F, -16F, 4, 4, 10)
                .texOffs(149, 71)
                .addBox(-1.5F, 2F, -8F, 3, 2, 4),
                PartPose.offset(0F, -2F, -10F));

        // Legs - thick and sturdy
        root.addOrReplaceChild("leg_fl", CubeListBuilder.create()
                // Upper leg
                .texOffs(68, 29)
                .addBox(-3F, -2F, -3F, 7, 14, 7)
                // Lower leg
                .texOffs(151, 52)
                .addBox(-2F, 10F, -2F, 5, 10, 5)
                // Foot
                .texOffs(56, 71)
                .addBox(-3F, 17F, -4F, 7, 3, 8),
                PartPose.offset(6F, 4F, -4F));

        // This uses the same cubes as leg_fl but its own texture offsets, and its pivot is 16
        // units further back (z 12 against -4).
        root.addOrReplaceChild("leg_bl", CubeListBuilder.create()
                // Upper leg
                .texOffs(126, 29)
                .addBox(-3F, -2F, -3F, 7, 14, 7)
                // Lower leg
                .texOffs(193, 52)
                .addBox(-2F, 10F, -2F, 5, 10, 5)
                // Foot
                .texOffs(118, 71)
                .addBox(-3F, 17F, -4F, 7, 3, 8),
                PartPose.offset(6F, 4F, 12F));

        // These cubes mirror leg_fl. Here they span local x -4..3 from pivot -6, which gives model
        // x -10..-3, against leg_fl's -3..4 from pivot 6, which gives 3..10.
        root.addOrReplaceChild("leg_fr", CubeListBuilder.create()
                // Upper leg
                .texOffs(39, 29)
                .addBox(-4F, -2F, -3F, 7, 14, 7)
                // Lower leg
                .texOffs(130, 52)
                .addBox(-3F, 10F, -2F, 5, 10, 5)
                // Foot
                .texOffs(25, 71)
                .addBox(-4F, 17F, -4F, 7, 3, 8),
                PartPose.offset(-6F, 4F, -4F));

        // Each foot box spans local y 17..20 from pivot y 4, so every foot bottoms out at model y
        // 24, the usual ground line for entity models.
        root.addOrReplaceChild("leg_br", CubeListBuilder.create()
                // Upper leg
                .texOffs(97, 29)
                .addBox(-4F, -2F, -3F, 7, 14, 7)
                // Lower leg
                .texOffs(172, 52)
                .addBox(-3F, 10F, -2F, 5, 10, 5)
                // Foot
                .texOffs(87, 71)
                .addBox(-4F, 17F, -4F, 7, 3, 8),
                PartPose.offset(-6F, 4F, 12F));

        // Tail - long and tapering
        PartDefinition tail = root.addOrReplaceChild("tail", CubeListBuilder.create()
                // Base (thickest)
                .texOffs(155, 29)
                .addBox(-5F, -4F, 0F, 10, 8, 12),
                PartPose.offsetAndRotation(0F, -2F, 18F, -0.2094F, 0F, 0F));

        // Each tail box is 12 long in +Z and the next segment pivots at z 12, its far face. The X
        // tilts -0.2094, -0.1745, -0.1396 and -0.1047 add up to about -0.63 rad along the chain.
        PartDefinition tail2 = tail.addOrReplaceChild("tail_2", CubeListBuilder.create()
                // Mid tail
                .texOffs(200, 29)
                .addBox(-3.5F, -3F, 0F, 7, 6, 12),
                PartPose.offsetAndRotation(0F, 1F, 12F, -0.1745F, 0F, 0F));

        PartDefinition tail3 = tail2.addOrReplaceChild("tail_3", CubeListBuilder.create()
                // End of tail (tapering)
                .texOffs(68, 52)
                .addBox(-2F, -2F, 0F, 4, 4, 12),
                PartPose.offsetAndRotation(0F, 1F, 12F, -0.1396F, 0F, 0F));

        tail3.addOrReplaceChild("tail_4", CubeListBuilder.create()
                // Tip
                .texOffs(101, 52)
                .addBox(-1F, -1.5F, 0F, 2, 3, 12),
                PartPose.offsetAndRotation(0F, 0.5F, 12F, -0.1047F, 0F, 0F));

        // The 256x128 size must cover every texture offset. For example, the snout at (214, 52)
        // with size 4x4x10 uses 2*(10+4) = 28 columns and 10+4 = 14 rows, ending at 242 and 66.
        return LayerDefinition.create(mesh, 256, 128);
    }
}

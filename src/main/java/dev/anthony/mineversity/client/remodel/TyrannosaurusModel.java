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
 * Tyrannosaurus — a massive bipedal theropod.
 *
 * <p>Pose groups ({@code head}, {@code arm_l}/{@code arm_r}, {@code leg_l}/{@code leg_r},
 * {@code tail}) are driven by {@link RemodelPose}; the model itself holds no
 * animation logic.
 *
 * <p>The tail extends toward +Z. Texture sheet is 256×128.
 */
public final class TyrannosaurusModel extends EntityModel<RemodelState> {

    public TyrannosaurusModel(final ModelPart root) {
        super(root, id -> RenderTypes.entityCutout(id));
    }

    @Override
    public void setupAnim(final RemodelState state) {
        RemodelPose.creature(root(), state);
    }

    /**
     * Offsets are in model units with y growing downward, and y = 24 is the floor. Each leg pivots
     * at y = 6 and its foot box ends at y 18, so 6 + 18 = 24. The torso pitch of 0.2094 rad is
     * about 12°.
     */
    public static LayerDefinition createBodyLayer() {
        final MeshDefinition mesh = new MeshDefinition();
        final PartDefinition root = mesh.getRoot();

        // ───────────────────────────────────────── Torso ─────────────────────
        // Barrel pelvis below, tilted ribcage above — the horizontal back of a
        // theropod.
        root.addOrReplaceChild("body", CubeListBuilder.create()
                .texOffs(174, 0).addBox(-9, -12, -4, 18, 22, 18)    // barrel pelvis / hips
                .texOffs(93, 0).addBox(-10, -12, -20, 20, 20, 20)   // ribcage
                .texOffs(0, 0).addBox(-9, 2, -16, 18, 12, 28),      // belly
                PartPose.offsetAndRotation(0f, -2f, 2f, 0.2094f, 0f, 0f));

        // ───────────────────────────────────────── Head ──────────────────────
        root.addOrReplaceChild("head", CubeListBuilder.create()
                .texOffs(0, 41).addBox(-8, -10, -14, 16, 18, 16)    // heavy skull
                .texOffs(0, 76).addBox(-6, -6, -26, 12, 12, 12)     // long snout
                .texOffs(65, 41).addBox(-5.5f, 4, -24, 11, 8, 24)   // lower jaw
                .texOffs(152, 101).addBox(2, -14, -10, 6, 6, 10)    // right brow / cap
                .texOffs(119, 101).addBox(-8, -14, -10, 6, 6, 10),  // left brow / cap
                PartPose.offset(0f, -10f, -16f));

        // ───────────────────────────────── Arms (2-finger) ──────────────────
        root.addOrReplaceChild("arm_l", CubeListBuilder.create()
                .texOffs(200, 101).addBox(-2, -3, 0, 3, 7, 4)       // upper arm
                .texOffs(79, 119).addBox(-2, 3, -1, 3, 3, 4)        // forearm
                .texOffs(127, 119).addBox(-2, 5, -2, 3, 3, 2),      // 2 tiny hooked claws
                PartPose.offset(7f, -8f, -10f));
        // Mirror of arm_l about x = 0: the offset x is negated and box x -2..1 becomes -1..2.
        root.addOrReplaceChild("arm_r", CubeListBuilder.create()
                .texOffs(185, 101).addBox(-1, -3, 0, 3, 7, 4)
                .texOffs(64, 119).addBox(-1, 3, -1, 3, 3, 4)
                .texOffs(116, 119).addBox(-1, 5, -2, 3, 3, 2),
                PartPose.offset(-7f, -8f, -10f));

        // ───────────────────────────────── Legs (digitigrade) ───────────────
        // Group pivots at hip height.
        root.addOrReplaceChild("leg_l", CubeListBuilder.create()
                .texOffs(90, 76).addBox(-4, -4, -12, 8, 12, 12)     // heavy thigh
                .texOffs(160, 76).addBox(-3, 2, -4, 5, 15, 9)       // long shin
                .texOffs(0, 101).addBox(-5, 15, -8, 10, 3, 14)      // foot
                .texOffs(17, 119).addBox(4, 16, -12, 3, 2, 5)       // outer toes
                .texOffs(232, 101).addBox(-7, 16, -12, 3, 2, 5)
                .texOffs(49, 119).addBox(-2, 16, -13, 2, 2, 5)      // middle toe
                .texOffs(105, 119).addBox(-1.5f, 16, -15, 1, 2, 4), // deep center toe
                PartPose.offset(5f, 6f, 6f));
        root.addOrReplaceChild("leg_r", CubeListBuilder.create()
                .texOffs(49, 76).addBox(-4, -4, -12, 8, 12, 12)
                .texOffs(131, 76).addBox(-2, 2, -4, 5, 15, 9)
                .texOffs(49, 101).addBox(-3, 15, -8, 6, 3, 14)
                .texOffs(0, 119).addBox(1, 16, -12, 3, 2, 5)
                .texOffs(215, 101).addBox(-4, 16, -12, 3, 2, 5)
                .texOffs(34, 119).addBox(0, 16, -13, 2, 2, 5)
                .texOffs(94, 119).addBox(0.5f, 16, -15, 1, 2, 4),
                PartPose.offset(-5f, 6f, 6f));

        // ───────────────────────────────── Tail (4 tapering segments) ───────
        // Broad at the hips, tapering hard to a thin tip.
        final PartDefinition tail = root.addOrReplaceChild("tail", CubeListBuilder.create()
                .texOffs(136, 41).addBox(-7, -8, 0, 14, 14, 12),    // 1: widest
                PartPose.offsetAndRotation(0f, -4f, 16f, -0.0698f, 0f, 0f));
        // Each tail segment is a child of the one before, so offsets and pitches add up along the
        // chain. Every child pivot sits at its parent box's far end. tail is 12 deep and tail_2
        // starts at z = 12; tail_2 is 14 deep and tail_3 starts at 14; tail_3 is 12 deep and
        // tail_4 starts at 12. Changing a segment's depth means moving the next offset too.
        final PartDefinition tail2 = tail.addOrReplaceChild("tail_2", CubeListBuilder.create()
                .texOffs(189, 41).addBox(-5, -6, 0, 10, 12, 14),    // 2: mid
                PartPose.offsetAndRotation(0f, 0f, 12f, -0.0698f, 0f, 0f));
        final PartDefinition tail3 = tail2.addOrReplaceChild("tail_3", CubeListBuilder.create()
                .texOffs(189, 76).addBox(-3, -4, 0, 6, 10, 12),     // 3: narrow
                PartPose.offsetAndRotation(0f, 0f, 14f, -0.0524f, 0f, 0f));
        // The summed pitch at the tip is -(0.0698 + 0.0698 + 0.0524 + 0.0349) = -0.2269 rad, about
        // -13°.
        tail3.addOrReplaceChild("tail_4", CubeListBuilder.create()
                .texOffs(90, 101).addBox(-2, -3, 0, 4, 7, 10),      // 4: thin tip
                PartPose.offsetAndRotation(0f, 1f, 12f, -0.0349f, 0f, 0f));

        // Boxes must fit the 256×128 sheet. The 18×12×28 belly unwraps to 92×40, so the ribcage
        // begins at u = 93 and the skull at v = 41. The ribcage's 80 texels end at u = 172, just
        // before the pelvis at 174.
        return LayerDefinition.create(mesh, 256, 128);
    }
}

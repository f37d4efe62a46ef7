/*
 * Builds the lion model's part tree and poses it each frame. createBodyLayer returns a 128×128
 * texture layer: four legs on the root, and a body carrying the head, five spikes and a two-piece
 * tail. The constructor takes the ModelPart root baked from that layer. setupAnim hands that root
 * and the current RemodelState to ElementalFourPose.pose, so this class keeps no animation state
 * of its own.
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
 * Animated model for the SOLMANE lion, posed by {@link ElementalFourPose}.
 */
public final class SolmaneLionModel extends EntityModel<RemodelState> {

    /**
     * Uses the entity cutout render type, which draws each texel fully or discards it instead of
     * blending.
     */
    public SolmaneLionModel(ModelPart root) {
        super(root, RenderTypes::entityCutout);
    }

    @Override
    public void setupAnim(RemodelState state) {
        ElementalFourPose.pose(root(), state);
    }

    /**
     * Units are model pixels with Y pointing down, and y=24 is ground level. Each leg pivots at
     * y=12, and its 12-tall box ends at 12+12=24. The wider paw box spans y 10..12 and starts at
     * z=-3, one pixel ahead of the leg. The front legs (z=-4) and back legs (z=10) fall inside the
     * body's z range of -6..13.
     */
    public static LayerDefinition createBodyLayer() {
        MeshDefinition mesh = new MeshDefinition();
        PartDefinition root = mesh.getRoot();

        // legs, each with a wider paw box at the bottom
        root.addOrReplaceChild("leg_fl", CubeListBuilder.create()
                        .texOffs(17, 55).addBox(-2.0f, 0.0f, -2.0f, 4.0f, 12.0f, 4.0f)
                        .texOffs(0, 87).addBox(-2.5f, 10.0f, -3.0f, 5.0f, 2.0f, 5.0f),
                PartPose.offset(3.5f, 12.0f, -4.0f));
        root.addOrReplaceChild("leg_fr", CubeListBuilder.create()
                        .texOffs(0, 55).addBox(-2.0f, 0.0f, -2.0f, 4.0f, 12.0f, 4.0f)
                        .texOffs(101, 72).addBox(-2.5f, 10.0f, -3.0f, 5.0f, 2.0f, 5.0f),
                PartPose.offset(-3.5f, 12.0f, -4.0f));
        root.addOrReplaceChild("leg_bl", CubeListBuilder.create()
                        .texOffs(51, 55).addBox(-2.0f, 0.0f, -2.0f, 4.0f, 12.0f, 4.0f)
                        .texOffs(42, 87).addBox(-2.5f, 10.0f, -3.0f, 5.0f, 2.0f, 5.0f),
                PartPose.offset(3.5f, 12.0f, 10.0f));
        root.addOrReplaceChild("leg_br", CubeListBuilder.create()
                        .texOffs(34, 55).addBox(-2.0f, 0.0f, -2.0f, 4.0f, 12.0f, 4.0f)
                        .texOffs(21, 87).addBox(-2.5f, 10.0f, -3.0f, 5.0f, 2.0f, 5.0f),
                PartPose.offset(-3.5f, 12.0f, 10.0f));

        // With its pivot at y=10, the main body box covers y 5..13 and overlaps the leg tops by
        // one pixel. The second box, at z -7..-2, is slightly larger and thickens the front end.
        PartDefinition body = root.addOrReplaceChild("body", CubeListBuilder.create()
                        .texOffs(43, 0).addBox(-5.0f, -5.0f, -6.0f, 10.0f, 8.0f, 19.0f)
                        .texOffs(68, 55).addBox(-5.5f, -4.0f, -7.0f, 11.0f, 9.0f, 5.0f),
                PartPose.offset(0.0f, 10.0f, 0.0f));

        // The head is offset from the body, so its absolute pivot is (0, 6, -7). The three wide,
        // flat boxes layer the mane, and the 10×9×3 box at z -7..-4 juts forward from them.
        PartDefinition head = body.addOrReplaceChild("head", CubeListBuilder.create()
                        .texOffs(0, 30).addBox(-11.0f, -10.0f, -4.0f, 22.0f, 18.0f, 6.0f)
                        .texOffs(0, 0).addBox(-8.0f, -13.0f, -3.5f, 16.0f, 24.0f, 5.0f)
                        .texOffs(57, 30).addBox(-13.0f, -7.0f, -3.5f, 26.0f, 12.0f, 5.0f)
                        .texOffs(29, 72).addBox(-5.0f, -2.0f, -7.0f, 10.0f, 9.0f, 3.0f)
                        .texOffs(0, 95).addBox(-2.0f, 7.0f, -6.0f, 4.0f, 4.0f, 2.0f),
                PartPose.offset(0.0f, -4.0f, -7.0f));

        // five spikes around the mane
        head.addOrReplaceChild("spike_0", CubeListBuilder.create().texOffs(115, 87)
                        .addBox(-1.5f, -4.0f, -1.5f, 3.0f, 4.0f, 3.0f),
                PartPose.offsetAndRotation(8.0f, -8.0f, -2.0f, 0.2618f, 0.0f, 0.5236f));
        // Spikes come in mirrored pairs that flip the sign of both the x offset and the z
        // rotation. Each box spans y -4..0, so it grows up from its pivot, and every spike is
        // pitched 15° (0.2618 rad). The upper pair rolls 30° (0.5236), the lower pair at y=4 rolls
        // 70° (1.2217), and spike_4 stands upright.
        head.addOrReplaceChild("spike_1", CubeListBuilder.create().texOffs(102, 87)
                        .addBox(-1.5f, -4.0f, -1.5f, 3.0f, 4.0f, 3.0f),
                PartPose.offsetAndRotation(-8.0f, -8.0f, -2.0f, 0.2618f, 0.0f, -0.5236f));
        head.addOrReplaceChild("spike_2", CubeListBuilder.create().texOffs(89, 87)
                        .addBox(-1.5f, -4.0f, -1.5f, 3.0f, 4.0f, 3.0f),
                PartPose.offsetAndRotation(10.0f, 4.0f, -2.0f, 0.2618f, 0.0f, 1.2217f));
        head.addOrReplaceChild("spike_3", CubeListBuilder.create().texOffs(76, 87)
                        .addBox(-1.5f, -4.0f, -1.5f, 3.0f, 4.0f, 3.0f),
                PartPose.offsetAndRotation(-10.0f, 4.0f, -2.0f, 0.2618f, 0.0f, -1.2217f));
        head.addOrReplaceChild("spike_4", CubeListBuilder.create().texOffs(63, 87)
                        .addBox(-1.5f, -4.0f, -1.5f, 3.0f, 4.0f, 3.0f),
                PartPose.offsetAndRotation(0.0f, -11.0f, -2.0f, 0.2618f, 0.0f, 0.0f));

        PartDefinition tail = body.addOrReplaceChild("tail", CubeListBuilder.create()
                        .texOffs(0, 72).addBox(-1.0f, -1.0f, 0.0f, 2.0f, 2.0f, 12.0f),
                PartPose.offsetAndRotation(0.0f, -3.0f, 13.0f, 0.9599f, 0.0f, 0.0f));
        // The pivot at z=12 is the far end of the tail box, so the two segments meet. Its -60°
        // pitch (-1.0472) adds to the tail's 55° (0.9599), leaving the end at a net -5° relative
        // to the body.
        PartDefinition tailEnd = tail.addOrReplaceChild("tail_end", CubeListBuilder.create()
                        .texOffs(56, 72).addBox(-1.0f, -1.0f, 0.0f, 2.0f, 2.0f, 7.0f),
                PartPose.offsetAndRotation(0.0f, 0.0f, 12.0f, -1.0472f, 0.0f, 0.0f));
        // The two leaves sit at z=6 and z=2 on tail_end, rolled ±30° in opposite directions, and
        // their boxes span y -8..-1.
        tailEnd.addOrReplaceChild("tail_leaf_a", CubeListBuilder.create()
                        .texOffs(88, 72).addBox(-2.5f, -8.0f, -0.5f, 5.0f, 7.0f, 1.0f),
                PartPose.offsetAndRotation(0.0f, 0.0f, 6.0f, 0.0f, 0.0f, -0.5236f));
        tailEnd.addOrReplaceChild("tail_leaf_b", CubeListBuilder.create()
                        .texOffs(75, 72).addBox(-2.5f, -8.0f, -0.5f, 5.0f, 7.0f, 1.0f),
                PartPose.offsetAndRotation(0.0f, 0.0f, 2.0f, 0.0f, 0.0f, 0.5236f));

        // Each texOffs needs room for its cube's unwrap inside the 128×128 sheet: 2×(width+depth)
        // wide and depth+height tall. For example, spike_0 at u=115 takes 2×(3+3)=12 columns and
        // ends at u=127.
        return LayerDefinition.create(mesh, 128, 128);
    }
}

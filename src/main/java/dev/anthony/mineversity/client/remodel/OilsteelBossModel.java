/*
 * Builds and animates a boss mesh as a single part tree rooted at the hull. createBodyLayer
 * defines the boxes, pivots and rest angles, the constructor fetches the moving parts by the same
 * child names, and setupAnim then rewrites their rotations each frame from the RemodelState. The
 * rest-angle constants are used in both places, so the baked pose and the centre of each motion
 * match. Because parts nest, turning the hull or the first tail segment also moves everything
 * under it.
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
import net.minecraft.util.Mth;

/**
 * OILSTEEL boss model: a hull with a head and hinged jaw, a boom carrying a
 * hanging lamp, a derrick on top, two side fins, and a two-segment tail
 * ending in a propeller.
 */
public final class OilsteelBossModel extends EntityModel<RemodelState> {

    /**
     * Rest rotations in radians; only JAW_X, TAIL_X, TAIL2_X, LAMP_X and the two fin Z angles are
     * nonzero, and 0.5236 is about 30 degrees.
     */
    private static final float JAW_X = -0.4189f;
    private static final float JAW_Y = 0.000f;
    private static final float JAW_Z = 0.000f;
    private static final float TAIL_X = 0.1047f;
    private static final float TAIL_Y = 0.000f;
    private static final float TAIL_Z = 0.000f;
    private static final float TAIL2_X = 0.1047f;
    private static final float TAIL2_Y = 0.000f;
    private static final float TAIL2_Z = 0.000f;
    private static final float LAMP_X = 0.2094f;
    private static final float LAMP_Y = 0.000f;
    private static final float LAMP_Z = 0.000f;
    private static final float FIN_L_X = 0.000f;
    private static final float FIN_L_Y = 0.000f;
    private static final float FIN_L_Z = 0.5236f;
    private static final float FIN_R_X = 0.000f;
    private static final float FIN_R_Y = 0.000f;
    private static final float FIN_R_Z = -0.5236f;

    private final ModelPart body;
    private final ModelPart jaw;
    private final ModelPart lamp;
    private final ModelPart finL;
    private final ModelPart finR;
    private final ModelPart tail;
    private final ModelPart tail2;
    private final ModelPart propeller;

    /**
     * Looks parts up by the names used in createBodyLayer, so renaming a part on one side alone
     * breaks this lookup; the derrick and boom are not fetched and keep their baked pose.
     */
    public OilsteelBossModel(ModelPart root) {
        super(root, RenderTypes::entityCutout);
        this.body = root.getChild("body");
        ModelPart head = body.getChild("head");
        this.jaw = head.getChild("jaw");
        this.lamp = head.getChild("boom").getChild("boom_arm").getChild("lamp_hang");
        this.finL = body.getChild("fin_l");
        this.finR = body.getChild("fin_r");
        this.tail = body.getChild("tail");
        this.tail2 = tail.getChild("tail_2");
        this.propeller = tail2.getChild("propeller");
    }

    @Override
    public void setupAnim(RemodelState s) {
        // All three rotations of every held part are set below each frame, so nothing from an
        // earlier frame lingers.
        float a = s.ageInTicks;
        float paddle = Mth.sin(a * 0.22f);

        // The hull stays level out of water; in water swimPitch is read as degrees and negated, so
        // 30 gives about -0.5236.
        body.xRot = s.wet ? (-s.swimPitch * Mth.DEG_TO_RAD) : 0.000f;
        body.yRot = 0.000f;
        body.zRot = 0.000f;

        finL.xRot = 0.000f;
        finL.yRot = 0.000f;
        // Both fins follow the same wave, sin(a*0.22), with opposite signs around mirrored rest
        // angles, so at paddle 1 the left is 0.6981 and the right -0.6981.
        finL.zRot = FIN_L_Z + paddle * 0.1745f;
        finR.xRot = 0.000f;
        finR.yRot = 0.000f;
        finR.zRot = FIN_R_Z - paddle * 0.1745f;
        // The second segment shares the 0.18 rate but lags by 0.6 radians and swings 0.1745
        // against 0.1047; being a child of tail, it adds to that swing, so the motion ripples down
        // the tail.
        tail.xRot = TAIL_X + Mth.sin(a * 0.18f) * 0.1047f;
        tail.yRot = 0.000f;
        tail.zRot = TAIL_Z;
        tail2.xRot = TAIL2_X + Mth.sin(a * 0.18f + 0.6f) * 0.1745f;
        tail2.yRot = 0.000f;
        tail2.zRot = TAIL2_Z;
        // propeller spins twice as fast from phase 3 on
        float vel = s.phase >= 3 ? 0.6283f : 0.3142f;
        propeller.xRot = 0.000f;
        propeller.yRot = 0.000f;
        // The angle grows with age without wrapping; at 0.3142 a full turn takes about 20 ticks,
        // at 0.6283 about 10.
        propeller.zRot = a * vel;
        lamp.xRot = LAMP_X + Mth.sin(a * 0.12f) * 0.1396f;
        lamp.yRot = 0.000f;
        lamp.zRot = 0.000f;
        // Working holds the jaw fully open; otherwise the attack swing sets it, and the clamp
        // keeps out-of-range values between the two end angles.
        float bite = Math.max(s.swing, s.working ? 1f : 0f);
        float open = -0.7854f;
        // Goes from JAW_X at 0 to open at 1; a bite of 0.5 gives -0.4189 + 0.5 * (-0.7854 +
        // 0.4189), about -0.6022.
        jaw.xRot = Mth.lerp(Mth.clamp(bite, 0f, 1f), JAW_X, open);
        jaw.yRot = 0.000f;
        jaw.zRot = 0.000f;
    }

    /**
     * Each child's offset is its pivot in the parent's space, set on a face of a parent box; the
     * texture is 256 by 256.
     */
    public static LayerDefinition createBodyLayer() {
        MeshDefinition mesh = new MeshDefinition();
        PartDefinition root = mesh.getRoot();

        PartDefinition body = root.addOrReplaceChild("body", CubeListBuilder.create()
                .texOffs(0, 0).addBox(-16f, -14f, -24f, 32f, 28f, 48f)
                .texOffs(0, 77).addBox(-12f, -18f, -18f, 24f, 4f, 36f)
                .texOffs(121, 77).addBox(-12f, 14f, -18f, 24f, 4f, 34f)
                .texOffs(67, 118).addBox(-17f, -8f, -16f, 1f, 6f, 32f)
                .texOffs(0, 118).addBox(16f, -8f, -16f, 1f, 6f, 32f)
                .texOffs(168, 218).addBox(-12f, -26f, 12f, 4f, 12f, 4f)
                .texOffs(151, 218).addBox(8f, -26f, 12f, 4f, 12f, 4f),
                PartPose.offset(0.000f, 0.000f, 0.000f));

        // The head pivots on the hull's front face, z -24, since the main hull box spans -24 to
        // 24.
        PartDefinition head = body.addOrReplaceChild("head", CubeListBuilder.create()
                .texOffs(0, 157).addBox(-12f, -14f, -20f, 24f, 14f, 20f)
                .texOffs(75, 238).addBox(-14f, -10f, -16f, 2f, 6f, 6f)
                .texOffs(58, 238).addBox(12f, -10f, -16f, 2f, 6f, 6f)
                .texOffs(80, 192).addBox(-12f, 0f, -21f, 24f, 2f, 21f)
                .texOffs(92, 238).addBox(-13f, -14f, -22f, 26f, 4f, 6f)
                .texOffs(171, 192).addBox(-10f, 0f, -12f, 20f, 10f, 10f),
                PartPose.offset(0.000f, 0.000f, -24.000f));

        head.addOrReplaceChild("jaw", CubeListBuilder.create()
                .texOffs(89, 157).addBox(-11f, 2f, -22f, 22f, 8f, 22f)
                .texOffs(170, 238).addBox(-10f, -4f, -22f, 3f, 6f, 3f)
                .texOffs(157, 238).addBox(7f, -4f, -22f, 3f, 6f, 3f),
                PartPose.offsetAndRotation(0.000f, 4.000f, 0.000f, JAW_X, JAW_Y, JAW_Z));

        PartDefinition boom = head.addOrReplaceChild("boom", CubeListBuilder.create()
                .texOffs(138, 218).addBox(-1.5f, -16f, -2f, 3f, 16f, 3f),
                PartPose.offsetAndRotation(0.000f, -14.000f, -6.000f, 0.1396f, 0.000f, 0.000f));
        PartDefinition boom_arm = boom.addOrReplaceChild("boom_arm", CubeListBuilder.create()
                .texOffs(178, 157).addBox(-1.5f, -2f, -24f, 3f, 3f, 25f),
                PartPose.offsetAndRotation(0.000f, -15.000f, 0.000f, -0.2094f, 0.000f, 0.000f));
        // Hung at z -22 near the arm's tip, which reaches -24, so the lamp sways from the end of
        // the boom.
        boom_arm.addOrReplaceChild("lamp_hang", CubeListBuilder.create()
                .texOffs(183, 238).addBox(-0.5f, 0f, -0.5f, 1f, 6f, 1f)
                .texOffs(33, 238).addBox(-3f, 6f, -3f, 6f, 6f, 6f),
                PartPose.offsetAndRotation(0.000f, 1.000f, -22.000f, LAMP_X, LAMP_Y, LAMP_Z));

        body.addOrReplaceChild("derrick", CubeListBuilder.create()
                .texOffs(0, 192).addBox(-7f, -24f, 0f, 14f, 24f, 1f)
                .texOffs(134, 118).addBox(-0.5f, -24f, -7f, 1f, 24f, 14f)
                .texOffs(0, 238).addBox(-4f, -28f, -4f, 8f, 4f, 8f)
                .texOffs(188, 238).addBox(-1f, -30f, -1f, 2f, 2f, 2f),
                PartPose.offset(0.000f, -18.000f, 2.000f));

        // Fins pivot on the hull sides at x ±16, the left box extending toward negative x and the
        // right toward positive x.
        body.addOrReplaceChild("fin_l", CubeListBuilder.create()
                .texOffs(69, 218).addBox(-16f, 0f, -8f, 16f, 1f, 18f),
                PartPose.offsetAndRotation(-16.000f, 6.000f, -6.000f, FIN_L_X, FIN_L_Y, FIN_L_Z));
        body.addOrReplaceChild("fin_r", CubeListBuilder.create()
                .texOffs(0, 218).addBox(0f, 0f, -8f, 16f, 1f, 18f),
                PartPose.offsetAndRotation(16.000f, 6.000f, -6.000f, FIN_R_X, FIN_R_Y, FIN_R_Z));

        // Each tail link pivots at the far end of its parent: 24 is the hull's back face, 16 the
        // first segment's depth, and 12.5 just past the second segment's 12.
        PartDefinition tail = body.addOrReplaceChild("tail", CubeListBuilder.create()
                .texOffs(165, 118).addBox(-10f, -10f, 0f, 20f, 20f, 16f),
                PartPose.offsetAndRotation(0.000f, 0.000f, 24.000f, TAIL_X, TAIL_Y, TAIL_Z));
        PartDefinition tail_2 = tail.addOrReplaceChild("tail_2", CubeListBuilder.create()
                .texOffs(31, 192).addBox(-6f, -6f, 0f, 12f, 12f, 12f),
                PartPose.offsetAndRotation(0.000f, 0.000f, 16.000f, TAIL2_X, TAIL2_Y, TAIL2_Z));
        tail_2.addOrReplaceChild("propeller", CubeListBuilder.create()
                .texOffs(185, 218).addBox(-9.5f, -6.5f, -0.5f, 19f, 13f, 1f),
                PartPose.offset(0.000f, 0.500f, 12.500f));

        return LayerDefinition.create(mesh, 256, 256);
    }
}

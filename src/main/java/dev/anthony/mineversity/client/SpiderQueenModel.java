/*
 * Builds and animates the Spider Queen's block model. createBodyLayer lays out a body that parents
 * the abdomen, the head (with two fangs and two palps) and eight coxa-to-tibia legs on a 128×64
 * texture. The constructor looks up the baked parts by the same names and records their built
 * rotations. setupAnim then writes each animated angle every frame as that stored rest value plus
 * an offset taken from the render state, so nothing accumulates between frames. The palps and
 * tibias are never touched after building and keep their built pose.
 */
package dev.anthony.mineversity.client;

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
 * The Spider Queen: a large abdomen, a small head, eight two-segment legs and a pair of fangs.
 */
public class SpiderQueenModel extends EntityModel<SpiderQueenRenderState> {
    private final ModelPart body;
    private final ModelPart abdomen;
    private final ModelPart head;
    private final ModelPart fangL;
    private final ModelPart fangR;
    /**
     * Index order is fixed by the names array in the constructor: 0–3 are the left legs front to
     * back and 4–7 the right legs, which setupAnim relies on for side and phase.
     */
    private final ModelPart[] legs = new ModelPart[8];

    /**
     * Rest yaw and roll per leg, captured once so the gait can be added to them rather than to
     * last frame's angle.
     */
    private final float[] legYaw0 = new float[8];
    private final float[] legRoll0 = new float[8];
    private final float bodyPitch0;
    private final float abdomenPitch0;
    private final float fangPitchL;
    private final float fangPitchR;
    private final float fangRollL;
    private final float fangRollR;

    public SpiderQueenModel(ModelPart root) {
        super(root, RenderTypes::entityCutout);
        // Child names must match the strings used in createBodyLayer exactly, or the lookup fails
        // when the model is built.
        this.body = root.getChild("body");
        this.abdomen = body.getChild("abdomen");
        this.head = body.getChild("head");
        this.fangL = head.getChild("fang_l");
        this.fangR = head.getChild("fang_r");

        String[] names = {"leg_l0", "leg_l1", "leg_l2", "leg_l3", "leg_r0", "leg_r1", "leg_r2", "leg_r3"};
        for (int i = 0; i < 8; i++) {
            legs[i] = body.getChild(names[i]);
            legYaw0[i] = legs[i].yRot;
            legRoll0[i] = legs[i].zRot;
        }

        bodyPitch0 = body.xRot;
        abdomenPitch0 = abdomen.xRot;
        fangPitchL = fangL.xRot;
        fangPitchR = fangR.xRot;
        fangRollL = fangL.zRot;
        fangRollR = fangR.zRot;
    }

    public static LayerDefinition createBodyLayer() {
        MeshDefinition mesh = new MeshDefinition();
        PartDefinition root = mesh.getRoot();

        // Every other part hangs off body, so tilting the body for a leap carries the head,
        // abdomen and all legs with it.
        PartDefinition body = root.addOrReplaceChild("body",
                CubeListBuilder.create().texOffs(65, 0).addBox(-5f, -2f, -9f, 10f, 6f, 11f),
                PartPose.offset(0f, 10f, 0f));

        // The pivot sits near the abdomen's front face (box starts at z -1), so the breathing
        // pitch swings the rear end up and down.
        body.addOrReplaceChild("abdomen",
                CubeListBuilder.create().texOffs(0, 0).addBox(-7f, -6f, -1f, 14f, 12f, 18f)
                        .texOffs(57, 31).addBox(-2f, 1f, 17f, 4f, 3f, 2f),
                PartPose.offsetAndRotation(0f, -1f, 2f, 0.2443f, 0f, 0f));

        PartDefinition head = body.addOrReplaceChild("head",
                CubeListBuilder.create().texOffs(0, 31).addBox(-4f, -2f, -6f, 8f, 5f, 6f),
                PartPose.offset(0f, 1f, -9f));
        head.addOrReplaceChild("fang_l",
                CubeListBuilder.create().texOffs(48, 31).addBox(-1f, 0f, -1f, 2f, 4f, 2f),
                PartPose.offsetAndRotation(2f, 3f, -6f, -0.2094f, 0f, 0f));
        head.addOrReplaceChild("palp_l",
                CubeListBuilder.create().texOffs(34, 31).addBox(-0.5f, 0f, -1f, 1f, 7f, 1f),
                PartPose.offsetAndRotation(4f, 2f, -5f, -0.3491f, -0.3491f, 0f));
        head.addOrReplaceChild("fang_r",
                CubeListBuilder.create().texOffs(39, 31).addBox(-1f, 0f, -1f, 2f, 4f, 2f),
                PartPose.offsetAndRotation(-2f, 3f, -6f, -0.2094f, 0f, 0f));
        head.addOrReplaceChild("palp_r",
                CubeListBuilder.create().texOffs(29, 31).addBox(-0.5f, 0f, -1f, 1f, 7f, 1f),
                PartPose.offsetAndRotation(-4f, 2f, -5f, -0.3491f, 0.3491f, 0f));

        // coxa (upper leg, raised outward) -> tibia (outer part, bent back down)
        PartDefinition legL0 = body.addOrReplaceChild("leg_l0",
                CubeListBuilder.create().texOffs(70, 58).addBox(0f, -0.5f, -0.5f, 16f, 1f, 1f),
                PartPose.offsetAndRotation(5f, 1f, -7f, 0f, -0.7854f, 0.8378f));
        // The tibia pivot at x 16 is the far end of the 16-long coxa box, so the joint sits at the
        // coxa tip, and the opposite-sign roll folds the tibia back down toward the ground.
        legL0.addOrReplaceChild("tibia_l0",
                CubeListBuilder.create().texOffs(0, 52).addBox(0f, -0.5f, -0.5f, 22f, 1f, 1f),
                PartPose.offsetAndRotation(16f, 0f, 0f, 0f, 0f, -2.0595f));
        PartDefinition legL1 = body.addOrReplaceChild("leg_l1",
                CubeListBuilder.create().texOffs(35, 58).addBox(0f, -0.5f, -0.5f, 16f, 1f, 1f),
                PartPose.offsetAndRotation(5f, 1f, -4f, 0f, -0.3142f, 0.8378f));
        legL1.addOrReplaceChild("tibia_l1",
                CubeListBuilder.create().texOffs(47, 49).addBox(0f, -0.5f, -0.5f, 22f, 1f, 1f),
                PartPose.offsetAndRotation(16f, 0f, 0f, 0f, 0f, -2.0595f));
        PartDefinition legL2 = body.addOrReplaceChild("leg_l2",
                CubeListBuilder.create().texOffs(0, 58).addBox(0f, -0.5f, -0.5f, 16f, 1f, 1f),
                PartPose.offsetAndRotation(5f, 1f, -1f, 0f, 0.2443f, 0.8378f));
        legL2.addOrReplaceChild("tibia_l2",
                CubeListBuilder.create().texOffs(0, 49).addBox(0f, -0.5f, -0.5f, 22f, 1f, 1f),
                PartPose.offsetAndRotation(16f, 0f, 0f, 0f, 0f, -2.0595f));
        PartDefinition legL3 = body.addOrReplaceChild("leg_l3",
                CubeListBuilder.create().texOffs(70, 55).addBox(0f, -0.5f, -0.5f, 16f, 1f, 1f),
                PartPose.offsetAndRotation(5f, 1f, 1f, 0f, 0.6981f, 0.8378f));
        legL3.addOrReplaceChild("tibia_l3",
                CubeListBuilder.create().texOffs(47, 46).addBox(0f, -0.5f, -0.5f, 22f, 1f, 1f),
                PartPose.offsetAndRotation(16f, 0f, 0f, 0f, 0f, -2.0595f));

        PartDefinition legR0 = body.addOrReplaceChild("leg_r0",
                CubeListBuilder.create().texOffs(35, 55).addBox(-16f, -0.5f, -0.5f, 16f, 1f, 1f),
                PartPose.offsetAndRotation(-5f, 1f, -7f, 0f, -0.7854f, -0.8378f));
        legR0.addOrReplaceChild("tibia_r0",
                CubeListBuilder.create().texOffs(0, 46).addBox(-22f, -0.5f, -0.5f, 22f, 1f, 1f),
                PartPose.offsetAndRotation(-16f, 0f, 0f, 0f, 0f, 2.0595f));
        PartDefinition legR1 = body.addOrReplaceChild("leg_r1",
                CubeListBuilder.create().texOffs(0, 55).addBox(-16f, -0.5f, -0.5f, 16f, 1f, 1f),
                PartPose.offsetAndRotation(-5f, 1f, -4f, 0f, -0.3142f, -0.8378f));
        legR1.addOrReplaceChild("tibia_r1",
                CubeListBuilder.create().texOffs(47, 43).addBox(-22f, -0.5f, -0.5f, 22f, 1f, 1f),
                PartPose.offsetAndRotation(-16f, 0f, 0f, 0f, 0f, 2.0595f));
        PartDefinition legR2 = body.addOrReplaceChild("leg_r2",
                CubeListBuilder.create().texOffs(82, 52).addBox(-16f, -0.5f, -0.5f, 16f, 1f, 1f),
                PartPose.offsetAndRotation(-5f, 1f, -1f, 0f, 0.2443f, -0.8378f));
        legR2.addOrReplaceChild("tibia_r2",
                CubeListBuilder.create().texOffs(0, 43).addBox(-22f, -0.5f, -0.5f, 22f, 1f, 1f),
                PartPose.offsetAndRotation(-16f, 0f, 0f, 0f, 0f, 2.0595f));
        PartDefinition legR3 = body.addOrReplaceChild("leg_r3",
                CubeListBuilder.create().texOffs(47, 52).addBox(-16f, -0.5f, -0.5f, 16f, 1f, 1f),
                PartPose.offsetAndRotation(-5f, 1f, 1f, 0f, 0.6981f, -0.8378f));
        legR3.addOrReplaceChild("tibia_r3",
                CubeListBuilder.create().texOffs(70, 31).addBox(-22f, -0.5f, -0.5f, 22f, 1f, 1f),
                PartPose.offsetAndRotation(-16f, 0f, 0f, 0f, 0f, 2.0595f));

        // Texture size must match the atlas image, or the texOffs coordinates above map to the
        // wrong pixels.
        return LayerDefinition.create(mesh, 128, 64);
    }

    @Override
    public void setupAnim(SpiderQueenRenderState state) {
        // Render-state angles are in degrees; converting to radians and halving them makes the
        // head follow only half of the look angle.
        head.yRot = state.yRot * ((float) Math.PI / 180F) * 0.5F;
        head.xRot = state.xRot * ((float) Math.PI / 180F) * 0.5F;

        // alternating gait: neighbouring legs and opposite legs swing half a cycle apart
        float pos = state.walkAnimationPos * 0.9f;
        // Capping at 1 keeps the yaw swing within 0.35 rad and the lift within 0.25 rad however
        // fast the mob moves.
        float spd = Math.min(1f, state.walkAnimationSpeed);
        for (int i = 0; i < 8; i++) {
            int f = i % 4;
            float side = i < 4 ? 1f : -1f;
            // Worked phases: legs 0 and 2 get 0, legs 1 and 3 get π, leg 4 gets π and leg 5 gets
            // 2π. So leg 0 runs opposite both leg 1 and leg 4, but in step with leg 5.
            float phase = (f % 2 == 0 ? 0f : (float) Math.PI) + (i < 4 ? 0f : (float) Math.PI);
            // side flips the swing for the right legs so both sides rotate the same way relative
            // to their own mirrored pose.
            legs[i].yRot = legYaw0[i] + side * Mth.cos(pos + phase) * 0.35f * spd;
            // abs(sin) is never negative and is largest where cos is zero, so a leg lifts most
            // mid-swing and drops to rest roll at either end of its yaw swing.
            float lift = Math.abs(Mth.sin(pos + phase)) * 0.25f * spd;
            float scale = state.leaping ? 0.55f : 1f; // brace-tuck on the leap
            // The leap scale multiplies the rest roll too, pulling every leg's outward raise down
            // to 55% of its normal value.
            legs[i].zRot = (legRoll0[i] + side * lift) * scale;
        }

        // abdomen breathing; phase 2 adds a faster sway on top
        float breath = Mth.sin(state.ageInTicks * 0.08f) * 0.04f;
        if (state.phase >= 2) {
            breath += Mth.sin(state.ageInTicks * 0.6f) * 0.03f;
        }
        abdomen.xRot = abdomenPitch0 + breath;

        // fangs snap together on a bite
        float s = state.attackTime > 0 ? Mth.sin(state.attackTime * (float) Math.PI) : 0f;
        // With no bite, the constant 0.15 keeps the fangs rolled apart from their built pose.
        fangL.zRot = fangRollL - 0.15f - s * 0.5f;
        fangR.zRot = fangRollR + 0.15f + s * 0.5f;
        fangL.xRot = fangPitchL + s * 0.4f;
        fangR.xRot = fangPitchR + s * 0.4f;

        // Written absolutely from the rest pitch, so the leaping tilt disappears on the first
        // frame the flag clears.
        body.xRot = bodyPitch0 - (state.leaping ? 0.25f : 0f);
    }
}

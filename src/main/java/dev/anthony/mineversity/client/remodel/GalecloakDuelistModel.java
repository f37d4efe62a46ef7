/*
 * Defines a tall humanoid mesh with legs, a torso carrying arms, a head with a hair piece, and a
 * cape, and poses it through NetherBossPose.pose. createBodyLayer builds the tree that the
 * constructor receives baked. The legs hang from the root while everything else descends from the
 * body, so torso transforms move the arms, head and cape but leave the legs planted.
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

public final class GalecloakDuelistModel extends EntityModel<RemodelState> {

    public GalecloakDuelistModel(ModelPart root) {
        super(root, RenderTypes::entityCutout);
    }

    @Override
    public void setupAnim(RemodelState state) {
        // Delegates all posing; the model keeps no fields of its own.
        NetherBossPose.pose(this.root(), state);
    }

    public static LayerDefinition createBodyLayer() {
        MeshDefinition mesh = new MeshDefinition();

        PartDefinition root = mesh.getRoot();

        // The legs pivot at y 5, and the 19-tall box reaches 24; the thigh guard and boot boxes
        // are fused into the leg part.
        root.addOrReplaceChild("leg_l",
                CubeListBuilder.create()
                        .texOffs(21, 28)
                        .addBox(-2.5f, 0.0f, -2.5f, 5.0f, 19.0f, 5.0f)
                        .texOffs(29, 53)
                        .addBox(-3.5f, -1.0f, -3.5f, 7.0f, 9.0f, 7.0f)
                        .texOffs(62, 70)
                        .addBox(-3.0f, 14.0f, -3.5f, 6.0f, 5.0f, 6.0f),
                PartPose.offset(2.5f, 5.0f, 0.0f)
        );

        root.addOrReplaceChild("leg_r",
                CubeListBuilder.create()
                        .texOffs(0, 28)
                        .addBox(-2.5f, 0.0f, -2.5f, 5.0f, 19.0f, 5.0f)
                        .texOffs(0, 53)
                        .addBox(-3.5f, -1.0f, -3.5f, 7.0f, 9.0f, 7.0f)
                        .texOffs(37, 70)
                        .addBox(-3.0f, 14.0f, -3.5f, 6.0f, 5.0f, 6.0f),
                PartPose.offset(-2.5f, 5.0f, 0.0f)
        );

        // The body pivot at y 5 is the same hip line the legs use, and the torso box rises 20
        // pixels from it to -15 in absolute terms.
        PartDefinition body = root.addOrReplaceChild("body",
                CubeListBuilder.create()
                        .texOffs(39, 0)
                        .addBox(-6.0f, -20.0f, -3.0f, 12.0f, 20.0f, 6.0f)
                        .texOffs(0, 84)
                        .addBox(-6.5f, -3.0f, -3.5f, 13.0f, 2.0f, 7.0f)
                        // Collar.
                        .texOffs(58, 53)
                        .addBox(-9.0f, -22.0f, -4.5f, 18.0f, 5.0f, 9.0f),
                PartPose.offset(0.0f, 5.0f, 0.0f)
        );

        // The arm pivot at x ±7.5 with a box 3 wide puts the arm's inner edge at ±6, flush with
        // the torso's side faces.
        body.addOrReplaceChild("arm_l",
                CubeListBuilder.create()
                        .texOffs(57, 28)
                        .addBox(-1.5f, -2.0f, -2.0f, 3.0f, 16.0f, 4.0f),
                PartPose.offset(7.5f, -18.0f, 0.0f)
        );

        // The right arm also carries a 5×3×4 box at its end (y 14..17) and a 1×1×24 box running z
        // -27..-3 forward, all fused so they swing with the arm.
        body.addOrReplaceChild("arm_r",
                CubeListBuilder.create()
                        .texOffs(42, 28)
                        .addBox(-1.5f, -2.0f, -2.0f, 3.0f, 16.0f, 4.0f)
                        .texOffs(41, 84)
                        .addBox(-1.0f, 14.0f, -3.5f, 5.0f, 3.0f, 4.0f)
                        .texOffs(76, 0)
                        .addBox(1.0f, 15.0f, -27.0f, 1.0f, 1.0f, 24.0f),
                PartPose.offset(-7.5f, -18.0f, 0.0f)
        );

        // The head pivot at y -20 is the torso top; the head box's underside at -10 + 8 = -2 lands
        // at -22 in body space, the top of the collar (y -22..-17).
        PartDefinition head = body.addOrReplaceChild("head",
                CubeListBuilder.create()
                        .texOffs(72, 28)
                        .addBox(-4.0f, -10.0f, -4.0f, 8.0f, 8.0f, 8.0f)
                        .texOffs(0, 70)
                        .addBox(-4.5f, -12.0f, -4.5f, 9.0f, 4.0f, 9.0f),
                PartPose.offset(0.0f, -20.0f, 0.0f)
        );

        // The hair piece pivots at z 4, the head box's back face, and is pitched 0.5236 rad (30°).
        head.addOrReplaceChild("hair_sweep",
                CubeListBuilder.create()
                        .texOffs(87, 70)
                        .addBox(-3.0f, -1.0f, 0.0f, 6.0f, 4.0f, 6.0f),
                PartPose.offsetAndRotation(0.0f, -11.0f, 4.0f,
                        0.5236f, 0.0f, 0.0f)
        );

        // The cape pivot at z 4 is one pixel behind the torso's back face at 3; the cape is tilted
        // -0.2094 rad (about -12°), and its 18-pixel width matches the collar.
        body.addOrReplaceChild("cape",
                CubeListBuilder.create()
                        .texOffs(0, 0)
                        .addBox(-9.0f, 0.0f, 0.0f, 18.0f, 26.0f, 1.0f),
                PartPose.offsetAndRotation(0.0f, -20.0f, 4.0f,
                        -0.2094f, 0.0f, 0.0f)
        );

        // On the 128×128 sheet, the cape at (0,0) (18×26×1) uses 38×27 texels, ending just before
        // the torso area at u 39.
        return LayerDefinition.create(mesh, 128, 128);
    }
}

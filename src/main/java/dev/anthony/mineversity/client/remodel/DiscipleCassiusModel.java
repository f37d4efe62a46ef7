/*
 * Defines a 128x128 disciple model and leaves animation to DisciplePose. The legs hang from the
 * root, while the arms and head are children of the body so a body pose carries them along. The
 * right arm also holds a long pole built from its own boxes, so the pole swings with the arm.
 * DiscipleLayers registers createBodyLayer, and DiscipleClient bakes that layer into this
 * constructor.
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

/** Disciple Cassius model (128x128) */
public final class DiscipleCassiusModel extends EntityModel<RemodelState> {

    public DiscipleCassiusModel(ModelPart root) {
        super(root, RenderTypes::entityCutout);
    }

    @Override
    public void setupAnim(RemodelState s) {
        DisciplePose.pose(root(), s);
    }

    public static LayerDefinition createBodyLayer() {
        MeshDefinition mesh = new MeshDefinition();
        PartDefinition root = mesh.getRoot();

        // Legs are root children at the hip, y = 2. A 19-tall leg plus a 3-tall foot starting at
        // 19 ends 22 lower, at y = 24, and the foot reaches one unit in front of the leg.
        root.addOrReplaceChild("leg_l", CubeListBuilder.create()
                        .texOffs(49,  0).addBox(-2f,  0f, -2f, 4f, 19f, 4f)
                        .texOffs(23, 61).addBox(-2.5f, 19f, -3f, 5f, 3f, 6f),
                PartPose.offset(2f, 2f, 0f));
        root.addOrReplaceChild("leg_r", CubeListBuilder.create()
                        .texOffs(32,  0).addBox(-2f,  0f, -2f, 4f, 19f, 4f)
                        .texOffs( 0, 61).addBox(-2.5f, 19f, -3f, 5f, 3f, 6f),
                PartPose.offset(-2f, 2f, 0f));

        // The topmost body box (-27..-21) forms the neck under the head pivot at -26; the 10x12x6
        // box from -2 covers the hips over the tops of the legs.
        PartDefinition body = root.addOrReplaceChild("body", CubeListBuilder.create()
                        .texOffs( 5,  0).addBox(-4f, -22f, -2.5f, 8f, 22f, 5f)
                        .texOffs(66,  0).addBox(-5f, -2f, -3f, 10f, 12f, 6f)
                        .texOffs(46, 61).addBox(-4.5f, -3f, -3f, 9f, 2f, 6f)
                        .texOffs(48, 44).addBox(-3f, -27f, -3.5f, 6f, 6f, 7f),
                PartPose.offset(0f, 2f, 0f));

        // Shoulders pivot at body y = -21, one unit below the torso top. On arm_r the 42-long
        // shaft runs from 14 above the pivot to 28 below it, and the 10-tall pole head sits on top
        // at -24..-14.
        body.addOrReplaceChild("arm_l", CubeListBuilder.create()
                        .texOffs(114,  0).addBox(-1.5f, -1f, -2f, 3f, 13f, 4f)
                        .texOffs(111, 61).addBox(-1f, 12f, -1.5f, 2f, 2f, 3f),
                PartPose.offset(5.5f, -21f, 0f));
        // right hand holds a long pole with a flat head at the top
        body.addOrReplaceChild("arm_r", CubeListBuilder.create()
                        .texOffs( 99,  0).addBox(-1.5f, -1f, -2f, 3f, 13f, 4f)
                        .texOffs(100, 61).addBox(-1f, 12f, -1.5f, 2f, 2f, 3f)
                        .texOffs( 0,  0).addBox(-0.5f, -14f, -0.5f, 1f, 42f, 1f)
                        .texOffs(33, 44).addBox(-0.5f, -24f, -3f, 1f, 10f, 6f),
                PartPose.offset(-5.5f, -21f, 0f));

        // The head pivots at body y = -26. The 9x3x9 brim at -9..-6 overhangs the 8-unit head by
        // half a unit on each side.
        PartDefinition head = body.addOrReplaceChild("head", CubeListBuilder.create()
                        .texOffs( 0, 44).addBox(-4f, -8f, -4f, 8f, 8f, 8f)
                        .texOffs(75, 44).addBox(-4.5f, -9f, -4.5f, 9f, 3f, 9f)
                        .texOffs( 0, 71).addBox(1f, -6f, -5f, 3f, 2f, 1f),
                PartPose.offset(0f, -26f, 0f));
        // The hair pivots at the back top edge of the head (y = -8, z = 4) and tips 0.3491 rad,
        // about 20 degrees, about x.
        head.addOrReplaceChild("hair_swept", CubeListBuilder.create()
                        .texOffs(77, 61).addBox(-4f, -1f, 0f, 8f, 4f, 3f),
                PartPose.offsetAndRotation(0f, -8f, 4f, 0.3491f, 0f, 0f));

        // In the 128x128 sheet the 1x42x1 shaft at (0, 0) uses u 0..4 and v 0..43, so the torso
        // starting at u = 5 does not overlap it.
        return LayerDefinition.create(mesh, 128, 128);
    }
}

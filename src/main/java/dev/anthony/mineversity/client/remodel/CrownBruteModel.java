/*
 * Defines the mesh for a 128x128-textured brute and hands all animation to SewerPose.
 * createBodyLayer hangs six parts straight off the root, so body, arms, legs and head each pivot
 * on their own, and nests a crown under the head so it follows head rotation. The constructor
 * receives the part tree baked from that layer, and setupAnim receives the RemodelState of the
 * entity being drawn.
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

/** Crowned brute model (128x128) */
public final class CrownBruteModel extends EntityModel<RemodelState> {

    public CrownBruteModel(ModelPart root) {
        // With entityCutout, texels below the alpha cutoff are drawn as holes rather than blended;
        // the method reference is the factory that turns a texture into the render type.
        super(root, RenderTypes::entityCutout);
    }

    @Override
    public void setupAnim(RemodelState s) {
        // The model keeps no state of its own, so everything the pose uses must come from s and
        // the part tree. After baking, parts are found with ModelPart.getChild by the names used
        // below, so renaming a part changes what any lookup by that name finds.
        SewerPose.pose(root(), s);
    }

    public static LayerDefinition createBodyLayer() {
        MeshDefinition mesh = new MeshDefinition();
        PartDefinition root = mesh.getRoot();

        // Body boxes are in body space, with the pivot at y = 10 and y growing downward. The torso
        // at -22..-6 therefore sits at -12..4 in root space, and the two 9-wide shoulder blocks
        // reach out to x = ±17.
        root.addOrReplaceChild("body", CubeListBuilder.create()
                        .texOffs(38,  0).addBox(-9f, -22f, -5f, 18f, 16f, 11f)
                        .texOffs( 0, 94).addBox(-7f,  -6f, -4.5f, 14f, 6f, 10f)
                        .texOffs(62, 74).addBox(-7.5f, -1f, -5f, 15f, 5f, 11f)
                        .texOffs( 0,  0).addBox(-9f, -22f, 6f, 18f, 32f, 1f)
                        .texOffs( 0, 54).addBox(-17f, -26f, -5.5f, 9f, 8f, 12f)
                        .texOffs(80, 33).addBox(8f, -26f, -5.5f, 9f, 8f, 12f),
                PartPose.offset(0f, 10f, 0f));

        // Arms pivot at the shoulder (x = ±12, y = -10). The 13-tall upper box plus the 11-tall
        // fist hang 25 below the pivot, which is y = 15 in root space.
        root.addOrReplaceChild("arm_l", CubeListBuilder.create()
                        .texOffs( 0, 74).addBox(-3f,  1f, -3.5f, 6f, 13f, 7f)
                        .texOffs(40, 33).addBox(-5f, 14f, -5f,  10f, 11f, 10f),
                PartPose.offset(12f, -10f, 0f));
        // Legs pivot at the hip, y = 10. The 12-tall leg and the 3-tall foot that starts at 11
        // overlap by one unit and end 14 lower, at y = 24.
        root.addOrReplaceChild("leg_l", CubeListBuilder.create()
                        .texOffs(72, 54).addBox(-3.5f, 0f, -4f, 7f, 12f, 8f)
                        .texOffs(36,110).addBox(-4f,  11f, -5.5f, 8f, 3f, 10f),
                PartPose.offset(4.5f, 10f, 0f));
        root.addOrReplaceChild("arm_r", CubeListBuilder.create()
                        .texOffs(102, 54).addBox(-3f, 1f, -3.5f, 6f, 13f, 7f)
                        .texOffs( 0, 33).addBox(-5f, 14f, -5f,  10f, 11f, 10f),
                PartPose.offset(-12f, -10f, 0f));
        root.addOrReplaceChild("leg_r", CubeListBuilder.create()
                        .texOffs(42, 54).addBox(-3.5f, 0f, -4f, 7f, 12f, 8f)
                        .texOffs( 0,110).addBox(-4f,  11f, -5.5f, 8f, 3f, 10f),
                PartPose.offset(-4.5f, 10f, 0f));

        // The head is a root child, not a body child, so turning the body does not carry the head
        // with it; its pivot at y = -12 is the torso top in root space. The crown pivots at head y
        // = -9, the top face of the 9-tall head box, so its 3-tall band (-2..1) straddles that
        // edge and the 7-tall plates rise from there.
        PartDefinition head = root.addOrReplaceChild("head", CubeListBuilder.create()
                        .texOffs(26, 74).addBox(-4.5f, -9f, -5f, 9f, 9f, 9f)
                        .texOffs( 0,123).addBox(-3.5f, -6f, -6f, 7f, 4f, 1f),
                PartPose.offset(0f, -12f, 0f));

        // Crown: a band at the brim, then four plates walling the top of the head.
        head.addOrReplaceChild("crown", CubeListBuilder.create()
                        .texOffs(84, 94).addBox(-5.5f, -2f, -5.5f, 11f, 3f, 10f)
                        .texOffs(72,110).addBox(-5.5f, -9f, -5.5f, 11f, 7f, 1f)
                        .texOffs(96,110).addBox(-5.5f, -9f,  3.5f, 11f, 7f, 1f)
                        .texOffs(66, 94).addBox(-5.5f, -9f, -4.5f,  1f, 7f, 8f)
                        .texOffs(48, 94).addBox( 4.5f, -9f, -4.5f,  1f, 7f, 8f),
                PartPose.offset(0f, -9f, 0f));

        // 128x128 must match the texture image. Each box takes 2*(depth+width) by depth+height
        // texels from its offset, so the 7x4x1 face plate at (0, 123) uses v 123..128, exactly the
        // last five rows.
        return LayerDefinition.create(mesh, 128, 128);
    }
}

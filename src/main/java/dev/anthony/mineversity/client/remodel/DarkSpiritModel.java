/*
 * Builds a small 64x32 model whose hood peak and two arms are children of one body part, so every
 * piece follows the body's pose. Animation goes to RemodelPose.creature with the state of the
 * entity being drawn, and the constructor wraps the part tree baked from createBodyLayer.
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

/** Dark spirit model (64x32) */
public final class DarkSpiritModel extends EntityModel<RemodelState> {

    public DarkSpiritModel(ModelPart root) {
        // This lambda behaves the same as the RenderTypes::entityCutout method reference the
        // sibling models pass.
        super(root, id -> RenderTypes.entityCutout(id));
    }

    @Override
    public void setupAnim(RemodelState s) {
        RemodelPose.creature(root(), s);
    }

    public static LayerDefinition createBodyLayer() {
        MeshDefinition mesh = new MeshDefinition();
        PartDefinition root = mesh.getRoot();

        // The body pivot is at y = 18. The 7-unit head cube sits at -11..-4 in body space with the
        // torso below it, and the front and back panels hang from y = 3 down to 28 in root space.
        PartDefinition body = root.addOrReplaceChild("body", CubeListBuilder.create()
                        .texOffs( 0,  0).addBox(-3.5f, -11f, -3.5f, 7f, 7f, 7f)
                        .texOffs(46, 14).addBox(-3f, -10.5f, -4.5f, 6f, 6f, 1f)
                        .texOffs(28,  0).addBox(-3f,   -4f,  -2f, 6f, 7f, 4f)
                        .texOffs(16, 14).addBox(-3.5f,  3f, -2.5f, 7f, 6f, 1f)
                        .texOffs( 0, 14).addBox(-3.5f,  3f,  2f,   7f, 7f, 1f),
                PartPose.offset(0f, 18f, 0f));
        // 0.4363 rad is about 25 degrees about x, which leans the 3x3x4 peak from its pivot at the
        // back top of the hood.
        body.addOrReplaceChild("hood_peak", CubeListBuilder.create()
                        .texOffs(32, 14).addBox(-1.5f, -2f, -2f, 3f, 3f, 4f),
                PartPose.offsetAndRotation(0f, -11f, 1f, 0.4363f, 0f, 0f));
        // Arms pivot at the torso's top corners and both tilt 0.3491 rad, about 20 degrees. Their
        // boxes span -0.5..1.5 on the left and -1.5..0.5 on the right, so each arm sits outward
        // from its pivot.
        body.addOrReplaceChild("arm_l", CubeListBuilder.create()
                        .texOffs(56, 0).addBox(-0.5f, -0.5f, -1f, 2f, 8f, 2f),
                PartPose.offsetAndRotation(3.5f, -3.5f, 0f, 0.3491f, 0f, 0f));
        body.addOrReplaceChild("arm_r", CubeListBuilder.create()
                        .texOffs(48, 0).addBox(-1.5f, -0.5f, -1f, 2f, 8f, 2f),
                PartPose.offsetAndRotation(-3.5f, -3.5f, 0f, 0.3491f, 0f, 0f));

        // The 2x8x2 left arm at u = 56 needs 2*(2+2) = 8 texels and ends at u = 64, the full width
        // given here.
        return LayerDefinition.create(mesh, 64, 32);
    }
}

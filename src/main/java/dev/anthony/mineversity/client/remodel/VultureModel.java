/*
 * Builds a winged, two-legged mesh on a 64x64 texture and connects it to shared posing code.
 * createBodyLayer produces the layer definition, and the ModelPart baked from it comes into the
 * constructor. setupAnim passes that root and each frame's RemodelState to RemodelPose.creature.
 * Every part hangs below body, so moving body carries the head, wings, legs and tail, and each
 * wing tip rides on its wing.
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

public final class VultureModel extends EntityModel<RemodelState> {
    public VultureModel(ModelPart root) {
        // Cutout rendering discards transparent texels rather than blending them.
        super(root, renderType -> RenderTypes.entityCutout(renderType));
    }

    @Override
    public void setupAnim(RemodelState state) {
        // The model keeps no pose state of its own, so whatever RemodelPose.creature sets on the
        // part tree is what is drawn.
        RemodelPose.creature(root(), state);
    }

    public static LayerDefinition createBodyLayer() {
        MeshDefinition mesh = new MeshDefinition();
        PartDefinition root = mesh.getRoot();

        // The pivot sits at y=18 and the main box spans y -2..3, so the trunk covers y 16..21;
        // legs pivot at body y 3 and are 3 tall, putting the feet at 18+3+3=24.
        PartDefinition body = root.addOrReplaceChild("body", CubeListBuilder.create()
                .texOffs(0, 0).addBox(-3.0F, -2.0F, -4.0F, 6.0F, 5.0F, 10.0F)
                .texOffs(22, 47).addBox(-3.5F, -2.5F, -5.0F, 7.0F, 4.0F, 2.0F)
                .texOffs(52, 47).addBox(-1.0F, -1.0F, -7.0F, 2.0F, 2.0F, 3.0F),
                PartPose.offset(0.0F, 18.0F, 0.0F));
        body.addOrReplaceChild("head", CubeListBuilder.create()
                .texOffs(40, 47).addBox(-1.5F, -1.5F, -4.0F, 3.0F, 3.0F, 3.0F)
                .texOffs(20, 53).addBox(-1.0F, -0.5F, -6.0F, 2.0F, 2.0F, 2.0F)
                .texOffs(34, 53).addBox(-1.0F, 0.5F, -7.0F, 2.0F, 2.0F, 1.0F)
                .texOffs(28, 53).addBox(-1.0F, 1.5F, -3.0F, 2.0F, 2.0F, 1.0F),
                PartPose.offset(0.0F, -0.5F, -6.0F));
        PartDefinition rightWing = body.addOrReplaceChild("right_wing", CubeListBuilder.create()
                .texOffs(0, 37).addBox(0.0F, -0.5F, -3.0F, 7.0F, 1.0F, 9.0F),
                PartPose.offset(3.0F, -1.5F, 0.0F));
        // The tip pivots at x=7, the outer edge of the 7-wide wing box, so it carries the wing out
        // to x=3+7+8=18 and hinges at that seam.
        rightWing.addOrReplaceChild("right_wing_tip", CubeListBuilder.create()
                .texOffs(0, 15).addBox(0.0F, -0.5F, -3.0F, 8.0F, 1.0F, 10.0F),
                PartPose.offset(7.0F, 0.0F, 0.0F));
        body.addOrReplaceChild("right_leg", CubeListBuilder.create()
                .texOffs(40, 53).addBox(-0.5F, 0.0F, 0.0F, 1.0F, 2.0F, 1.0F)
                .texOffs(0, 53).addBox(-1.0F, 2.0F, -1.0F, 2.0F, 1.0F, 3.0F),
                PartPose.offset(1.5F, 3.0F, 3.0F));
        PartDefinition leftWing = body.addOrReplaceChild("left_wing", CubeListBuilder.create()
                .texOffs(32, 37).addBox(-7.0F, -0.5F, -3.0F, 7.0F, 1.0F, 9.0F),
                PartPose.offset(-3.0F, -1.5F, 0.0F));
        leftWing.addOrReplaceChild("left_wing_tip", CubeListBuilder.create()
                .texOffs(0, 26).addBox(-8.0F, -0.5F, -3.0F, 8.0F, 1.0F, 10.0F),
                PartPose.offset(-7.0F, 0.0F, 0.0F));
        body.addOrReplaceChild("left_leg", CubeListBuilder.create()
                .texOffs(44, 53).addBox(-0.5F, 0.0F, 0.0F, 1.0F, 2.0F, 1.0F)
                .texOffs(10, 53).addBox(-1.0F, 2.0F, -1.0F, 2.0F, 1.0F, 3.0F),
                PartPose.offset(-1.5F, 3.0F, 3.0F));
        // Pivot z=6 is the rear face of the main body box (-4+10).
        body.addOrReplaceChild("tail", CubeListBuilder.create()
                .texOffs(0, 47).addBox(-3.0F, -0.5F, 0.0F, 6.0F, 1.0F, 5.0F),
                PartPose.offset(0.0F, 0.5F, 6.0F));
        return LayerDefinition.create(mesh, 64, 64);
    }
}

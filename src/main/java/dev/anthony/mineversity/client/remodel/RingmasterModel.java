/*
 * Defines the Ringmaster's cube mesh and hands all per-frame posing to SewerPose. createBodyLayer
 * builds the part tree once, against a 128 by 64 texture sheet. Each frame, setupAnim passes the
 * model root and the shared RemodelState to SewerPose, which owns all movement.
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

/** The Ringmaster model, posed by {@link SewerPose}. */
public final class RingmasterModel extends EntityModel<RemodelState> {

    public RingmasterModel(ModelPart root) {
        super(root, RenderTypes::entityCutout);
    }

    @Override
    public void setupAnim(RemodelState s) {
        // Every pose change is delegated, so this model keeps no animation state of its own.
        SewerPose.pose(root(), s);
    }

    public static LayerDefinition createBodyLayer() {
        MeshDefinition mesh = new MeshDefinition();
        PartDefinition root = mesh.getRoot();

        // The body box spans y -12 to 0 around its pivot at 11, so it fills y -1 to 11; the legs
        // hang from 11 and the head pivots at -1, meeting its edges exactly.
        root.addOrReplaceChild("body", CubeListBuilder.create().texOffs(81, 0).addBox(-4.5f, -12f, -3f, 9f, 12f, 6f).texOffs(0, 37).addBox(-4.5f, -1f, 3f, 9f, 11f, 1f), PartPose.offset(0f, 11f, 0f));
        root.addOrReplaceChild("leg_l", CubeListBuilder.create().texOffs(0, 21).addBox(-1.5f, 0f, -2f, 3f, 11f, 4f).texOffs(107, 37).addBox(-2f, 11f, -4f, 4f, 2f, 6f), PartPose.offset(2.5f, 11f, 0f));
        root.addOrReplaceChild("arm_l", CubeListBuilder.create().texOffs(28, 21).addBox(-2f, 0f, -1.5f, 3f, 11f, 3f).texOffs(34, 50).addBox(-2.5f, 11f, -2f, 4f, 4f, 4f), PartPose.offset(5.5f, 0f, 0f));
        root.addOrReplaceChild("leg_r", CubeListBuilder.create().texOffs(112, 0).addBox(-1.5f, 0f, -2f, 3f, 11f, 4f).texOffs(86, 37).addBox(-2f, 11f, -4f, 4f, 2f, 6f), PartPose.offset(-2.5f, 11f, 0f));
        // The right arm rests tilted forward by 0.4363 radians, about 25 degrees, the same tilt
        // given to the cane so the two lean together.
        root.addOrReplaceChild("arm_r", CubeListBuilder.create().texOffs(15, 21).addBox(-1f, 0f, -1.5f, 3f, 11f, 3f).texOffs(17, 50).addBox(-1.5f, 11f, -2f, 4f, 4f, 4f), PartPose.offsetAndRotation(-5.5f, 0f, 0f, 0.4363f, 0f, 0f));
        root.addOrReplaceChild("cane", CubeListBuilder.create().texOffs(0, 0).addBox(-1f, -7f, -1f, 2f, 18f, 2f).texOffs(51, 50).addBox(-1.5f, -10f, -1.5f, 3f, 3f, 3f), PartPose.offsetAndRotation(-6f, 13f, -4f, 0.4363f, 0f, 0f));

        // Besides the skull, this head carries a snout, a nose tip, a wide strip across the face
        // and two large flat side panels.
        PartDefinition head = root.addOrReplaceChild("head", CubeListBuilder.create().texOffs(42, 0).addBox(-5f, -9f, -5f, 10f, 9f, 9f).texOffs(0, 50).addBox(-2f, -5f, -9f, 4f, 4f, 4f).texOffs(91, 50).addBox(-1f, -5f, -10f, 2f, 2f, 1f).texOffs(64, 50).addBox(-6f, -4.5f, -8f, 12f, 3f, 1f).texOffs(65, 37).addBox(-12f, -15f, -1f, 9f, 9f, 1f).texOffs(44, 37).addBox(3f, -15f, -1f, 9f, 9f, 1f), PartPose.offset(0f, -1f, 0f));
        // The hat hangs at y -9, the top of the skull box, and is rolled about 6 degrees so it
        // sits askew.
        head.addOrReplaceChild("hat", CubeListBuilder.create().texOffs(41, 21).addBox(-6f, -1f, -6f, 12f, 1f, 12f).texOffs(9, 0).addBox(-4f, -12f, -4f, 8f, 11f, 8f), PartPose.offsetAndRotation(0f, -9f, 0f, 0f, 0f, -0.1047f));

        PartDefinition tail = root.addOrReplaceChild("tail", CubeListBuilder.create().texOffs(90, 21).addBox(-1f, -1f, 0f, 2f, 2f, 11f), PartPose.offsetAndRotation(0f, 12f, 3f, 0.6981f, 0f, 0f));
        // The second tail segment pivots at z 11, the far end of the first segment's 11-long box,
        // so the tail bends at its tip.
        tail.addOrReplaceChild("tail_2", CubeListBuilder.create().texOffs(21, 37).addBox(-1f, -1f, 0f, 2f, 2f, 9f), PartPose.offsetAndRotation(0f, 0f, 11f, 0.8727f, 0f, 0f));

        return LayerDefinition.create(mesh, 128, 64);
    }
}

/*
 * Defines a humanoid-proportioned mesh on a 64x32 texture and poses it with DisciplePose.pose, the
 * same call the other Disciple models in this package make. The head and both arms are children of
 * the body, while the legs hang off the root. A rotation set on the body therefore turns the upper
 * half about the waist and leaves the legs in place.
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

public final class DiscipleAurelModel extends EntityModel<RemodelState> {

    public DiscipleAurelModel(ModelPart root) {
        super(root, RenderTypes::entityCutout);
    }

    @Override
    public void setupAnim(RemodelState state) {
        DisciplePose.pose(root(), state);
    }

    public static LayerDefinition createBodyLayer() {
        MeshDefinition mesh = new MeshDefinition();
        PartDefinition root = mesh.getRoot();
        // The box runs from Y -12 to 0 around a pivot at Y 12, placing the body at Y 0 to 12 with
        // the pivot on its lower edge. This is why a body rotation turns about the waist.
        PartDefinition body = root.addOrReplaceChild("body",
                CubeListBuilder.create().texOffs(0, 0).addBox(-4.0F, -12.0F, -2.0F, 8.0F, 12.0F, 4.0F),
                PartPose.offset(0.0F, 12.0F, 0.0F));
        // Offsets of body children are relative to the body pivot, so -12 puts the head pivot on
        // the body's top face at absolute Y 0, and the head box reaches up to Y -8.
        body.addOrReplaceChild("head",
                CubeListBuilder.create().texOffs(24, 0).addBox(-4.0F, -8.0F, -4.0F, 8.0F, 8.0F, 8.0F),
                PartPose.offset(0.0F, -12.0F, 0.0F));
        // The arm pivot lands at absolute (5, 2). The box spans X 4 to 8 and Y 0 to 12, flush with
        // the body's side and level with its top and bottom.
        body.addOrReplaceChild("arm_l",
                CubeListBuilder.create().texOffs(0, 16).addBox(-1.0F, -2.0F, -2.0F, 4.0F, 12.0F, 4.0F),
                PartPose.offset(5.0F, -10.0F, 0.0F));
        body.addOrReplaceChild("arm_r",
                CubeListBuilder.create().texOffs(16, 16).addBox(-3.0F, -2.0F, -2.0F, 4.0F, 12.0F, 4.0F),
                PartPose.offset(-5.0F, -10.0F, 0.0F));
        // Leg pivots are absolute because the legs are root children. They span Y 12 to 24 and X 0
        // to 4 here, and -4 to 0 for the other leg.
        root.addOrReplaceChild("leg_l",
                CubeListBuilder.create().texOffs(32, 16).addBox(-2.0F, 0.0F, -2.0F, 4.0F, 12.0F, 4.0F),
                PartPose.offset(2.0F, 12.0F, 0.0F));
        root.addOrReplaceChild("leg_r",
                CubeListBuilder.create().texOffs(48, 16).addBox(-2.0F, 0.0F, -2.0F, 4.0F, 12.0F, 4.0F),
                PartPose.offset(-2.0F, 12.0F, 0.0F));
        return LayerDefinition.create(mesh, 64, 32);
    }
}

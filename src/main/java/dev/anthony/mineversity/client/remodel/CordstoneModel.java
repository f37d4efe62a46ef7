/*
 * Defines and poses a short figure with a head, two arms and two stubby legs on a 64x32 texture,
 * and setupAnim hands the root part to KirbyPose.pose. Every part is a direct root child placed in
 * absolute model coordinates, so each one turns about its own pivot without dragging the others.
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

public final class CordstoneModel extends EntityModel<RemodelState> {

    public CordstoneModel(ModelPart root) {
        super(root, RenderTypes::entityCutout);
    }

    @Override
    public void setupAnim(RemodelState state) {
        KirbyPose.pose(root(), state);
    }

    public static LayerDefinition createBodyLayer() {
        MeshDefinition mesh = new MeshDefinition();
        PartDefinition root = mesh.getRoot();
        root.addOrReplaceChild("body",
                CubeListBuilder.create().texOffs(0, 0).addBox(-4.0F, -4.0F, -3.0F, 8.0F, 8.0F, 6.0F),
                PartPose.offset(0.0F, 17.0F, 0.0F));
        // The head pivot at Y 13 is the top face of the body, which spans Y 13 to 21. The 7-unit
        // box rises from there to Y 6.
        root.addOrReplaceChild("head",
                CubeListBuilder.create().texOffs(28, 0).addBox(-3.5F, -7.0F, -3.5F, 7.0F, 7.0F, 7.0F),
                PartPose.offset(0.0F, 13.0F, 0.0F));
        // The body uses U 0 to 28 (2*(8+6)) and the head uses U 28 to 56 (2*(7+7)). This 2x6x2 arm
        // needs 8 texels, so it fills U 56 to 64 and ends the row.
        root.addOrReplaceChild("right_arm",
                CubeListBuilder.create().texOffs(56, 0).addBox(-2.0F, -1.0F, -1.0F, 2.0F, 6.0F, 2.0F),
                PartPose.offset(-4.0F, 14.0F, 0.0F));
        // The row at V 0 is full and the body area is 14 texels tall (6+8), so the remaining parts
        // start again at V 14.
        root.addOrReplaceChild("left_arm",
                CubeListBuilder.create().texOffs(0, 14).addBox(0.0F, -1.0F, -1.0F, 2.0F, 6.0F, 2.0F),
                PartPose.offset(4.0F, 14.0F, 0.0F));
        // The legs start at the body's bottom face, Y 21, and their 3-unit boxes end at Y 24.
        root.addOrReplaceChild("right_leg",
                CubeListBuilder.create().texOffs(8, 14).addBox(-1.5F, 0.0F, -1.5F, 3.0F, 3.0F, 3.0F),
                PartPose.offset(-2.0F, 21.0F, 0.0F));
        root.addOrReplaceChild("left_leg",
                CubeListBuilder.create().texOffs(20, 14).addBox(-1.5F, 0.0F, -1.5F, 3.0F, 3.0F, 3.0F),
                PartPose.offset(2.0F, 21.0F, 0.0F));
        return LayerDefinition.create(mesh, 64, 32);
    }
}

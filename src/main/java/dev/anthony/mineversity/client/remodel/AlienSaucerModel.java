/*
 * Defines a saucer as three nested boxes: a small top box with a wide hull and a beam column under
 * it. All posing is left to KirbyPose.pose on the root.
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

public final class AlienSaucerModel extends EntityModel<RemodelState> {

    public AlienSaucerModel(ModelPart root) {
        super(root, RenderTypes::entityCutout);
    }

    @Override
    public void setupAnim(RemodelState state) {
        KirbyPose.pose(root(), state);
    }

    public static LayerDefinition createBodyLayer() {
        MeshDefinition mesh = new MeshDefinition();
        PartDefinition root = mesh.getRoot();
        // The pivot is at y 14 and the box spans y -4 to -1 from it, so it sits on top of the
        // hull.
        PartDefinition body = root.addOrReplaceChild("body",
                CubeListBuilder.create().texOffs(0, 0).addBox(-3.0F, -4.0F, -3.0F, 6.0F, 3.0F, 6.0F),
                PartPose.offset(0.0F, 14.0F, 0.0F));
        // A 20 by 20 disc two units thick; its UV block is 2×(20+20) = 80 wide, covering u 24 to
        // 104, where the beam's block begins.
        body.addOrReplaceChild("hull",
                CubeListBuilder.create().texOffs(24, 0).addBox(-10.0F, -1.0F, -10.0F, 20.0F, 2.0F, 20.0F),
                PartPose.ZERO);
        // Hangs from y 1 to 11 below the hull; its 2×(6+6) = 24-wide UV block ends at u 128, the
        // sheet's full width.
        body.addOrReplaceChild("beam",
                CubeListBuilder.create().texOffs(104, 0).addBox(-3.0F, 1.0F, -3.0F, 6.0F, 10.0F, 6.0F),
                PartPose.ZERO);
        return LayerDefinition.create(mesh, 128, 64);
    }
}

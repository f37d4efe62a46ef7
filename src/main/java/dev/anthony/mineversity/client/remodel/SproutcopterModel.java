/*
 * Builds the layer for a cube body with a rotor bar above and a sickle on each side, all body
 * children that follow its pose. setupAnim hands the baked root to KirbyPose.pose.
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

public final class SproutcopterModel extends EntityModel<RemodelState> {

    public SproutcopterModel(ModelPart root) {
        super(root, RenderTypes::entityCutout);
    }

    @Override
    public void setupAnim(RemodelState state) {
        KirbyPose.pose(root(), state);
    }

    public static LayerDefinition createBodyLayer() {
        MeshDefinition mesh = new MeshDefinition();
        PartDefinition root = mesh.getRoot();
        // Pivot 16 with a 6-unit cube gives y 13 to 19 and x, z from -3 to 3.
        PartDefinition body = root.addOrReplaceChild("body",
                CubeListBuilder.create().texOffs(0, 0).addBox(-3.0F, -3.0F, -3.0F, 6.0F, 6.0F, 6.0F),
                PartPose.offset(0.0F, 16.0F, 0.0F));
        // The rotor's box runs from relative y -4.5 to -3.5, leaving a half-unit gap above the
        // body's top at -3. Being 10 long, it overhangs each side by 2.
        body.addOrReplaceChild("rotor",
                CubeListBuilder.create().texOffs(24, 0).addBox(-5.0F, -0.5F, -0.5F, 10.0F, 1.0F, 1.0F),
                PartPose.offset(0.0F, -4.0F, 0.0F));
        // The left sickle pivots on the side face at x 3, and its box from 0 to 1 sits outside the
        // body, reaching 3 forward.
        body.addOrReplaceChild("sickle_l",
                CubeListBuilder.create().texOffs(46, 0).addBox(0.0F, -0.5F, -3.0F, 1.0F, 1.0F, 3.0F),
                PartPose.offset(3.0F, 0.0F, 0.0F));
        // The right sickle's box runs from -1 to 0 instead, so around pivot x -3 it lands at x -4
        // to -3, mirroring the left one outside the body.
        body.addOrReplaceChild("sickle_r",
                CubeListBuilder.create().texOffs(54, 0).addBox(-1.0F, -0.5F, -3.0F, 1.0F, 1.0F, 3.0F),
                PartPose.offset(-3.0F, 0.0F, 0.0F));
        return LayerDefinition.create(mesh, 64, 32);
    }
}

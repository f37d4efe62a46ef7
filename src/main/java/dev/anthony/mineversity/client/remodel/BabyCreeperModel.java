/*
 * Defines a small two-box creeper, a body with a head on top of it, and leaves its animation to
 * OverworldPose.creature.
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

public final class BabyCreeperModel extends EntityModel<RemodelState> {

    public BabyCreeperModel(ModelPart root) {
        super(root, RenderTypes::entityCutout);
    }

    @Override
    public void setupAnim(RemodelState state) {
        OverworldPose.creature(root(), state);
    }

    public static LayerDefinition createBodyLayer() {
        MeshDefinition mesh = new MeshDefinition();
        PartDefinition root = mesh.getRoot();
        // With the pivot at y 14 and the box going down 10, the body spans y 14 to 24.
        root.addOrReplaceChild("body",
                CubeListBuilder.create().texOffs(0, 0).addBox(-2.0F, 0.0F, -1.5F, 4.0F, 10.0F, 3.0F),
                PartPose.offset(0.0F, 14.0F, 0.0F));
        // Shares the body's pivot, but its box rises from 0 to -6, so the head rests on the body's
        // top rather than overlapping it.
        root.addOrReplaceChild("head",
                CubeListBuilder.create().texOffs(14, 0).addBox(-3.0F, -6.0F, -3.0F, 6.0F, 6.0F, 6.0F),
                PartPose.offset(0.0F, 14.0F, 0.0F));
        return LayerDefinition.create(mesh, 64, 32);
    }
}

/*
 * Builds an entity model of a body cube with a head and two crossed rods attached as its children,
 * posed by KirbyPose from a RemodelState. Because the extras hang off body, they follow whatever
 * pose body gets.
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

public final class BlizzModel extends EntityModel<RemodelState> {

    public BlizzModel(ModelPart root) {
        super(root, RenderTypes::entityCutout);
    }

    @Override
    public void setupAnim(RemodelState state) {
        KirbyPose.pose(root(), state);
    }

    public static LayerDefinition createBodyLayer() {
        MeshDefinition mesh = new MeshDefinition();
        PartDefinition root = mesh.getRoot();
        PartDefinition body = root.addOrReplaceChild("body",
                CubeListBuilder.create().texOffs(0, 0).addBox(-4.0F, -4.0F, -4.0F, 8.0F, 8.0F, 8.0F),
                PartPose.offset(0.0F, 14.0F, 0.0F));
        // Pivots on the body's top face at y -4, and the box runs from -6 to 0, so the head sits
        // directly on the body.
        body.addOrReplaceChild("head",
                CubeListBuilder.create().texOffs(32, 0).addBox(-3.0F, -6.0F, -3.0F, 6.0F, 6.0F, 6.0F),
                PartPose.offset(0.0F, -4.0F, 0.0F));
        // This rod runs along x and the lower one along z. Both are 14 long against the body's 8,
        // so each juts 3 units past two opposite faces. Their 30-wide texture strips sit side by
        // side on row 16.
        body.addOrReplaceChild("rods_upper",
                CubeListBuilder.create().texOffs(0, 16).addBox(-7.0F, -0.5F, -0.5F, 14.0F, 1.0F, 1.0F),
                PartPose.offset(0.0F, -2.0F, 0.0F));
        body.addOrReplaceChild("rods_lower",
                CubeListBuilder.create().texOffs(30, 16).addBox(-0.5F, -0.5F, -7.0F, 1.0F, 1.0F, 14.0F),
                PartPose.offset(0.0F, 2.0F, 0.0F));
        return LayerDefinition.create(mesh, 64, 32);
    }
}

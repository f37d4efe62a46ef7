/*
 * Defines a fish-like model with a body, fins on top and bottom, a hinged jaw and two splayed tail
 * fins, each child placed relative to the body. Posing is handed to KirbyPose.pose each frame and
 * uses a 64 by 64 texture.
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

public final class PhantomfinModel extends EntityModel<RemodelState> {

    public PhantomfinModel(ModelPart root) {
        super(root, texture -> RenderTypes.entityCutout(texture));
    }

    @Override
    public void setupAnim(final RemodelState s) {
        KirbyPose.pose(this.root(), s);
    }

    public static LayerDefinition createBodyLayer() {
        MeshDefinition mesh = new MeshDefinition();
        PartDefinition root = mesh.getRoot();
        // The body pivot is at y 15 with a 6x8x10 box. The extra boxes are a front block and thin
        // 1-wide fins rising to y -9 above and dropping to y 8 below.
        PartDefinition body = root.addOrReplaceChild("body",
                CubeListBuilder.create().texOffs(0, 0).addBox(-3.0F, -4.0F, -5.0F, 6.0F, 8.0F, 10.0F)
                        .texOffs(0, 38).addBox(-2.5F, -2.0F, -7.0F, 5.0F, 5.0F, 2.0F)
                        .texOffs(23, 19).addBox(-0.5F, -9.0F, -3.0F, 1.0F, 5.0F, 7.0F)
                        .texOffs(40, 19).addBox(-0.5F, 4.0F, -1.0F, 1.0F, 4.0F, 5.0F),
                PartPose.offset(0.0F, 15.0F, 0.0F));
        // Hinged at the front lower edge of the body (y 3, z -5) and rests open by -0.2618 rad, 15
        // degrees.
        body.addOrReplaceChild("jaw",
                CubeListBuilder.create().texOffs(15, 38).addBox(-2.5F, 0.0F, -1.0F, 5.0F, 2.0F, 4.0F),
                PartPose.offsetAndRotation(0.0F, 3.0F, -5.0F, -0.2618F, 0.0F, 0.0F));
        // Both tail fins start at the rear face (z 5), 1.5 units to either side, with opposite
        // rolls of 0.2094 rad (12 degrees) so they splay apart.
        body.addOrReplaceChild("tail_0",
                CubeListBuilder.create().texOffs(0, 19).addBox(-0.5F, -4.0F, 0.0F, 1.0F, 8.0F, 10.0F),
                PartPose.offsetAndRotation(1.5F, 0.0F, 5.0F, 0.0F, 0.0F, 0.2094F));
        body.addOrReplaceChild("tail_1",
                CubeListBuilder.create().texOffs(33, 0).addBox(-0.5F, -4.0F, 0.0F, 1.0F, 8.0F, 10.0F),
                PartPose.offsetAndRotation(-1.5F, 0.0F, 5.0F, 0.0F, 0.0F, -0.2094F));
        return LayerDefinition.create(mesh, 64, 64);
    }
}

/*
 * Builds and poses a small two-legged creature. createBodyLayer lays out a body with a tail
 * attached to it, plus a head and two legs hung straight from the root, on a 64 by 32 texture.
 * setupAnim passes the baked root and the current RemodelState to RemodelPose.creature, and the
 * class adds no animation of its own.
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

public final class DustrunnerModel extends EntityModel<RemodelState> {

    public DustrunnerModel(ModelPart root) {
        // entityCutout discards fully transparent texels rather than blending them, so the
        // texture's alpha works as a shape mask.
        super(root, RenderTypes::entityCutout);
    }

    @Override
    public void setupAnim(RemodelState state) {
        RemodelPose.creature(root(), state);
    }

    public static LayerDefinition createBodyLayer() {
        MeshDefinition mesh = new MeshDefinition();
        PartDefinition root = mesh.getRoot();
        PartDefinition body = root.addOrReplaceChild("body",
                CubeListBuilder.create().texOffs(0, 0).addBox(-2.5F, -2.5F, -4.0F, 5.0F, 5.0F, 8.0F),
                PartPose.offset(0.0F, 15.0F, 0.0F));
        root.addOrReplaceChild("head",
                CubeListBuilder.create().texOffs(26, 0).addBox(-1.5F, -3.0F, -4.0F, 3.0F, 3.0F, 4.0F),
                PartPose.offset(0.0F, 13.0F, -4.0F));
        // The tail is a child of body, so its offset (0, -1, 4) is measured from the body pivot at
        // y 15 and it turns with the body. Head and legs are root children and move on their own.
        body.addOrReplaceChild("tail",
                CubeListBuilder.create().texOffs(40, 0).addBox(-1.5F, -0.5F, 0.0F, 3.0F, 1.0F, 7.0F),
                PartPose.offset(0.0F, -1.0F, 4.0F));
        // The leg pivots at y 17.5 sit on the body's underside (15 + 2.5), and the 6.5-unit leg
        // height ends at y 24, the model's ground line.
        root.addOrReplaceChild("leg_l",
                CubeListBuilder.create().texOffs(60, 0).addBox(-0.5F, 0.0F, -0.5F, 1.0F, 6.5F, 1.0F),
                PartPose.offset(1.5F, 17.5F, 0.0F));
        root.addOrReplaceChild("leg_r",
                CubeListBuilder.create().texOffs(0, 13).addBox(-0.5F, 0.0F, -0.5F, 1.0F, 6.5F, 1.0F),
                PartPose.offset(-1.5F, 17.5F, 0.0F));
        return LayerDefinition.create(mesh, 64, 32);
    }
}

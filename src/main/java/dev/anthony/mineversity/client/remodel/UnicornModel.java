/*
 * Defines a four-legged mount whose tail and neck are children of the body, on a 64x128 texture;
 * setupAnim passes the tree and the frame's state to RemodelPose.creature.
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

public final class UnicornModel extends EntityModel<RemodelState> {

    public UnicornModel(ModelPart root) {
        super(root, RenderTypes::entityCutout);
    }

    @Override
    public void setupAnim(RemodelState state) {
        RemodelPose.creature(root(), state);
    }

    public static LayerDefinition createBodyLayer() {
        MeshDefinition mesh = new MeshDefinition();
        PartDefinition root = mesh.getRoot();
        // The body's box runs from 8 above its pivot at y 11 to 2 below it, so its underside is at
        // y 13, where the legs hinge. The 11-unit legs end at y 24, the ground line.
        PartDefinition body = root.addOrReplaceChild("body",
                CubeListBuilder.create().texOffs(0, 0).addBox(-5.0F, -8.0F, -11.0F, 10.0F, 10.0F, 22.0F),
                PartPose.offset(0.0F, 11.0F, 0.0F));
        // The tail hinges on the body's rear face (z 11) near its top and is pitched 0.6109 rad,
        // about 35 degrees.
        body.addOrReplaceChild("tail",
                CubeListBuilder.create().texOffs(0, 32).addBox(-2.0F, 0.0F, 0.0F, 4.0F, 15.0F, 5.0F),
                PartPose.offsetAndRotation(0.0F, -7.0F, 11.0F, 0.6109F, 0.0F, 0.0F));
        // Three boxes share the neck's pivot: the 4x12x7 neck, the 6x5x7 block above it and the
        // 1x6x1 spike on top. They tilt together as one part, pitched 0.5236 rad, or 30 degrees.
        body.addOrReplaceChild("neck",
                CubeListBuilder.create().texOffs(18, 32).addBox(-2.0F, -6.0F, -5.0F, 4.0F, 12.0F, 7.0F)
                        .texOffs(0, 52).addBox(-3.0F, -11.0F, -5.0F, 6.0F, 5.0F, 7.0F)
                        .texOffs(26, 52).addBox(-0.5F, -17.0F, -3.0F, 1.0F, 6.0F, 1.0F),
                PartPose.offsetAndRotation(0.0F, -7.0F, -9.0F, 0.5236F, 0.0F, 0.0F));
        root.addOrReplaceChild("leg_fl",
                CubeListBuilder.create().texOffs(30, 52).addBox(-2.0F, 0.0F, -2.0F, 4.0F, 11.0F, 4.0F),
                PartPose.offset(3.0F, 13.0F, -8.0F));
        root.addOrReplaceChild("leg_fr",
                CubeListBuilder.create().texOffs(46, 52).addBox(-2.0F, 0.0F, -2.0F, 4.0F, 11.0F, 4.0F),
                PartPose.offset(-3.0F, 13.0F, -8.0F));
        // Back legs use texture rows from 67 down, past the first 64 rows, which is why the
        // texture is 128 tall.
        root.addOrReplaceChild("leg_bl",
                CubeListBuilder.create().texOffs(0, 67).addBox(-2.0F, 0.0F, -2.0F, 4.0F, 11.0F, 4.0F),
                PartPose.offset(3.0F, 13.0F, 8.0F));
        root.addOrReplaceChild("leg_br",
                CubeListBuilder.create().texOffs(16, 67).addBox(-2.0F, 0.0F, -2.0F, 4.0F, 11.0F, 4.0F),
                PartPose.offset(-3.0F, 13.0F, 8.0F));
        return LayerDefinition.create(mesh, 64, 128);
    }
}

/*
 * Builds a small swimming creature model whose head, lower jaw and four flippers all hang under a
 * single body part, and passes posing to KirbyPose.pose. Moving the body carries every other part,
 * and moving the head also carries the jaw.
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

/**
 * Small legless swimmer with a hinged lower jaw and four flippers (two pairs, front/rear).
 */
public final class ChompriverModel extends EntityModel<RemodelState> {
    public ChompriverModel(ModelPart root) {
        // entityCutout discards fully transparent texels, so see-through areas of the texture
        // leave gaps in thin parts such as the tail fin.
        super(root, texture -> RenderTypes.entityCutout(texture));
    }

    @Override
    public void setupAnim(RemodelState state) {
        KirbyPose.pose(root(), state);
    }

    public static LayerDefinition createBodyLayer() {
        MeshDefinition mesh = new MeshDefinition();
        PartDefinition root = mesh.getRoot();

        // The body pivot sits at model y 19. The flippers hang 2 below it with 2-high boxes, so
        // their undersides reach y 23.
        PartDefinition body = root.addOrReplaceChild("body", CubeListBuilder.create()
                        // torso
                        .texOffs(0, 0).addBox(-5F, -3F, -4F, 10, 6, 10)
                        .texOffs(0, 17).addBox(-6F, -5F, -4F, 12, 4, 11)
                        // dorsal ridge
                        .texOffs(31, 33).addBox(-4F, -7F, -1.5F, 8, 2, 7)
                        // tail fin
                        .texOffs(47, 17).addBox(-0.5F, -4F, 6F, 1, 6, 7),
                PartPose.offset(0F, 19F, 0F));

        // The head is a child of body at z -4, the front face of the first torso box.
        PartDefinition head = body.addOrReplaceChild("head", CubeListBuilder.create()
                        // head
                        .texOffs(0, 33).addBox(-4F, -2F, -7F, 8, 3, 7),
                PartPose.offset(0F, -1F, -4F));

        // The jaw pivots at the head's local y 1, the underside of the head box, so rotating it
        // about X opens and closes the mouth. Its resting tilt is -0.2094 rad, about 12°.
        head.addOrReplaceChild("jaw_lower", CubeListBuilder.create()
                        // lower jaw
                        .texOffs(0, 44).addBox(-3.5F, 0F, -6F, 7, 2, 6),
                PartPose.offsetAndRotation(0F, 1F, 0F, -0.2094F, 0F, 0F));

        // front flippers
        body.addOrReplaceChild("flipper_0", CubeListBuilder.create()
                        .texOffs(17, 53).addBox(-4F, 0F, -2F, 4, 2, 4),
                PartPose.offsetAndRotation(5F, 2F, -3F, 0F, 0F, -0.3491F));
        // This mirrors flipper_0: the box runs local x 0..4 instead of -4..0, with pivot x -5
        // instead of 5 and an opposite Z roll of ±0.3491 rad (about 20°).
        body.addOrReplaceChild("flipper_1", CubeListBuilder.create()
                        .texOffs(0, 53).addBox(0F, 0F, -2F, 4, 2, 4),
                PartPose.offsetAndRotation(-5F, 2F, -3F, 0F, 0F, 0.3491F));
        // rear flippers
        body.addOrReplaceChild("flipper_2", CubeListBuilder.create()
                        .texOffs(44, 44).addBox(-4F, 0F, -2F, 4, 2, 4),
                PartPose.offsetAndRotation(5F, 2F, 3F, 0F, 0F, -0.3491F));
        body.addOrReplaceChild("flipper_3", CubeListBuilder.create()
                        .texOffs(27, 44).addBox(0F, 0F, -2F, 4, 2, 4),
                PartPose.offsetAndRotation(-5F, 2F, 3F, 0F, 0F, 0.3491F));

        // The texture is 64x64. For example, the first torso box (10x6x10 at 0,0) fills 2*(10+10)
        // = 40 columns and 10+6 = 16 rows, which is why the next box starts at row 17.
        return LayerDefinition.create(mesh, 64, 64);
    }
}

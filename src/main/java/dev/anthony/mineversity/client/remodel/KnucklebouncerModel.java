/*
 * Builds the cuboid geometry of one remodelled creature and hands its frame-by-frame posing to
 * KirbyPose. createBodyLayer produces the part tree as a LayerDefinition, the baked root ModelPart
 * reaches the constructor, and setupAnim poses that tree from each RemodelState. Head and arms
 * hang under the body and the ears under the head, while legs and tail are children of the root,
 * so turning the body carries its children but not the legs or tail.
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

public final class KnucklebouncerModel extends EntityModel<RemodelState> {
    public KnucklebouncerModel(final ModelPart root) {
        // The function maps each texture id to the entity cutout render type, which drops
        // transparent texels rather than blending them.
        super(root, texture -> RenderTypes.entityCutout(texture));
    }

    @Override
    public void setupAnim(final RemodelState state) {
        // The class keeps no animation fields; the posing code works directly on the root part
        // tree.
        KirbyPose.pose(this.root(), state);
    }

    public static LayerDefinition createBodyLayer() {
        final MeshDefinition mesh = new MeshDefinition();
        final PartDefinition root = mesh.getRoot();
        // The body pivots at y 12 and pitches by -0.1745 rad, about 10 degrees. Its 7x11x6 box
        // takes a UV area 2*(7+6)=26 wide and 11+6=17 tall, so the head's UVs start below it at
        // row 18.
        final PartDefinition body = root.addOrReplaceChild("body", CubeListBuilder.create()
                .texOffs(0, 0).addBox(-3.5F, -6.0F, -3.0F, 7.0F, 11.0F, 6.0F)
                .texOffs(42, 31).addBox(-2.5F, -4.0F, -3.5F, 5.0F, 7.0F, 1.0F), PartPose.offsetAndRotation(0.0F, 12.0F, 0.0F, -0.1745F, 0.0F, 0.0F));
        final PartDefinition head = body.addOrReplaceChild("head", CubeListBuilder.create()
                .texOffs(0, 18).addBox(-3.0F, -6.0F, -3.0F, 6.0F, 6.0F, 6.0F)
                .texOffs(25, 41).addBox(-1.5F, -3.5F, -5.5F, 3.0F, 3.0F, 3.0F), PartPose.offset(0.0F, -6.0F, -1.0F));
        head.addOrReplaceChild("ear_l", CubeListBuilder.create().texOffs(0, 41)
                .addBox(-1.0F, -7.0F, -0.5F, 2.0F, 7.0F, 1.0F), PartPose.offsetAndRotation(2.0F, -6.0F, 1.0F, 0.1745F, 0.0F, -0.2094F));
        head.addOrReplaceChild("ear_r", CubeListBuilder.create().texOffs(55, 31)
                .addBox(-1.0F, -7.0F, -0.5F, 2.0F, 7.0F, 1.0F), PartPose.offsetAndRotation(-2.0F, -6.0F, 1.0F, 0.1745F, 0.0F, 0.2094F));
        body.addOrReplaceChild("left_arm", CubeListBuilder.create()
                .texOffs(16, 41).addBox(-1.0F, 0.0F, -1.0F, 2.0F, 5.0F, 2.0F)
                .texOffs(51, 41).addBox(-1.5F, 5.0F, -1.5F, 3.0F, 3.0F, 3.0F), PartPose.offsetAndRotation(4.0F, -4.0F, -2.0F, -0.0873F, 0.0F, 0.0F));
        body.addOrReplaceChild("right_arm", CubeListBuilder.create()
                .texOffs(7, 41).addBox(-1.0F, 0.0F, -1.0F, 2.0F, 5.0F, 2.0F)
                .texOffs(38, 41).addBox(-1.5F, 5.0F, -1.5F, 3.0F, 3.0F, 3.0F), PartPose.offsetAndRotation(-4.0F, -4.0F, -2.0F, -0.0873F, 0.0F, 0.0F));
        // Leg pivots sit at y 17 and the foot box spans 5 to 7 below them, so the soles reach y
        // 24, the floor level of entity models.
        root.addOrReplaceChild("left_leg", CubeListBuilder.create()
                .texOffs(42, 18).addBox(-1.5F, -1.0F, -2.0F, 3.0F, 5.0F, 5.0F)
                .texOffs(21, 31).addBox(-1.5F, 5.0F, -5.0F, 3.0F, 2.0F, 7.0F), PartPose.offset(3.0F, 17.0F, 1.0F));
        root.addOrReplaceChild("right_leg", CubeListBuilder.create()
                .texOffs(25, 18).addBox(-1.5F, -1.0F, -2.0F, 3.0F, 5.0F, 5.0F)
                .texOffs(0, 31).addBox(-1.5F, 5.0F, -5.0F, 3.0F, 2.0F, 7.0F), PartPose.offset(-3.0F, 17.0F, 1.0F));
        root.addOrReplaceChild("tail", CubeListBuilder.create()
                .texOffs(27, 0).addBox(-1.5F, -1.0F, 0.0F, 3.0F, 3.0F, 10.0F), PartPose.offsetAndRotation(0.0F, 16.0F, 3.0F, 0.6109F, 0.0F, 0.0F));
        return LayerDefinition.create(mesh, 64, 64);
    }
}

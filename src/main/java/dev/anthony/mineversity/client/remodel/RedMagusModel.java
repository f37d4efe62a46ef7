/*
 * Defines the red magus mesh and delegates posing to SewerPose. createBodyLayer builds the parts
 * on a 128 by 64 texture, the baked root goes to the constructor, and setupAnim passes that root
 * and the current RemodelState to the shared pose helper each frame. Head, both arms and the cards
 * are attached to the root rather than to the body, so rotating the body does not carry them
 * along.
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

/** Red magus shape with hat, staff arm and floating cards. */
public final class RedMagusModel extends EntityModel<RemodelState> {
    public RedMagusModel(ModelPart root) {
        super(root, texture -> RenderTypes.entityCutout(texture));
    }

    @Override
    public void setupAnim(RemodelState state) {
        SewerPose.pose(root(), state);
    }

    public static LayerDefinition createBodyLayer() {
        MeshDefinition mesh = new MeshDefinition();
        PartDefinition root = mesh.getRoot();

        // Besides the torso, this part carries a plate at z 2, a 14 by 25 cape panel behind it at
        // z 3, and both legs as the last two boxes, so all of these move with the body rather than
        // on their own.
        root.addOrReplaceChild("body", CubeListBuilder.create()
                .texOffs(93, 0).addBox(-4.0F, -12.0F, -2.5F, 8, 12, 5)
                .texOffs(60, 0).addBox(-5.0F, -1.0F, -3.0F, 10, 11, 6)
                .texOffs(25, 44).addBox(-5.0F, -19.0F, 2.0F, 10, 9, 1)
                .texOffs(0, 0).addBox(-7.0F, -13.0F, 3.0F, 14, 25, 1)
                .texOffs(63, 44).addBox(-3.5F, 9.0F, -2.0F, 3, 5, 4)
                .texOffs(48, 44).addBox(0.5F, 9.0F, -2.0F, 3, 5, 4),
                PartPose.offset(0.0F, 10.0F, 0.0F));

        root.addOrReplaceChild("arm_l", CubeListBuilder.create()
                .texOffs(62, 27).addBox(-2.0F, 0.0F, -1.5F, 3, 11, 3)
                .texOffs(78, 44).addBox(-2.5F, 11.0F, -2.0F, 4, 3, 4),
                PartPose.offsetAndRotation(5.0F, -1.0F, 0.0F, 0.0F, 0.0F, 0.1396F));
        // The right arm has no rotation and its boxes run along negative z from -1 to -26, so the
        // arm and the rod on it point straight forward from the shoulder.
        root.addOrReplaceChild("arm_r", CubeListBuilder.create()
                .texOffs(33, 27).addBox(-1.0F, 0.0F, -12.0F, 3, 3, 11)
                .texOffs(95, 44).addBox(-1.5F, -0.5F, -15.0F, 4, 4, 3)
                .texOffs(0, 44).addBox(-0.5F, 0.5F, -25.0F, 2, 2, 10)
                .texOffs(110, 44).addBox(-2.0F, -1.0F, -26.0F, 5, 5, 1),
                PartPose.offset(-5.0F, -1.0F, 0.0F));

        PartDefinition head = root.addOrReplaceChild("head", CubeListBuilder.create()
                .texOffs(0, 27).addBox(-4.0F, -8.0F, -4.0F, 8, 8, 8),
                PartPose.offset(0.0F, -2.0F, 0.0F));
        // An offset of y -8 is the top of the 8-tall head box, so the brim rests on the head, and
        // as a child the hat turns with it.
        head.addOrReplaceChild("hat", CubeListBuilder.create()
                .texOffs(75, 27).addBox(-6.0F, -1.0F, -6.0F, 12, 1, 12)
                .texOffs(31, 0).addBox(-3.5F, -14.0F, -3.5F, 7, 13, 7),
                PartPose.offset(0.0F, -8.0F, 0.0F));

        // All four cards are boxes of a single part, two in front at z -3.5 and two behind at z
        // 5.5, so any posing moves them together as one unit.
        root.addOrReplaceChild("cards", CubeListBuilder.create()
                .texOffs(27, 57).addBox(-12.5F, -3.0F, -3.5F, 3, 5, 1)
                .texOffs(18, 57).addBox(9.5F, -3.0F, -3.5F, 3, 5, 1)
                .texOffs(9, 57).addBox(-11.5F, -3.0F, 5.5F, 3, 5, 1)
                .texOffs(0, 57).addBox(8.5F, -3.0F, 5.5F, 3, 5, 1),
                PartPose.offset(0.0F, 4.0F, 0.0F));
        return LayerDefinition.create(mesh, 128, 64);
    }
}

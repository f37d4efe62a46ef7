/*
 * Builds a 64×64-textured bat mesh of a body, a head with a snout and two upright ear boxes, and
 * two wings that each carry a hinged tip. createBodyLayer defines the layer once, the constructor
 * receives the part tree baked from it, and every frame's pose is handed to SewerPose.pose on that
 * root.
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

/** Bat model with jointed wings, posed by {@link SewerPose}. */
public final class InfectedBatModel extends EntityModel<RemodelState> {
    public InfectedBatModel(ModelPart root) {
        // The entity cutout render type drops fully transparent texels instead of blending them.
        super(root, RenderTypes::entityCutout);
    }

    @Override
    public void setupAnim(RemodelState state) {
        // The model adds no motion of its own, so any movement of the parts comes from
        // SewerPose.pose.
        SewerPose.pose(root(), state);
    }

    public static LayerDefinition createBodyLayer() {
        MeshDefinition mesh = new MeshDefinition();
        PartDefinition root = mesh.getRoot();
        root.addOrReplaceChild("body",
                CubeListBuilder.create().texOffs(0, 0).addBox(-2.5F, -3.0F, -2.0F, 5.0F, 5.0F, 8.0F)
                        .texOffs(0, 52).addBox(-2.0F, 2.0F, 4.0F, 4.0F, 3.0F, 1.0F),
                PartPose.offset(0F, 13F, 0F));
        root.addOrReplaceChild("head", CubeListBuilder.create()
                        .texOffs(27, 0).addBox(-3.0F, -3.5F, -5.0F, 6.0F, 6.0F, 5.0F)
                        .texOffs(47, 43).addBox(-1.5F, -1.0F, -7.0F, 3.0F, 3.0F, 2.0F)
                        .texOffs(40, 43).addBox(-3.0F, -8.5F, -3.0F, 2.0F, 5.0F, 1.0F)
                        .texOffs(33, 43).addBox(1.0F, -8.5F, -3.0F, 2.0F, 5.0F, 1.0F),
                PartPose.offset(0F, 12F, -2F));
        // Each wing pivots at the body's side edge (x ±2.5, matching the 5-wide body box) and
        // spreads outward from there: the left box spans x 0..9 and the right x -9..0. They rest
        // with mirrored Z rolls of about 10 degrees.
        PartDefinition wingL = root.addOrReplaceChild("wing_l",
                CubeListBuilder.create().texOffs(0, 24).addBox(0.0F, -0.5F, -1.0F, 9.0F, 1.0F, 8.0F),
                PartPose.offsetAndRotation(2.5F, 11F, 0F, 0F, 0F, -0.1745F));
        // The tip is a child of the wing placed 9 units out, exactly at the wing's outer edge, so
        // it folds at that joint and inherits the wing's roll. At rest it is tilted about 10 + 18
        // = 28 degrees in total.
        wingL.addOrReplaceChild("wing_tip_l",
                CubeListBuilder.create().texOffs(0, 43).addBox(0.0F, -0.5F, -1.0F, 9.0F, 1.0F, 7.0F),
                PartPose.offsetAndRotation(9.0F, 0F, 0F, 0F, 0F, -0.3142F));
        PartDefinition wingR = root.addOrReplaceChild("wing_r",
                CubeListBuilder.create().texOffs(0, 14).addBox(-9.0F, -0.5F, -1.0F, 9.0F, 1.0F, 8.0F),
                PartPose.offsetAndRotation(-2.5F, 11F, 0F, 0F, 0F, 0.1745F));
        wingR.addOrReplaceChild("wing_tip_r",
                CubeListBuilder.create().texOffs(0, 34).addBox(-9.0F, -0.5F, -1.0F, 9.0F, 1.0F, 7.0F),
                PartPose.offsetAndRotation(-9.0F, 0F, 0F, 0F, 0F, 0.3142F));
        return LayerDefinition.create(mesh, 64, 64);
    }
}

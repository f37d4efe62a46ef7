/*
 * Defines a small upright spirit model: one body part carries a stacked column of boxes and three
 * small feet, and two short arms hang from its sides. The body pivots at y 22, so its lowest boxes
 * end at y 24, the ground line of entity model space, and its top reaches y 2. Posing goes through
 * the same RemodelPose.creature helper that the megalodon model uses.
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

/** Nature spirit model. */
public final class NatureSpiritModel extends EntityModel<RemodelState> {
    public NatureSpiritModel(ModelPart root) {
        super(root, id -> RenderTypes.entityCutout(id));
    }

    @Override
    public void setupAnim(RemodelState state) {
        RemodelPose.creature(root(), state);
    }

    public static LayerDefinition createBodyLayer() {
        MeshDefinition mesh = new MeshDefinition();
        PartDefinition root = mesh.getRoot();

        // The first box is the 5x7x4 torso and the next three are 2-cube feet at its base. The
        // wider layers stack upward from there to a thin crown that ends at y -20.
        PartDefinition body = root.addOrReplaceChild("body", CubeListBuilder.create()
                        .texOffs(0, 13).addBox(-2.5f, -7.0f, -2.0f, 5.0f, 7.0f, 4.0f)
                        .texOffs(31, 25).addBox(2.0f, 0.0f, -1.0f, 2.0f, 2.0f, 2.0f)
                        .texOffs(22, 25).addBox(-4.0f, 0.0f, -1.0f, 2.0f, 2.0f, 2.0f)
                        .texOffs(13, 25).addBox(-1.0f, 0.0f, 2.0f, 2.0f, 2.0f, 2.0f)
                        .texOffs(37, 0).addBox(-3.0f, -12.0f, -3.5f, 6.0f, 5.0f, 6.0f)
                        .texOffs(0, 0).addBox(-5.0f, -15.0f, -3.0f, 10.0f, 4.0f, 8.0f)
                        .texOffs(19, 13).addBox(-3.0f, -17.0f, -1.0f, 6.0f, 2.0f, 5.0f)
                        .texOffs(40, 25).addBox(-1.5f, -20.0f, 0.0f, 3.0f, 3.0f, 1.0f),
                PartPose.offset(0.0f, 22.0f, 0.0f));

        // The arm pivots sit on the torso's side faces (x ±2.5), one unit below its top. Each arm
        // extends 5 outward and is tilted 0.3491 rad (about 20°), with the sign mirrored per side.
        body.addOrReplaceChild("arm_l", CubeListBuilder.create()
                        .texOffs(0, 25).addBox(0.0f, -1.0f, -0.5f, 5.0f, 4.0f, 1.0f),
                PartPose.offsetAndRotation(2.5f, -6.0f, 0.0f, 0.0f, 0.0f, 0.3491f));
        body.addOrReplaceChild("arm_r", CubeListBuilder.create()
                        .texOffs(42, 13).addBox(-5.0f, -1.0f, -0.5f, 5.0f, 4.0f, 1.0f),
                PartPose.offsetAndRotation(-2.5f, -6.0f, 0.0f, 0.0f, 0.0f, -0.3491f));

        // A 64x32 sheet is enough here, because the largest offsets used, (40, 25) and (37, 0),
        // stay within it.
        return LayerDefinition.create(mesh, 64, 32);
    }
}

/*
 * Defines a one-part mesh for the Emberpuff and hands all of its animation to KirbyPose. Every box
 * hangs off a single "body" part, so any motion applied there moves the whole mesh together.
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

/** Single-part body mesh. All motion lives in {@link KirbyPose}. */
public final class EmberpuffModel extends EntityModel<RemodelState> {

    public EmberpuffModel(ModelPart root) {
        // Cutout render type: each texel is either drawn fully opaque or discarded, with no
        // blending.
        super(root, texture -> RenderTypes.entityCutout(texture));
    }

    @Override
    public void setupAnim(RemodelState state) {
        // root() is the part passed to the constructor; posing is delegated each time the model is
        // set up.
        KirbyPose.pose(root(), state);
    }

    public static LayerDefinition createBodyLayer() {
        MeshDefinition mesh = new MeshDefinition();
        PartDefinition root = mesh.getRoot();
        // All eight boxes sit in one part offset to y 15, so the mesh has no separately movable
        // pieces; the texture offsets index into the 64 × 32 sheet declared below.
        root.addOrReplaceChild("body", CubeListBuilder.create()
                .texOffs(0, 0).addBox(-4.0f, -3.0f, -3.5f, 8, 7, 8)
                .texOffs(0, 24).addBox(-3.0f, 4.0f, -2.0f, 6, 2, 6)
                .texOffs(46, 0).addBox(-7.0f, -3.0f, -1.0f, 4, 5, 5)
                .texOffs(24, 15).addBox(3.0f, 0.0f, -2.0f, 4, 4, 5)
                .texOffs(0, 15).addBox(-4.0f, -6.0f, -1.5f, 6, 3, 6)
                .texOffs(38, 24).addBox(0.5f, -7.0f, 0.5f, 3, 2, 3)
                .texOffs(24, 24).addBox(-3.0f, -2.0f, -4.5f, 6, 5, 1)
                .texOffs(32, 0).addBox(-0.5f, -3.0f, 4.5f, 1, 5, 6),
                PartPose.offset(0, 15, 0));
        return LayerDefinition.create(mesh, 64, 32);
    }
}

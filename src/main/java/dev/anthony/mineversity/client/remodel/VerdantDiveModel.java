/*
 * Builds a slim winged flyer on a 64×64 texture and leaves its posing to KirbyPose. The head and
 * both wings are children of body, so moving or turning the body carries them all along.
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

/** Structured dragonfly-bot. */
public final class VerdantDiveModel extends EntityModel<RemodelState> {

    public VerdantDiveModel(final ModelPart root) { super(root, RenderTypes::entityCutout); }

    @Override
    public void setupAnim(final RemodelState state) {
        KirbyPose.pose(root(), state);
    }

    public static LayerDefinition createBodyLayer() {
        final MeshDefinition mesh = new MeshDefinition();
        final PartDefinition root = mesh.getRoot();
        // The abdomen's UV block at (0,0) takes 2×(5+9)=28 by 9+5=14 texels, so the head texture
        // starts at column 29.
        final PartDefinition body = root.addOrReplaceChild("body", CubeListBuilder.create()
            .texOffs(0, 0).addBox(-2.5f, -3, -3.5f, 5, 5, 9)   // slim glossy abdomen
            .texOffs(0, 35).addBox(-3, 0, 5.5f, 6, 1, 7),                         // tail nub
            PartPose.offset(0, 15, 0));

        body.addOrReplaceChild("head", CubeListBuilder.create()
            .texOffs(29, 0).addBox(-2.5f, -3, -4, 5, 5, 5)     // grey head block
            .texOffs(40, 35).addBox(-1, -1, -7, 2, 2, 3)       // beak
            .texOffs(27, 35).addBox(-0.5f, -6, -3, 1, 3, 5),   // antenna nub
            PartPose.offset(0, -1, -4));

        // Wings — wide flat fans, tilted slightly.
        body.addOrReplaceChild("wing_l", CubeListBuilder.create()
            .texOffs(0, 25).addBox(-12, -1, -3, 12, 1, 8),
            PartPose.offsetAndRotation(2.5f, -2, 0, 0, 0, 0.1396f));
        // Both wings hang from pivots 2.5 either side of centre and 2 above the body pivot. They
        // are rolled about Z by 0.1396 rad (about 8°) with opposite signs, so they mirror each
        // other.
        body.addOrReplaceChild("wing_r", CubeListBuilder.create()
            .texOffs(0, 15).addBox(0, -1, -3, 12, 1, 8),
            PartPose.offsetAndRotation(-2.5f, -2, 0, 0, 0, -0.1396f));
        return LayerDefinition.create(mesh, 64, 64);
    }
}

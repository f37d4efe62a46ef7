/*
 * Builds and poses a two-piece clam on a 64 by 64 texture: a flat shell on the ground and a lid
 * hinged to it, both children of the root. setupAnim passes the baked root and state to
 * OverworldPose.creature.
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

public final class GiantClamModel extends EntityModel<RemodelState> {

    public GiantClamModel(ModelPart root) {
        super(root, RenderTypes::entityCutout);
    }

    @Override
    public void setupAnim(RemodelState state) {
        OverworldPose.creature(root(), state);
    }

    public static LayerDefinition createBodyLayer() {
        MeshDefinition mesh = new MeshDefinition();
        PartDefinition root = mesh.getRoot();
        // The lid is hinged at the back and rests open; OverworldPose shuts it while the clam is closed.
        root.addOrReplaceChild("shell",
                CubeListBuilder.create().texOffs(0, 0).addBox(-8.0F, -4.0F, -8.0F, 16.0F, 4.0F, 16.0F),
                PartPose.offset(0.0F, 24.0F, 0.0F));
        // The hinge pivot (0, 20, 8) is the top back edge of the shell, which spans y 20..24 and z
        // -8..8. The lid box runs z -16..0 from the pivot, so at zero rotation it covers the shell
        // exactly, from z -8 to 8. The -0.6109 rad x-rotation is about -35 degrees.
        root.addOrReplaceChild("lid",
                CubeListBuilder.create().texOffs(0, 20).addBox(-8.0F, -4.0F, -16.0F, 16.0F, 4.0F, 16.0F),
                PartPose.offsetAndRotation(0.0F, 20.0F, 8.0F, -0.6109F, 0.0F, 0.0F));
        // Both slabs need patches 2*(16+16) = 64 wide, the full sheet width, and 4+16 = 20 tall.
        // That puts the lid at v 20 and ends it at v 40.
        return LayerDefinition.create(mesh, 64, 64);
    }
}

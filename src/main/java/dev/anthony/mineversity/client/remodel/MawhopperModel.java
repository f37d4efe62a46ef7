/*
 * Builds a squat body with a hinged child named jaw_bone and two legs attached to the root, posed
 * each frame through KirbyPose.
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

public final class MawhopperModel extends EntityModel<RemodelState> {
    public MawhopperModel(final ModelPart root) {
        super(root, texture -> RenderTypes.entityCutout(texture));
    }

    @Override
    public void setupAnim(final RemodelState state) {
        KirbyPose.pose(this.root(), state);
    }

    public static LayerDefinition createBodyLayer() {
        final MeshDefinition mesh = new MeshDefinition();
        final PartDefinition root = mesh.getRoot();
        // The body pivots at y 19. Its main box spans y 14 to 20, the two top cubes reach y 11,
        // and the two 2x3x2 cubes below span 21 to 24.
        final PartDefinition body = root.addOrReplaceChild("body", CubeListBuilder.create()
                .texOffs(0, 0).addBox(-4.0F, -5.0F, -3.0F, 8.0F, 6.0F, 8.0F)
                .texOffs(0, 40).addBox(-3.0F, -7.0F, -1.0F, 6.0F, 2.0F, 6.0F)
                .texOffs(38, 40).addBox(-4.0F, -8.0F, -3.0F, 3.0F, 3.0F, 3.0F)
                .texOffs(0, 49).addBox(-4.0F, 2.0F, -3.0F, 2.0F, 3.0F, 2.0F)
                .texOffs(25, 40).addBox(1.0F, -8.0F, -3.0F, 3.0F, 3.0F, 3.0F)
                .texOffs(51, 40).addBox(2.0F, 2.0F, -3.0F, 2.0F, 3.0F, 2.0F), PartPose.offset(0.0F, 19.0F, 0.0F));
        // jaw_bone pivots at the body's back edge, z 4, and its 9-deep box runs forward to z -5.
        // Its -0.1396 rad pitch, about 8 degrees, therefore swings the front end around that rear
        // hinge.
        body.addOrReplaceChild("jaw_bone", CubeListBuilder.create()
                .texOffs(0, 15).addBox(-4.5F, 0.0F, -9.0F, 9.0F, 3.0F, 9.0F), PartPose.offsetAndRotation(0.0F, 0.0F, 4.0F, -0.1396F, 0.0F, 0.0F));
        // The legs are root children at y 20, so the body's pose does not move them; each foot box
        // spans 2 to 4 below, ending at y 24. The right leg's boxes sit one unit further toward +x
        // relative to its pivot than the left leg's.
        root.addOrReplaceChild("left_leg", CubeListBuilder.create()
                .texOffs(0, 28).addBox(-2.0F, -3.0F, -2.0F, 3.0F, 5.0F, 6.0F)
                .texOffs(42, 28).addBox(-2.5F, 2.0F, -4.0F, 4.0F, 2.0F, 7.0F), PartPose.offset(4.0F, 20.0F, 3.0F));
        root.addOrReplaceChild("right_leg", CubeListBuilder.create()
                .texOffs(37, 15).addBox(-1.0F, -3.0F, -2.0F, 3.0F, 5.0F, 6.0F)
                .texOffs(19, 28).addBox(-1.5F, 2.0F, -4.0F, 4.0F, 2.0F, 7.0F), PartPose.offset(-4.0F, 20.0F, 3.0F));
        return LayerDefinition.create(mesh, 64, 64);
    }
}

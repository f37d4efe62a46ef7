/*
 * Builds the layer for a winged model in which head, jaw, wings and rags all descend from the
 * body, so any turn of the body carries the whole figure. createBodyLayer lays out the part tree.
 * The game bakes it into the ModelPart passed to the constructor, and setupAnim hands that root to
 * SewerPose each frame.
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

public final class PurgatoryScreechModel extends EntityModel<RemodelState> {

    public PurgatoryScreechModel(ModelPart root) {
        // Entity cutout drops fully transparent texture pixels instead of blending them.
        super(root, RenderTypes::entityCutout);
    }

    @Override
    public void setupAnim(RemodelState state) {
        SewerPose.pose(root(), state);
    }

    public static LayerDefinition createBodyLayer() {
        MeshDefinition mesh = new MeshDefinition();
        PartDefinition root = mesh.getRoot();
        // Model y grows downward, so pivot 12 with a box from -4 to 4 places the torso between y 8
        // and 16.
        PartDefinition body = root.addOrReplaceChild("body",
                CubeListBuilder.create().texOffs(0, 0).addBox(-3.0F, -4.0F, -2.0F, 6.0F, 8.0F, 4.0F),
                PartPose.offset(0.0F, 12.0F, 0.0F));
        // Offset -4 puts the head pivot on the body's top face (absolute y 8), and the box from -6
        // to 0 stacks the head above it.
        PartDefinition head = body.addOrReplaceChild("head",
                CubeListBuilder.create().texOffs(20, 0).addBox(-3.0F, -6.0F, -3.0F, 6.0F, 6.0F, 6.0F),
                PartPose.offset(0.0F, -4.0F, 0.0F));
        // The zero pose keeps the jaw pivot at the head's base, and its box spans y 0 to 2 from
        // there, so it hangs just under the head.
        head.addOrReplaceChild("jaw",
                CubeListBuilder.create().texOffs(44, 0).addBox(-2.5F, 0.0F, -3.0F, 5.0F, 2.0F, 5.0F),
                PartPose.ZERO);
        // Each wing pivots on a body side face at x 3 or -3, and its 10-unit box points away from
        // the body, so rotating it swings the wing about that edge.
        body.addOrReplaceChild("wing_l",
                CubeListBuilder.create().texOffs(0, 12).addBox(0.0F, -1.0F, 0.0F, 10.0F, 8.0F, 1.0F),
                PartPose.offset(3.0F, -3.0F, 1.0F));
        body.addOrReplaceChild("wing_r",
                CubeListBuilder.create().texOffs(22, 12).addBox(-10.0F, -1.0F, 0.0F, 10.0F, 8.0F, 1.0F),
                PartPose.offset(-3.0F, -3.0F, 1.0F));
        // Relative y 4 is the body's bottom face (absolute 16), so the 6-tall box hangs down to y
        // 22.
        body.addOrReplaceChild("rags",
                CubeListBuilder.create().texOffs(44, 12).addBox(-3.0F, 0.0F, -2.0F, 6.0F, 6.0F, 4.0F),
                PartPose.offset(0.0F, 4.0F, 0.0F));
        return LayerDefinition.create(mesh, 64, 32);
    }
}

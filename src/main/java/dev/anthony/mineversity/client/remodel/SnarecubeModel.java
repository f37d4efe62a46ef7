/*
 * Defines the snarecube's mesh: a box base with a hinged lid and a tongue, textured at 128×64.
 * setupAnim hands the root and state to KirbyPose.pose.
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

public final class SnarecubeModel extends EntityModel<RemodelState> {
    public SnarecubeModel(ModelPart root) {
        super(root, RenderTypes::entityCutout);
    }

    @Override
    public void setupAnim(RemodelState state) {
        KirbyPose.pose(root(), state);
    }

    public static LayerDefinition createBodyLayer() {
        MeshDefinition mesh = new MeshDefinition();
        PartDefinition root = mesh.getRoot();
        // The 24 offset puts the base's bottom face at y 24; the second box is a slightly wider
        // band around the base.
        PartDefinition body = root.addOrReplaceChild("body", CubeListBuilder.create().
                texOffs(0, 0).addBox(-6.0F, -7.0F, -6.0F, 12.0F, 7.0F, 12.0F).
                texOffs(53, 20).addBox(-6.5F, -4.0F, -6.5F, 13.0F, 2.0F, 13.0F),
                PartPose.offset(0.0F, 24.0F, 0.0F));
        // The tongue sits at the body origin on the top face and spans z −10 to −4, reaching 4
        // units past the front face at z −6.
        body.addOrReplaceChild("tongue", CubeListBuilder.create().
                texOffs(106, 20).addBox(-2.0F, -7.0F, -10.0F, 4.0F, 1.0F, 6.0F),
                PartPose.offset(0.0F, 0.0F, 0.0F));
        // The pivot lies on the back top edge of the base (y −7, z 6), and the lid boxes extend
        // forward from it, so xRot swings the lid like a hinge. The rest pose already tilts it
        // 0.3491 rad, which is 20°.
        body.addOrReplaceChild("lid", CubeListBuilder.create().
                texOffs(49, 0).addBox(-6.0F, -4.0F, -12.0F, 12.0F, 4.0F, 12.0F).
                texOffs(0, 20).addBox(-6.5F, -3.0F, -12.5F, 13.0F, 2.0F, 13.0F),
                PartPose.offsetAndRotation(0.0F, -7.0F, 6.0F, 0.3491F, 0.0F, 0.0F));
        return LayerDefinition.create(mesh, 128, 64);
    }
}

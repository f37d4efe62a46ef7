/*
 * Builds the layer for a four-legged body whose head and legs are separate root children, so each
 * can move independently of the body. setupAnim passes the baked root to KirbyPose.pose each
 * frame, the same helper several other models here use.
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

public final class SleeterModel extends EntityModel<RemodelState> {

    public SleeterModel(ModelPart root) {
        super(root, RenderTypes::entityCutout);
    }

    @Override
    public void setupAnim(RemodelState state) {
        KirbyPose.pose(root(), state);
    }

    public static LayerDefinition createBodyLayer() {
        MeshDefinition mesh = new MeshDefinition();
        PartDefinition root = mesh.getRoot();
        // Pivot 16 with a box from -3 to 3 gives y 13 to 19, and the body spans z -5 to 5.
        root.addOrReplaceChild("body",
                CubeListBuilder.create().texOffs(0, 0).addBox(-4.0F, -3.0F, -5.0F, 8.0F, 6.0F, 10.0F),
                PartPose.offset(0.0F, 16.0F, 0.0F));
        // The head pivots at the body's front face, z -5, two units higher than the body centre.
        // Its box reaches 4 forward and 1 back into the body.
        root.addOrReplaceChild("head",
                CubeListBuilder.create().texOffs(36, 0).addBox(-3.0F, -3.0F, -4.0F, 6.0F, 6.0F, 5.0F),
                PartPose.offset(0.0F, 14.0F, -5.0F));
        // Legs pivot at y 19, the body's underside, and are 5 tall, so their feet reach y 24.
        root.addOrReplaceChild("leg_fl",
                CubeListBuilder.create().texOffs(0, 16).addBox(-1.5F, 0.0F, -1.5F, 3.0F, 5.0F, 3.0F),
                PartPose.offset(2.5F, 19.0F, -3.5F));
        // The legs ending in l sit at x 2.5 and those ending in r at x -2.5. Front and back pairs
        // are at z -3.5 and 3.5.
        root.addOrReplaceChild("leg_fr",
                CubeListBuilder.create().texOffs(12, 16).addBox(-1.5F, 0.0F, -1.5F, 3.0F, 5.0F, 3.0F),
                PartPose.offset(-2.5F, 19.0F, -3.5F));
        root.addOrReplaceChild("leg_bl",
                CubeListBuilder.create().texOffs(24, 16).addBox(-1.5F, 0.0F, -1.5F, 3.0F, 5.0F, 3.0F),
                PartPose.offset(2.5F, 19.0F, 3.5F));
        root.addOrReplaceChild("leg_br",
                CubeListBuilder.create().texOffs(36, 16).addBox(-1.5F, 0.0F, -1.5F, 3.0F, 5.0F, 3.0F),
                PartPose.offset(-2.5F, 19.0F, 3.5F));
        return LayerDefinition.create(mesh, 64, 32);
    }
}

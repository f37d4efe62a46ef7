/*
 * Lays out a quadruped entity model, a body with a head, a flat tail and four legs, and defers all
 * posing to OverworldPose.creature in setupAnim. Every part hangs straight off the root, so
 * offsets are in root space and no part inherits another's rotation.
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

public final class BeaverModel extends EntityModel<RemodelState> {

    public BeaverModel(ModelPart root) {
        super(root, RenderTypes::entityCutout);
    }

    @Override
    public void setupAnim(RemodelState state) {
        OverworldPose.creature(root(), state);
    }

    public static LayerDefinition createBodyLayer() {
        MeshDefinition mesh = new MeshDefinition();
        PartDefinition root = mesh.getRoot();
        // The body spans y 15 to 21 and z -6 to 6. Its texture block is 2*(8+12)=40 wide and 18
        // tall, so the head starts at u 40 and the tail at v 18.
        root.addOrReplaceChild("body",
                CubeListBuilder.create().texOffs(0, 0).addBox(-4.0F, -3.0F, -6.0F, 8.0F, 6.0F, 12.0F),
                PartPose.offset(0.0F, 18.0F, 0.0F));
        root.addOrReplaceChild("head",
                CubeListBuilder.create().texOffs(40, 0).addBox(-3.0F, -3.0F, -4.0F, 6.0F, 5.0F, 5.0F),
                PartPose.offset(0.0F, 17.0F, -6.0F));
        // Pivots at the body's rear face, z 6, and the 1-unit-thick tail extends 7 units back from
        // it.
        root.addOrReplaceChild("tail",
                CubeListBuilder.create().texOffs(0, 18).addBox(-3.0F, 0.0F, 0.0F, 6.0F, 1.0F, 7.0F),
                PartPose.offset(0.0F, 19.0F, 6.0F));
        // Legs pivot at y 21 with 3-unit boxes, ending at y 24. Their 8-wide texture blocks sit
        // side by side at u 26, 34, 42 and 50.
        root.addOrReplaceChild("leg_front_right",
                CubeListBuilder.create().texOffs(26, 18).addBox(-1.0F, 0.0F, -1.0F, 2.0F, 3.0F, 2.0F),
                PartPose.offset(3.0F, 21.0F, -4.0F));
        root.addOrReplaceChild("leg_front_left",
                CubeListBuilder.create().texOffs(34, 18).addBox(-1.0F, 0.0F, -1.0F, 2.0F, 3.0F, 2.0F),
                PartPose.offset(-3.0F, 21.0F, -4.0F));
        root.addOrReplaceChild("leg_back_right",
                CubeListBuilder.create().texOffs(42, 18).addBox(-1.0F, 0.0F, -1.0F, 2.0F, 3.0F, 2.0F),
                PartPose.offset(3.0F, 21.0F, 4.0F));
        root.addOrReplaceChild("leg_back_left",
                CubeListBuilder.create().texOffs(50, 18).addBox(-1.0F, 0.0F, -1.0F, 2.0F, 3.0F, 2.0F),
                PartPose.offset(-3.0F, 21.0F, 4.0F));
        return LayerDefinition.create(mesh, 64, 32);
    }
}

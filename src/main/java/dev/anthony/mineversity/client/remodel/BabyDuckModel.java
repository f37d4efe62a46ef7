/*
 * Defines a baby duck from a body with two wing children, a head that carries a beak box, and two
 * legs. Posing is done by OverworldPose.creature.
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

public final class BabyDuckModel extends EntityModel<RemodelState> {

    public BabyDuckModel(ModelPart root) {
        super(root, RenderTypes::entityCutout);
    }

    @Override
    public void setupAnim(RemodelState state) {
        OverworldPose.creature(root(), state);
    }

    public static LayerDefinition createBodyLayer() {
        MeshDefinition mesh = new MeshDefinition();
        PartDefinition root = mesh.getRoot();
        // Centred at y 21, the 3-tall body spans y 19.5 to 22.5.
        PartDefinition body = root.addOrReplaceChild("body",
                CubeListBuilder.create().texOffs(0, 0).addBox(-1.5F, -1.5F, -2.0F, 3.0F, 3.0F, 4.0F),
                PartPose.offset(0.0F, 21.0F, 0.0F));
        // Each wing pivots at a top corner of the body, x ±1.5 and y -1.5, and its box grows
        // outward from there; as body children, the wings sit flush on its sides and follow its
        // pose.
        body.addOrReplaceChild("wing_right",
                CubeListBuilder.create().texOffs(14, 0).addBox(0.0F, 0.0F, -1.5F, 1.0F, 2.0F, 3.0F),
                PartPose.offset(1.5F, -1.5F, 0.0F));
        body.addOrReplaceChild("wing_left",
                CubeListBuilder.create().texOffs(22, 0).addBox(-1.0F, 0.0F, -1.5F, 1.0F, 2.0F, 3.0F),
                PartPose.offset(-1.5F, -1.5F, 0.0F));
        // The second box is the beak, at z -2 to -1 in front of the 2-unit head cube, which rests
        // on the body's top at y 19.5.
        root.addOrReplaceChild("head",
                CubeListBuilder.create().texOffs(30, 0).addBox(-1.0F, -2.0F, -1.0F, 2.0F, 2.0F, 2.0F)
                        .texOffs(38, 0).addBox(-0.5F, -1.0F, -2.0F, 1.0F, 1.0F, 1.0F),
                PartPose.offset(0.0F, 19.5F, -2.0F));
        // Legs start at the body's bottom, y 22.5, and are 1.5 long, so they end at y 24.
        root.addOrReplaceChild("leg_right",
                CubeListBuilder.create().texOffs(42, 0).addBox(-0.5F, 0.0F, -0.5F, 1.0F, 1.5F, 1.0F),
                PartPose.offset(0.75F, 22.5F, 0.0F));
        root.addOrReplaceChild("leg_left",
                CubeListBuilder.create().texOffs(46, 0).addBox(-0.5F, 0.0F, -0.5F, 1.0F, 1.5F, 1.0F),
                PartPose.offset(-0.75F, 22.5F, 0.0F));
        return LayerDefinition.create(mesh, 64, 32);
    }
}

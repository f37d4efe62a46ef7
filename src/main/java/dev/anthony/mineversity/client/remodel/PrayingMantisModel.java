/*
 * Builds and poses a long, thin model whose body, head, two forelimbs and four legs are all direct
 * children of the root. This lets OverworldPose.creature, which setupAnim calls with the root and
 * state, move each part independently.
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

public final class PrayingMantisModel extends EntityModel<RemodelState> {

    public PrayingMantisModel(ModelPart root) {
        super(root, RenderTypes::entityCutout);
    }

    @Override
    public void setupAnim(RemodelState state) {
        OverworldPose.creature(root(), state);
    }

    public static LayerDefinition createBodyLayer() {
        MeshDefinition mesh = new MeshDefinition();
        PartDefinition root = mesh.getRoot();
        // The 3 by 3 by 10 body runs from z -2 to 8 and spans y 16.5 to 19.5 around its pivot at y
        // 18.
        root.addOrReplaceChild("body",
                CubeListBuilder.create().texOffs(0, 0).addBox(-1.5F, -1.5F, -2.0F, 3.0F, 3.0F, 10.0F),
                PartPose.offset(0.0F, 18.0F, 0.0F));
        root.addOrReplaceChild("head",
                CubeListBuilder.create().texOffs(26, 0).addBox(-1.5F, -3.0F, -2.0F, 3.0F, 3.0F, 2.0F),
                PartPose.offset(0.0F, 17.0F, -2.0F));
        // The forelimbs hang 6 units down from y 17 at the body's sides x ±1.5, occupying z -2 to
        // -1, just behind the head's back face.
        root.addOrReplaceChild("raptor_fore_right",
                CubeListBuilder.create().texOffs(36, 0).addBox(0.0F, 0.0F, -1.0F, 1.0F, 6.0F, 1.0F),
                PartPose.offset(1.5F, 17.0F, -1.0F));
        root.addOrReplaceChild("raptor_fore_left",
                CubeListBuilder.create().texOffs(40, 0).addBox(-1.0F, 0.0F, -1.0F, 1.0F, 6.0F, 1.0F),
                PartPose.offset(-1.5F, 17.0F, -1.0F));
        // Legs sit at z 1 and 4 along the body and stick 5 units out sideways. leg_left starts on
        // row 13 because the body strip is 10+3=13 rows tall.
        for (int i = 0; i < 2; i++) {
            root.addOrReplaceChild("leg_right" + i,
                    CubeListBuilder.create().texOffs(44, 0).addBox(0.0F, -0.5F, -0.5F, 5.0F, 1.0F, 1.0F),
                    PartPose.offset(1.5F, 18.0F, 1.0F + i * 3.0F));
        }
        for (int i = 0; i < 2; i++) {
            root.addOrReplaceChild("leg_left" + i,
                    CubeListBuilder.create().texOffs(0, 13).addBox(-5.0F, -0.5F, -0.5F, 5.0F, 1.0F, 1.0F),
                    PartPose.offset(-1.5F, 18.0F, 1.0F + i * 3.0F));
        }
        return LayerDefinition.create(mesh, 64, 32);
    }
}

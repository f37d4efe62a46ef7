/*
 * Defines a four-legged beast with a separate head, laid out on a 64x64 texture; setupAnim passes
 * the part tree and the frame's state to OverworldPose.creature.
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

public final class ThunderBoarModel extends EntityModel<RemodelState> {

    public ThunderBoarModel(ModelPart root) {
        super(root, RenderTypes::entityCutout);
    }

    @Override
    public void setupAnim(RemodelState state) {
        OverworldPose.creature(root(), state);
    }

    public static LayerDefinition createBodyLayer() {
        MeshDefinition mesh = new MeshDefinition();
        PartDefinition root = mesh.getRoot();
        // The 10x10x16 body spans y 8 to 18 and z -8 to 8; the head hinges at its front face (z
        // -8), and the head's box reaches 6 further forward.
        root.addOrReplaceChild("body",
                CubeListBuilder.create().texOffs(0, 0).addBox(-5.0F, -5.0F, -8.0F, 10.0F, 10.0F, 16.0F),
                PartPose.offset(0.0F, 13.0F, 0.0F));
        // Texture offsets pack each part after the last. The body's unwrap is 52 by 26, so the
        // head starts at row 26, and the head's 28-wide unwrap puts the first leg at column 28.
        root.addOrReplaceChild("head",
                CubeListBuilder.create().texOffs(0, 26).addBox(-4.0F, -4.0F, -6.0F, 8.0F, 8.0F, 6.0F),
                PartPose.offset(0.0F, 12.0F, -8.0F));
        // Each leg hinges at y 18, the body's underside, and its 6-unit box ends at y 24, the
        // ground line. Front legs sit at z -5.5 and back legs at 5.5.
        root.addOrReplaceChild("leg_front_right",
                CubeListBuilder.create().texOffs(28, 26).addBox(-2.0F, 0.0F, -2.0F, 4.0F, 6.0F, 4.0F),
                PartPose.offset(3.0F, 18.0F, -5.5F));
        root.addOrReplaceChild("leg_front_left",
                CubeListBuilder.create().texOffs(44, 26).addBox(-2.0F, 0.0F, -2.0F, 4.0F, 6.0F, 4.0F),
                PartPose.offset(-3.0F, 18.0F, -5.5F));
        root.addOrReplaceChild("leg_back_right",
                CubeListBuilder.create().texOffs(0, 40).addBox(-2.0F, 0.0F, -2.0F, 4.0F, 6.0F, 4.0F),
                PartPose.offset(3.0F, 18.0F, 5.5F));
        root.addOrReplaceChild("leg_back_left",
                CubeListBuilder.create().texOffs(16, 40).addBox(-2.0F, 0.0F, -2.0F, 4.0F, 6.0F, 4.0F),
                PartPose.offset(-3.0F, 18.0F, 5.5F));
        return LayerDefinition.create(mesh, 64, 64);
    }
}

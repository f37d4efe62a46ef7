/*
 * Builds the layer for a dolphin-like body with antennae on the head and a fin on the tail. Head
 * and tail are root children, so the body can be posed without moving them, while the antennae and
 * fin follow their parents. setupAnim passes the baked root to OverworldPose.creature.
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

public final class SpaceDolphinModel extends EntityModel<RemodelState> {

    public SpaceDolphinModel(ModelPart root) {
        super(root, RenderTypes::entityCutout);
    }

    @Override
    public void setupAnim(RemodelState state) {
        OverworldPose.creature(root(), state);
    }

    public static LayerDefinition createBodyLayer() {
        MeshDefinition mesh = new MeshDefinition();
        PartDefinition root = mesh.getRoot();
        // Pivot 19 with a box from -3 to 3 gives y 16 to 22, and the body spans z -6 to 6.
        root.addOrReplaceChild("body",
                CubeListBuilder.create().texOffs(0, 0).addBox(-3.0F, -3.0F, -6.0F, 6.0F, 6.0F, 12.0F),
                PartPose.offset(0.0F, 19.0F, 0.0F));
        // The head shares the body's height and pivots on the body's front face at z -6. Its box
        // reaches 5 further, to z -11.
        PartDefinition head = root.addOrReplaceChild("head",
                CubeListBuilder.create().texOffs(36, 0).addBox(-2.5F, -2.5F, -5.0F, 5.0F, 5.0F, 5.0F),
                PartPose.offset(0.0F, 19.0F, -6.0F));
        // Antennae pivot on the head's top face (relative y -2.5), 1.5 either side of centre and 3
        // forward. Each rises 4 from there.
        head.addOrReplaceChild("antenna_right",
                CubeListBuilder.create().texOffs(56, 0).addBox(-0.5F, -4.0F, -0.5F, 1.0F, 4.0F, 1.0F),
                PartPose.offset(1.5F, -2.5F, -3.0F));
        head.addOrReplaceChild("antenna_left",
                CubeListBuilder.create().texOffs(60, 0).addBox(-0.5F, -4.0F, -0.5F, 1.0F, 4.0F, 1.0F),
                PartPose.offset(-1.5F, -2.5F, -3.0F));
        // The tail pivots on the body's back face at z 6 and runs 7 backward.
        PartDefinition tail = root.addOrReplaceChild("tail",
                CubeListBuilder.create().texOffs(0, 18).addBox(-2.0F, -2.0F, 0.0F, 4.0F, 4.0F, 7.0F),
                PartPose.offset(0.0F, 19.0F, 6.0F));
        // Offset z 7 is the tail's far end, and the fin is a flat plate 8 wide and 1 thick that
        // rotates with the tail.
        tail.addOrReplaceChild("tail_fin",
                CubeListBuilder.create().texOffs(22, 18).addBox(-4.0F, -0.5F, 0.0F, 8.0F, 1.0F, 4.0F),
                PartPose.offset(0.0F, 0.0F, 7.0F));
        return LayerDefinition.create(mesh, 64, 32);
    }
}

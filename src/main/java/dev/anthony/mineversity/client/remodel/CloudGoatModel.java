/*
 * Builds and poses a four-legged mesh on a 64x64 texture: a long body, a head at its front and one
 * leg at each corner. setupAnim hands the root part to OverworldPose.creature. The head and legs
 * are root children rather than body children, so a rotation set on the body does not carry them
 * along.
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

public final class CloudGoatModel extends EntityModel<RemodelState> {

    public CloudGoatModel(ModelPart root) {
        super(root, RenderTypes::entityCutout);
    }

    @Override
    public void setupAnim(RemodelState state) {
        OverworldPose.creature(root(), state);
    }

    public static LayerDefinition createBodyLayer() {
        MeshDefinition mesh = new MeshDefinition();
        PartDefinition root = mesh.getRoot();
        root.addOrReplaceChild("body",
                CubeListBuilder.create().texOffs(0, 0).addBox(-4.0F, -4.0F, -7.0F, 8.0F, 8.0F, 14.0F),
                PartPose.offset(0.0F, 14.0F, 0.0F));
        // The pivot sits on the body's front face (Z -7) at Y 11. The box spans Y 5 to 11 and Z
        // -12 to -6, so it sinks one unit into the body.
        root.addOrReplaceChild("head",
                CubeListBuilder.create().texOffs(0, 22).addBox(-2.5F, -6.0F, -5.0F, 5.0F, 6.0F, 6.0F),
                PartPose.offset(0.0F, 11.0F, -7.0F));
        // Legs hang from Y 18, the underside of the body (which spans Y 10 to 18), down to Y 24,
        // so turning a leg about its pivot swings it from the top. Pivots at X ±2.5 and Z ±5 keep
        // each leg inside the body's 8 by 14 footprint.
        root.addOrReplaceChild("leg_front_right",
                CubeListBuilder.create().texOffs(22, 22).addBox(-1.5F, 0.0F, -1.5F, 3.0F, 6.0F, 3.0F),
                PartPose.offset(2.5F, 18.0F, -5.0F));
        root.addOrReplaceChild("leg_front_left",
                CubeListBuilder.create().texOffs(34, 22).addBox(-1.5F, 0.0F, -1.5F, 3.0F, 6.0F, 3.0F),
                PartPose.offset(-2.5F, 18.0F, -5.0F));
        root.addOrReplaceChild("leg_back_right",
                CubeListBuilder.create().texOffs(46, 22).addBox(-1.5F, 0.0F, -1.5F, 3.0F, 6.0F, 3.0F),
                PartPose.offset(2.5F, 18.0F, 5.0F));
        // The texture row at V 22 is full here. The head uses U 0 to 22 (2*(5+6)), and each 3x6x3
        // leg needs 12 texels, so the first three legs take U 22 to 58. A fourth would need U 58
        // to 70, past the 64-wide sheet, so it moves down to V 34.
        root.addOrReplaceChild("leg_back_left",
                CubeListBuilder.create().texOffs(0, 34).addBox(-1.5F, 0.0F, -1.5F, 3.0F, 6.0F, 3.0F),
                PartPose.offset(-2.5F, 18.0F, 5.0F));
        return LayerDefinition.create(mesh, 64, 64);
    }
}

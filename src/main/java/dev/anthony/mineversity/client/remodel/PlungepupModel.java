/*
 * Defines a low four-flippered creature: a body with a flat tail plate, a head with snout and side
 * box, and two mirrored flippers, all posed through KirbyPose.pose. Its texture is 64 wide by 32
 * tall, so every texOffs must stay inside that.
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

public final class PlungepupModel extends EntityModel<RemodelState> {

    public PlungepupModel(ModelPart root) {
        super(root, texture -> RenderTypes.entityCutout(texture));
    }

    @Override
    public void setupAnim(final RemodelState s) {
        KirbyPose.pose(this.root(), s);
    }

    public static LayerDefinition createBodyLayer() {
        MeshDefinition mesh = new MeshDefinition();
        PartDefinition root = mesh.getRoot();
        // The body pivot is at y 19 and the box spans y 16 to 23. The thin tail plate runs from z
        // 6.5 to 12.5, past the back of the body.
        PartDefinition body = root.addOrReplaceChild("body",
                CubeListBuilder.create().texOffs(0, 0).addBox(-4.0F, -3.0F, -4.5F, 8.0F, 7.0F, 11.0F)
                        .texOffs(8, 18).addBox(-3.5F, 2.0F, 6.5F, 7.0F, 1.0F, 6.0F),
                PartPose.offset(0.0F, 19.0F, 0.0F));
        // Pivoted at the upper front of the body. The last box stands only on the +x side and
        // rises 6 units above the pivot.
        body.addOrReplaceChild("head",
                CubeListBuilder.create().texOffs(38, 0).addBox(-3.5F, -3.0F, -6.0F, 7.0F, 6.0F, 6.0F)
                        .texOffs(18, 26).addBox(-1.5F, -0.5F, -8.0F, 3.0F, 3.0F, 2.0F)
                        .texOffs(28, 26).addBox(-4.0F, -2.0F, -6.5F, 8.0F, 2.0F, 1.0F)
                        .texOffs(0, 18).addBox(3.5F, -6.0F, -3.0F, 2.0F, 6.0F, 2.0F),
                PartPose.offset(0.0F, -1.0F, -4.0F));
        // Flippers pivot at the lower front corners (x ±4) and extend outward with opposite rolls
        // of 0.5236 rad, 30 degrees.
        body.addOrReplaceChild("flipper_l",
                CubeListBuilder.create().texOffs(0, 26).addBox(-5.0F, -0.5F, -2.0F, 5.0F, 1.0F, 4.0F),
                PartPose.offsetAndRotation(4.0F, 2.0F, -3.0F, 0.0F, 0.0F, -0.5236F));
        body.addOrReplaceChild("flipper_r",
                CubeListBuilder.create().texOffs(34, 18).addBox(0.0F, -0.5F, -2.0F, 5.0F, 1.0F, 4.0F),
                PartPose.offsetAndRotation(-4.0F, 2.0F, -3.0F, 0.0F, 0.0F, 0.5236F));
        return LayerDefinition.create(mesh, 64, 32);
    }
}

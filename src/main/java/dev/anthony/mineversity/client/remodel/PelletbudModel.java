/*
 * Defines a small model: a cube body with boxes jutting out the front, three thin boxes hanging
 * below, and a rotor part on top with two crossed blades. Posing is handed to KirbyPose.pose each
 * frame and uses a 64 by 64 texture.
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

public final class PelletbudModel extends EntityModel<RemodelState> {

    public PelletbudModel(ModelPart root) {
        // The lambda behaves the same as passing the method reference directly.
        super(root, texture -> RenderTypes.entityCutout(texture));
    }

    @Override
    public void setupAnim(final RemodelState s) {
        KirbyPose.pose(this.root(), s);
    }

    public static LayerDefinition createBodyLayer() {
        MeshDefinition mesh = new MeshDefinition();
        PartDefinition root = mesh.getRoot();
        // The body pivot is at y 14 and the cube spans y 10 to 18. The three 1-wide boxes run from
        // 4 to 8 below the pivot, so they end at model y 22, not the 24 ground line.
        PartDefinition body = root.addOrReplaceChild("body",
                CubeListBuilder.create().texOffs(0, 0).addBox(-4.0F, -4.0F, -4.0F, 8.0F, 8.0F, 8.0F)
                        .texOffs(35, 17).addBox(-2.0F, -2.0F, -7.0F, 4.0F, 4.0F, 3.0F)
                        .texOffs(18, 33).addBox(-2.0F, -2.0F, -9.0F, 4.0F, 4.0F, 2.0F)
                        .texOffs(9, 33).addBox(-3.0F, 4.0F, -1.0F, 1.0F, 4.0F, 3.0F)
                        .texOffs(0, 33).addBox(0.0F, 4.0F, -1.0F, 1.0F, 4.0F, 3.0F)
                        .texOffs(50, 17).addBox(2.0F, 4.0F, -1.0F, 1.0F, 4.0F, 3.0F),
                PartPose.offset(0.0F, 14.0F, 0.0F));
        // The rotor pivots just above the top face (y -5 against the cube top at -4). Its two
        // 14-unit blades cross at right angles centred on the pivot, so a y rotation turns them in
        // place.
        body.addOrReplaceChild("rotor",
                CubeListBuilder.create().texOffs(31, 33).addBox(-1.0F, -2.0F, -1.0F, 2.0F, 3.0F, 2.0F)
                        .texOffs(0, 41).addBox(-7.0F, -2.0F, -1.5F, 14.0F, 1.0F, 3.0F)
                        .texOffs(0, 17).addBox(-1.5F, -3.0F, -7.0F, 3.0F, 1.0F, 14.0F),
                PartPose.offset(0.0F, -5.0F, 0.0F));
        return LayerDefinition.create(mesh, 64, 64);
    }
}

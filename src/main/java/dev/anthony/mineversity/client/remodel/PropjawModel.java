/*
 * Builds a finned swimmer mesh on a 64×64 texture as a single tree under body. Head, pectoral fins
 * and propeller hang from body, and jaw hangs from head, so any rotation of head also swings the
 * jaw. Each frame, setupAnim gives the root and RemodelState to KirbyPose.pose.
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

/** Model with a hinged jaw, pectoral fins and a tail propeller. */
public final class PropjawModel extends EntityModel<RemodelState> {

    public PropjawModel(ModelPart root) {
        super(root, RenderTypes::entityCutout);
    }

    @Override
    public void setupAnim(RemodelState s) {
        KirbyPose.pose(root(), s);
    }

    public static LayerDefinition createBodyLayer() {
        MeshDefinition m = new MeshDefinition();
        PartDefinition r = m.getRoot();
        // The 8×7×14 hull at texOffs(0,0) takes 2×(14+8)=44 by 14+7=21 texels, so the dorsal fin
        // starts at u=45 and the belly strip starts at v=22.
        PartDefinition body = r.addOrReplaceChild("body", CubeListBuilder.create()
                        .texOffs(0, 0).addBox(-4, -3, -6, 8, 7, 14)
                        .texOffs(7, 22).addBox(-3, 4, -5, 6, 1, 10)
                        .texOffs(45, 0).addBox(-0.5f, -9, -2, 1, 6, 7)
                        .texOffs(23, 36).addBox(-2, -1, 8, 4, 3, 4),
                PartPose.offset(0, 16, 0));
        PartDefinition head = body.addOrReplaceChild("head", CubeListBuilder.create()
                        .texOffs(40, 22).addBox(-3, -3, -6, 6, 4, 6),
                PartPose.offset(0, 1, -6));
        // The head box spans y from -3 to 1, so the jaw's pivot at y=1 sits on the head's
        // underside. From there the jaw starts pitched -0.1745 rad, about 10°.
        head.addOrReplaceChild("jaw", CubeListBuilder.create()
                        .texOffs(0, 36).addBox(-3, 0, -5, 6, 2, 5),
                        PartPose.offsetAndRotation(0, 1, 0, -0.1745F, 0, 0));
        body.addOrReplaceChild("pec_l", CubeListBuilder.create()
                        .texOffs(0, 44).addBox(-6, -0.5f, -1, 6, 1, 5),
                PartPose.offsetAndRotation(4, 3, -2, 0, 0, -0.4363F));
        body.addOrReplaceChild("pec_r", CubeListBuilder.create()
                        .texOffs(40, 36).addBox(0, -0.5f, -1, 6, 1, 5),
                PartPose.offsetAndRotation(-4, 3, -2, 0, 0, 0.4363F));
        // The stern block on body ends at z=12, and the hub spans z 12–15 from its pivot at z=13,
        // so it abuts the stern. Its two crossed 12-long blades share that pivot.
        body.addOrReplaceChild("propeller", CubeListBuilder.create()
                        .texOffs(23, 44).addBox(-1, -1, -1, 2, 2, 3)
                        .texOffs(34, 44).addBox(-6, -0.5f, 1, 12, 1, 1)
                        .texOffs(0, 22).addBox(-1, -6, 1.5f, 2, 12, 1),
                PartPose.offset(0, 0.5f, 13));
        return LayerDefinition.create(m, 64, 64);
    }
}

/*
 * Builds and poses a model whose parts hang in a chain: body, then head, then a thin curl on the
 * head, then a lamp at the curl's tip, with a tail and two arms on the body. Each part is nested
 * under the one before it, so a rotation that ElementalPose.pose gives the body or head also
 * carries the curl and lamp. setupAnim only forwards the root and state to that helper.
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

public final class LamplurkModel extends EntityModel<RemodelState> {

    public LamplurkModel(ModelPart root) {
        super(root, RenderTypes::entityCutout);
    }

    @Override
    public void setupAnim(RemodelState state) {
        ElementalPose.pose(root(), state);
    }

    public static LayerDefinition createBodyLayer() {
        MeshDefinition mesh = new MeshDefinition();
        PartDefinition root = mesh.getRoot();
        // Texture offsets pack the strips side by side. This 8 by 8 by 6 box takes 2*(6+8)=28
        // texels across, so the head starts at u 28. The 6-cube head takes 24 more, so the curl
        // starts at u 52.
        PartDefinition body = root.addOrReplaceChild("body",
                CubeListBuilder.create().texOffs(0, 0).addBox(-4.0F, -4.0F, -3.0F, 8.0F, 8.0F, 6.0F),
                PartPose.offset(0.0F, 16.0F, 0.0F));
        PartDefinition head = body.addOrReplaceChild("head",
                CubeListBuilder.create().texOffs(28, 0).addBox(-3.0F, -6.0F, -3.0F, 6.0F, 6.0F, 6.0F),
                PartPose.offset(0.0F, -4.0F, 0.0F));
        // Offsets are relative to the parent pivot. With no rotation, the curl pivot lands at y
        // 16-4-6=6 and the lamp at 6-4=2, one unit forward of the curl.
        PartDefinition curl = head.addOrReplaceChild("curl",
                CubeListBuilder.create().texOffs(52, 0).addBox(-0.5F, -4.0F, -0.5F, 1.0F, 4.0F, 1.0F),
                PartPose.offset(0.0F, -6.0F, 0.0F));
        curl.addOrReplaceChild("lamp",
                CubeListBuilder.create().texOffs(0, 14).addBox(-1.5F, -1.5F, -1.5F, 3.0F, 3.0F, 3.0F),
                PartPose.offset(0.0F, -4.0F, -1.0F));
        body.addOrReplaceChild("tail_tip",
                CubeListBuilder.create().texOffs(12, 14).addBox(-1.0F, -1.0F, 0.0F, 2.0F, 2.0F, 5.0F),
                PartPose.offset(0.0F, 2.0F, 3.0F));
        // Arm pivots at x ±4 match the body's side faces, and each arm box grows outward from
        // there.
        body.addOrReplaceChild("arm_l",
                CubeListBuilder.create().texOffs(26, 14).addBox(0.0F, -1.0F, -1.0F, 2.0F, 6.0F, 2.0F),
                PartPose.offset(4.0F, -3.0F, 0.0F));
        body.addOrReplaceChild("arm_r",
                CubeListBuilder.create().texOffs(34, 14).addBox(-2.0F, -1.0F, -1.0F, 2.0F, 6.0F, 2.0F),
                PartPose.offset(-4.0F, -3.0F, 0.0F));
        return LayerDefinition.create(mesh, 64, 32);
    }
}

/*
 * Builds a standing spear-carrier model and poses it each frame. The legs hang from the root, and
 * the body carries both arms and the head. The right arm also carries the spear's shaft and blade,
 * so they move with it. setupAnim passes the baked root and the RemodelState to
 * NetherBossPose.pose.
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

/**
 * Animated model for the SOULPIKE lancer, a knight holding a tall spear, posed by
 * {@link NetherBossPose}.
 */
public final class SoulpikeLancerModel extends EntityModel<RemodelState> {

    public SoulpikeLancerModel(ModelPart root) {
        super(root, RenderTypes::entityCutout);
    }

    @Override
    public void setupAnim(RemodelState state) {
        NetherBossPose.pose(root(), state);
    }

    /**
     * The legs and body both pivot at y=5. Each leg is 19 tall, so it reaches 5+19=24 at the
     * ground. The torso spans y -21..0 above that shared pivot, so the body's rotations turn
     * around the hips.
     */
    public static LayerDefinition createBodyLayer() {
        MeshDefinition mesh = new MeshDefinition();
        PartDefinition root = mesh.getRoot();

        // legs
        root.addOrReplaceChild("leg_l", CubeListBuilder.create()
                        .texOffs(67, 0).addBox(-2.5f, 0.0f, -2.5f, 5.0f, 19.0f, 5.0f),
                PartPose.offset(2.5f, 5.0f, 0.0f));
        root.addOrReplaceChild("leg_r", CubeListBuilder.create()
                        .texOffs(46, 0).addBox(-2.5f, 0.0f, -2.5f, 5.0f, 19.0f, 5.0f),
                PartPose.offset(-2.5f, 5.0f, 0.0f));

        // Four boxes make up the body: torso, a thin front plate, a wider 14×12×7 block around the
        // hips (y -2..10), and an 18×6×10 shoulder block at y -24..-18. Both arms pivot at y=-19,
        // inside the shoulder block.
        PartDefinition body = root.addOrReplaceChild("body", CubeListBuilder.create()
                        .texOffs(9, 0).addBox(-6.0f, -21.0f, -3.0f, 12.0f, 21.0f, 6.0f)
                        .texOffs(57, 77).addBox(-3.0f, -20.0f, -3.5f, 6.0f, 11.0f, 1.0f)
                        .texOffs(0, 57).addBox(-7.0f, -2.0f, -3.5f, 14.0f, 12.0f, 7.0f)
                        .texOffs(0, 77).addBox(-9.0f, -24.0f, -5.0f, 18.0f, 6.0f, 10.0f),
                PartPose.offset(0.0f, 5.0f, 0.0f));

        // off-hand arm
        body.addOrReplaceChild("arm_l", CubeListBuilder.create()
                        .texOffs(105, 0).addBox(-2.0f, -2.0f, -2.0f, 4.0f, 16.0f, 4.0f),
                PartPose.offset(8.0f, -19.0f, 0.0f));

        // spear arm: arm box, long shaft and a flat 6x10x1 blade, tilted forward at rest
        body.addOrReplaceChild("arm_r", CubeListBuilder.create()
                        .texOffs(88, 0).addBox(-2.0f, -2.0f, -2.0f, 4.0f, 16.0f, 4.0f)
                        .texOffs(0, 0).addBox(1.0f, -16.0f, -1.0f, 2.0f, 54.0f, 2.0f)
                        .texOffs(105, 77).addBox(-1.0f, -26.0f, -0.5f, 6.0f, 10.0f, 1.0f),
                PartPose.offsetAndRotation(-8.0f, -19.0f, 0.0f, 0.4363f, 0.0f, 0.0f));

        // The head pivots at the torso's top edge (y=-21). Its 9×4×7 box sits two pixels higher
        // and shifted back (z from -2).
        body.addOrReplaceChild("head", CubeListBuilder.create()
                        .texOffs(43, 57).addBox(-4.0f, -11.0f, -4.0f, 8.0f, 9.0f, 8.0f)
                        .texOffs(72, 77).addBox(-4.5f, -13.0f, -2.0f, 9.0f, 4.0f, 7.0f),
                PartPose.offset(0.0f, -21.0f, 0.0f));

        // The spear's 2×54×2 shaft at texOffs (0,0) unwraps to 2×(2+2)=8 columns and 2+54=56 rows.
        // That is why the torso texture starts at u=9.
        return LayerDefinition.create(mesh, 128, 128);
    }
}

/*
 * Builds the Scarfhood Gremlin's cube mesh and leaves all motion to NetherBossPose.
 * createBodyLayer defines the part tree once on a 128 by 128 texture sheet. The legs sit on the
 * root, while the head, scarf and both arms hang from the body, so they follow whatever the pose
 * code does to it. Each frame setupAnim passes the model root and the shared RemodelState to
 * NetherBossPose.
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

/** The Scarfhood Gremlin model. Animated by {@link NetherBossPose}. */
public final class ScarfhoodGremlinModel extends EntityModel<RemodelState> {

    public ScarfhoodGremlinModel(ModelPart root) {
        super(root, RenderTypes::entityCutout);
    }

    @Override
    public void setupAnim(RemodelState s) {
        // This model keeps no animation state; the pose class reads everything it needs from the
        // state.
        NetherBossPose.pose(root(), s);
    }

    public static LayerDefinition createBodyLayer() {
        MeshDefinition mesh = new MeshDefinition();
        PartDefinition root = mesh.getRoot();

        // Each leg spans y 16 to 24, putting the feet at the bottom of the model space while the
        // body pivots at their top.
        root.addOrReplaceChild("leg_l", CubeListBuilder.create().texOffs(0, 56).addBox(-2.5f, 0f, -2.5f, 5f, 8f, 5f),
                PartPose.offset(3f, 16f, 0f));
        root.addOrReplaceChild("leg_r", CubeListBuilder.create().texOffs(104, 41).addBox(-2.5f, 0f, -2.5f, 5f, 8f, 5f),
                PartPose.offset(-3f, 16f, 0f));

        // The four boxes are thin front and back panels, the torso core and a wide shoulder block
        // whose top edge sits at y -15.
        PartDefinition body = root.addOrReplaceChild("body",
                CubeListBuilder.create()
                        .texOffs(34, 41).addBox(-8f, -10f, -5f, 16f, 12f, 1f)
                        .texOffs(69, 41).addBox(-8f, -10f, 4f, 16f, 12f, 1f)
                        .texOffs(62, 0).addBox(-6f, -12f, -4f, 12f, 12f, 8f)
                        .texOffs(45, 22).addBox(-8f, -15f, -6f, 16f, 5f, 12f),
                PartPose.offset(0f, 16f, 0f));
        // The scarf trails from z 6, the back face of the shoulder block, tipped back 20 degrees
        // and slightly sideways.
        body.addOrReplaceChild("scarf_tail", CubeListBuilder.create().texOffs(102, 22).addBox(-2f, 0f, 0f, 5f, 14f, 1f),
                PartPose.offsetAndRotation(-5f, -12f, 6f, -0.3491f, 0f, 0.1745f));

        // Parented to the body at y -15, the top of the shoulder block, so turning or bending the
        // body carries the head with it.
        PartDefinition head = body.addOrReplaceChild("head",
                CubeListBuilder.create()
                        .texOffs(0, 22).addBox(-6f, -8f, -5f, 12f, 8f, 10f)
                        .texOffs(9, 0).addBox(-7f, -13f, -6f, 14f, 8f, 12f)
                        .texOffs(21, 56).addBox(-4f, -17f, -3f, 8f, 4f, 8f),
                PartPose.offset(0f, -15f, 0f));
        // The hood tail starts at y -17, the top of the hood's crown box, and leans back about 35
        // degrees.
        head.addOrReplaceChild("hood_tail", CubeListBuilder.create().texOffs(54, 56).addBox(-2f, -4f, -2f, 4f, 5f, 4f),
                PartPose.offsetAndRotation(0f, -17f, 3f, 0.6109f, 0f, 0f));
        // The ears are mirror images: the left one extends outward from x 6 and the right one from
        // x -6, each rolled 10 degrees in opposite directions.
        head.addOrReplaceChild("ear_l", CubeListBuilder.create().texOffs(101, 56).addBox(-9f, -3f, -0.5f, 9f, 5f, 1f),
                PartPose.offsetAndRotation(6f, -5f, 0f, 0f, 0f, 0.1745f));
        head.addOrReplaceChild("ear_r", CubeListBuilder.create().texOffs(80, 56).addBox(0f, -3f, -0.5f, 9f, 5f, 1f),
                PartPose.offsetAndRotation(-6f, -5f, 0f, 0f, 0f, -0.1745f));

        // The right arm carries a long grip and crossguard below the hand, ending at y 34, and
        // rests tilted forward 30 degrees.
        body.addOrReplaceChild("arm_r", CubeListBuilder.create()
                        .texOffs(0, 41).addBox(-1f, -1f, -2f, 4f, 10f, 4f)
                        .texOffs(71, 56).addBox(0f, 8f, -1f, 2f, 5f, 2f)
                        .texOffs(0, 70).addBox(-2f, 13f, -1f, 6f, 1f, 2f)
                        .texOffs(0, 0).addBox(-0.5f, 14f, -0.5f, 3f, 20f, 1f),
                PartPose.offsetAndRotation(-7f, -10f, 0f, 0.5236f, 0f, 0f));
        // The left arm has no rest rotation, unlike the right.
        body.addOrReplaceChild("arm_l", CubeListBuilder.create().texOffs(17, 41).addBox(-3f, -1f, -2f, 4f, 10f, 4f),
                PartPose.offset(7f, -10f, 0f));

        return LayerDefinition.create(mesh, 128, 128);
    }
}

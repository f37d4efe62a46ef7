/*
 * Builds a stocky humanoid's geometry and leaves all posing to DisciplePose. The layer hangs
 * arm_l, arm_r and head off a single body pivot, so the body's bob and tilt carry them. The
 * constructor takes the part baked from that layer and draws it with the cutout entity render
 * type.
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
 * Stocky disciple body, posed by DisciplePose.
 */
public final class DiscipleOzmundModel extends EntityModel<RemodelState> {

    public DiscipleOzmundModel(ModelPart root) {
        super(root, RenderTypes::entityCutout);
    }

    @Override
    public void setupAnim(RemodelState state) {
        DisciplePose.pose(root(), state);
    }

    public static LayerDefinition createBodyLayer() {
        MeshDefinition mesh = new MeshDefinition();
        PartDefinition root = mesh.getRoot();
        // Model y grows downward, so a body pivot at 7 with cubes reaching -19 puts the torso's
        // top 12 units above the origin; the children's offsets below are relative to this pivot.
        PartDefinition body = root.addOrReplaceChild("body",
                CubeListBuilder.create().texOffs(57, 0).addBox(-8.0F, -17.0F, -2.5F, 16.0F, 17.0F, 5.0F).texOffs(0, 0).addBox(-10.0F, -2.0F, -4.0F, 20.0F, 19.0F, 8.0F).texOffs(48, 46).addBox(-8.5F, -3.0F, -3.0F, 17.0F, 2.0F, 6.0F).texOffs(0, 46).addBox(-7.0F, -19.0F, -3.5F, 14.0F, 3.0F, 7.0F),
        PartPose.offset(0.0F, 7.0F, 0.0F));
        body.addOrReplaceChild("arm_l", CubeListBuilder.create().texOffs(0, 28).addBox(-2.0F, -1.0F, -2.0F, 4.0F, 13.0F, 4.0F).texOffs(0, 57).addBox(-2.0F, 12.0F, -1.5F, 4.0F, 2.0F, 3.0F), PartPose.offset(10.0F, -16.0F, 0.0F));
        // Past the hand, thinner cubes run down to a 5x6x5 block ending 32 units below the
        // shoulder, and all of it turns with any rotation given to arm_r.
        body.addOrReplaceChild("arm_r", CubeListBuilder.create().texOffs(100, 0).addBox(-2.0F, -1.0F, -2.0F, 4.0F, 13.0F, 4.0F).texOffs(104, 46).addBox(-2.0F, 12.0F, -1.5F, 4.0F, 2.0F, 3.0F).texOffs(95, 46).addBox(-1.5F, 12.0F, -1.0F, 2.0F, 6.0F, 2.0F).texOffs(43, 46).addBox(-1.0F, 18.0F, -0.5F, 1.0F, 8.0F, 1.0F).texOffs(75, 28).addBox(-3.0F, 26.0F, -2.5F, 5.0F, 6.0F, 5.0F), PartPose.offset(-10.0F, -16.0F, 0.0F));
        body.addOrReplaceChild("head", CubeListBuilder.create().texOffs(17, 28).addBox(-4.0F, -8.0F, -4.0F, 8.0F, 8.0F, 8.0F).texOffs(50, 28).addBox(-4.0F, -3.0F, -5.0F, 8.0F, 7.0F, 4.0F).texOffs(15, 57).addBox(-3.0F, -6.0F, -5.0F, 6.0F, 1.0F, 1.0F),
        PartPose.offset(0.0F, -18.0F, 0.0F));
        // Every texOffs above must fit this 128 by 64 sheet.
        return LayerDefinition.create(mesh, 128, 64);
    }
}

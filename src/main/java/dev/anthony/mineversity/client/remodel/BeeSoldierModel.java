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
 * The Bee Soldier — a small bee, all Mojang
 * {@link net.minecraft.client.model.EntityModel} parts. Wings, antennae and
 * three rows of legs are children of the body pivot. Animated by
 * {@link OverworldPose#creature}.
 */
public final class BeeSoldierModel extends EntityModel<RemodelState> {

    /**
     * Expects the root baked from createBodyLayer; every part is drawn with the cutout entity
     * render type.
     */
    public BeeSoldierModel(ModelPart root) {
        super(root, RenderTypes::entityCutout);
    }

    @Override
    public void setupAnim(RemodelState state) {
        OverworldPose.creature(root(), state);
    }

    /**
     * The body pivot is at y 14, so the body spans root y 10..18, and the legs, set 4 below the
     * pivot, hang at 18..20.
     */
    public static LayerDefinition createBodyLayer() {
        MeshDefinition mesh = new MeshDefinition();
        PartDefinition root = mesh.getRoot();

        PartDefinition body = root.addOrReplaceChild("body", CubeListBuilder.create()
                // Main body
                .texOffs(0, 0).addBox(-4.5F, -4.0F, -6.0F, 9.0F, 8.0F, 12.0F)
                // Face plate at the front
                .texOffs(0, 52).addBox(-3.5F, -3.0F, -7.0F, 7.0F, 6.0F, 1.0F)
                // Stinger at the rear
                .texOffs(30, 52).addBox(-0.5F, 2.0F, 6.0F, 1.0F, 1.0F, 4.0F)
                // Brow plate
                .texOffs(0, 43).addBox(-5.0F, -5.0F, -6.5F, 10.0F, 2.0F, 6.0F)
                // Crest on top
                .texOffs(17, 52).addBox(-0.5F, -7.0F, -6.0F, 1.0F, 2.0F, 5.0F)
                // Lower front plate
                .texOffs(33, 43).addBox(-5.0F, 1.0F, -6.5F, 10.0F, 4.0F, 4.0F),
                PartPose.offset(0.0F, 14.0F, 0.0F));

        // Antennae angled forward from the brow.
        body.addOrReplaceChild("antenna_right", CubeListBuilder.create()
                .texOffs(41, 52).addBox(-0.5F, -3.0F, -0.5F, 1.0F, 3.0F, 1.0F),
                PartPose.offsetAndRotation(1.5F, -4.0F, -5.5F, -0.5236F, 0.0F, 0.1745F));
        // Mirrors antenna_right: the pivot x and the roll sign flip. A pitch of -0.5236 rad is 30
        // degrees forward, and a roll of 0.1745 rad is 10 degrees.
        body.addOrReplaceChild("antenna_left", CubeListBuilder.create()
                .texOffs(46, 52).addBox(-0.5F, -3.0F, -0.5F, 1.0F, 3.0F, 1.0F),
                PartPose.offsetAndRotation(-1.5F, -4.0F, -5.5F, -0.5236F, 0.0F, -0.1745F));

        // Wings on top of the body, angled up and back.
        body.addOrReplaceChild("wing_right", CubeListBuilder.create()
                .texOffs(0, 21).addBox(-0.5F, -1.0F, 0.0F, 7.0F, 1.0F, 9.0F),
                PartPose.offsetAndRotation(1.0F, -4.0F, -1.0F, 0.0F, -0.2618F, -0.2618F));
        // Mirrors wing_right: the box runs toward -x instead of +x, and the yaw and roll (0.2618
        // rad, 15 degrees) flip sign.
        body.addOrReplaceChild("wing_left", CubeListBuilder.create()
                .texOffs(0, 32).addBox(-6.5F, -1.0F, 0.0F, 7.0F, 1.0F, 9.0F),
                PartPose.offsetAndRotation(-1.0F, -4.0F, -1.0F, 0.0F, 0.2618F, 0.2618F));

        // Three rows of legs under the body.
        body.addOrReplaceChild("legs0", CubeListBuilder.create()
                .texOffs(34, 60).addBox(-3.5F, 0.0F, 0.0F, 7.0F, 2.0F, 1.0F),
                PartPose.offset(0.0F, 4.0F, -1.5F));
        // Rows sit 2 units apart along z (-1.5, 0.5, 2.5) and are 1 deep, leaving a 1-unit gap
        // between each pair.
        body.addOrReplaceChild("legs1", CubeListBuilder.create()
                .texOffs(17, 60).addBox(-3.5F, 0.0F, 0.0F, 7.0F, 2.0F, 1.0F),
                PartPose.offset(0.0F, 4.0F, 0.5F));
        body.addOrReplaceChild("legs2", CubeListBuilder.create()
                .texOffs(0, 60).addBox(-3.5F, 0.0F, 0.0F, 7.0F, 2.0F, 1.0F),
                PartPose.offset(0.0F, 4.0F, 2.5F));

        // 64 must match the texture's pixel size. The furthest box here, legs0, needs pixels up to
        // (50, 63).
        return LayerDefinition.create(mesh, 64, 64);
    }
}

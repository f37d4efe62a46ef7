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
 * The Barrel Bruiser — a bipedal bruiser carrying a barrel above its head.
 * Body, head, arms, legs and barrel all hang directly off the root; the
 * flames on the barrel sit on a child {@code barrel_flames} pivot of the
 * barrel. Animated by {@link SewerPose#pose}.
 */
public final class BarrelBruiserModel extends EntityModel<RemodelState> {

    /**
     * Expects the root baked from createBodyLayer; every part is drawn with the cutout entity
     * render type.
     */
    public BarrelBruiserModel(ModelPart root) {
        super(root, RenderTypes::entityCutout);
    }

    @Override
    public void setupAnim(RemodelState state) {
        // Posing is left wholly to SewerPose; this model adds no per-part motion of its own.
        SewerPose.pose(root(), state);
    }

    public static LayerDefinition createBodyLayer() {
        MeshDefinition mesh = new MeshDefinition();
        PartDefinition root = mesh.getRoot();

        // Torso, tipped slightly forward.
        root.addOrReplaceChild("body", CubeListBuilder.create()
                // Wide torso
                .texOffs(0, 0).addBox(-9.0F, -20.0F, -5.0F, 18.0F, 14.0F, 11.0F)
                // Belly below the torso
                .texOffs(0, 65).addBox(-7.0F, -7.0F, -4.0F, 14.0F, 6.0F, 9.0F)
                .texOffs(78, 65).addBox(-6.0F, -2.0F, -3.0F, 12.0F, 3.0F, 7.0F),
                PartPose.offsetAndRotation(0.0F, 13.0F, 0.0F, -0.1396F, 0.0F, 0.0F));

        // The head hangs off the root, not the body, so the torso's forward tilt of about 8
        // degrees (-0.1396 rad) does not carry over to it.
        root.addOrReplaceChild("head", CubeListBuilder.create()
                // Skull
                .texOffs(47, 65).addBox(-4.0F, -6.0F, -5.0F, 8.0F, 7.0F, 7.0F)
                // Jaw
                .texOffs(0, 81).addBox(-3.5F, -1.0F, -6.0F, 7.0F, 4.0F, 6.0F)
                // Thin crest rising from the top of the head
                .texOffs(0, 26).addBox(-0.5F, -13.0F, -5.0F, 1.0F, 8.0F, 11.0F),
                PartPose.offset(0.0F, -6.0F, -3.0F));

        // The fist top lands at y = -5 - 21 = -26, inside the barrel's -35..-23 span, so moving
        // the arms or the barrel on its own can open a gap between them.
        root.addOrReplaceChild("arm_l", CubeListBuilder.create()
                // Raised arm
                .texOffs(54, 46).addBox(-5.0F, -11.0F, -3.0F, 6.0F, 12.0F, 6.0F)
                // Fist
                .texOffs(58, 26).addBox(-6.0F, -21.0F, -4.0F, 8.0F, 10.0F, 8.0F),
                PartPose.offset(10.0F, -5.0F, 0.0F));

        // The leg spans root y 13..24, the same as leg_r, so its height and pivot must change
        // together.
        root.addOrReplaceChild("leg_l", CubeListBuilder.create()
                .texOffs(0, 46).addBox(-4.0F, 0.0F, -3.5F, 7.0F, 11.0F, 7.0F),
                PartPose.offset(4.0F, 13.0F, 0.0F));

        root.addOrReplaceChild("arm_r", CubeListBuilder.create()
                .texOffs(29, 46).addBox(-1.0F, -11.0F, -3.0F, 6.0F, 12.0F, 6.0F)
                .texOffs(25, 26).addBox(-2.0F, -21.0F, -4.0F, 8.0F, 10.0F, 8.0F),
                PartPose.offset(-10.0F, -5.0F, 0.0F));

        // Mirrors leg_l: pivot -4 with box x -3..4 gives root x -7..0, meeting leg_l's 0..7 at the
        // centre line.
        root.addOrReplaceChild("leg_r", CubeListBuilder.create()
                .texOffs(91, 26).addBox(-3.0F, 0.0F, -3.5F, 7.0F, 11.0F, 7.0F),
                PartPose.offset(-4.0F, 13.0F, 0.0F));

        // Barrel carried above the head.
        PartDefinition barrel = root.addOrReplaceChild("barrel", CubeListBuilder.create()
                .texOffs(59, 0).addBox(-9.0F, -6.0F, -6.0F, 18.0F, 12.0F, 12.0F),
                PartPose.offset(0.0F, -29.0F, 0.0F));

        // Flames on top of the barrel, on their own child pivot.
        barrel.addOrReplaceChild("barrel_flames", CubeListBuilder.create()
                // Two crossed flame planes
                .texOffs(27, 81).addBox(-7.0F, -8.0F, -0.5F, 14.0F, 8.0F, 1.0F)
                .texOffs(79, 46).addBox(-0.5F, -8.0F, -5.0F, 1.0F, 8.0F, 10.0F),
                PartPose.offset(0.0F, -6.0F, 0.0F));

        // 128 must match the texture's pixel size, or every texOffs above maps to the wrong
        // pixels.
        return LayerDefinition.create(mesh, 128, 128);
    }
}

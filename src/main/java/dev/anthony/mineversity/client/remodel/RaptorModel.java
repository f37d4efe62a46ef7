/*
 * Builds the raptor's mesh and hands all posing to a shared helper. createBodyLayer defines every
 * part and its cubes on a 128 by 64 texture, the baked ModelPart tree is passed to the
 * constructor, and setupAnim runs each frame on that root with the current RemodelState. The claws
 * hang from the legs and the tail is a three-segment chain, so those pieces follow their parents'
 * rotations.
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

/** Raptor body shape. */
public final class RaptorModel extends EntityModel<RemodelState> {
    public RaptorModel(ModelPart root) {
        super(root, RenderTypes::entityCutout);
    }

    /**
     * This model adds no per-part logic of its own; every pose change for the raptor happens
     * inside RemodelPose.creature, which gets the whole root and the state.
     */
    @Override
    public void setupAnim(RemodelState state) {
        RemodelPose.creature(root(), state);
    }

    public static LayerDefinition createBodyLayer() {
        MeshDefinition mesh = new MeshDefinition();
        PartDefinition root = mesh.getRoot();
        // Box UVs use the usual layout of width 2*(w+d) and height d+h from the texOffs corner, so
        // the first box (8 by 7 by 8 at 79,0) spans u 79 to 111 and v 0 to 15; any new box must
        // fit inside the 128 by 64 atlas. The body pitch of 0.1396 rad is about 8 degrees.
        root.addOrReplaceChild("body", CubeListBuilder.create()
                        .texOffs(79, 0).addBox(-4.0F, -4.0F, -1.0F, 8, 7, 8)
                        .texOffs(0, 18).addBox(-3.5F, -5.0F, -8.0F, 7, 6, 7)
                        .texOffs(54, 0).addBox(-0.5F, -9.0F, -6.0F, 1, 5, 11),
                PartPose.offsetAndRotation(0.0F, 11.0F, 1.0F, 0.1396F, 0.0F, 0.0F));
        root.addOrReplaceChild("head", CubeListBuilder.create()
                        .texOffs(27, 32).addBox(-3.5F, -4.0F, -6.0F, 7, 6, 6)
                        .texOffs(77, 45).addBox(-2.0F, -1.0F, -11.0F, 4, 3, 5)
                        .texOffs(0, 55).addBox(-1.5F, 1.5F, -10.0F, 3, 2, 5)
                        .texOffs(92, 32).addBox(-0.5F, -9.0F, -5.0F, 1, 5, 5),
                PartPose.offset(0.0F, 8.0F, -7.0F));

        // The arms mirror each other: x offsets of plus and minus 4 and z rotations of plus and
        // minus 0.3142 rad (about 18 degrees) splay them outward equally, and their first boxes
        // span mirrored x ranges (-1 to 2 against -2 to 1).
        root.addOrReplaceChild("arm_l", CubeListBuilder.create()
                        .texOffs(88, 18).addBox(-1.0F, -1.0F, -3.0F, 3, 8, 5)
                        .texOffs(27, 0).addBox(-2.0F, 2.0F, -5.0F, 4, 8, 9),
                PartPose.offsetAndRotation(4.0F, 8.0F, -4.0F, 0.0F, 0.0F, 0.3142F));
        root.addOrReplaceChild("arm_r", CubeListBuilder.create()
                        .texOffs(71, 18).addBox(-2.0F, -1.0F, -3.0F, 3, 8, 5)
                        .texOffs(0, 0).addBox(-2.0F, 2.0F, -5.0F, 4, 8, 9),
                PartPose.offsetAndRotation(-4.0F, 8.0F, -4.0F, 0.0F, 0.0F, -0.3142F));

        PartDefinition legLeft = root.addOrReplaceChild("leg_l", CubeListBuilder.create()
                        .texOffs(50, 18).addBox(-2.0F, -1.0F, -4.0F, 4, 7, 6)
                        .texOffs(0, 45).addBox(-2.0F, 5.0F, 1.0F, 3, 6, 3)
                        .texOffs(56, 45).addBox(-2.0F, 10.0F, -2.0F, 4, 2, 6),
                PartPose.offset(3.0F, 12.0F, 3.0F));
        // The claw is a child of leg_l, so its y offset of 10 is measured from the leg pivot at y
        // 12, placing it near y 22 in model space and making it follow every leg rotation.
        legLeft.addOrReplaceChild("claw_l", CubeListBuilder.create()
                        .texOffs(24, 45).addBox(-3.0F, -4.0F, -5.0F, 1, 5, 4),
                PartPose.offset(-0.5F, 10.0F, -1.0F));
        PartDefinition legRight = root.addOrReplaceChild("leg_r", CubeListBuilder.create()
                        .texOffs(29, 18).addBox(-2.0F, -1.0F, -4.0F, 4, 7, 6)
                        .texOffs(105, 32).addBox(-1.0F, 5.0F, 1.0F, 3, 6, 3)
                        .texOffs(35, 45).addBox(-2.0F, 10.0F, -2.0F, 4, 2, 6),
                PartPose.offset(-3.0F, 12.0F, 3.0F));
        legRight.addOrReplaceChild("claw_r", CubeListBuilder.create()
                        .texOffs(13, 45).addBox(2.0F, -4.0F, -5.0F, 1, 5, 4),
                PartPose.offset(0.5F, 10.0F, -1.0F));

        PartDefinition tail = root.addOrReplaceChild("tail", CubeListBuilder.create()
                        .texOffs(0, 32).addBox(-2.5F, -2.0F, 0.0F, 5, 4, 8),
                PartPose.offsetAndRotation(0.0F, 10.0F, 8.0F, -0.2443F, 0.0F, 0.0F));
        // Each segment is offset 8 along z, the depth of its parent box, so it starts where the
        // previous one ends; pitches compound down the chain (-0.2443, -0.1745 and -0.1047 rad,
        // about -14, -10 and -6 degrees), leaving tail_3 at roughly -30 degrees overall.
        PartDefinition tail2 = tail.addOrReplaceChild("tail_2", CubeListBuilder.create()
                        .texOffs(54, 32).addBox(-1.5F, -1.5F, 0.0F, 3, 3, 8),
                PartPose.offsetAndRotation(0.0F, 0.0F, 8.0F, -0.1745F, 0.0F, 0.0F));
        tail2.addOrReplaceChild("tail_3", CubeListBuilder.create()
                        .texOffs(96, 45).addBox(-1.0F, -1.0F, 0.0F, 2, 2, 6)
                        .texOffs(77, 32).addBox(-0.5F, -5.0F, 2.0F, 1, 5, 6),
                PartPose.offsetAndRotation(0.0F, 0.0F, 8.0F, -0.1047F, 0.0F, 0.0F));
        // The 128 by 64 size must match the texture the renderer binds, because texOffs pixel
        // coordinates are divided by it to get UVs.
        return LayerDefinition.create(mesh, 128, 64);
    }
}

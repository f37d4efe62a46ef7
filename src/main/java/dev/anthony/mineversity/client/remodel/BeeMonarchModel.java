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
 * The Bee Monarch — a large queen bee. A thorax with an abdomen child, a
 * crowned head and a pair of wings, all Mojang
 * {@link net.minecraft.client.model.EntityModel} parts. Animated by
 * {@link SewerPose#pose}.
 */
public final class BeeMonarchModel extends EntityModel<RemodelState> {

    /**
     * Expects the root baked from createBodyLayer; every part is drawn with the cutout entity
     * render type.
     */
    public BeeMonarchModel(ModelPart root) {
        super(root, RenderTypes::entityCutout);
    }

    @Override
    public void setupAnim(RemodelState state) {
        SewerPose.pose(root(), state);
    }

    /**
     * Boxes are placed relative to their part's pivot, with y growing downward. For example, the
     * thorax spans root y 0..12 from its pivot at 6.
     */
    public static LayerDefinition createBodyLayer() {
        MeshDefinition mesh = new MeshDefinition();
        PartDefinition root = mesh.getRoot();

        PartDefinition body = root.addOrReplaceChild("body", CubeListBuilder.create()
                // Thorax
                .texOffs(69, 0).addBox(-6.0F, -6.0F, -6.0F, 12.0F, 12.0F, 12.0F)
                // Side plates hanging below the thorax
                .texOffs(62, 34).addBox(-6.5F, 6.0F, -5.0F, 1.0F, 7.0F, 11.0F)
                .texOffs(37, 34).addBox(5.5F, 6.0F, -5.0F, 1.0F, 7.0F, 11.0F),
                PartPose.offset(0.0F, 6.0F, 0.0F));

        // Abdomen, tilted down behind the thorax, with a stinger at its tip.
        body.addOrReplaceChild("abdomen", CubeListBuilder.create()
                .texOffs(0, 0).addBox(-7.0F, -4.0F, 0.0F, 14.0F, 13.0F, 20.0F)
                .texOffs(0, 101).addBox(-1.5F, 2.0F, 20.0F, 3.0F, 4.0F, 5.0F),
                PartPose.offsetAndRotation(0.0F, 0.0F, 6.0F, -0.3142F, 0.0F, 0.0F));

        // The head pivot's z of -6 is the thorax's front face, and every head box spans z of 0 or
        // less from there, so the head sits flush ahead of the body. It is a root child, so posing
        // the body does not move it.
        PartDefinition head = root.addOrReplaceChild("head", CubeListBuilder.create()
                // Head
                .texOffs(0, 34).addBox(-5.0F, -5.0F, -8.0F, 10.0F, 10.0F, 8.0F)
                // Eyes on either side
                .texOffs(109, 89).addBox(-6.5F, -3.0F, -7.0F, 2.0F, 6.0F, 5.0F)
                .texOffs(94, 89).addBox(4.5F, -3.0F, -7.0F, 2.0F, 6.0F, 5.0F)
                // Mandible
                .texOffs(80, 101).addBox(-3.0F, 4.0F, -9.0F, 6.0F, 2.0F, 2.0F)
                // Antennae
                .texOffs(86, 71).addBox(-3.5F, -13.0F, -8.0F, 1.0F, 8.0F, 5.0F)
                .texOffs(73, 71).addBox(2.5F, -13.0F, -8.0F, 1.0F, 8.0F, 5.0F),
                PartPose.offset(0.0F, 5.0F, -6.0F));

        // Crown on top of the head.
        head.addOrReplaceChild("crown", CubeListBuilder.create()
                .texOffs(17, 101).addBox(-4.0F, -2.0F, -2.0F, 8.0F, 2.0F, 4.0F)
                .texOffs(42, 101).addBox(-4.0F, -7.0F, -2.0F, 8.0F, 5.0F, 1.0F)
                .texOffs(61, 101).addBox(-4.0F, -7.0F, 1.0F, 8.0F, 5.0F, 1.0F),
                PartPose.offset(0.0F, -5.0F, -4.0F));

        // Two wings, each a large front membrane and a smaller rear one, rolled
        // up from the body.
        root.addOrReplaceChild("wing_l", CubeListBuilder.create()
                .texOffs(0, 71).addBox(-20.0F, -1.0F, -6.0F, 20.0F, 1.0F, 16.0F)
                .texOffs(47, 89).addBox(-13.0F, -0.5F, 5.0F, 13.0F, 1.0F, 10.0F),
                PartPose.offsetAndRotation(3.0F, 0.0F, 0.0F, 0.0F, 0.0F, -0.384F));
        // Mirror of wing_l: the pivot x, the box direction and the roll sign (0.384 rad, about 22
        // degrees) all flip. Change them together to keep the wings symmetric.
        root.addOrReplaceChild("wing_r", CubeListBuilder.create()
                .texOffs(0, 53).addBox(0.0F, -1.0F, -6.0F, 20.0F, 1.0F, 16.0F)
                .texOffs(0, 89).addBox(0.0F, -0.5F, 5.0F, 13.0F, 1.0F, 10.0F),
                PartPose.offsetAndRotation(-3.0F, 0.0F, 0.0F, 0.0F, 0.0F, 0.384F));

        // The largest offset, (109, 89) with its 2×6×5 box, needs 14×11 pixels and still ends
        // inside 128×128.
        return LayerDefinition.create(mesh, 128, 128);
    }
}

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
 * The Bilgemaw — a heavy four-legged bruiser. A big torso + a sagging belly
 * + a grate ridge + two pipes + a tusked head with a jaw + a two-part tail
 * hang from the body pivot; the four legs hang directly off the root. All
 * Mojang {@link net.minecraft.client.model.EntityModel} parts, animated by
 * {@link SewerPose#pose}.
 */
public final class BilgemawModel extends EntityModel<RemodelState> {

    /**
     * Expects the root baked from createBodyLayer; every part is drawn with the cutout entity
     * render type.
     */
    public BilgemawModel(ModelPart root) {
        super(root, RenderTypes::entityCutout);
    }

    @Override
    public void setupAnim(RemodelState state) {
        SewerPose.pose(root(), state);
    }

    /**
     * The torso, belly, grate, pipes, head and tail are children of the empty body pivot at (0, 6,
     * 2), so posing body moves them all. The legs hang off the root and are not carried along.
     */
    public static LayerDefinition createBodyLayer() {
        MeshDefinition mesh = new MeshDefinition();
        PartDefinition root = mesh.getRoot();

        // Empty body pivot that the torso, head and tail hang from.
        PartDefinition body = root.addOrReplaceChild("body", CubeListBuilder.create(),
                PartPose.offset(0.0F, 6.0F, 2.0F));

        // The wide torso, hung at the body pivot.
        body.addOrReplaceChild("torso", CubeListBuilder.create()
                .texOffs(0, 0).addBox(-12.0F, -12.0F, -12.0F, 24.0F, 18.0F, 24.0F),
                PartPose.ZERO);

        // The hanging belly — a sagging paunch slung beneath the torso.
        body.addOrReplaceChild("belly", CubeListBuilder.create()
                .texOffs(0, 43).addBox(-10.0F, 6.0F, -10.0F, 20.0F, 3.0F, 20.0F),
                PartPose.ZERO);

        // The grate ridge along the top of the back.
        body.addOrReplaceChild("grate", CubeListBuilder.create()
                .texOffs(0, 67).addBox(-11.0F, -14.0F, -8.0F, 22.0F, 2.0F, 18.0F),
                PartPose.ZERO);

        // Twin pipes jutting from the back, each capped with a wider band.
        body.addOrReplaceChild("pipe_l", CubeListBuilder.create()
                .texOffs(230, 67).addBox(-2.5F, -10.0F, -2.5F, 5.0F, 10.0F, 5.0F)
                .texOffs(194, 88).addBox(-3.5F, -12.0F, -3.5F, 7.0F, 2.0F, 7.0F),
                PartPose.offsetAndRotation(-6.5F, -14.0F, 4.5F, 0.2094F, 0.0F, 0.2094F));
        // Shorter than pipe_l, with a column 6 tall instead of 10. In both pipes the cap box
        // starts where the column ends, here y -8..-6 above -6..0.
        body.addOrReplaceChild("pipe_r", CubeListBuilder.create()
                .texOffs(0, 88).addBox(-2.5F, -6.0F, -2.5F, 5.0F, 6.0F, 5.0F)
                .texOffs(165, 88).addBox(-3.5F, -8.0F, -3.5F, 7.0F, 2.0F, 7.0F),
                PartPose.offsetAndRotation(6.5F, -14.0F, -2.5F, -0.1745F, 0.0F, 0.1745F));

        // Big block head, set at the front of the body.
        PartDefinition head = body.addOrReplaceChild("head", CubeListBuilder.create(),
                PartPose.offset(0.0F, -4.0F, -12.0F));
        // The head pivot, with the body offset added, sits at root (0, 2, -10), the torso's front
        // face. The skull's z -13..0 therefore juts forward from there.
        head.addOrReplaceChild("skull", CubeListBuilder.create()
                .texOffs(81, 43).addBox(-11.0F, -7.0F, -13.0F, 22.0F, 9.0F, 13.0F),
                PartPose.ZERO);

        // Eyes raised on top of the skull.
        head.addOrReplaceChild("eye_l", CubeListBuilder.create()
                .texOffs(0, 100).addBox(-10.0F, -11.0F, -11.0F, 5.0F, 4.0F, 5.0F),
                PartPose.ZERO);
        // Mirror of eye_l: x -10..-5 becomes 5..10.
        head.addOrReplaceChild("eye_r", CubeListBuilder.create()
                .texOffs(223, 88).addBox(5.0F, -11.0F, -11.0F, 5.0F, 4.0F, 5.0F),
                PartPose.ZERO);

        // Jaw with two tusks and a lower lip, hinged under the skull and
        // slightly open.
        head.addOrReplaceChild("jaw", CubeListBuilder.create()
                .texOffs(97, 0).addBox(-12.0F, 0.0F, -15.0F, 24.0F, 7.0F, 16.0F)
                .texOffs(30, 100).addBox(-10.0F, -6.0F, -14.0F, 2.0F, 6.0F, 2.0F)
                .texOffs(21, 100).addBox(8.0F, -6.0F, -14.0F, 2.0F, 6.0F, 2.0F)
                .texOffs(39, 100).addBox(-8.0F, 7.0F, -14.0F, 16.0F, 5.0F, 1.0F),
                PartPose.offsetAndRotation(0.0F, 3.0F, -1.0F, -0.1047F, 0.0F, 0.0F));

        // Tail, jointed at the rear of the body and drooping down.
        PartDefinition tail = body.addOrReplaceChild("tail", CubeListBuilder.create()
                .texOffs(152, 43).addBox(-6.0F, -4.0F, 0.0F, 12.0F, 10.0F, 12.0F),
                PartPose.offsetAndRotation(0.0F, -2.0F, 12.0F, 0.2094F, 0.0F, 0.0F));
        // Smaller tail segment on its own pivot, drooping further.
        tail.addOrReplaceChild("tail_2", CubeListBuilder.create()
                .texOffs(193, 67).addBox(-4.0F, -3.0F, 0.0F, 8.0F, 6.0F, 10.0F),
                PartPose.offsetAndRotation(0.0F, 2.0F, 12.0F, 0.1745F, 0.0F, 0.0F));

        // Four legs, each a thick column with a wider foot.
        root.addOrReplaceChild("leg_fl", CubeListBuilder.create()
                .texOffs(166, 67).addBox(-3.5F, 0.0F, -3.0F, 7.0F, 12.0F, 6.0F)
                .texOffs(130, 88).addBox(-4.5F, 12.0F, -5.0F, 9.0F, 2.0F, 8.0F),
                PartPose.offset(-10.5F, 10.0F, -6.0F));
        // The front legs run from root y 10 to 22, with the 2-tall foot at 22..24.
        root.addOrReplaceChild("leg_fr", CubeListBuilder.create()
                .texOffs(139, 67).addBox(-3.5F, 0.0F, -3.0F, 7.0F, 12.0F, 6.0F)
                .texOffs(95, 88).addBox(-4.5F, 12.0F, -5.0F, 9.0F, 2.0F, 8.0F),
                PartPose.offset(10.5F, 10.0F, -6.0F));
        // The back legs are one unit taller and start one higher (pivot y 9, 13 + 2 tall), so
        // their feet also end at y 24.
        root.addOrReplaceChild("leg_bl", CubeListBuilder.create()
                .texOffs(110, 67).addBox(-4.0F, 0.0F, -3.0F, 8.0F, 13.0F, 6.0F)
                .texOffs(58, 88).addBox(-5.0F, 13.0F, -5.0F, 10.0F, 2.0F, 8.0F),
                PartPose.offset(-11.0F, 9.0F, 9.0F));
        // Mirrors leg_bl in x about the centre line, with the pivot at +11 instead of -11.
        root.addOrReplaceChild("leg_br", CubeListBuilder.create()
                .texOffs(81, 67).addBox(-4.0F, 0.0F, -3.0F, 8.0F, 13.0F, 6.0F)
                .texOffs(21, 88).addBox(-5.0F, 13.0F, -5.0F, 10.0F, 2.0F, 8.0F),
                PartPose.offset(11.0F, 9.0F, 9.0F));

        // 256×128 texture: several texture offsets lie past x = 128.
        return LayerDefinition.create(mesh, 256, 128);
    }
}

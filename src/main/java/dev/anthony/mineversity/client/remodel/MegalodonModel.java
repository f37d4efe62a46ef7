/*
 * Defines a large shark-like creature model as a chain of boxes whose pivots meet end to end. The
 * body spans z -15 to 24, the head hinges at the body's front face, the tail hinges at its back
 * face, and the tail fin hinges at the tail's tip. Posing each frame is handed to
 * RemodelPose.creature, so this class fixes only the rest geometry and the layout on a 256x256
 * texture.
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

/** Megalodon model. */
public final class MegalodonModel extends EntityModel<RemodelState> {
    public MegalodonModel(ModelPart root) {
        // Every part is drawn with the cutout entity render type, using whatever texture id the
        // renderer supplies.
        super(root, id -> RenderTypes.entityCutout(id));
    }

    @Override
    public void setupAnim(RemodelState state) {
        // Any per-part movement comes from the shared helper, since nothing in this class moves
        // parts itself.
        RemodelPose.creature(root(), state);
    }

    public static LayerDefinition createBodyLayer() {
        MeshDefinition mesh = new MeshDefinition();
        PartDefinition root = mesh.getRoot();

        root.addOrReplaceChild("body", CubeListBuilder.create()
                        .texOffs(51, 0).addBox(-12.0f, -10.5f, -18.0f, 24.0f, 21.0f, 39.0f),
                PartPose.offset(0.0f, 4.5f, 3.0f));

        PartDefinition head = root.addOrReplaceChild("head", CubeListBuilder.create()
                        .texOffs(73, 73).addBox(-10.5f, -7.5f, -18.0f, 21.0f, 18.0f, 18.0f)
                        .texOffs(0, 113).addBox(-9.0f, -7.5f, -33.0f, 18.0f, 12.0f, 15.0f),
                PartPose.offset(0.0f, 4.5f, -15.0f));
        // The jaw hangs from the head's pivot, 7.5 below it and 3 back, and sits opened by 0.384
        // rad (about 22°) at rest.
        head.addOrReplaceChild("jaw", CubeListBuilder.create()
                        .texOffs(152, 73).addBox(-9.0f, -3.0f, -27.0f, 18.0f, 6.0f, 27.0f),
                PartPose.offsetAndRotation(0.0f, 7.5f, -3.0f, 0.384f, 0.0f, 0.0f));

        // Empty grouping part: all three fins are its children, so they share its transform.
        PartDefinition fins = root.addOrReplaceChild("fins", CubeListBuilder.create(),
                PartPose.offset(0.0f, 4.5f, 0.0f));
        // The dorsal pivot lands at y 4.5 - 10.5 = -6, the body's top face, so the 26-tall blade
        // rises 24 above the back.
        fins.addOrReplaceChild("dorsal", CubeListBuilder.create()
                        .texOffs(178, 0).addBox(-0.5f, -24.0f, -7.0f, 1.0f, 26.0f, 20.0f),
                PartPose.offset(0.0f, -10.5f, 3.0f));
        // pectoral fins are swept ~32° (rotY ∓0.5585) and canted ~26° (rotZ ±0.4538), mirrored per side.
        fins.addOrReplaceChild("pect_l", CubeListBuilder.create()
                        .texOffs(152, 113).addBox(0.0f, -0.5f, -6.0f, 24.0f, 1.0f, 18.0f),
                PartPose.offsetAndRotation(12.0f, 7.5f, -6.0f, 0.0f, -0.5585f, 0.4538f));
        fins.addOrReplaceChild("pect_r", CubeListBuilder.create()
                        .texOffs(67, 113).addBox(-24.0f, -0.5f, -6.0f, 24.0f, 1.0f, 18.0f),
                PartPose.offsetAndRotation(-12.0f, 7.5f, -6.0f, 0.0f, 0.5585f, -0.4538f));

        PartDefinition tail = root.addOrReplaceChild("tail", CubeListBuilder.create()
                        .texOffs(0, 73).addBox(-6.0f, -7.5f, 0.0f, 12.0f, 15.0f, 24.0f),
                PartPose.offset(0.0f, 4.5f, 24.0f));
        // The fin pivot is at z 24 in tail space, which is the far end of the tail's 24-long box.
        tail.addOrReplaceChild("tail_fin", CubeListBuilder.create()
                        .texOffs(0, 0).addBox(-0.5f, -28.5f, -6.0f, 1.0f, 48.0f, 24.0f),
                PartPose.offset(0.0f, 0.0f, 24.0f));

        // The texture size must cover every texOffs above, which reach as far as (178, 0) and
        // (152, 113).
        return LayerDefinition.create(mesh, 256, 256);
    }
}

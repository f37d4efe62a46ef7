/*
 * Builds a winged, cutout-rendered model for RemodelState on a 128×64 texture, in which head,
 * arms, wings and tail cloud hang from body while the two legs hang straight from root. Because of
 * that split, any rotation or offset given to body carries the whole upper figure but leaves the
 * legs where they are. setupAnim leaves posing to ElementalPose.pose with the baked root and
 * state.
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

public final class GusthullModel extends EntityModel<RemodelState> {

    public GusthullModel(final ModelPart root) {
        super(root, texture -> RenderTypes.entityCutout(texture));
    }

    @Override
    public void setupAnim(final RemodelState state) {
        ElementalPose.pose(root(), state);
    }

    public static LayerDefinition createBodyLayer() {
        final MeshDefinition mesh = new MeshDefinition();
        final PartDefinition root = mesh.getRoot();

        // From the body pivot at y 14 the boxes reach at most relative y 6, absolute 20; the legs
        // pivot at 19 and their 5-tall boxes end at 24. The boxes from z 5 to 13 form a back
        // section with two matching columns at x −5..−1 and 1..5.
        final PartDefinition body = root.addOrReplaceChild("body", CubeListBuilder.create()
                .texOffs(0, 0).addBox(-6.0F, -7.0F, -4.0F, 12.0F, 12.0F, 9.0F)
                .texOffs(59, 22).addBox(-5.0F, -6.0F, -5.0F, 10.0F, 10.0F, 1.0F)
                .texOffs(43, 0).addBox(-7.0F, -8.0F, 5.0F, 14.0F, 13.0F, 4.0F)
                .texOffs(42, 46).addBox(-7.5F, 5.0F, 4.5F, 15.0F, 1.0F, 5.0F)
                .texOffs(97, 0).addBox(-5.0F, -6.0F, 9.0F, 4.0F, 10.0F, 4.0F)
                .texOffs(21, 46).addBox(-5.5F, -8.0F, 8.5F, 5.0F, 2.0F, 5.0F)
                .texOffs(96, 46).addBox(-4.5F, 4.0F, 9.5F, 3.0F, 1.0F, 3.0F)
                .texOffs(80, 0).addBox(1.0F, -6.0F, 9.0F, 4.0F, 10.0F, 4.0F)
                .texOffs(0, 46).addBox(0.5F, -8.0F, 8.5F, 5.0F, 2.0F, 5.0F)
                .texOffs(83, 46).addBox(1.5F, 4.0F, 9.5F, 3.0F, 1.0F, 3.0F),
                PartPose.offset(0.0F, 14.0F, 0.0F));

        // Offsets of body children are relative to the body pivot, so the head pivot lands at
        // absolute y 14 − 6 = 8, shifted 2 forward on z.
        body.addOrReplaceChild("head", CubeListBuilder.create()
                .texOffs(0, 22).addBox(-3.5F, -5.0F, -7.0F, 7.0F, 6.0F, 7.0F)
                .texOffs(62, 36).addBox(-3.0F, -1.0F, -7.5F, 6.0F, 3.0F, 6.0F),
                PartPose.offset(0.0F, -6.0F, -2.0F));

        body.addOrReplaceChild("arm_l", CubeListBuilder.create()
                .texOffs(44, 22).addBox(-3.0F, -1.0F, -2.0F, 3.0F, 8.0F, 4.0F),
                PartPose.offsetAndRotation(6.0F, -5.0F, 0.0F, 0.3491F, 0.0F, 0.0F));
        // The wings pivot at (±3, −8, 6) and roll ±0.3491 rad (about 20°) about z as mirror
        // images; each 14×8×1 box takes a UV strip 2×(14+1) = 30 wide and 1+8 = 9 tall, so wing_r
        // fills u 0..30 and wing_l u 31..61 from row 36.
        body.addOrReplaceChild("wing_l", CubeListBuilder.create()
                .texOffs(31, 36).addBox(-14.0F, -8.0F, -6.0F, 14.0F, 8.0F, 1.0F),
                PartPose.offsetAndRotation(3.0F, -8.0F, 6.0F, 0.0F, 0.0F, 0.3491F));

        // Both arms share the same 0.3491 rad pitch about x, so unlike the wings they are not
        // mirrored in rotation.
        body.addOrReplaceChild("arm_r", CubeListBuilder.create()
                .texOffs(29, 22).addBox(0.0F, -1.0F, -2.0F, 3.0F, 8.0F, 4.0F),
                PartPose.offsetAndRotation(-6.0F, -5.0F, 0.0F, 0.3491F, 0.0F, 0.0F));
        body.addOrReplaceChild("wing_r", CubeListBuilder.create()
                .texOffs(0, 36).addBox(0.0F, -8.0F, -6.0F, 14.0F, 8.0F, 1.0F),
                PartPose.offsetAndRotation(-3.0F, -8.0F, 6.0F, 0.0F, 0.0F, -0.3491F));

        // tail_cloud pivots at body-relative (0, 7, 8), absolute y 21, just under the back
        // section.
        body.addOrReplaceChild("tail_cloud", CubeListBuilder.create()
                .texOffs(87, 36).addBox(-3.0F, -1.0F, 0.0F, 6.0F, 4.0F, 5.0F),
                PartPose.offset(0.0F, 7.0F, 8.0F));

        root.addOrReplaceChild("leg_l", CubeListBuilder.create()
                .texOffs(103, 22).addBox(-2.5F, 0.0F, -2.5F, 5.0F, 5.0F, 5.0F),
                PartPose.offset(3.0F, 19.0F, 0.0F));
        root.addOrReplaceChild("leg_r", CubeListBuilder.create()
                .texOffs(82, 22).addBox(-2.5F, 0.0F, -2.5F, 5.0F, 5.0F, 5.0F),
                PartPose.offset(-3.0F, 19.0F, 0.0F));

        return LayerDefinition.create(mesh, 128, 64);
    }
}

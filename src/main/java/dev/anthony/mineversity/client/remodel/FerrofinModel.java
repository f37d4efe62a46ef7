/*
 * Defines a fish-like mesh with a finned body, a head, two pectoral fins and a tail, and hands
 * posing to ElementalFourPose.pose each frame. createBodyLayer builds the part tree that the
 * constructor later receives baked, and setupAnim works on it through root(). Head, fins and tail
 * are children of the body, so any body transform carries all of them.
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

public final class FerrofinModel extends EntityModel<RemodelState> {

    public FerrofinModel(ModelPart root) {
        super(root, RenderTypes::entityCutout);
    }

    @Override
    public void setupAnim(RemodelState state) {
        // Delegates all posing; the model keeps no fields between frames.
        ElementalFourPose.pose(this.root(), state);
    }

    public static LayerDefinition createBodyLayer() {
        MeshDefinition mesh = new MeshDefinition();

        PartDefinition root = mesh.getRoot();

        // Every box in this list is fused into the single body part, so the lateral and dorsal
        // fins move only with the body; the main box spans z -4..10 around pivot y 18.
        PartDefinition body = root.addOrReplaceChild("body",
                CubeListBuilder.create()
                        .texOffs(0, 0)
                        .addBox(-5.0f, -6.0f, -4.0f, 10.0f, 10.0f, 14.0f)
                        .texOffs(0, 25)
                        .addBox(-4.0f, 3.0f, -3.0f, 8.0f, 2.0f, 12.0f)
                        // Lateral fins.
                        .texOffs(69, 40)
                        .addBox(5.0f, -3.0f, 0.0f, 1.0f, 2.0f, 6.0f)
                        .texOffs(54, 40)
                        .addBox(-6.0f, -3.0f, 0.0f, 1.0f, 2.0f, 6.0f)
                        .texOffs(41, 25)
                        .addBox(-6.0f, -6.5f, -4.0f, 12.0f, 11.0f, 2.0f)
                        // Dorsal fin.
                        .texOffs(109, 0)
                        .addBox(-0.5f, -13.0f, -2.0f, 1.0f, 7.0f, 8.0f),
                PartPose.offset(0.0f, 18.0f, 0.0f)
        );

        // An offset of z -4 puts the head pivot on the body's front face, and the head box then
        // runs z -7..1 relative to that pivot.
        body.addOrReplaceChild("head",
                CubeListBuilder.create()
                        .texOffs(68, 0)
                        .addBox(-6.0f, -7.0f, -7.0f, 12.0f, 12.0f, 8.0f)
                        // Head fins on top of the skull.
                        .texOffs(89, 25)
                        .addBox(-1.5f, -9.0f, -6.0f, 3.0f, 2.0f, 7.0f),
                PartPose.offset(0.0f, 0.0f, -4.0f)
        );

        // The pectoral boxes grow outward from their pivots (+x on the left, -x on the right) with
        // yaw ∓0.3491 (about 20°) and roll ∓0.6109 (about 35°), the signs mirrored so both fins
        // spread symmetrically.
        body.addOrReplaceChild("pec_l",
                CubeListBuilder.create()
                        .texOffs(27, 40)
                        .addBox(0.0f, -0.5f, -1.0f, 6.0f, 1.0f, 7.0f),
                PartPose.offsetAndRotation(5.0f, 2.0f, 0.0f,
                        0.0f, -0.3491f, -0.6109f)
        );

        body.addOrReplaceChild("pec_r",
                CubeListBuilder.create()
                        .texOffs(0, 40)
                        .addBox(-6.0f, -0.5f, -1.0f, 6.0f, 1.0f, 7.0f),
                PartPose.offsetAndRotation(-5.0f, 2.0f, 0.0f,
                        0.0f, 0.3491f, 0.6109f)
        );

        // The tail pivot at z 10 equals the body box's back face (-4 + 14); the fin box then
        // reaches z 5 + 8 = 13 behind that pivot.
        body.addOrReplaceChild("tail",
                CubeListBuilder.create()
                        .texOffs(70, 25)
                        .addBox(-2.5f, -3.0f, 0.0f, 5.0f, 6.0f, 4.0f)
                        // Caudal lobes / tail fin.
                        .texOffs(110, 25)
                        .addBox(-3.0f, -3.5f, 3.0f, 6.0f, 7.0f, 2.0f)
                        .texOffs(49, 0)
                        .addBox(-0.5f, -8.0f, 5.0f, 1.0f, 15.0f, 8.0f),
                PartPose.offset(0.0f, -1.0f, 10.0f)
        );

        // On the 128×64 sheet, the dorsal fin at u 109 (1×7×8) uses 2(1+8) = 18 texels and ends at
        // u 127; the tail fin at u 49 ends at 67, just before the head at 68.
        return LayerDefinition.create(mesh, 128, 64);
    }
}

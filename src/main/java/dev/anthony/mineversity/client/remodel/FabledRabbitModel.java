/*
 * Defines the mesh for a small four-legged creature and poses it each frame through
 * OverworldPose.creature. The static createBodyLayer builds the part tree, and the baked result is
 * what the constructor receives; setupAnim then works on that tree through root(). Coordinates are
 * model pixels with Y growing downward, and each part's offset is its pivot relative to its
 * parent.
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

public final class FabledRabbitModel extends EntityModel<RemodelState> {

    public FabledRabbitModel(ModelPart root) {
        // The render-type factory given here is entityCutout, which discards fully transparent
        // texels instead of blending them.
        super(root, RenderTypes::entityCutout);
    }

    @Override
    public void setupAnim(RemodelState state) {
        // Posing is fully delegated; the model holds no fields of its own, so nothing carries over
        // between frames except what the parts themselves keep.
        OverworldPose.creature(this.root(), state);
    }

    public static LayerDefinition createBodyLayer() {
        MeshDefinition mesh = new MeshDefinition();

        PartDefinition root = mesh.getRoot();

        // A box w×h×d takes a 2(w+d) by (d+h) texel area from its texOffs, so this 5×5×7 body uses
        // 24×12 texels from (0,0); it spans y -2..3 around pivot 20, putting its underside at 23.
        root.addOrReplaceChild("body",
                CubeListBuilder.create()
                        .texOffs(0, 0)
                        .addBox(-2.5f, -2.0f, -2.0f, 5.0f, 5.0f, 7.0f)
                        .texOffs(0, 22)
                        .addBox(-1.5f, -2.0f, 5.0f, 3.0f, 3.0f, 2.0f),
                PartPose.offset(0.0f, 20.0f, 0.0f)
        );

        // The head is a separate root child, so it can turn independently of the body, and the
        // ears added below inherit its transform.
        PartDefinition head = root.addOrReplaceChild("head",
                CubeListBuilder.create()
                        .texOffs(25, 0)
                        .addBox(-2.5f, -3.0f, -4.0f, 5.0f, 5.0f, 5.0f)
                        .texOffs(25, 22)
                        .addBox(-1.0f, -0.5f, -5.0f, 2.0f, 2.0f, 1.0f),
                PartPose.offset(0.0f, 18.0f, -2.0f)
        );
        // The offset is relative to the head pivot, so y -3 places the ear on the head box's top
        // face; rotations are radians: -0.1745 is about -10° pitch and ±0.2094 about 12° roll,
        // mirrored between the sides.
        head.addOrReplaceChild("ear_right",
                CubeListBuilder.create()
                        .texOffs(46, 0)
                        .addBox(-0.5f, -7.0f, -0.5f, 1.0f, 7.0f, 2.0f),
                PartPose.offsetAndRotation(1.5f, -3.0f, -1.0f, -0.1745f, 0.0f, 0.2094f)
        );
        head.addOrReplaceChild("ear_left",
                CubeListBuilder.create()
                        .texOffs(53, 0)
                        .addBox(-0.5f, -7.0f, -0.5f, 1.0f, 7.0f, 2.0f),
                PartPose.offsetAndRotation(-1.5f, -3.0f, -1.0f, -0.1745f, 0.0f, -0.2094f)
        );

        // The pivot is at y 21 and the foot box runs y 2..3, reaching 24, the same as the front
        // legs (21 + 3), so all four feet share one ground line; the left side mirrors the x
        // signs.
        root.addOrReplaceChild("hind_right",
                CubeListBuilder.create()
                        .texOffs(0, 13)
                        .addBox(0.5f, -2.0f, -2.0f, 1.0f, 4.0f, 4.0f)
                        .texOffs(22, 13)
                        .addBox(0.0f, 2.0f, -4.0f, 2.0f, 1.0f, 6.0f),
                PartPose.offset(2.0f, 21.0f, 3.0f)
        );
        root.addOrReplaceChild("front_right",
                CubeListBuilder.create()
                        .texOffs(11, 22)
                        .addBox(-1.0f, 0.0f, -0.5f, 2.0f, 3.0f, 1.0f),
                PartPose.offset(1.5f, 21.0f, -1.5f)
        );
        root.addOrReplaceChild("hind_left",
                CubeListBuilder.create()
                        .texOffs(11, 13)
                        .addBox(-1.5f, -2.0f, -2.0f, 1.0f, 4.0f, 4.0f)
                        .texOffs(39, 13)
                        .addBox(-2.0f, 2.0f, -4.0f, 2.0f, 1.0f, 6.0f),
                PartPose.offset(-2.0f, 21.0f, 3.0f)
        );
        root.addOrReplaceChild("front_left",
                CubeListBuilder.create()
                        .texOffs(18, 22)
                        .addBox(-1.0f, 0.0f, -0.5f, 2.0f, 3.0f, 1.0f),
                PartPose.offset(-1.5f, 21.0f, -1.5f)
        );

        // UVs are divided by this 64×32 size, so the texture image must match it; the rightmost
        // area, the ear at (53,0) as 1×7×2, takes 6 texels and ends at u 59.
        return LayerDefinition.create(mesh, 64, 32);
    }
}

/*
 * Defines a 128x64 disciple model with no leg parts; a long robe box closes the gap down to the
 * ground line. Arms and head are children of the body, and a back veil hangs from the head, so the
 * body pose drives everything. Animation goes to DisciplePose, the same helper the other disciple
 * models use.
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

/** Disciple Mirel model (128x64) */
public final class DiscipleMirelModel extends EntityModel<RemodelState> {

    public DiscipleMirelModel(ModelPart root) {
        super(root, RenderTypes::entityCutout);
    }

    @Override
    public void setupAnim(RemodelState s) {
        DisciplePose.pose(root(), s);
    }

    public static LayerDefinition createBodyLayer() {
        MeshDefinition mesh = new MeshDefinition();
        // With the body pivot at y = 5, the 21-tall robe box from body y = -2 to 19 reaches y = 24
        // in root space.
        PartDefinition root = mesh.getRoot();

        // no leg parts for Mirel
        PartDefinition body = root.addOrReplaceChild("body", CubeListBuilder.create()
                        .texOffs(37,  0).addBox(-5f,  -20f, -2.5f, 10f, 20f, 5f)
                        .texOffs( 0,  0).addBox(-6f,  -2f,  -3f,   12f, 21f, 6f)
                        .texOffs(39, 46).addBox(-5.5f, -3f, -3f,    11f, 2f,  6f)
                        .texOffs(53, 28).addBox(-4f,  -23f, -3.5f,   8f, 4f,  7f),
                PartPose.offset(0f, 5f, 0f));

        // Both arms pivot at body y = -19, one unit below the torso top. The left hand holds a
        // 10-long rod from 14 to 24 below its pivot. On the right, a 14-long shaft ends in a
        // 4-deep head from 28 to 34, which is y = 20 in root space.
        body.addOrReplaceChild("arm_l", CubeListBuilder.create()
                        .texOffs( 0, 28).addBox(-1.5f, -1f, -2f, 3f, 13f, 4f)
                        .texOffs(102, 46).addBox(-1f,  12f, -1.5f, 2f, 2f, 3f)
                        .texOffs(23, 46).addBox(-0.5f, 14f, -0.5f, 1f, 10f, 1f),
                PartPose.offset(6.5f, -19f, 0f));
        // right hand holds a long pole with a wider head at its lower end
        body.addOrReplaceChild("arm_r", CubeListBuilder.create()
                        .texOffs(109,  0).addBox(-1.5f, -1f, -2f, 3f, 13f, 4f)
                        .texOffs( 91, 46).addBox(-1f,  12f, -1.5f, 2f, 2f, 3f)
                        .texOffs( 48, 28).addBox(-0.5f, 14f, -0.5f, 1f, 14f, 1f)
                        .texOffs( 28, 46).addBox(-0.5f, 28f, -2f, 1f, 6f, 4f),
                PartPose.offset(-6.5f, -19f, 0f));

        // The head pivots at body y = -22. The 10x11x10 box wraps the 8-unit head with one unit to
        // spare on each side and is topped by a 3-tall ridge at -13..-10.
        PartDefinition head = body.addOrReplaceChild("head", CubeListBuilder.create()
                        .texOffs(15, 28).addBox(-4f, -8f, -4f, 8f, 8f, 8f)
                        .texOffs(68,  0).addBox(-5f, -10f, -5f, 10f, 11f, 10f)
                        .texOffs(84, 28).addBox(-2f, -13f, -4f, 4f, 3f, 8f)
                        .texOffs(74, 46).addBox(-3.5f, -4f, -5.5f, 7f, 4f, 1f),
                PartPose.offset(0f, -22f, 0f));
        // The veil pivots at the back of the hood (z = 5) and tilts -0.1745 rad, about 10 degrees,
        // about x.
        head.addOrReplaceChild("veil_back", CubeListBuilder.create()
                        .texOffs(0, 46).addBox(-5f, 0f, -1f, 10f, 10f, 1f),
                PartPose.offsetAndRotation(0f, 0f, 5f, -0.1745f, 0f, 0f));

        // The sheet must be wide enough for the widest strips: the 10x11x10 hood at (68, 0) spans
        // 2*(10+10) = 40 texels to u = 108. That leaves room for the 3x13x4 arm at u = 109, whose
        // 14-texel strip ends at u = 123.
        return LayerDefinition.create(mesh, 128, 64);
    }
}

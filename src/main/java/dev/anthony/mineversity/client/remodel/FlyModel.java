/*
 * Defines an insect mesh with a body and tilted abdomen, a multi-box head, two wings and two leg
 * plates, and poses it through SewerPose.pose. createBodyLayer builds the tree that the
 * constructor receives baked. Only the abdomen hangs under the body; the head, wings and legs are
 * root children, so a body transform does not carry them.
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

public final class FlyModel extends EntityModel<RemodelState> {

    public FlyModel(ModelPart root) {
        super(root, RenderTypes::entityCutout);
    }

    @Override
    public void setupAnim(RemodelState state) {
        // Delegates all posing; the model holds no fields between frames.
        SewerPose.pose(this.root(), state);
    }

    public static LayerDefinition createBodyLayer() {
        MeshDefinition mesh = new MeshDefinition();

        PartDefinition root = mesh.getRoot();

        // The body pivot is at y 17; its box spans z -3..2, which is where the abdomen and head
        // attach.
        PartDefinition body = root.addOrReplaceChild("body",
                CubeListBuilder.create()
                        .texOffs(17, 43)
                        .addBox(-3.0f, -3.0f, -3.0f, 6.0f, 5.0f, 5.0f),
                PartPose.offset(0.0f, 17.0f, 0.0f)
        );

        // The pivot at z 2 relative to the body is exactly the body box's back face; a pitch of
        // -0.2443 rad is about -14°.
        body.addOrReplaceChild("abdomen",
                CubeListBuilder.create()
                        .texOffs(0, 0)
                        .addBox(-3.5f, -2.5f, 0.0f, 7.0f, 6.0f, 8.0f),
                PartPose.offsetAndRotation(0.0f, 0.0f, 2.0f,
                        -0.2443f, 0.0f, 0.0f)
        );

        // The head pivot at z -3 matches the body's front face; the eye and mouth boxes are fused
        // into it, so they turn with the head.
        root.addOrReplaceChild("head",
                CubeListBuilder.create()
                        .texOffs(40, 43)
                        .addBox(-2.5f, -2.0f, -4.0f, 5.0f, 4.0f, 4.0f)
                        .texOffs(13, 57)
                        .addBox(-4.5f, -2.0f, -4.5f, 3.0f, 4.0f, 3.0f)
                        .texOffs(0, 57)
                        .addBox(1.5f, -2.0f, -4.5f, 3.0f, 4.0f, 3.0f)
                        .texOffs(26, 57)
                        .addBox(-1.0f, 1.0f, -6.0f, 2.0f, 3.0f, 2.0f),
                PartPose.offset(0.0f, 16.0f, -3.0f)
        );

        // The wings pivot at y 14, above the body, and are rolled ∓0.3142 rad (about 18°) with
        // opposite signs on each side.
        root.addOrReplaceChild("wing_l",
                CubeListBuilder.create()
                        .texOffs(0, 29)
                        .addBox(-7.0f, -1.0f, -1.0f, 8.0f, 1.0f, 12.0f),
                PartPose.offsetAndRotation(2.0f, 14.0f, -1.0f,
                        0.0f, 0.0f, -0.3142f)
        );

        root.addOrReplaceChild("wing_r",
                CubeListBuilder.create()
                        .texOffs(0, 15)
                        .addBox(-1.0f, -1.0f, -1.0f, 8.0f, 1.0f, 12.0f),
                PartPose.offsetAndRotation(-2.0f, 14.0f, -1.0f,
                        0.0f, 0.0f, 0.3142f)
        );

        // The leg pivot is at y 19 and the box runs y -1..5, so it spans 18..24.
        root.addOrReplaceChild("legs_l",
                CubeListBuilder.create()
                        .texOffs(0, 43)
                        .addBox(-0.5f, -1.0f, -3.0f, 1.0f, 6.0f, 7.0f),
                PartPose.offset(3.0f, 19.0f, 0.0f)
        );

        root.addOrReplaceChild("legs_r",
                CubeListBuilder.create()
                        .texOffs(41, 29)
                        .addBox(-0.5f, -1.0f, -3.0f, 1.0f, 6.0f, 7.0f),
                PartPose.offset(-3.0f, 19.0f, 0.0f)
        );

        // On the 64×64 sheet, the abdomen at (0,0) (7×6×8) uses 30×14 texels, so wing_r's area at
        // v 15 starts just below it.
        return LayerDefinition.create(mesh, 64, 64);
    }
}

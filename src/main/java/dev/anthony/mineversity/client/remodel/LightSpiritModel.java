/*
 * Builds a body from four stacked cubes with two arms hung from it, posed each frame by
 * RemodelPose.creature through the shared root.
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

public final class LightSpiritModel extends EntityModel<RemodelState> {
    public LightSpiritModel(final ModelPart root) {
        super(root, texture -> RenderTypes.entityCutout(texture));
    }

    @Override
    public void setupAnim(final RemodelState state) {
        RemodelPose.creature(this.root(), state);
    }

    public static LayerDefinition createBodyLayer() {
        final MeshDefinition mesh = new MeshDefinition();
        final PartDefinition root = mesh.getRoot();
        // A pivot at y 18, with the lowest cube spanning 1 to 6 below it, puts the base at y 24.
        // The 12x12x1 slab sits behind the other cubes, at z 2.5 to 3.5.
        final PartDefinition body = root.addOrReplaceChild("body", CubeListBuilder.create()
                .texOffs(0, 14).addBox(-3.0F, 1.0F, -2.0F, 6.0F, 5.0F, 4.0F)
                .texOffs(21, 14).addBox(-2.5F, -4.0F, -1.5F, 5.0F, 5.0F, 3.0F)
                .texOffs(27, 0).addBox(-2.5F, -9.0F, -2.5F, 5.0F, 5.0F, 5.0F)
                .texOffs(0, 0).addBox(-6.0F, -13.0F, 2.5F, 12.0F, 12.0F, 1.0F), PartPose.offset(0.0F, 18.0F, 0.0F));
        // The arms roll by 0.6109 rad, about 35 degrees, with mirrored signs and mirrored box x
        // ranges, so the two arms are symmetric.
        body.addOrReplaceChild("arm_l", CubeListBuilder.create().texOffs(47, 14)
                .addBox(0.0F, -0.5F, -1.0F, 2.0F, 6.0F, 2.0F), PartPose.offsetAndRotation(3.0F, -3.5F, 0.0F, 0.0F, 0.0F, -0.6109F));
        body.addOrReplaceChild("arm_r", CubeListBuilder.create().texOffs(38, 14)
                .addBox(-2.0F, -0.5F, -1.0F, 2.0F, 6.0F, 2.0F), PartPose.offsetAndRotation(-3.0F, -3.5F, 0.0F, 0.0F, 0.0F, 0.6109F));
        // The sheet is 64x32. The slab's UV area is 2*(12+1)=26 wide and 12+1=13 tall, so it ends
        // above row 14, where the next cubes start.
        return LayerDefinition.create(mesh, 64, 32);
    }
}

package dev.anthony.mineversity.client.tiny;

import net.minecraft.client.model.geom.ModelPart;
import net.minecraft.client.model.geom.PartPose;
import net.minecraft.client.model.geom.builders.CubeListBuilder;
import net.minecraft.client.model.geom.builders.LayerDefinition;
import net.minecraft.client.model.geom.builders.MeshDefinition;
import net.minecraft.client.model.geom.builders.PartDefinition;

/**
 * The dew snail: a soft foot with eye stalks, and a shell on its back. The body layer holds both
 * (BugModel hides the shell there); the shell layer holds the shell alone, for the translucent
 * shell pass.
 */
public final class DewSnailModel extends BugModel {

    public DewSnailModel(ModelPart root) {
        super(root);
        track("shell", root.getChild("shell"));
    }

    public static LayerDefinition createBodyLayer() {
        MeshDefinition mesh = new MeshDefinition();
        PartDefinition root = mesh.getRoot();
        root.addOrReplaceChild("body", CubeListBuilder.create()
                .texOffs(0, 0).addBox(-3.0F, -3.0F, -8.0F, 6.0F, 3.0F, 16.0F)
                .texOffs(0, 19).addBox(-2.0F, -7.0F, -8.0F, 1.0F, 4.0F, 1.0F)
                .texOffs(0, 19).addBox(1.0F, -7.0F, -8.0F, 1.0F, 4.0F, 1.0F),
                PartPose.offset(0.0F, 24.0F, 0.0F));
        shell(root);
        return LayerDefinition.create(mesh, 64, 64);
    }

    public static LayerDefinition createShellLayer() {
        MeshDefinition mesh = new MeshDefinition();
        shell(mesh.getRoot());
        return LayerDefinition.create(mesh, 64, 64);
    }

    /** The same shell in both layers, so the shell pass lines up with the body. */
    private static void shell(PartDefinition root) {
        root.addOrReplaceChild("shell", CubeListBuilder.create()
                .texOffs(0, 25).addBox(-4.0F, -8.0F, -4.0F, 8.0F, 8.0F, 9.0F),
                PartPose.offset(0.0F, 21.0F, 1.0F));
    }
}

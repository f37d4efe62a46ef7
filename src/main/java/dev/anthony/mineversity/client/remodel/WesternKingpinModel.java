/*
 * Builds a large humanoid mesh on a 256x128 texture and connects it to shared posing code.
 * createBodyLayer produces the layer, the baked root reaches the constructor, and setupAnim hands
 * it and each frame's RemodelState to RemodelPose.creature. The legs are direct children of the
 * root while everything else hangs under body, so turning body moves the arms, head, jacket,
 * ammo_drum and minigun but never the legs. The minigun_barrels part is nested in minigun and the
 * hat in head, so each follows its parent.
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

public final class WesternKingpinModel extends EntityModel<RemodelState> {
    public WesternKingpinModel(ModelPart root) {
        // Cutout rendering discards transparent texels rather than blending them.
        super(root, renderType -> RenderTypes.entityCutout(renderType));
    }

    @Override
    public void setupAnim(RemodelState state) {
        // The model keeps no pose state of its own, so whatever RemodelPose.creature sets on the
        // part tree is what is drawn.
        RemodelPose.creature(root(), state);
    }

    public static LayerDefinition createBodyLayer() {
        MeshDefinition mesh = new MeshDefinition();
        PartDefinition root = mesh.getRoot();

        // The leg pivots at y=12, and the 10-tall leg box with the 2-tall foot box below it puts
        // the soles at 12+12=24.
        root.addOrReplaceChild("right_leg", CubeListBuilder.create()
                .texOffs(72, 72).addBox(-3.0F, 0.0F, -4.0F, 6.0F, 10.0F, 8.0F)
                .texOffs(150, 90).addBox(-4.0F, 10.0F, -5.0F, 8.0F, 2.0F, 9.0F),
                PartPose.offset(-4.0F, 12.0F, 0.0F));
        root.addOrReplaceChild("left_leg", CubeListBuilder.create()
                .texOffs(100, 72).addBox(-3.0F, 0.0F, -4.0F, 6.0F, 10.0F, 8.0F)
                .texOffs(184, 90).addBox(-2.0F, 10.0F, -5.0F, 4.0F, 2.0F, 9.0F),
                PartPose.offset(4.0F, 12.0F, 0.0F));
        // Body pivots at the legs' hip height, y=12, and its geometry runs upward. The trunk box
        // covers y -14..0, and the box at -22..-14 sits on top of it, so the body reaches absolute
        // y -10.
        PartDefinition body = root.addOrReplaceChild("body", CubeListBuilder.create()
                .texOffs(64, 0).addBox(-8.0F, -14.0F, -7.0F, 16.0F, 14.0F, 14.0F)
                .texOffs(48, 90).addBox(-7.0F, -12.0F, -10.0F, 14.0F, 11.0F, 3.0F)
                .texOffs(182, 34).addBox(8.0F, -12.0F, -5.0F, 1.0F, 10.0F, 10.0F)
                .texOffs(160, 34).addBox(-9.0F, -12.0F, -5.0F, 1.0F, 10.0F, 10.0F)
                .texOffs(0, 54).addBox(-8.0F, -22.0F, -5.0F, 16.0F, 8.0F, 10.0F)
                .texOffs(100, 104).addBox(-6.0F, -21.0F, -6.0F, 12.0F, 7.0F, 1.0F)
                .texOffs(174, 104).addBox(-1.0F, -22.0F, -7.0F, 2.0F, 4.0F, 1.0F)
                .texOffs(196, 104).addBox(-2.0F, -19.0F, -7.0F, 4.0F, 2.0F, 1.0F),
                PartPose.offset(0.0F, 12.0F, 0.0F));
        // An offset of -10 pivots the jacket mid-trunk. Its back panel at z 7..9 lies just behind
        // the trunk's rear face at z=7.
        body.addOrReplaceChild("jacket", CubeListBuilder.create()
                .texOffs(128, 72).addBox(-9.0F, -13.0F, -6.0F, 18.0F, 4.0F, 12.0F)
                .texOffs(124, 0).addBox(-9.0F, -10.0F, 7.0F, 18.0F, 24.0F, 2.0F)
                .texOffs(32, 0).addBox(8.0F, -10.0F, -7.0F, 2.0F, 20.0F, 14.0F)
                .texOffs(0, 0).addBox(-10.0F, -10.0F, -7.0F, 2.0F, 20.0F, 14.0F),
                PartPose.offset(0.0F, -10.0F, 0.0F));
        // Head pivot y=-22 is the top face of the upper body box, so the 10-tall head box stands
        // on it and reaches absolute y 12-22-10=-20.
        PartDefinition head = body.addOrReplaceChild("head", CubeListBuilder.create()
                .texOffs(120, 34).addBox(-5.0F, -10.0F, -5.0F, 10.0F, 10.0F, 10.0F)
                .texOffs(136, 90).addBox(5.0F, -6.0F, -3.0F, 1.0F, 6.0F, 6.0F)
                .texOffs(122, 90).addBox(-6.0F, -6.0F, -3.0F, 1.0F, 6.0F, 6.0F)
                .texOffs(140, 104).addBox(-3.0F, -3.0F, -10.0F, 2.0F, 2.0F, 5.0F),
                PartPose.offset(0.0F, -22.0F, 0.0F));
        // The hat pivots at the head's top, y=-10, and its 18x18 brim box spans y -1..1.
        head.addOrReplaceChild("hat", CubeListBuilder.create()
                .texOffs(188, 72).addBox(-5.0F, -5.0F, -5.0F, 10.0F, 6.0F, 10.0F)
                .texOffs(0, 34).addBox(-9.0F, -1.0F, -9.0F, 18.0F, 2.0F, 18.0F)
                .texOffs(0, 90).addBox(-6.0F, -2.0F, -6.0F, 12.0F, 2.0F, 12.0F),
                PartPose.offset(0.0F, -10.0F, 0.0F));
        body.addOrReplaceChild("right_arm", CubeListBuilder.create()
                .texOffs(164, 0).addBox(-4.0F, -1.0F, -4.0F, 6.0F, 16.0F, 8.0F)
                .texOffs(210, 90).addBox(-3.0F, 15.0F, -3.0F, 5.0F, 5.0F, 6.0F)
                .texOffs(206, 104).addBox(-2.0F, 16.0F, -4.0F, 3.0F, 2.0F, 1.0F),
                PartPose.offset(-11.0F, -21.0F, 0.0F));
        body.addOrReplaceChild("left_arm", CubeListBuilder.create()
                .texOffs(192, 0).addBox(-2.0F, -1.0F, -4.0F, 6.0F, 16.0F, 8.0F)
                .texOffs(232, 90).addBox(-2.0F, 15.0F, -3.0F, 5.0F, 5.0F, 6.0F)
                .texOffs(180, 104).addBox(-3.0F, 16.0F, -4.0F, 7.0F, 2.0F, 1.0F),
                PartPose.offset(11.0F, -21.0F, 0.0F));
        PartDefinition minigun = body.addOrReplaceChild("minigun", CubeListBuilder.create()
                .texOffs(72, 34).addBox(-10.0F, -6.0F, 2.0F, 14.0F, 10.0F, 10.0F)
                .texOffs(0, 104).addBox(-9.0F, -8.0F, 3.0F, 12.0F, 2.0F, 8.0F)
                .texOffs(88, 104).addBox(2.0F, -4.0F, 8.0F, 3.0F, 6.0F, 3.0F)
                .texOffs(126, 104).addBox(-9.0F, 2.0F, 4.0F, 3.0F, 4.0F, 4.0F)
                .texOffs(154, 104).addBox(-6.0F, -3.0F, 14.0F, 8.0F, 3.0F, 2.0F)
                .texOffs(82, 90).addBox(-8.0F, -2.0F, 8.0F, 2.0F, 4.0F, 8.0F),
                PartPose.offset(0.0F, -8.0F, -8.0F));
        // The central barrel spans x and y -1..1, centred on this part's pivot. The six outer
        // barrels sit 3.6 to 4 units around it, so a roll about z turns the whole cluster in
        // place. Each 2x2x16 barrel needs 36 by 18 texels, so the first two lie side by side at
        // u=0 and u=36.
        minigun.addOrReplaceChild("minigun_barrels", CubeListBuilder.create()
                .texOffs(36, 72).addBox(-4.0F, -3.0F, -16.0F, 2.0F, 2.0F, 16.0F)
                .texOffs(0, 72).addBox(2.0F, -3.0F, -16.0F, 2.0F, 2.0F, 16.0F)
                .texOffs(196, 54).addBox(-4.0F, 1.0F, -16.0F, 2.0F, 2.0F, 16.0F)
                .texOffs(160, 54).addBox(2.0F, 1.0F, -16.0F, 2.0F, 2.0F, 16.0F)
                .texOffs(124, 54).addBox(-1.0F, -5.0F, -16.0F, 2.0F, 2.0F, 16.0F)
                .texOffs(88, 54).addBox(-1.0F, 3.0F, -16.0F, 2.0F, 2.0F, 16.0F)
                .texOffs(204, 34).addBox(-1.0F, -1.0F, -16.0F, 2.0F, 2.0F, 17.0F)
                .texOffs(72, 104).addBox(-3.0F, -4.0F, -6.0F, 6.0F, 8.0F, 2.0F)
                .texOffs(56, 104).addBox(-3.0F, -4.0F, -12.0F, 6.0F, 8.0F, 2.0F)
                .texOffs(40, 104).addBox(-3.0F, -4.0F, -18.0F, 6.0F, 8.0F, 2.0F),
                PartPose.offset(-3.0F, -1.0F, 2.0F));
        // The drum's boxes cover z 8..14 relative to body, behind the trunk's rear face at z=7.
        body.addOrReplaceChild("ammo_drum", CubeListBuilder.create()
                .texOffs(52, 54).addBox(-6.0F, -6.0F, -2.0F, 12.0F, 12.0F, 6.0F)
                .texOffs(220, 0).addBox(-5.0F, -8.0F, -2.0F, 10.0F, 16.0F, 6.0F)
                .texOffs(102, 90).addBox(-4.0F, -5.0F, 4.0F, 8.0F, 10.0F, 2.0F),
                PartPose.offset(0.0F, -10.0F, 10.0F));
        // Every texOffs has to keep its box's UV area inside 256 by 128. For example, the trunk at
        // u=64 needs 2*(14+16)=60 texels and ends at u=124, where the jacket's back panel begins.
        return LayerDefinition.create(mesh, 256, 128);
    }
}

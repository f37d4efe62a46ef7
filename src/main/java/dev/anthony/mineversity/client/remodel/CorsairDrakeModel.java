/*
 * Builds a two-legged model whose tail ends in two overlapping tips, and picks which tip shows
 * each frame. createBodyLayer attaches head, arms and tail to body and the legs to the root. tail,
 * tail_mid and tail_tip nest so their rotations compound, and both tail_sword and tail_hook sit at
 * tail_tip's origin. setupAnim first passes the root and state to ElementalFourPose, then looks up
 * the two tips by name and sets their visibility from hookTail.
 */
package dev.anthony.mineversity.client.remodel;

import java.util.function.Function;

import net.minecraft.client.model.EntityModel;
import net.minecraft.client.model.geom.ModelPart;
import net.minecraft.client.model.geom.PartPose;
import net.minecraft.client.model.geom.builders.CubeListBuilder;
import net.minecraft.client.model.geom.builders.LayerDefinition;
import net.minecraft.client.model.geom.builders.MeshDefinition;
import net.minecraft.client.model.geom.builders.PartDefinition;
import net.minecraft.client.renderer.rendertype.RenderTypes;

/**
 * Bipedal skeleton with an articulated tail ending in either a blade or a hook. Both parts hang off
 * {@code tail_tip}, and {@link #setupAnim} shows one at a time from {@link RemodelState#hookTail}.
 */
public final class CorsairDrakeModel extends EntityModel<RemodelState> {
    public CorsairDrakeModel(ModelPart root) {
        super(root, RenderTypes::entityCutout);
    }

    @Override
    public void setupAnim(RemodelState s) {
        ElementalFourPose.pose(root(), s);
        // The lookup resolves parts by the names given in createBodyLayer. If either name changes
        // there, the guards below skip that part and it keeps whatever visibility it already had.
        Function<String, ModelPart> find = root().createPartLookup();
        ModelPart sword = find.apply("tail_sword");
        ModelPart hook = find.apply("tail_hook");
        // These assignments run after the pose helper, so they decide the two tips' visibility
        // whatever it set. The sword shows when hookTail is false and the hook when it is true, so
        // exactly one is shown at a time.
        if (sword != null) {
            sword.visible = !s.hookTail;
        }
        if (hook != null) {
            hook.visible = s.hookTail;
        }
    }

    public static LayerDefinition createBodyLayer() {
        MeshDefinition mesh = new MeshDefinition();
        PartDefinition root = mesh.getRoot();

        // Each leg pivots at y 15. The shin box reaches y 7 and the foot box spans y 7 to 9, so
        // the sole ends at 24, and the foot starts at z -5, two pixels ahead of the shin.
        root.addOrReplaceChild("leg_l", CubeListBuilder.create()
                        .texOffs(84, 23).addBox(-2.5F, -2.0F, -3.0F, 5.0F, 9.0F, 6.0F)
                        .texOffs(75, 67).addBox(-2.5F, 7.0F, -5.0F, 5.0F, 2.0F, 6.0F),
                PartPose.offset(3.5F, 15.0F, 2.0F));
        root.addOrReplaceChild("leg_r", CubeListBuilder.create()
                        .texOffs(61, 23).addBox(-2.5F, -2.0F, -3.0F, 5.0F, 9.0F, 6.0F)
                        .texOffs(52, 67).addBox(-2.5F, 7.0F, -5.0F, 5.0F, 2.0F, 6.0F),
                PartPose.offset(-3.5F, 15.0F, 2.0F));

        PartDefinition body = root.addOrReplaceChild("body", CubeListBuilder.create()
                        .texOffs(0, 0).addBox(-5.0F, -11.0F, -5.0F, 10.0F, 13.0F, 9.0F)
                        .texOffs(83, 39).addBox(-4.0F, -10.0F, -6.0F, 8.0F, 12.0F, 1.0F)
                        .texOffs(48, 54).addBox(-0.5F, -17.0F, -5.0F, 1.0F, 6.0F, 6.0F)
                        .texOffs(33, 54).addBox(-0.5F, -15.0F, -1.0F, 1.0F, 6.0F, 6.0F),
                PartPose.offset(0.0F, 13.0F, 2.0F));

        // The head pivot sits at the body's top edge (y -11). The 16 by 1 by 14 box at y -7 is the
        // widest slab, and the hat parts below attach at that height and above.
        PartDefinition head = body.addOrReplaceChild("head", CubeListBuilder.create()
                        .texOffs(0, 39).addBox(-4.0F, -6.0F, -6.0F, 8.0F, 6.0F, 8.0F)
                        .texOffs(98, 67).addBox(-3.0F, -4.0F, -10.0F, 6.0F, 4.0F, 4.0F)
                        .texOffs(29, 67).addBox(-5.0F, -3.0F, -11.0F, 10.0F, 8.0F, 1.0F)
                        .texOffs(0, 67).addBox(-5.0F, -2.0F, -10.0F, 10.0F, 5.0F, 4.0F)
                        .texOffs(0, 23).addBox(-8.0F, -7.0F, -9.0F, 16.0F, 1.0F, 14.0F)
                        .texOffs(0, 54).addBox(-4.0F, -11.0F, -5.0F, 8.0F, 4.0F, 8.0F),
                PartPose.offset(0.0F, -11.0F, -2.0F));
        // hat_cock_l and hat_cock_r mirror each other at x ±7 with roll ±0.6109 rad (about 35
        // degrees).
        head.addOrReplaceChild("hat_cock_l", CubeListBuilder.create().texOffs(68, 0).addBox(-1.0F, -4.0F, -6.0F, 2.0F, 4.0F, 12.0F), PartPose.offsetAndRotation(7.0F, -6.0F, -2.0F, 0.0F, 0.0F, 0.6109F));
        head.addOrReplaceChild("hat_cock_r", CubeListBuilder.create().texOffs(39, 0).addBox(-1.0F, -4.0F, -6.0F, 2.0F, 4.0F, 12.0F), PartPose.offsetAndRotation(-7.0F, -6.0F, -2.0F, 0.0F, 0.0F, -0.6109F));
        head.addOrReplaceChild("hat_feather", CubeListBuilder.create().texOffs(119, 67).addBox(-1.0F, -6.0F, -1.0F, 2.0F, 6.0F, 2.0F), PartPose.offsetAndRotation(-2.0F, -11.0F, 0.0F, 0.3491F, 0.0F, -0.2618F));

        // The arms pivot at x ±5, the body's side faces, pitched 0.6109 rad (about 35 degrees) and
        // rolled ±0.1745 rad (about 10 degrees) in mirror image.
        body.addOrReplaceChild("arm_l", CubeListBuilder.create()
                        .texOffs(99, 54).addBox(-1.5F, -1.0F, -3.0F, 3.0F, 8.0F, 3.0F)
                        .texOffs(17, 77).addBox(-2.0F, 7.0F, -4.0F, 4.0F, 2.0F, 4.0F),
                PartPose.offsetAndRotation(5.0F, -9.0F, -2.0F, 0.6109F, 0.0F, -0.1745F));
        body.addOrReplaceChild("arm_r", CubeListBuilder.create()
                        .texOffs(86, 54).addBox(-1.5F, -1.0F, -3.0F, 3.0F, 8.0F, 3.0F)
                        .texOffs(0, 77).addBox(-2.0F, 7.0F, -4.0F, 4.0F, 2.0F, 4.0F),
                PartPose.offsetAndRotation(-5.0F, -9.0F, -2.0F, 0.6109F, 0.0F, 0.1745F));

        // Each tail child's z offset of 8 equals its parent's box depth, so the segments join end
        // to end. Pitches of +0.3491, -0.7854 and -0.7854 rad add up to about -70 degrees at
        // tail_tip.
        PartDefinition tail = body.addOrReplaceChild("tail", CubeListBuilder.create().texOffs(56, 39).addBox(-2.5F, -2.0F, 0.0F, 5.0F, 5.0F, 8.0F), PartPose.offsetAndRotation(0.0F, -1.0F, 4.0F, 0.3491F, 0.0F, 0.0F));
        PartDefinition tailMid = tail.addOrReplaceChild("tail_mid", CubeListBuilder.create().texOffs(63, 54).addBox(-1.5F, -1.5F, 0.0F, 3.0F, 3.0F, 8.0F), PartPose.offsetAndRotation(0.0F, 1.0F, 8.0F, -0.7854F, 0.0F, 0.0F));
        // tail_tip has no cubes and serves only as the shared pivot for both tips.
        PartDefinition tailTip = tailMid.addOrReplaceChild("tail_tip", CubeListBuilder.create(), PartPose.offsetAndRotation(0.0F, 0.0F, 8.0F, -0.7854F, 0.0F, 0.0F));
        // Both tips have zero offset and occupy the same space, which is why setupAnim keeps one
        // of them hidden.
        tailTip.addOrReplaceChild("tail_sword", CubeListBuilder.create().texOffs(33, 39).addBox(-0.5F, -2.0F, 0.0F, 1.0F, 4.0F, 10.0F), PartPose.offset(0.0F, 0.0F, 0.0F));
        tailTip.addOrReplaceChild("tail_hook", CubeListBuilder.create().texOffs(97, 0).addBox(-0.5F, -4.0F, 0.0F, 1.0F, 6.0F, 10.0F), PartPose.offset(0.0F, 0.0F, 0.0F));

        return LayerDefinition.create(mesh, 128, 128);
    }
}

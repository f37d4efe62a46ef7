/*
 * Builds the serpent model and poses it each frame. Most of the body is one part, so its stacked
 * neck segments and the two side blocks move as a unit. Six neck spikes and the head hang off the
 * body, and the head carries ten crown spikes. setupAnim forwards the root and the RemodelState to
 * NetherBossPose.pose.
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

/**
 * Animated model for the SPINECOIL wyrm, a segmented serpent with neck spikes and a crowned
 * head, posed by {@link NetherBossPose}.
 */
public final class SpinecoilWyrmModel extends EntityModel<RemodelState> {

    /**
     * Draws with the entity cutout render type, which draws each texel fully or discards it
     * instead of blending.
     */
    public SpinecoilWyrmModel(ModelPart root) {
        super(root, RenderTypes::entityCutout);
    }

    @Override
    public void setupAnim(RemodelState state) {
        NetherBossPose.pose(root(), state);
    }

    /**
     * Everything here sits in a 256×128 texture, twice as wide as the other remodel layers.
     */
    public static LayerDefinition createBodyLayer() {
        MeshDefinition mesh = new MeshDefinition();
        PartDefinition root = mesh.getRoot();

        // The body pivot is at ground level (y=24), and the boxes climb upward in steps. The base
        // is y -8..0, then come narrower segments up to y -40. Each segment's front face steps
        // forward: z=-4, -6, -9, -11, -14. The three 1-deep plates sit one pixel in front of their
        // segment (for example z=-7 against -6). The two 8×8×8 blocks at x ±10..18 stick out at y
        // -22..-14.
        PartDefinition body = root.addOrReplaceChild("body", CubeListBuilder.create()
                        .texOffs(93, 0).addBox(-12.0f, -8.0f, -4.0f, 24.0f, 8.0f, 22.0f)
                        .texOffs(116, 39).addBox(-9.0f, -12.0f, 0.0f, 18.0f, 4.0f, 16.0f)
                        .texOffs(186, 0).addBox(-8.0f, -20.0f, -6.0f, 16.0f, 12.0f, 14.0f)
                        .texOffs(144, 65).addBox(-6.0f, -20.0f, -7.0f, 12.0f, 12.0f, 1.0f)
                        .texOffs(0, 39).addBox(-7.0f, -30.0f, -9.0f, 14.0f, 10.0f, 15.0f)
                        .texOffs(223, 65).addBox(-5.0f, -30.0f, -10.0f, 10.0f, 10.0f, 1.0f)
                        .texOffs(185, 39).addBox(-7.0f, -36.0f, -11.0f, 14.0f, 6.0f, 14.0f)
                        .texOffs(145, 82).addBox(-5.0f, -36.0f, -12.0f, 10.0f, 6.0f, 1.0f)
                        .texOffs(59, 39).addBox(-6.0f, -40.0f, -14.0f, 12.0f, 6.0f, 16.0f)
                        .texOffs(33, 65).addBox(-18.0f, -22.0f, -2.0f, 8.0f, 8.0f, 8.0f)
                        .texOffs(0, 65).addBox(10.0f, -22.0f, -2.0f, 8.0f, 8.0f, 8.0f),
                PartPose.offset(0.0f, 24.0f, 0.0f));

        // The neck spikes form left/right pairs at y -17, -27 and -33, matching the segments. The
        // z offset shrinks (6, 4, 1) as the neck steps forward. Every spike is pitched 20° (0.3491
        // rad) and rolled 35° (0.6109), with the left side negative. Each box spans y -8..0, so it
        // points up from its pivot.
        body.addOrReplaceChild("neckspike0l", CubeListBuilder.create().texOffs(36, 82)
                .addBox(-1.0f, -8.0f, -1.0f, 2.0f, 8.0f, 2.0f), PartPose.offsetAndRotation(8.0f, -17.0f, 6.0f, 0.3491f, 0.0f, -0.6109f));
        body.addOrReplaceChild("neckspike0r", CubeListBuilder.create().texOffs(27, 82)
                .addBox(-1.0f, -8.0f, -1.0f, 2.0f, 8.0f, 2.0f), PartPose.offsetAndRotation(-8.0f, -17.0f, 6.0f, 0.3491f, 0.0f, 0.6109f));
        body.addOrReplaceChild("neckspike1l", CubeListBuilder.create().texOffs(18, 82)
                .addBox(-1.0f, -8.0f, -1.0f, 2.0f, 8.0f, 2.0f), PartPose.offsetAndRotation(7.0f, -27.0f, 4.0f, 0.3491f, 0.0f, -0.6109f));
        body.addOrReplaceChild("neckspike1r", CubeListBuilder.create().texOffs(9, 82)
                .addBox(-1.0f, -8.0f, -1.0f, 2.0f, 8.0f, 2.0f), PartPose.offsetAndRotation(-7.0f, -27.0f, 4.0f, 0.3491f, 0.0f, 0.6109f));
        body.addOrReplaceChild("neckspike2l", CubeListBuilder.create().texOffs(0, 82)
                .addBox(-1.0f, -8.0f, -1.0f, 2.0f, 8.0f, 2.0f), PartPose.offsetAndRotation(7.0f, -33.0f, 1.0f, 0.3491f, 0.0f, -0.6109f));
        body.addOrReplaceChild("neckspike2r", CubeListBuilder.create().texOffs(246, 65)
                .addBox(-1.0f, -8.0f, -1.0f, 2.0f, 8.0f, 2.0f), PartPose.offsetAndRotation(-7.0f, -33.0f, 1.0f, 0.3491f, 0.0f, 0.6109f));

        // head has no rest rotation; its crown spikes are tilted individually
        PartDefinition head = body.addOrReplaceChild("head", CubeListBuilder.create()
                        .texOffs(0, 0).addBox(-11.0f, -12.0f, -14.0f, 22.0f, 14.0f, 24.0f)
                        .texOffs(102, 82).addBox(-10.0f, -6.0f, -15.0f, 20.0f, 7.0f, 1.0f)
                        .texOffs(45, 82).addBox(-11.0f, -9.0f, -16.0f, 22.0f, 3.0f, 6.0f),
                PartPose.offset(0.0f, -36.0f, -6.0f));

        // Crown spikes 0–5 are 12 tall and arc across the top from x=12 to x=-12. Their roll runs
        // -25°, -15°, 0°, 0°, 15°, 25° (0.4363 and 0.2618 rad), so the outer ones splay out.
        head.addOrReplaceChild("crown0", CubeListBuilder.create().texOffs(131, 65)
                .addBox(-1.5f, -12.0f, -1.5f, 3.0f, 12.0f, 3.0f), PartPose.offsetAndRotation(12.0f, -10.0f, -6.0f, 0.4363f, 0.0f, -0.4363f));
        head.addOrReplaceChild("crown1", CubeListBuilder.create().texOffs(118, 65)
                .addBox(-1.5f, -12.0f, -1.5f, 3.0f, 12.0f, 3.0f), PartPose.offsetAndRotation(7.0f, -12.0f, -2.0f, 0.4363f, 0.0f, -0.2618f));
        head.addOrReplaceChild("crown2", CubeListBuilder.create().texOffs(105, 65)
                .addBox(-1.5f, -12.0f, -1.5f, 3.0f, 12.0f, 3.0f), PartPose.offsetAndRotation(2.0f, -12.0f, 0.0f, 0.4363f, 0.0f, 0.0f));
        head.addOrReplaceChild("crown3", CubeListBuilder.create().texOffs(92, 65)
                .addBox(-1.5f, -12.0f, -1.5f, 3.0f, 12.0f, 3.0f), PartPose.offsetAndRotation(-3.0f, -12.0f, 0.0f, 0.4363f, 0.0f, 0.0f));
        head.addOrReplaceChild("crown4", CubeListBuilder.create().texOffs(79, 65)
                .addBox(-1.5f, -12.0f, -1.5f, 3.0f, 12.0f, 3.0f), PartPose.offsetAndRotation(-8.0f, -12.0f, -2.0f, 0.4363f, 0.0f, 0.2618f));
        head.addOrReplaceChild("crown5", CubeListBuilder.create().texOffs(66, 65)
                .addBox(-1.5f, -12.0f, -1.5f, 3.0f, 12.0f, 3.0f), PartPose.offsetAndRotation(-12.0f, -10.0f, -6.0f, 0.4363f, 0.0f, 0.4363f));
        // Spikes 6–9 are shorter (9 tall) and set further back (z=6 and 8). The lower pair at y=-4
        // rolls ±60° (1.0472), and the upper pair at y=-12 rolls ±10° (0.1745). Every crown spike
        // shares the 25° pitch.
        head.addOrReplaceChild("crown6", CubeListBuilder.create().texOffs(210, 65)
                .addBox(-1.5f, -9.0f, -1.5f, 3.0f, 9.0f, 3.0f), PartPose.offsetAndRotation(12.0f, -4.0f, 6.0f, 0.4363f, 0.0f, -1.0472f));
        head.addOrReplaceChild("crown7", CubeListBuilder.create().texOffs(197, 65)
                .addBox(-1.5f, -9.0f, -1.5f, 3.0f, 9.0f, 3.0f), PartPose.offsetAndRotation(-12.0f, -4.0f, 6.0f, 0.4363f, 0.0f, 1.0472f));
        head.addOrReplaceChild("crown8", CubeListBuilder.create().texOffs(184, 65)
                .addBox(-1.5f, -9.0f, -1.5f, 3.0f, 9.0f, 3.0f), PartPose.offsetAndRotation(6.0f, -12.0f, 8.0f, 0.4363f, 0.0f, -0.1745f));
        head.addOrReplaceChild("crown9", CubeListBuilder.create().texOffs(171, 65)
                .addBox(-1.5f, -9.0f, -1.5f, 3.0f, 9.0f, 3.0f), PartPose.offsetAndRotation(-6.0f, -12.0f, 8.0f, 0.4363f, 0.0f, 0.1745f));

        // Each cube's unwrap, 2×(width+depth) by depth+height, has to fit this sheet. The head's
        // 22×14×24 box at (0,0) takes 92×38, so the base body box starts at u=93. On row 65,
        // crown6 at u=210 ends at 222, the plate at 223 ends at 245, and neckspike2r at 246 ends
        // at 254.
        return LayerDefinition.create(mesh, 256, 128);
    }
}

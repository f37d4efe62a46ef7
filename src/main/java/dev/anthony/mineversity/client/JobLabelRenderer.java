package dev.anthony.mineversity.client;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.math.Axis;

import dev.anthony.mineversity.block.JobPostBlock;
import dev.anthony.mineversity.block.JobPostBlockEntity;
import dev.anthony.mineversity.entity.CitizenPosts;

import net.minecraft.client.gui.Font;
import net.minecraft.client.renderer.SubmitNodeCollector;
import net.minecraft.client.renderer.blockentity.BlockEntityRenderer;
import net.minecraft.client.renderer.blockentity.BlockEntityRendererProvider;
import net.minecraft.client.renderer.blockentity.state.BlockEntityRenderState;
import net.minecraft.client.renderer.feature.ModelFeatureRenderer;
import net.minecraft.client.renderer.state.level.CameraRenderState;
import net.minecraft.network.chat.Component;
import net.minecraft.util.FormattedCharSequence;
import net.minecraft.world.phys.Vec3;

/**
 * The floating label above each job post: the post's role name and its worker count out of 20,
 * turned to face the camera.
 */
public final class JobLabelRenderer implements BlockEntityRenderer<JobPostBlockEntity, JobLabelRenderer.State> {

    private final Font font;

    public JobLabelRenderer(final BlockEntityRendererProvider.Context context) {
        this.font = context.font();
    }

    @Override
    public State createRenderState() {
        return new State();
    }

    public static final class State extends BlockEntityRenderState {
        /** Job type name; empty when the block is not a {@link JobPostBlock}. */
        String name = "";
        /** Full line shown on the label: name plus worker count. */
        String line = "";
    }

    @Override
    public void extractRenderState(final JobPostBlockEntity blockEntity, final State output, final float partial,
                                   final Vec3 cameraPosition, final ModelFeatureRenderer.CrumblingOverlay breakProgress) {
        BlockEntityRenderer.super.extractRenderState(blockEntity, output, partial, cameraPosition, breakProgress);
        // When the block is not a JobPostBlock the name stays empty and the line shows only the
        // count.
        output.name = "";
        if (blockEntity.getBlockState().getBlock() instanceof JobPostBlock job) {
            output.name = CitizenPosts.label(job.kind());
        }
        /* One line: the name, then the workers out of a cap of 20. */
        final int workers = Math.min(20, blockEntity.workers());
        output.line = output.name + "  " + workers + "/20";
    }

    @Override
    public void submit(final State state, final PoseStack poseStack, final SubmitNodeCollector collector,
                       final CameraRenderState cameraState) {
        if (state.line == null || state.line.isEmpty()) {
            return;
        }

        poseStack.pushPose();
        // Above the block, centered over the cell
        poseStack.translate(0.5, 1.35, 0.5);
        // Face the camera on the horizontal only
        poseStack.rotateDegrees(com.mojang.math.Axis.YP, -cameraState.yRot);
        // Text units are 1/40 block per pixel; flip Y so it reads upright the way a sign does
        poseStack.scale(0.025f, -0.025f, 0.025f);

        final FormattedCharSequence visual = Component.literal(state.line).getVisualOrderText();
        // Half the text width to the left centers it: a 60-unit line starts at x = -30.
        final float x = -font.width(visual) / 2f;
        // 15728880 is full-bright light; -0x182850 is the opaque ARGB colour 0xFFE7D7B0.
        collector.submitText(poseStack, x, 0, visual, false, Font.DisplayMode.POLYGON_OFFSET, 15728880, -0x182850, 0, 0);
        poseStack.popPose();
    }
}

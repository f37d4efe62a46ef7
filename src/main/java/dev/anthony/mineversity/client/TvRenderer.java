package dev.anthony.mineversity.client;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.math.Axis;

import dev.anthony.mineversity.block.PowerBlockEntity;
import dev.anthony.mineversity.block.PowerMachineBlock;
import dev.anthony.mineversity.item.PhoneItem;

import net.minecraft.client.gui.Font;
import net.minecraft.client.renderer.SubmitNodeCollector;
import net.minecraft.client.renderer.blockentity.BlockEntityRenderer;
import net.minecraft.client.renderer.blockentity.BlockEntityRendererProvider;
import net.minecraft.client.renderer.blockentity.state.BlockEntityRenderState;
import net.minecraft.client.renderer.feature.ModelFeatureRenderer;
import net.minecraft.client.renderer.state.level.CameraRenderState;
import net.minecraft.core.Direction;
import net.minecraft.network.chat.Component;
import net.minecraft.util.FormattedCharSequence;
import net.minecraft.world.phys.Vec3;

/**
 * Draws a power block's screen text on its front face: the current show, with the battery
 * readout below it in the phone's palette. Nothing is drawn while the screen is off or no
 * show is selected.
 */
public final class TvRenderer implements BlockEntityRenderer<PowerBlockEntity, TvRenderer.State> {

    private final Font font;

    public TvRenderer(BlockEntityRendererProvider.Context context) {
        this.font = context.font();
    }

    @Override
    public State createRenderState() {
        return new State();
    }

    @Override
    public void extractRenderState(PowerBlockEntity tv, State state, float partial, Vec3 cameraPos,
            ModelFeatureRenderer.CrumblingOverlay crumblingOverlay) {
        BlockEntityRenderer.super.extractRenderState(tv, state, partial, cameraPos, crumblingOverlay);
        state.on = tv.screenOn();
        // Block states without a FACING property fall back to north.
        state.facing = Direction.NORTH;
        if (tv.getBlockState().hasProperty(PowerMachineBlock.FACING)) {
            state.facing = tv.getBlockState().getValue(PowerMachineBlock.FACING);
        }
        int show = tv.show();
        // An index outside SHOWS, such as -1, gives an empty show, and submit then draws nothing
        // at all.
        state.show = show >= 0 && show < PowerBlockEntity.SHOWS.length ? PowerBlockEntity.SHOWS[show] : "";
        // A negative battery hides the second line only.
        state.battery = tv.battery();
    }

    @Override
    public void submit(State state, PoseStack pose, SubmitNodeCollector collectors, CameraRenderState camera) {
        if (!state.on || state.show.isEmpty()) {
            return;
        }
        pose.pushPose();
        // Turn to the block's facing and move out onto the front face.
        pose.translate(0.5, 0.62, 0.5);
        pose.rotateDegrees(Axis.YP, -state.facing.toYRot());
        // After the turn, local +Z points out of the front. At 0.47 the text sits 0.03 inside the
        // face at 0.5.
        pose.translate(0.0, 0.0, 0.47);
        // One text pixel is 1/100 of a block. The negative Y turns the font's downward Y into
        // world up.
        pose.scale(0.01f, -0.01f, 0.01f);
        // Full-bright glyphs.
        line(state, pose, collectors, state.show, 0xFFE8F4FF, -14);
        if (state.battery >= 0) {
            line(state, pose, collectors,
                    PhoneItem.label(state.battery), PhoneItem.color(state.battery), 2);
        }
        pose.popPose();
    }

    /** Centred, no shadow, at a fixed Y in the screen's pixel space (negative Y = up). */
    private void line(State state, PoseStack pose, SubmitNodeCollector collectors,
            String text, int color, float y) {
        FormattedCharSequence sequence = Component.literal(text).getVisualOrderText();
        // Centred on the face: a line 80 pixels wide starts at x = -40.
        float x = -font.width(sequence) / 2.0f;
        // 0x00F000F0 is packed full block and sky light, so glyphs ignore world light. Polygon
        // offset keeps the text from fighting with the face it lies on.
        collectors.submitText(pose, x, y, sequence, false, Font.DisplayMode.POLYGON_OFFSET,
                0x00F000F0, color, 0, 0);
    }

    /** What the readout needs this frame. */
    public static final class State extends BlockEntityRenderState {
        boolean on;
        Direction facing = Direction.NORTH;
        String show = "";
        /**
         * -1 means no battery readout.
         */
        int battery = -1;
    }
}

package dev.anthony.mineversity.client;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.math.Axis;

import dev.anthony.mineversity.block.StoveBlockEntity;

import net.minecraft.client.renderer.SubmitNodeCollector;
import net.minecraft.client.renderer.blockentity.BlockEntityRenderer;
import net.minecraft.client.renderer.blockentity.BlockEntityRendererProvider;
import net.minecraft.client.renderer.blockentity.state.BlockEntityRenderState;
import net.minecraft.client.renderer.feature.ModelFeatureRenderer;
import net.minecraft.client.renderer.item.ItemModelResolver;
import net.minecraft.client.renderer.item.ItemStackRenderState;
import net.minecraft.client.renderer.state.level.CameraRenderState;
import net.minecraft.client.renderer.texture.OverlayTexture;
import net.minecraft.world.item.ItemDisplayContext;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.phys.Vec3;

/**
 * Draws the stove's four cook-top foods: each slot's item is resolved through the item model
 * resolver and set at a quadrant of the cooking surface.
 */
public final class StoveRenderer implements BlockEntityRenderer<StoveBlockEntity, StoveRenderer.State> {

    /**
     * Slot i sits at (X[i], Z[i]) in block space: slot 0 at (0.28, 0.28), slot 3 at (0.72, 0.72).
     * Both arrays need one entry per slot.
     */
    private static final float[] X = {0.28f, 0.72f, 0.28f, 0.72f};
    private static final float[] Z = {0.28f, 0.28f, 0.72f, 0.72f};

    private final ItemModelResolver items;

    public StoveRenderer(BlockEntityRendererProvider.Context context) {
        this.items = context.itemModelResolver();
    }

    @Override
    public State createRenderState() {
        return new State();
    }

    @Override
    public void extractRenderState(StoveBlockEntity stove, State state, float partial, Vec3 cameraPos,
            ModelFeatureRenderer.CrumblingOverlay crumblingOverlay) {
        BlockEntityRenderer.super.extractRenderState(stove, state, partial, cameraPos, crumblingOverlay);
        // Each slot is resolved separately, using its index as the model seed.
        for (int slot = 0; slot < 4; slot++) {
            // An empty stack leaves this slot's state empty, and submit then skips it.
            ItemStack stack = stove.getItem(slot);
            items.updateForTopItem(
                    state.foods[slot],
                    stack,
                    ItemDisplayContext.FIXED,
                    stove.getLevel(),
                    null,
                    slot);
        }
    }

    @Override
    public void submit(State state, PoseStack pose, SubmitNodeCollector collectors, CameraRenderState camera) {
        // The bound of 4 must match the length of X, Z and foods.
        for (int slot = 0; slot < 4; slot++) {
            if (state.foods[slot].isEmpty()) {
                continue;
            }
            // Push and pop keep each slot's translate, scale and turns from carrying into the next
            // slot.
            pose.pushPose();
            pose.translate(X[slot], 0.5, Z[slot]);
            // Each food is drawn at 35% of its fixed-display size.
            pose.scale(0.35f, 0.35f, 0.35f);
            // Lie each food flat on the cook top, turned a little further per slot.
            pose.rotateDegrees(Axis.XP, 90.0f);
            // This gives 0, 18, 36 and 54 degrees for slots 0 to 3.
            pose.rotateDegrees(Axis.ZP, slot * 18.0f);
            // All four foods share the block's light and use no overlay.
            state.foods[slot].submit(pose, collectors, state.lightCoords, OverlayTexture.NO_OVERLAY, 0);
            pose.popPose();
        }
    }

    /** Render state carrying one resolved item model per cook-top slot. */
    public static final class State extends BlockEntityRenderState {
        /**
         * One entry per slot, refilled on every extract.
         */
        final ItemStackRenderState[] foods = {
                new ItemStackRenderState(), new ItemStackRenderState(),
                new ItemStackRenderState(), new ItemStackRenderState()};
    }
}

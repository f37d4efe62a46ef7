// Stand-in for Minecraft's BlockEntityRenderDispatcher: builds the block entity renderers at the resource load, then extracts and submits block entities near the camera through them.
package net.minecraft.client.renderer.blockentity;

import com.mojang.blaze3d.vertex.PoseStack;

import java.util.Map;
import java.util.function.Supplier;

import net.minecraft.client.gui.Font;
import net.minecraft.client.model.geom.EntityModelSet;
import net.minecraft.client.renderer.SubmitNodeCollector;
import net.minecraft.client.renderer.blockentity.state.BlockEntityRenderState;
import net.minecraft.client.renderer.feature.ModelFeatureRenderer;
import net.minecraft.client.renderer.item.ItemModelResolver;
import net.minecraft.client.renderer.state.level.CameraRenderState;
import net.minecraft.server.packs.resources.ResourceManager;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.phys.Vec3;

public class BlockEntityRenderDispatcher {
    /** How far from the camera a block entity is drawn. */
    public static final int VIEW_DISTANCE = 64;

    private final Font font;
    private final Supplier<EntityModelSet> entityModels;
    private final ItemModelResolver itemModelResolver;
    private Map<BlockEntityType<?>, BlockEntityRenderer<?, ?>> renderers = Map.of();
    private Vec3 cameraPos = Vec3.ZERO;

    public BlockEntityRenderDispatcher(Font font, Supplier<EntityModelSet> entityModels, ItemModelResolver itemModelResolver) {
        this.font = font;
        this.entityModels = entityModels;
        this.itemModelResolver = itemModelResolver;
    }

    public void onResourceManagerReload(ResourceManager resourceManager) {
        renderers = BlockEntityRenderers.createEntityRenderers(
                new BlockEntityRendererProvider.Context(entityModels.get(), itemModelResolver, font));
    }

    /** The frame's camera position. */
    public void prepare(Vec3 cameraPos) {
        this.cameraPos = cameraPos;
    }

    /** The block entity's renderer, or null for a type that has none. */
    @SuppressWarnings("unchecked")
    public <E extends BlockEntity, S extends BlockEntityRenderState> BlockEntityRenderer<E, S> getRenderer(E blockEntity) {
        return (BlockEntityRenderer<E, S>) renderers.get(blockEntity.getType());
    }

    /** A fresh render state of the block entity, filled by its renderer; null when it has none or is too far from the camera. */
    public <E extends BlockEntity, S extends BlockEntityRenderState> S tryExtractRenderState(E blockEntity, float partialTick,
            ModelFeatureRenderer.CrumblingOverlay breakProgress) {
        BlockEntityRenderer<E, S> renderer = getRenderer(blockEntity);
        if (renderer == null || Vec3.atCenterOf(blockEntity.getBlockPos()).distanceToSqr(cameraPos) >= VIEW_DISTANCE * VIEW_DISTANCE) return null;
        S state = renderer.createRenderState();
        renderer.extractRenderState(blockEntity, state, partialTick, cameraPos, breakProgress);
        return state;
    }

    /** Submits the state through its renderer, at its block's offset from the camera. */
    @SuppressWarnings("unchecked")
    public <S extends BlockEntityRenderState> void submit(S state, PoseStack poseStack, SubmitNodeCollector collector,
            CameraRenderState camera) {
        poseStack.pushPose();
        poseStack.translate(state.blockPos.getX() - cameraPos.x, state.blockPos.getY() - cameraPos.y, state.blockPos.getZ() - cameraPos.z);
        ((BlockEntityRenderer<?, S>) renderers.get(state.blockEntityType)).submit(state, poseStack, collector, camera);
        poseStack.popPose();
    }
}

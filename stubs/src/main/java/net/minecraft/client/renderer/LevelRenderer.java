// Stand-in for Minecraft's LevelRenderer, its entity and block-entity part: each frame extracts the render states of those near the camera through the dispatchers and submits them (drawing does nothing).
package net.minecraft.client.renderer;

import com.mojang.blaze3d.vertex.PoseStack;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.client.Camera;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.renderer.blockentity.BlockEntityRenderDispatcher;
import net.minecraft.client.renderer.blockentity.state.BlockEntityRenderState;
import net.minecraft.client.renderer.entity.EntityRenderDispatcher;
import net.minecraft.client.renderer.entity.state.EntityRenderState;
import net.minecraft.client.renderer.state.level.CameraRenderState;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.phys.Vec3;

public class LevelRenderer {
    private final EntityRenderDispatcher entityRenderDispatcher;
    private final BlockEntityRenderDispatcher blockEntityRenderDispatcher;
    private final List<EntityRenderState> entityRenderStates = new ArrayList<>();
    private final List<BlockEntityRenderState> blockEntityRenderStates = new ArrayList<>();

    public LevelRenderer(EntityRenderDispatcher entityRenderDispatcher, BlockEntityRenderDispatcher blockEntityRenderDispatcher) {
        this.entityRenderDispatcher = entityRenderDispatcher;
        this.blockEntityRenderDispatcher = blockEntityRenderDispatcher;
    }

    /** This frame's states of the entities drawn (those within the render distance that have a renderer), in extraction order. */
    public List<EntityRenderState> entityRenderStates() {
        return entityRenderStates;
    }

    /** This frame's states of the block entities drawn, in extraction order. */
    public List<BlockEntityRenderState> blockEntityRenderStates() {
        return blockEntityRenderStates;
    }

    /** Extracts the entities (but the camera's own) and block entities near the camera, then submits them. */
    public void renderEntities(ClientLevel level, Camera camera, CameraRenderState cameraState, int renderDistance, float partialTick) {
        Vec3 eye = camera.position();
        entityRenderStates.clear();
        for (Entity entity : level.getAllEntities()) {
            if (entity == camera.entity() || entityRenderDispatcher.getRenderer(entity) == null
                    || entity.distanceToSqr(eye) >= (renderDistance * 16.0) * (renderDistance * 16.0)) continue;
            entityRenderStates.add(entityRenderDispatcher.extractEntity(entity, partialTick));
        }
        blockEntityRenderStates.clear();
        blockEntityRenderDispatcher.prepare(eye);
        // Only the chunks within a block entity's view distance can hold one that is drawn.
        int reach = Math.min(renderDistance, BlockEntityRenderDispatcher.VIEW_DISTANCE >> 4);
        int chunkX = camera.blockPosition().getX() >> 4, chunkZ = camera.blockPosition().getZ() >> 4;
        for (int x = chunkX - reach; x <= chunkX + reach; x++) {
            for (int z = chunkZ - reach; z <= chunkZ + reach; z++) {
                for (BlockEntity blockEntity : level.getChunk(x, z).getBlockEntities().values()) {
                    BlockEntityRenderState state = blockEntityRenderDispatcher.tryExtractRenderState(blockEntity, partialTick, null);
                    if (state != null) blockEntityRenderStates.add(state);
                }
            }
        }

        PoseStack poseStack = new PoseStack();
        SubmitNodeStorage storage = new SubmitNodeStorage();
        for (EntityRenderState state : entityRenderStates) {
            entityRenderDispatcher.submit(state, cameraState, state.x - eye.x, state.y - eye.y, state.z - eye.z, poseStack, storage);
        }
        for (BlockEntityRenderState state : blockEntityRenderStates) {
            blockEntityRenderDispatcher.submit(state, poseStack, storage, cameraState);
        }
    }
}

// Stand-in for Minecraft's EntityRenderer: fills a render state from an entity and submits it; drawing does nothing.
package net.minecraft.client.renderer.entity;

import com.mojang.blaze3d.vertex.PoseStack;

import net.minecraft.client.renderer.SubmitNodeCollector;
import net.minecraft.client.renderer.entity.state.EntityRenderState;
import net.minecraft.client.renderer.state.level.CameraRenderState;
import net.minecraft.world.entity.Entity;

public abstract class EntityRenderer<T extends Entity, S extends EntityRenderState> {
    protected float shadowRadius;

    protected EntityRenderer(EntityRendererProvider.Context context) {
    }

    public abstract S createRenderState();

    public final S createRenderState(T entity, float partialTick) {
        S state = createRenderState();
        extractRenderState(entity, state, partialTick);
        return state;
    }

    public void extractRenderState(T entity, S state, float partialTick) {
        state.entityType = entity.getType();
        state.x = entity.getX();
        state.y = entity.getY();
        state.z = entity.getZ();
        state.ageInTicks = entity.tickCount + partialTick;
        state.isInvisible = entity.isInvisible();
        state.boundingBoxWidth = entity.getBbWidth();
        state.boundingBoxHeight = entity.getBbHeight();
        state.nameTag = shouldShowName(entity, 0) ? entity.getDisplayName() : null;
    }

    /**
     * Any custom name shows here, while Minecraft also needs the entity to be under the crosshair
     * unless it always shows its name.
     */
    protected boolean shouldShowName(T entity, double distanceToCameraSq) {
        return entity.hasCustomName();
    }

    public void submit(S state, PoseStack poseStack, SubmitNodeCollector collector, CameraRenderState camera) {
        if (state.nameTag != null) submitNameDisplay(state, poseStack, collector, camera);
    }

    /**
     * This body is empty, whereas Minecraft submits the name text here.
     */
    protected void submitNameDisplay(S state, PoseStack poseStack, SubmitNodeCollector collector,
            CameraRenderState camera) {
    }
}

// Stand-in for Minecraft's EntityRenderDispatcher: builds the entity renderers at the resource load, then extracts and submits entities through them.
package net.minecraft.client.renderer.entity;

import com.mojang.blaze3d.vertex.PoseStack;

import java.util.Map;
import java.util.function.Supplier;

import net.minecraft.client.gui.Font;
import net.minecraft.client.model.geom.EntityModelSet;
import net.minecraft.client.renderer.SubmitNodeCollector;
import net.minecraft.client.renderer.entity.state.EntityRenderState;
import net.minecraft.client.renderer.item.ItemModelResolver;
import net.minecraft.client.renderer.state.level.CameraRenderState;
import net.minecraft.server.packs.resources.ResourceManager;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;

public class EntityRenderDispatcher {
    private final Supplier<EntityModelSet> entityModels;
    private final ItemModelResolver itemModelResolver;
    private final Font font;
    private Map<EntityType<?>, EntityRenderer<?, ?>> renderers = Map.of();

    public EntityRenderDispatcher(Supplier<EntityModelSet> entityModels, ItemModelResolver itemModelResolver, Font font) {
        this.entityModels = entityModels;
        this.itemModelResolver = itemModelResolver;
        this.font = font;
    }

    public void onResourceManagerReload(ResourceManager resourceManager) {
        renderers = EntityRenderers.createEntityRenderers(new EntityRendererProvider.Context(entityModels.get(), itemModelResolver, font));
    }

    /** The entity's renderer, or null for a type that has none. */
    @SuppressWarnings("unchecked")
    public <T extends Entity> EntityRenderer<? super T, ?> getRenderer(T entity) {
        return (EntityRenderer<? super T, ?>) renderers.get(entity.getType());
    }

    @SuppressWarnings("unchecked")
    public <S extends EntityRenderState> EntityRenderer<?, ? super S> getRenderer(S state) {
        return (EntityRenderer<?, ? super S>) renderers.get(state.entityType);
    }

    /** A fresh render state of the entity, filled by its renderer. */
    @SuppressWarnings("unchecked")
    public <T extends Entity> EntityRenderState extractEntity(T entity, float partialTick) {
        return ((EntityRenderer<T, ?>) getRenderer(entity)).createRenderState(entity, partialTick);
    }

    /** Submits the state through its renderer, at its offset (x, y, z) from the camera. */
    public <S extends EntityRenderState> void submit(S state, CameraRenderState camera, double x, double y, double z,
            PoseStack poseStack, SubmitNodeCollector collector) {
        poseStack.pushPose();
        poseStack.translate(x, y, z);
        getRenderer(state).submit(state, poseStack, collector, camera);
        poseStack.popPose();
    }
}

// Stand-in for Minecraft's LivingEntityRenderer: a model plus layers for a living entity; drawing does nothing.
package net.minecraft.client.renderer.entity;

import java.util.ArrayList;
import java.util.List;

import com.mojang.blaze3d.vertex.PoseStack;

import net.minecraft.client.model.EntityModel;
import net.minecraft.client.renderer.SubmitNodeCollector;
import net.minecraft.client.renderer.entity.layers.RenderLayer;
import net.minecraft.client.renderer.entity.state.LivingEntityRenderState;
import net.minecraft.client.renderer.item.ItemModelResolver;
import net.minecraft.client.renderer.state.level.CameraRenderState;
import net.minecraft.client.renderer.texture.OverlayTexture;
import net.minecraft.resources.Identifier;
import net.minecraft.world.entity.LivingEntity;

public abstract class LivingEntityRenderer<T extends LivingEntity, S extends LivingEntityRenderState, M extends EntityModel<? super S>>
        extends EntityRenderer<T, S> implements RenderLayerParent<S, M> {
    protected final ItemModelResolver itemModelResolver;
    protected M model;
    protected final List<RenderLayer<S, M>> layers = new ArrayList<>();

    /** The model is taken as any model of a matching state, as callers pass raw models too. */
    @SuppressWarnings("unchecked")
    public LivingEntityRenderer(EntityRendererProvider.Context context, EntityModel<? super S> model, float shadowRadius) {
        super(context);
        this.itemModelResolver = context.getItemModelResolver();
        this.model = (M) model;
        this.shadowRadius = shadowRadius;
    }

    public final boolean addLayer(RenderLayer<S, M> layer) {
        return layers.add(layer);
    }

    @Override
    public M getModel() {
        return model;
    }

    public abstract Identifier getTextureLocation(S state);

    @Override
    public void extractRenderState(T entity, S state, float partialTick) {
        super.extractRenderState(entity, state, partialTick);
        state.bodyRot = entity.yBodyRot;
        state.yRot = entity.yHeadRot - entity.yBodyRot;
        state.xRot = entity.getXRot();
        state.walkAnimationPos = entity.walkAnimation.position();
        state.walkAnimationSpeed = entity.walkAnimation.speed(partialTick);
        state.isBaby = entity.isBaby();
        state.scale = entity.getScale();
        state.isInWater = entity.isInWater();
        state.hasRedOverlay = entity.hurtTime > 0 || entity.deathTime > 0;
        state.deathTime = entity.deathTime > 0 ? entity.deathTime + partialTick : 0;
    }

    /**
     * This stub only scales, poses the model and runs the layers; Minecraft also turns the body
     * and submits the model itself with its texture, tint and overlay.
     */
    @Override
    public void submit(S state, PoseStack poseStack, SubmitNodeCollector collector, CameraRenderState camera) {
        poseStack.pushPose();
        scale(state, poseStack);
        model.setupAnim(state);
        for (RenderLayer<S, M> layer : layers) {
            layer.submit(poseStack, collector, state.lightCoords, state, state.yRot, state.xRot);
        }
        poseStack.popPose();
        super.submit(state, poseStack, collector, camera);
    }

    protected void scale(S state, PoseStack poseStack) {
    }

    protected int getModelTint(S state) {
        return -1;
    }

    /**
     * This always gives no overlay, whereas Minecraft derives it from the red hurt flash and the
     * white overlay progress.
     */
    public static int getOverlayCoords(LivingEntityRenderState state, float whiteOverlayProgress) {
        return OverlayTexture.NO_OVERLAY;
    }
}

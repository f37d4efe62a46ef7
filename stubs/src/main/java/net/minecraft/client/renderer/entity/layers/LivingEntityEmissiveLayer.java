// Stand-in for Minecraft's LivingEntityEmissiveLayer: a glowing pass whose alpha follows a function.
package net.minecraft.client.renderer.entity.layers;

import java.util.function.Function;

import com.mojang.blaze3d.vertex.PoseStack;

import net.minecraft.client.model.EntityModel;
import net.minecraft.client.renderer.SubmitNodeCollector;
import net.minecraft.client.renderer.entity.RenderLayerParent;
import net.minecraft.client.renderer.entity.state.LivingEntityRenderState;
import net.minecraft.client.renderer.rendertype.RenderType;
import net.minecraft.resources.Identifier;

public class LivingEntityEmissiveLayer<S extends LivingEntityRenderState, M extends EntityModel<S>> extends RenderLayer<S, M> {
    @FunctionalInterface
    public interface AlphaFunction<S> {
        float apply(S state, float ageInTicks);
    }

    private final Function<S, Identifier> texture;
    private final AlphaFunction<S> alpha;
    private final M model;
    private final Function<Identifier, RenderType> renderType;
    private final boolean alwaysVisible;

    public LivingEntityEmissiveLayer(RenderLayerParent<S, M> renderer, Function<S, Identifier> texture,
            AlphaFunction<S> alpha, M model, Function<Identifier, RenderType> renderType, boolean alwaysVisible) {
        super(renderer);
        this.texture = texture;
        this.alpha = alpha;
        this.model = model;
        this.renderType = renderType;
        this.alwaysVisible = alwaysVisible;
    }

    /**
     * Empty here, so no stored function or the model is ever used; vanilla draws a glowing pass
     * with them at the computed alpha.
     */
    @Override
    public void submit(PoseStack poseStack, SubmitNodeCollector collector, int lightCoords, S state, float yRot,
            float xRot) {
    }
}

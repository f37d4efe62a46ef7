/*
 * Renders the crafted ufo in three passes from one shared texture. The base renderer draws the
 * tinted body model, then two shell layers draw separately baked glass and light models over it.
 * Extraction only adds a fixed mode to the ufo render state, and each layer poses its own model
 * from that state before submitting it.
 */
package dev.anthony.mineversity.client;

import com.mojang.blaze3d.vertex.PoseStack;

import dev.anthony.mineversity.Mineversity;
import dev.anthony.mineversity.entity.CraftedUfo;

import net.minecraft.client.renderer.SubmitNodeCollector;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.client.renderer.entity.LivingEntityRenderer;
import net.minecraft.client.renderer.entity.layers.RenderLayer;
import net.minecraft.client.renderer.rendertype.RenderType;
import net.minecraft.client.renderer.rendertype.RenderTypes;
import net.minecraft.resources.Identifier;
import net.minecraft.util.ARGB;

/** Draws the player-built ufo: the tinted body plus translucent glass and glowing light layers. */
public final class CraftedUfoRenderer extends LivingEntityRenderer<CraftedUfo, UfoRenderState, UfoModel> {
    static final Identifier TEXTURE = Mineversity.id("textures/entity/ufo/ufo.png");

    public CraftedUfoRenderer(EntityRendererProvider.Context context) {
        super(context, UfoModel.bake(UfoModel.Pass.BODY), 0.8F);
        addLayer(new ShellLayer(this, UfoModel.bake(UfoModel.Pass.GLASS), false));
        // Layers run after the body in the order added: glass first, then the lights.
        addLayer(new ShellLayer(this, UfoModel.bake(UfoModel.Pass.LIGHTS), true));
    }

    @Override
    public UfoRenderState createRenderState() {
        return new UfoRenderState();
    }

    @Override
    public void extractRenderState(CraftedUfo entity, UfoRenderState state, float partialTick) {
        super.extractRenderState(entity, state, partialTick);
        // Mode is written as 0 on every extraction rather than read from the entity.
        state.mode = 0;
    }

    @Override
    public Identifier getTextureLocation(UfoRenderState state) {
        return TEXTURE;
    }

    @Override
    protected int getModelTint(UfoRenderState state) {
        // Full alpha with a green-leaning tint multiplied into the body texture.
        return ARGB.colorFromFloat(1.0F, 0.72F, 0.86F, 0.78F);
    }

    private static final class ShellLayer extends RenderLayer<UfoRenderState, UfoModel> {
        private final UfoModel model;
        private final boolean lights;

        private ShellLayer(CraftedUfoRenderer renderer, UfoModel model, boolean lights) {
            super(renderer);
            this.model = model;
            this.lights = lights;
        }

        @Override
        public void submit(
                PoseStack poseStack,
                SubmitNodeCollector collector,
                int light,
                UfoRenderState state,
                float yRot,
                float xRot) {
            // Each layer owns its model, so it has to pose that model from the state itself; the
            // renderer only animates the body model.
            model.setupAnim(state);
            RenderType type =
                    lights ? RenderTypes.eyes(TEXTURE) : RenderTypes.entityTranslucent(TEXTURE);
            // The lights get a stronger green than the pale glass; both have full alpha, so any
            // see-through look comes from the texture's alpha under the translucent render type.
            int color =
                    lights
                            ? ARGB.colorFromFloat(1.0F, 0.2F, 0.85F, 0.45F)
                            : ARGB.colorFromFloat(1.0F, 0.65F, 0.95F, 0.8F);
            // Order 1 puts these submissions in a later group than default-order ones such as the
            // body.
            collector
                    .order(1)
                    .submitModel(
                            model,
                            state,
                            poseStack,
                            type,
                            lights ? 0xF000F0 : light,
                            LivingEntityRenderer.getOverlayCoords(state, 0.0F),
                            color,
                            null,
                            state.outlineColor);
        }
    }
}

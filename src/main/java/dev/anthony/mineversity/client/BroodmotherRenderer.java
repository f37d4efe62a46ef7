/*
 * Draws the Broodmother with the vanilla spider model from the context's spider layer, its own
 * body texture and a glowing eyes layer. Babies are drawn at half size and adults at model size.
 * The render state is the plain living-entity state, since no extra fields are needed.
 */
package dev.anthony.mineversity.client;

import com.mojang.blaze3d.vertex.PoseStack;

import dev.anthony.mineversity.Mineversity;
import dev.anthony.mineversity.entity.Broodmother;

import net.minecraft.client.model.geom.ModelLayers;
import net.minecraft.client.model.monster.spider.SpiderModel;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.client.renderer.entity.MobRenderer;
import net.minecraft.client.renderer.entity.layers.EyesLayer;
import net.minecraft.client.renderer.entity.state.LivingEntityRenderState;
import net.minecraft.client.renderer.rendertype.RenderType;
import net.minecraft.client.renderer.rendertype.RenderTypes;
import net.minecraft.resources.Identifier;

/** Broodmother — the vanilla spider model with its own body and glowing eye textures. */
public final class BroodmotherRenderer extends MobRenderer<Broodmother, LivingEntityRenderState, SpiderModel> {
    private static final Identifier BODY = Mineversity.id("textures/entity/broodmother_spider.png");
    private static final Identifier EYES = Mineversity.id("textures/entity/broodmother_spider_e.png");

    public BroodmotherRenderer(EntityRendererProvider.Context ctx) {
        // 0.8 is the shadow radius, which does not shrink for babies.
        super(ctx, new SpiderModel(ctx.bakeLayer(ModelLayers.SPIDER)), 0.8F);
        // The anonymous EyesLayer only supplies the render type; the eyes render type makes the
        // eye texture glow regardless of light.
        addLayer(new EyesLayer<LivingEntityRenderState, SpiderModel>(this) {
            // Created once per layer and reused every frame rather than built on each call to
            // renderType.
            private final RenderType type = RenderTypes.eyes(EYES);

            @Override
            public RenderType renderType() {
                return type;
            }
        });
    }

    @Override
    public LivingEntityRenderState createRenderState() {
        return new LivingEntityRenderState();
    }

    @Override
    protected void scale(LivingEntityRenderState state, PoseStack poseStack) {
        // Adults are left unscaled; babies are halved on every axis.
        if (state.isBaby) {
            poseStack.scale(0.5F, 0.5F, 0.5F);
        }
    }

    @Override
    public Identifier getTextureLocation(LivingEntityRenderState state) {
        return BODY;
    }
}

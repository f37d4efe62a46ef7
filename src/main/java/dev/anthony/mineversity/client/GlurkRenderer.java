/*
 * Draws the Glurk as a Warden using the Glurk's own textures. The constructor lets WardenRenderer
 * build its layers, clears them, and then adds five emissive layers, each pairing a texture with a
 * Warden part model and an alpha function. Per frame, each alpha function reads the render state
 * and the tick value it is given, so how bright each layer is comes from that state and not from
 * anything stored here. The body texture comes from getTextureLocation.
 */
package dev.anthony.mineversity.client;

import dev.anthony.mineversity.Mineversity;

import net.minecraft.client.model.geom.ModelLayers;
import net.minecraft.client.model.monster.warden.WardenModel;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.client.renderer.entity.WardenRenderer;
import net.minecraft.client.renderer.entity.layers.LivingEntityEmissiveLayer;
import net.minecraft.client.renderer.entity.state.WardenRenderState;
import net.minecraft.client.renderer.rendertype.RenderTypes;
import net.minecraft.resources.Identifier;
import net.minecraft.util.Mth;

/** The Glurk: drawn as a Warden with its own textures. The vanilla layers are cleared and
 *  rebuilt as five emissive layers (bioluminescent, two pulsating spot layers, tendrils,
 *  heart) over the Glurk textures, with the same alpha drivers taken from the render state. */
public final class GlurkRenderer extends WardenRenderer {
    /**
     * Every texture lives in the mod's namespace under textures/entity/glurk. BODY is used twice:
     * as the base skin and as the tendril glow texture.
     */
    private static final Identifier BODY = Mineversity.id("textures/entity/glurk/glurk.png");
    private static final Identifier BIOLUMINESCENT = Mineversity.id("textures/entity/glurk/glurk_e.png");
    private static final Identifier SPOTS_1 = Mineversity.id("textures/entity/glurk/glurk_pulsating_spots_1.png");
    private static final Identifier SPOTS_2 = Mineversity.id("textures/entity/glurk/glurk_pulsating_spots_2.png");
    private static final Identifier HEART = Mineversity.id("textures/entity/glurk/glurk_heart.png");

    public GlurkRenderer(EntityRendererProvider.Context context) {
        super(context);
        this.layers.clear(); // all five rebuilt below

        WardenModel bioluminescent = new WardenModel(context.bakeLayer(ModelLayers.WARDEN_BIOLUMINESCENT));
        // The two spot layers share this one model and differ only in texture and alpha.
        WardenModel spots = new WardenModel(context.bakeLayer(ModelLayers.WARDEN_PULSATING_SPOTS));
        WardenModel tendrils = new WardenModel(context.bakeLayer(ModelLayers.WARDEN_TENDRILS));
        WardenModel heart = new WardenModel(context.bakeLayer(ModelLayers.WARDEN_HEART));

        addLayer(glow(BIOLUMINESCENT, (state, tick) -> 1.0F, bioluminescent));
        // Alpha is cos(tick × 0.045) × 0.25 clamped at zero, so it peaks at 0.25 and stays at 0
        // for half of each cycle of about 140 ticks (2π / 0.045 ≈ 139.6).
        addLayer(glow(SPOTS_1, (state, tick) -> Math.max(0.0F, Mth.cos(tick * 0.045F) * 0.25F), spots));
        // Adding π flips the sign of the cosine. Whenever SPOTS_1 is lit this one is clamped to 0,
        // and the reverse, so the two spot sets take turns.
        addLayer(glow(SPOTS_2, (state, tick) -> Math.max(0.0F, Mth.cos(tick * 0.045F + Mth.PI) * 0.25F), spots));
        // the tendril layer fades in with tendrilAnimation
        addLayer(glow(BODY, (state, tick) -> state.tendrilAnimation, tendrils));
        addLayer(glow(HEART, (state, tick) -> state.heartAnimation, heart));
    }

    @Override
    public Identifier getTextureLocation(WardenRenderState state) {
        return BODY;
    }

    private LivingEntityEmissiveLayer<WardenRenderState, WardenModel> glow(Identifier texture,
                                                                          LivingEntityEmissiveLayer.AlphaFunction<WardenRenderState> alpha,
                                                                          WardenModel model) {
        // The texture function ignores its argument, so every layer built here draws one fixed
        // texture whatever the state.
        return new LivingEntityEmissiveLayer<>(this, $ -> texture, alpha, model, RenderTypes::entityTranslucentEmissive, false);
    }
}

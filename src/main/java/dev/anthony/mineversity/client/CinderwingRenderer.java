/*
 * Draws the cinderwing with the vanilla bat model, its own skin and a glowing eyes pass. The pose
 * is forced into constant flight: each frame the base mob extraction runs first, then the resting
 * flag and both bat animation states are overwritten, so the model always plays the flap cycle.
 */
package dev.anthony.mineversity.client;

import dev.anthony.mineversity.Mineversity;
import dev.anthony.mineversity.entity.SpeciesHostile;

import net.minecraft.client.model.ambient.BatModel;
import net.minecraft.client.model.geom.ModelLayers;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.client.renderer.entity.MobRenderer;
import net.minecraft.client.renderer.entity.layers.EyesLayer;
import net.minecraft.client.renderer.entity.state.BatRenderState;
import net.minecraft.client.renderer.rendertype.RenderType;
import net.minecraft.client.renderer.rendertype.RenderTypes;
import net.minecraft.resources.Identifier;

/**
 * Cinderwing render — the vanilla bat, always flying, with glowing eyes.
 */
public final class CinderwingRenderer extends MobRenderer<SpeciesHostile, BatRenderState, BatModel> {

    private static final Identifier TEXTURE = Mineversity.id("textures/entity/cinderwing.png");
    private static final Identifier EYES = Mineversity.id("textures/entity/cinderwing_e.png");

    public CinderwingRenderer(EntityRendererProvider.Context context) {
        // The model is baked from the vanilla bat layer, so the skin must follow the vanilla bat
        // UV layout; 0.25 is the shadow radius.
        super(context, new BatModel(context.bakeLayer(ModelLayers.BAT)), 0.25F);
        // The eyes layer draws the model a second time with the eyes render type and the separate
        // eyes texture, so the eyes show up regardless of surrounding light.
        addLayer(new EyesLayer<>(this) {
            @Override
            public RenderType renderType() {
                return RenderTypes.eyes(EYES);
            }
        });
    }

    @Override
    public BatRenderState createRenderState() {
        return new BatRenderState();
    }

    @Override
    public Identifier getTextureLocation(BatRenderState state) {
        return TEXTURE;
    }

    @Override
    public void extractRenderState(SpeciesHostile entity, BatRenderState state, float partialTick) {
        super.extractRenderState(entity, state, partialTick);
        // Always flying: the hang-upside-down resting pose stays off,
        // and the wing-flap cycle always plays.
        state.isResting = false;
        state.restAnimationState.stop();
        // The start tick is 0 and is set again every frame, so the flap phase follows the entity's
        // age instead of restarting.
        state.flyAnimationState.start(0);
    }
}

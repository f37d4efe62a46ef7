// Stand-in for Minecraft's BatRenderer: the vanilla renderer with its vanilla model; drawing does nothing.
package net.minecraft.client.renderer.entity;

import net.minecraft.client.model.ambient.BatModel;
import net.minecraft.client.model.geom.ModelLayers;
import net.minecraft.client.renderer.entity.state.BatRenderState;
import net.minecraft.resources.Identifier;
import net.minecraft.world.entity.ambient.Bat;

/**
 * Unlike Minecraft's renderer, nothing bat-specific is extracted, so the resting and flight
 * animation states are not filled.
 */
public class BatRenderer extends MobRenderer<Bat, BatRenderState, BatModel> {
    private static final Identifier TEXTURE = Identifier.withDefaultNamespace("textures/entity/bat.png");

    public BatRenderer(EntityRendererProvider.Context context) {
        super(context, new BatModel(context.bakeLayer(ModelLayers.BAT)), 0.2F);
    }

    @Override
    public BatRenderState createRenderState() {
        return new BatRenderState();
    }

    @Override
    public Identifier getTextureLocation(BatRenderState state) {
        return TEXTURE;
    }
}

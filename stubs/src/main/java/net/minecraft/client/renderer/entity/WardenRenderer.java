// Stand-in for Minecraft's WardenRenderer: the vanilla renderer with its vanilla model; drawing does nothing.
package net.minecraft.client.renderer.entity;

import net.minecraft.client.model.monster.warden.WardenModel;
import net.minecraft.client.model.geom.ModelLayers;
import net.minecraft.client.renderer.entity.state.WardenRenderState;
import net.minecraft.resources.Identifier;
import net.minecraft.world.entity.monster.warden.Warden;

public class WardenRenderer extends MobRenderer<Warden, WardenRenderState, WardenModel> {
    private static final Identifier TEXTURE = Identifier.withDefaultNamespace("textures/entity/warden.png");

    public WardenRenderer(EntityRendererProvider.Context context) {
        // No layers are added here; vanilla adds emissive layers for the tendrils, heart and
        // glowing spots.
        super(context, new WardenModel(context.bakeLayer(ModelLayers.WARDEN)), 0.9F);
    }

    @Override
    public WardenRenderState createRenderState() {
        return new WardenRenderState();
    }

    @Override
    public Identifier getTextureLocation(WardenRenderState state) {
        return TEXTURE;
    }
}

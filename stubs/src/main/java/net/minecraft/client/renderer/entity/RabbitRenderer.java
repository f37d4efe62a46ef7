// Stand-in for Minecraft's RabbitRenderer: the vanilla renderer with its vanilla model; drawing does nothing.
package net.minecraft.client.renderer.entity;

import net.minecraft.client.model.animal.rabbit.RabbitModel;
import net.minecraft.client.model.geom.ModelLayers;
import net.minecraft.client.renderer.entity.state.RabbitRenderState;
import net.minecraft.resources.Identifier;
import net.minecraft.world.entity.animal.rabbit.Rabbit;

public class RabbitRenderer extends MobRenderer<Rabbit, RabbitRenderState, RabbitModel> {
    private static final Identifier TEXTURE = Identifier.withDefaultNamespace("textures/entity/rabbit.png");

    public RabbitRenderer(EntityRendererProvider.Context context) {
        super(context, new RabbitModel(context.bakeLayer(ModelLayers.RABBIT)), 0.3F);
    }

    @Override
    public RabbitRenderState createRenderState() {
        return new RabbitRenderState();
    }

    @Override
    public Identifier getTextureLocation(RabbitRenderState state) {
        // Always gives this one texture here, whereas vanilla picks the texture from the rabbit's
        // variant.
        return TEXTURE;
    }
}

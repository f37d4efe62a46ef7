// Stand-in for Minecraft's BeeRenderer: the vanilla renderer with its vanilla model; drawing does nothing.
package net.minecraft.client.renderer.entity;

import net.minecraft.client.model.animal.bee.BeeModel;
import net.minecraft.client.model.geom.ModelLayers;
import net.minecraft.client.renderer.entity.state.BeeRenderState;
import net.minecraft.resources.Identifier;
import net.minecraft.world.entity.animal.bee.Bee;

public class BeeRenderer extends MobRenderer<Bee, BeeRenderState, BeeModel> {
    private static final Identifier TEXTURE = Identifier.withDefaultNamespace("textures/entity/bee.png");

    public BeeRenderer(EntityRendererProvider.Context context) {
        super(context, new BeeModel(context.bakeLayer(ModelLayers.BEE)), 0.4F);
    }

    @Override
    public BeeRenderState createRenderState() {
        return new BeeRenderState();
    }

    @Override
    public void extractRenderState(Bee bee, BeeRenderState state, float partialTick) {
        super.extractRenderState(bee, state, partialTick);
        state.isAngry = bee.getRemainingPersistentAngerTime() > 0;
    }

    /**
     * This always gives the plain bee texture, unlike Minecraft, which picks the angry and nectar
     * variants from the state.
     */
    @Override
    public Identifier getTextureLocation(BeeRenderState state) {
        return TEXTURE;
    }
}

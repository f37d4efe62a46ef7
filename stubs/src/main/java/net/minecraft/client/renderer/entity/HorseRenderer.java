// Stand-in for Minecraft's HorseRenderer.
package net.minecraft.client.renderer.entity;

import net.minecraft.client.model.animal.equine.BabyHorseModel;
import net.minecraft.client.model.animal.equine.HorseModel;
import net.minecraft.client.model.geom.ModelLayers;
import net.minecraft.client.renderer.entity.state.HorseRenderState;
import net.minecraft.resources.Identifier;
import net.minecraft.world.entity.animal.equine.Horse;

public class HorseRenderer extends AbstractHorseRenderer<Horse, HorseRenderState, HorseModel> {
    private static final Identifier TEXTURE = Identifier.withDefaultNamespace("textures/entity/horse/horse_white.png");

    public HorseRenderer(EntityRendererProvider.Context context) {
        super(context, new HorseModel(context.bakeLayer(ModelLayers.HORSE)),
                new HorseModel(context.bakeLayer(ModelLayers.HORSE_BABY)));
    }

    @Override
    public HorseRenderState createRenderState() {
        return new HorseRenderState();
    }

    @Override
    public void extractRenderState(Horse horse, HorseRenderState state, float partialTick) {
        super.extractRenderState(horse, state, partialTick);
    }

    /**
     * This is always the white coat, whereas Minecraft extracts the horse's variant and picks the
     * texture from it.
     */
    @Override
    public Identifier getTextureLocation(HorseRenderState state) {
        return TEXTURE;
    }
}

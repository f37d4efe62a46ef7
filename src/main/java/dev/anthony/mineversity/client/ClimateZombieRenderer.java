/*
 * Renders both climate zombie variants with the vanilla zombie model and picks one of two skins
 * each frame. Extraction copies the entity's jungle flag into a small render state, and the
 * texture lookup reads only that flag.
 */
package dev.anthony.mineversity.client;

import dev.anthony.mineversity.Mineversity;
import dev.anthony.mineversity.entity.ClimateZombie;

import net.minecraft.client.model.HumanoidModel;
import net.minecraft.client.model.geom.ModelLayers;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.client.renderer.entity.HumanoidMobRenderer;
import net.minecraft.client.renderer.entity.state.HumanoidRenderState;
import net.minecraft.resources.Identifier;

/** Renders {@link ClimateZombie} with the variant's own skin. */
public final class ClimateZombieRenderer
        extends HumanoidMobRenderer<
                ClimateZombie, ClimateZombieRenderer.State, HumanoidModel<ClimateZombieRenderer.State>> {

    private static final Identifier JUNGLE = Mineversity.id("textures/entity/jungle_zombie.png");
    private static final Identifier ICE = Mineversity.id("textures/entity/ice_zombie.png");

    public ClimateZombieRenderer(EntityRendererProvider.Context context) {
        // Baked from the vanilla zombie layer, so both skins need the zombie UV layout; 0.5 is the
        // shadow radius.
        super(context, new HumanoidModel<>(context.bakeLayer(ModelLayers.ZOMBIE)), 0.5F);
    }

    @Override
    public State createRenderState() {
        return new State();
    }

    @Override
    public void extractRenderState(ClimateZombie entity, State state, float partialTick) {
        super.extractRenderState(entity, state, partialTick);
        // Copied after the base extraction, so the texture choice reads this snapshot rather than
        // the live entity.
        state.jungle = entity.jungle();
    }

    @Override
    public Identifier getTextureLocation(State state) {
        // Any zombie whose jungle flag is false gets the ice skin; there is no third skin.
        return state.jungle ? JUNGLE : ICE;
    }

    /** The variant is the only extra bit of state a zombie renders from. */
    public static final class State extends HumanoidRenderState {
        public boolean jungle;
    }
}

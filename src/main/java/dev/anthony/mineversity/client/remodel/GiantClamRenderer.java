/*
 * Renders GiantClam entities with GiantClamModel plus an eyes overlay layer. Each frame,
 * extractRenderState copies what the model and layers need into a RemodelState made by
 * createRenderState. The texture path written there is later turned into the texture identifier by
 * getTextureLocation.
 */
package dev.anthony.mineversity.client.remodel;

import dev.anthony.mineversity.Mineversity;
import dev.anthony.mineversity.entity.GiantClam;

import net.minecraft.client.model.EntityModel;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.client.renderer.entity.LivingEntityRenderer;
import net.minecraft.resources.Identifier;

public final class GiantClamRenderer extends LivingEntityRenderer<GiantClam, RemodelState, EntityModel<RemodelState>> {

    public GiantClamRenderer(EntityRendererProvider.Context context) {
        // The model comes from the baked OverworldLayers.GIANT_CLAM layer, and 0.4f is the shadow
        // radius.
        super(context,
                new GiantClamModel(context.bakeLayer(OverworldLayers.GIANT_CLAM)),
                0.4f
        );
        // The layer receives a getter that picks the eyes texture path out of the state, set below
        // in extractRenderState.
        this.addLayer(new RemodelEyesLayer<>(this, state -> state.eyes));
    }

    @Override
    public RemodelState createRenderState() {
        return new RemodelState();
    }

    @Override
    public void extractRenderState(GiantClam entity, RemodelState state, float partialTick) {
        // super runs first to fill the shared living-entity fields before the clam-specific values
        // are written.
        super.extractRenderState(entity, state, partialTick);
        state.id = "giant_clam";
        state.texture = "textures/entity/giant_clam.png";
        state.eyes = "textures/entity/giant_clam_e.png";
        // The open flag is read from the entity every frame, so the state follows the entity's
        // current value.
        state.open = entity.isOpen();
    }

    @Override
    public Identifier getTextureLocation(RemodelState state) {
        // The path stored in the state becomes the texture identifier here through Mineversity.id.
        return Mineversity.id(state.texture);
    }
}

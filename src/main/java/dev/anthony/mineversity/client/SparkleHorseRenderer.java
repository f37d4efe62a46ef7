/*
 * Renders SparkleHorse on one of two remodeled bodies, chosen once at construction by the winged
 * flag. The same flag fixes the id string used for posing and texturing. Each frame,
 * extractRenderState stamps that id into the RemodelState and passes state, entity and id to
 * RemodelTextures.plain. getTextureLocation then wraps the state's texture path in a mod
 * identifier.
 */
package dev.anthony.mineversity.client;

import dev.anthony.mineversity.Mineversity;
import dev.anthony.mineversity.client.remodel.PegasusModel;
import dev.anthony.mineversity.client.remodel.RemodelLayers;
import dev.anthony.mineversity.client.remodel.RemodelState;
import dev.anthony.mineversity.client.remodel.RemodelTextures;
import dev.anthony.mineversity.client.remodel.UnicornModel;
import dev.anthony.mineversity.entity.SparkleHorse;

import net.minecraft.client.model.EntityModel;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.client.renderer.entity.MobRenderer;
import net.minecraft.resources.Identifier;

/** The unicorn, or with winged set the pegasus, each on its own remodeled body and texture. */
public final class SparkleHorseRenderer extends MobRenderer<SparkleHorse, RemodelState, EntityModel<RemodelState>> {
    /** Names the texture and tells the shared pose which body it is posing. */
    private final String id;

    public SparkleHorseRenderer(EntityRendererProvider.Context context, boolean winged) {
        // 0.75 is the shadow radius for both bodies.
        super(context, winged ? new PegasusModel(context.bakeLayer(RemodelLayers.PEGASUS))
                : new UnicornModel(context.bakeLayer(RemodelLayers.UNICORN)), 0.75F);
        this.id = winged ? "pegasus" : "unicorn";
    }

    @Override
    public RemodelState createRenderState() {
        return new RemodelState();
    }

    @Override
    public void extractRenderState(SparkleHorse entity, RemodelState state, float partialTick) {
        super.extractRenderState(entity, state, partialTick);
        // Written before RemodelTextures.plain runs, so that call sees which body this is.
        state.id = id;
        RemodelTextures.plain(state, entity, id, false);
    }

    @Override
    public Identifier getTextureLocation(RemodelState state) {
        // The path in state.texture is resolved in the mod's own namespace.
        return Mineversity.id(state.texture);
    }
}

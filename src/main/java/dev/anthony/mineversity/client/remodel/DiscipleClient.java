/*
 * Ties each disciple entity type to a renderer factory that bakes that disciple's model layer and
 * builds an OverworldMobRenderer around the model. The factories bake the locations that
 * DiscipleLayers defines, so both classes must list the same disciples. one derives both texture
 * paths from its id, so each id must match the texture file names.
 */
package dev.anthony.mineversity.client.remodel;

import dev.anthony.mineversity.entity.ModEntities;
import dev.anthony.mineversity.entity.disciple.Disciple;

import java.util.function.Function;

import net.fabricmc.fabric.api.client.rendering.v1.EntityRendererRegistry;
import net.minecraft.client.model.EntityModel;
import net.minecraft.client.model.geom.ModelLayerLocation;
import net.minecraft.client.model.geom.ModelPart;
import net.minecraft.world.entity.EntityType;

/** Registers the renderers of the disciple entities, one model per disciple. */
public final class DiscipleClient {

    private DiscipleClient() {}

    public static void register() {
        // Nothing checks that the type, layer, model constructor and id in one call belong to the
        // same disciple, so a mismatch here pairs the wrong mesh or texture with an entity. Shadow
        // radii range from 0.3 to 0.5.
        one(ModEntities.DISCIPLE_AUREL, DiscipleLayers.AUREL, DiscipleAurelModel::new, "disciple_aurel", 0.4f);
        one(ModEntities.DISCIPLE_SERAPHINE, DiscipleLayers.SERAPHINE, DiscipleSeraphineModel::new, "disciple_seraphine", 0.3f);
        one(ModEntities.DISCIPLE_CASSIUS, DiscipleLayers.CASSIUS, DiscipleCassiusModel::new, "disciple_cassius", 0.3f);
        one(ModEntities.DISCIPLE_OZMUND, DiscipleLayers.OZMUND, DiscipleOzmundModel::new, "disciple_ozmund", 0.5f);
        one(ModEntities.DISCIPLE_MIREL, DiscipleLayers.MIREL, DiscipleMirelModel::new, "disciple_mirel", 0.35f);
        one(ModEntities.DISCIPLE_HALDOR, DiscipleLayers.HALDOR, DiscipleHaldorModel::new, "disciple_haldor", 0.45f);
        one(ModEntities.DISCIPLE_YSOLDE, DiscipleLayers.YSOLDE, DiscipleYsoldeModel::new, "disciple_ysolde", 0.3f);
        one(ModEntities.DISCIPLE_VESPER, DiscipleLayers.VESPER, DiscipleVesperModel::new, "disciple_vesper", 0.3f);
        one(ModEntities.DISCIPLE_TOBIAS, DiscipleLayers.TOBIAS, DiscipleTobiasModel::new, "disciple_tobias", 0.3f);
        one(ModEntities.DISCIPLE_GIDEON, DiscipleLayers.GIDEON, DiscipleGideonModel::new, "disciple_gideon", 0.5f);
        one(ModEntities.DISCIPLE_RIN, DiscipleLayers.RIN, DiscipleRinModel::new, "disciple_rin", 0.3f);
        one(ModEntities.DISCIPLE_ELARA, DiscipleLayers.ELARA, DiscipleElaraModel::new, "disciple_elara", 0.3f);
    }

    private static void one(EntityType<Disciple> type, ModelLayerLocation layer, Function<ModelPart, EntityModel<RemodelState>> model, String id, float shadow) {
        // The lambda runs only when the registry builds the renderer from ctx, so the layer is
        // baked then and not at registration. For id disciple_aurel the textures are
        // textures/entity/disciple_aurel.png and textures/entity/disciple_aurel_e.png.
        EntityRendererRegistry.register(type, ctx -> new OverworldMobRenderer<>(ctx, model.apply(ctx.bakeLayer(layer)), null, id, null, shadow, "textures/entity/" + id + ".png", "textures/entity/" + id + "_e.png", null)
        );
    }
}

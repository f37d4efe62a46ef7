/*
 * Binds each custom mob type to an OverworldMobRenderer that pairs a baked model with textures
 * named after an id. register() walks a fixed table. one() handles types given directly with an
 * explicit id. The two kind() overloads take entries of the two family enums, read the type, its
 * legacy type and the id from each entry, and pass both types to both(). Every route ends in
 * body(), which builds the renderer and wires the charging flag.
 */
package dev.anthony.mineversity.client.remodel;

import dev.anthony.mineversity.entity.ModEntities;
import dev.anthony.mineversity.entity.HostileFamilies;
import dev.anthony.mineversity.entity.HostileSpecies;
import dev.anthony.mineversity.entity.ElementalMobs;

import java.util.function.Function;

import net.fabricmc.fabric.api.client.rendering.v1.EntityRendererRegistry;
import net.minecraft.client.model.EntityModel;
import net.minecraft.client.model.geom.ModelLayerLocation;
import net.minecraft.client.model.geom.ModelPart;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.Mob;

/** Registers the renderers of the Kirby-style mobs, each with its own model. */
public final class KirbyClient {
    /**
     * Holds only static registration helpers, so it is never instantiated.
     */
    private KirbyClient() {
    }

    /**
     * This must run during client setup, before the game creates entity renderers, so that every
     * listed type has a provider when renderers are built. The arguments after the model factory
     * are the texture id (one() only), the shadow size, and whether an eye texture exists;
     * BUBBLZE, for example, passes false and gets no _e texture.
     */
    public static void register() {
        // Species with a single entity type.
        one(ModEntities.BOULDZE, KirbyLayers.BOULDZE, BouldzeModel::new, "bouldze", 0.45F, true);
        one(ModEntities.BLIZZ, KirbyLayers.BLIZZ, BlizzModel::new, "blizz", 0.4F, true);
        one(ModEntities.STIZZ, KirbyLayers.STIZZ, StizzModel::new, "stizz", 0.4F, true);
        one(ModEntities.BUBBLZE, KirbyLayers.BUBBLZE, BubblzeModel::new, "bubblze", 0.4F, false);
        one(ModEntities.SPAZE, KirbyLayers.SPAZE, SpazeModel::new, "spaze", 0.4F, true);
        one(ElementalMobs.LEAVZE, KirbyLayers.LEAVZE, LeavzeModel::new, "leavze", 0.4F, true);
        one(ModEntities.SLEETER, KirbyLayers.SLEETER, SleeterModel::new, "sleeter", 0.4F, true);
        one(ModEntities.UFO, KirbyLayers.UFO, UfoModel::new, "ufo", 0.3F, true);
        one(ModEntities.ALIEN_SAUCER, KirbyLayers.ALIEN_SAUCER, AlienSaucerModel::new, "alien_saucer", 0.8F, true);
        one(ElementalMobs.FROST_WALKER, KirbyLayers.FROST_WALKER, FrostWalkerModel::new, "frost_walker", 0.4F, true);
        one(ElementalMobs.CHARRED, KirbyLayers.CHARRED, CharredModel::new, "charred", 0.4F, true);

        // Species from the shared hostile families, registered for the type and its legacy type.
        kind(HostileFamilies.Kind.TWISTER, KirbyLayers.GALE_SPINDLE, GaleSpindleModel::new, 0.35F, true);
        kind(HostileFamilies.Kind.SWORD_KNIGHT, KirbyLayers.SWORD_KNIGHT, SwordKnightModel::new, 0.4F, true);
        kind(HostileFamilies.Kind.SNAPPER, KirbyLayers.CHOMPRIVER, ChompriverModel::new, 0.35F, false);
        kind(HostileFamilies.Kind.SNOOTER, KirbyLayers.SNORTWING, SnortwingModel::new, 0.35F, false);
        kind(HostileFamilies.Kind.SOARAR, KirbyLayers.AETHERDART, AetherdartModel::new, 0.35F, true);
        kind(HostileFamilies.Kind.KIBBLE, KirbyLayers.DISC_WARDEN, DiscWardenModel::new, 0.4F, true);
        kind(HostileFamilies.Kind.SHOOTY, KirbyLayers.PELLETBUD, PelletbudModel::new, 0.3F, false);
        kind(HostileFamilies.Kind.SCARFY, KirbyLayers.EMBERPUFF, EmberpuffModel::new, 0.3F, true);
        kind(HostileFamilies.Kind.ROCKY, KirbyLayers.CORDSTONE, CordstoneModel::new, 0.4F, true);
        kind(HostileFamilies.Kind.PRANK, KirbyLayers.PRANK, PrankModel::new, 0.3F, false);
        kind(HostileFamilies.Kind.PENGY, KirbyLayers.FROSTBILL, FrostbillModel::new, 0.35F, true);
        kind(HostileFamilies.Kind.LEAP, KirbyLayers.MAWHOPPER, MawhopperModel::new, 0.35F, false);
        kind(HostileFamilies.Kind.LASER_BALL, KirbyLayers.BEAMSPORE, BeamsporeModel::new, 0.35F, true);
        kind(HostileFamilies.Kind.JACK, KirbyLayers.JARLING, JarlingModel::new, 0.3F, false);
        kind(HostileFamilies.Kind.HEAVY_KNIGHT, KirbyLayers.CRIMSON_BULWARK, CrimsonBulwarkModel::new, 0.5F, true);
        kind(HostileFamilies.Kind.HALEY, KirbyLayers.HALEY, HaleyModel::new, 0.3F, true);
        kind(HostileFamilies.Kind.FOLEY, KirbyLayers.SPROUTCOPTER, SproutcopterModel::new, 0.3F, false);
        kind(HostileFamilies.Kind.GIANT_ROCKY, KirbyLayers.TITAN_CORDSTONE, TitanCordstoneModel::new, 0.8F, true);
        kind(HostileFamilies.Kind.GLITCH_KNIGHT, KirbyLayers.GLITCH_KNIGHT, GlitchKnightModel::new, 0.4F, true);

        // Species from the mob catalog table.
        kind(HostileSpecies.Kind.FLAMER, KirbyLayers.BLAZE_MOTE, BlazeMoteModel::new, 0.3F, true);
        kind(HostileSpecies.Kind.CUPIE, KirbyLayers.HEARTLING, HeartlingModel::new, 0.3F, false);
        kind(HostileSpecies.Kind.BANG_BANG, KirbyLayers.FUSEMISSILE, FusemissileModel::new, 0.25F, true);
        kind(HostileSpecies.Kind.ACEWING, KirbyLayers.VERDANT_DIVE, VerdantDiveModel::new, 0.3F, false);
        kind(HostileSpecies.Kind.SEALDIVER, KirbyLayers.PLUNGEPUP, PlungepupModel::new, 0.3F, false);
        kind(HostileSpecies.Kind.NEEDLEMOUSE, KirbyLayers.SPIKESHADE, SpikeshadeModel::new, 0.3F, true);
        kind(HostileSpecies.Kind.PROP_SHARK, KirbyLayers.PROPJAW, PropjawModel::new, 0.4F, false);
        kind(HostileSpecies.Kind.BITEBOX, KirbyLayers.SNARECUBE, SnarecubeModel::new, 0.4F, true);
        kind(HostileSpecies.Kind.BOXERROO, KirbyLayers.KNUCKLEBOUNCER, KnucklebouncerModel::new, 0.4F, false);
        kind(HostileSpecies.Kind.TUSKLING, KirbyLayers.TUSKLING, TusklingModel::new, 0.4F, false);
        kind(HostileSpecies.Kind.BUBBLECLUSTER, KirbyLayers.BUBBLECLUSTER, BubbleclusterModel::new, 0.35F, true);
        kind(HostileSpecies.Kind.PHANTOMFIN, KirbyLayers.PHANTOMFIN, PhantomfinModel::new, 0.35F, true);
        kind(HostileSpecies.Kind.GLUTTONHAM, KirbyLayers.BELLYFLOPPER, BellyflopperModel::new, 0.4F, false);
        kind(HostileSpecies.Kind.ORBITSMITH, KirbyLayers.HAMMERORBIT, HammerorbitModel::new, 0.4F, true);
    }

    /**
     * Registers a single type directly, with the id given explicitly because no enum entry
     * supplies it.
     */
    private static <T extends Mob> void one(EntityType<T> type, ModelLayerLocation layer,
            Function<ModelPart, EntityModel<RemodelState>> model, String id, float shadow, boolean eyes) {
        // The layer is baked and the model built inside the provider lambda because the baking
        // context is only handed over when the game invokes the provider, so each invocation gets
        // its own model instance.
        EntityRendererRegistry.register(type,
                ctx -> body(ctx, model.apply(ctx.bakeLayer(layer)), id, shadow, eyes));
    }

    /**
     * Routes through both() so that an entry's current type and its legacy type render
     * identically; kind.id names the textures.
     */
    private static void kind(HostileFamilies.Kind kind, ModelLayerLocation layer,
            Function<ModelPart, EntityModel<RemodelState>> model, float shadow, boolean eyes) {
        both(kind.type(), kind.legacyType(), ctx -> body(ctx, model.apply(ctx.bakeLayer(layer)),
                kind.id, shadow, eyes));
    }

    /**
     * Follows the same steps as the HostileFamilies.Kind overload, for HostileSpecies.Kind
     * entries.
     */
    private static void kind(HostileSpecies.Kind kind, ModelLayerLocation layer,
            Function<ModelPart, EntityModel<RemodelState>> model, float shadow, boolean eyes) {
        both(kind.type(), kind.legacyType(), ctx -> body(ctx, model.apply(ctx.bakeLayer(layer)),
                kind.id, shadow, eyes));
    }

    /**
     * One provider serves both types, and the shared T means both types must carry the same mob
     * class.
     */
    private static <T extends Mob> void both(EntityType<T> primary, EntityType<T> legacy,
            EntityRendererProvider<T> provider) {
        EntityRendererRegistry.register(primary, provider);
        // legacyType() may return null for entries without a legacy type, in which case only the
        // primary type is registered.
        if (legacy != null) {
            EntityRendererRegistry.register(legacy, provider);
        }
    }

    /**
     * Texture paths are built from the id. With "bouldze" and eyes true, the paths are
     * textures/entity/bouldze.png and textures/entity/bouldze_e.png; with eyes false, null is
     * passed for the second path.
     */
    private static <T extends Mob> OverworldMobRenderer<T> body(EntityRendererProvider.Context ctx,
            EntityModel<RemodelState> model, String id, float shadow, boolean eyes) {
        // The mob counts as charging while it has a target.
        return new OverworldMobRenderer<>(ctx, model, null, id, null, shadow,
                "textures/entity/" + id + ".png",
                eyes ? "textures/entity/" + id + "_e.png" : null,
                (entity, s) -> s.charging = entity.getTarget() != null);
    }
}

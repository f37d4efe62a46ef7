/*
 * Defines the client model-layer locations for the overworld mobs and ties each one to the factory
 * that builds its geometry. Every constant is created at class initialization through layer(), so
 * the locations exist before register() runs. register() hands each location to Fabric's registry
 * with a matching createBodyLayer method reference. A location is only useful once registered, so
 * register() must run before anything tries to bake one of these layers. Adding a mob means adding
 * both a constant and a matching registration line; missing either leaves the layer unbuildable.
 */
package dev.anthony.mineversity.client.remodel;

import dev.anthony.mineversity.Mineversity;

import net.fabricmc.fabric.api.client.rendering.v1.ModelLayerRegistry;
import net.minecraft.client.model.geom.ModelLayerLocation;

/** Model-layer registrations and locations for the overworld mobs. */
public final class OverworldLayers {
    /**
     * The class holds only static state and is never instantiated.
     */
    private OverworldLayers() {}

    /**
     * Each location pairs the identifier built by Mineversity.id from the given name with the
     * layer name "main". For example, ADVANCED_CITIZEN becomes Mineversity.id("advanced_citizen")
     * plus "main". Code that bakes or looks up a layer must pass the same constant, so renaming a
     * string here changes which layer is found.
     */
    public static final ModelLayerLocation ADVANCED_CITIZEN = layer("advanced_citizen");
    public static final ModelLayerLocation ANGRY_BEE = layer("angry_bee");
    public static final ModelLayerLocation BABY_CREEPER = layer("baby_creeper");
    public static final ModelLayerLocation BABY_DUCK = layer("baby_duck");
    public static final ModelLayerLocation BABY_ENDERMAN = layer("baby_enderman");
    public static final ModelLayerLocation BABY_RIVER_OTTER = layer("baby_river_otter");
    public static final ModelLayerLocation BABY_SKELETON = layer("baby_skeleton");
    public static final ModelLayerLocation BABY_SPIDER = layer("baby_spider");
    public static final ModelLayerLocation BEAVER = layer("beaver");
    public static final ModelLayerLocation BEAVER_BABY = layer("beaver_baby");
    public static final ModelLayerLocation BEE_LARVA = layer("bee_larva");
    public static final ModelLayerLocation BEE_ROCKET = layer("bee_rocket");
    public static final ModelLayerLocation BEE_SOLDIER = layer("bee_soldier");
    public static final ModelLayerLocation CHERRY_SHRIMP = layer("cherry_shrimp");
    public static final ModelLayerLocation CHERRY_SHRIMP_BABY = layer("cherry_shrimp_baby");
    public static final ModelLayerLocation CLOUD_GOAT = layer("cloud_goat");
    public static final ModelLayerLocation DUCK = layer("duck");
    public static final ModelLayerLocation ENT = layer("ent");
    public static final ModelLayerLocation FABLED_RABBIT = layer("fabled_rabbit");
    public static final ModelLayerLocation GIANT_CLAM = layer("giant_clam");
    public static final ModelLayerLocation GILA_MONSTER = layer("gila_monster");
    public static final ModelLayerLocation GLITTERCRAB = layer("glittercrab");
    public static final ModelLayerLocation LADYBUG = layer("ladybug");
    public static final ModelLayerLocation MUMMY = layer("mummy");
    public static final ModelLayerLocation PIRATE = layer("pirate");
    public static final ModelLayerLocation PRAYING_MANTIS = layer("praying_mantis");
    public static final ModelLayerLocation RIVER_OTTER = layer("river_otter");
    public static final ModelLayerLocation SCARAB = layer("scarab");
    public static final ModelLayerLocation SCORPION = layer("scorpion");
    public static final ModelLayerLocation SPACE_DOLPHIN = layer("space_dolphin");
    public static final ModelLayerLocation TARANTULA = layer("tarantula");
    /**
     * Every name in this list is distinct. Because all entries share the "main" layer name, two
     * constants built from the same string would describe the same location.
     */
    public static final ModelLayerLocation THUNDER_BOAR = layer("thunder_boar");

    /** Registers every model layer with Fabric’s layer registry. */
    public static void register() {
        // Each factory is passed uncalled as a method reference. The registry invokes it when it
        // builds layer definitions, so no model geometry is created during this method.
        ModelLayerRegistry.registerModelLayer(ADVANCED_CITIZEN, AdvancedCitizenModel::createBodyLayer);
        ModelLayerRegistry.registerModelLayer(ANGRY_BEE, AngryBeeModel::createBodyLayer);
        ModelLayerRegistry.registerModelLayer(BABY_CREEPER, BabyCreeperModel::createBodyLayer);
        ModelLayerRegistry.registerModelLayer(BABY_DUCK, BabyDuckModel::createBodyLayer);
        ModelLayerRegistry.registerModelLayer(BABY_ENDERMAN, BabyEndermanModel::createBodyLayer);
        ModelLayerRegistry.registerModelLayer(BABY_RIVER_OTTER, BabyRiverOtterModel::createBodyLayer);
        ModelLayerRegistry.registerModelLayer(BABY_SKELETON, BabySkeletonModel::createBodyLayer);
        ModelLayerRegistry.registerModelLayer(BABY_SPIDER, BabySpiderModel::createBodyLayer);
        ModelLayerRegistry.registerModelLayer(BEAVER, BeaverModel::createBodyLayer);
        ModelLayerRegistry.registerModelLayer(BEAVER_BABY, BeaverBabyModel::createBodyLayer);
        ModelLayerRegistry.registerModelLayer(BEE_LARVA, BeeLarvaModel::createBodyLayer);
        ModelLayerRegistry.registerModelLayer(BEE_ROCKET, BeeRocketModel::createBodyLayer);
        ModelLayerRegistry.registerModelLayer(BEE_SOLDIER, BeeSoldierModel::createBodyLayer);
        ModelLayerRegistry.registerModelLayer(CHERRY_SHRIMP, CherryShrimpModel::createBodyLayer);
        ModelLayerRegistry.registerModelLayer(CHERRY_SHRIMP_BABY, CherryShrimpBabyModel::createBodyLayer);
        ModelLayerRegistry.registerModelLayer(CLOUD_GOAT, CloudGoatModel::createBodyLayer);
        ModelLayerRegistry.registerModelLayer(DUCK, DuckModel::createBodyLayer);
        ModelLayerRegistry.registerModelLayer(ENT, EntModel::createBodyLayer);
        ModelLayerRegistry.registerModelLayer(FABLED_RABBIT, FabledRabbitModel::createBodyLayer);
        ModelLayerRegistry.registerModelLayer(GIANT_CLAM, GiantClamModel::createBodyLayer);
        ModelLayerRegistry.registerModelLayer(GILA_MONSTER, GilaMonsterModel::createBodyLayer);
        ModelLayerRegistry.registerModelLayer(GLITTERCRAB, GlittercrabModel::createBodyLayer);
        ModelLayerRegistry.registerModelLayer(LADYBUG, LadybugModel::createBodyLayer);
        ModelLayerRegistry.registerModelLayer(MUMMY, MummyModel::createBodyLayer);
        ModelLayerRegistry.registerModelLayer(PIRATE, PirateModel::createBodyLayer);
        ModelLayerRegistry.registerModelLayer(PRAYING_MANTIS, PrayingMantisModel::createBodyLayer);
        ModelLayerRegistry.registerModelLayer(RIVER_OTTER, RiverOtterModel::createBodyLayer);
        ModelLayerRegistry.registerModelLayer(SCARAB, ScarabModel::createBodyLayer);
        ModelLayerRegistry.registerModelLayer(SCORPION, ScorpionModel::createBodyLayer);
        ModelLayerRegistry.registerModelLayer(SPACE_DOLPHIN, SpaceDolphinModel::createBodyLayer);
        ModelLayerRegistry.registerModelLayer(TARANTULA, TarantulaModel::createBodyLayer);
        // This is the last pair. The number of registrations must stay equal to the number of
        // constants above, or some location will have no definition.
        ModelLayerRegistry.registerModelLayer(THUNDER_BOAR, ThunderBoarModel::createBodyLayer);
    }

    /**
     * Always uses the layer name "main", so the id string alone distinguishes the locations in
     * this class.
     */
    private static ModelLayerLocation layer(String id) {
        return new ModelLayerLocation(Mineversity.id(id), "main");
    }
}

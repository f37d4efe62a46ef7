/*
 * Declares one model-layer location per mob as static constants and, in register(), passes each
 * location to Fabric's ModelLayerRegistry along with a method reference to the matching model's
 * createBodyLayer. All the constants are built through layer() during class initialisation. Other
 * classes refer to these same final fields when they bake a model, so a layer is registered and
 * looked up under a single shared object. Each of the 44 constants has exactly one registration
 * line, and both lists follow the same order.
 */
package dev.anthony.mineversity.client.remodel;

import dev.anthony.mineversity.Mineversity;

import net.fabricmc.fabric.api.client.rendering.v1.ModelLayerRegistry;
import net.minecraft.client.model.geom.ModelLayerLocation;

/** Model-layer locations for the Kirby-style mobs, and their registration with the model-layer registry. */
public final class KirbyLayers {
    /**
     * Each constant is paired with its model's createBodyLayer in register() and baked by the
     * matching entry in KirbyClient.register().
     */
    public static final ModelLayerLocation BOULDZE = layer("bouldze");
    public static final ModelLayerLocation BLIZZ = layer("blizz");
    public static final ModelLayerLocation STIZZ = layer("stizz");
    public static final ModelLayerLocation BUBBLZE = layer("bubblze");
    public static final ModelLayerLocation SPAZE = layer("spaze");
    public static final ModelLayerLocation LEAVZE = layer("leavze");
    public static final ModelLayerLocation SLEETER = layer("sleeter");
    public static final ModelLayerLocation UFO = layer("ufo");
    public static final ModelLayerLocation ALIEN_SAUCER = layer("alien_saucer");
    /**
     * FROST_WALKER, GALE_SPINDLE, JARLING, HALEY, GLITCH_KNIGHT, FUSEMISSILE and HAMMERORBIT point
     * at models whose setupAnim hands posing to KirbyPose.pose.
     */
    public static final ModelLayerLocation FROST_WALKER = layer("frost_walker");
    public static final ModelLayerLocation CHARRED = layer("charred");
    public static final ModelLayerLocation GALE_SPINDLE = layer("gale_spindle");
    public static final ModelLayerLocation SWORD_KNIGHT = layer("sword_knight");
    public static final ModelLayerLocation CHOMPRIVER = layer("chompriver");
    public static final ModelLayerLocation SNORTWING = layer("snortwing");
    public static final ModelLayerLocation AETHERDART = layer("aetherdart");
    public static final ModelLayerLocation DISC_WARDEN = layer("disc_warden");
    public static final ModelLayerLocation PELLETBUD = layer("pelletbud");
    public static final ModelLayerLocation EMBERPUFF = layer("emberpuff");
    public static final ModelLayerLocation CORDSTONE = layer("cordstone");
    public static final ModelLayerLocation PRANK = layer("prank");
    public static final ModelLayerLocation FROSTBILL = layer("frostbill");
    public static final ModelLayerLocation MAWHOPPER = layer("mawhopper");
    public static final ModelLayerLocation BEAMSPORE = layer("beamspore");
    public static final ModelLayerLocation JARLING = layer("jarling");
    public static final ModelLayerLocation CRIMSON_BULWARK = layer("crimson_bulwark");
    public static final ModelLayerLocation HALEY = layer("haley");
    public static final ModelLayerLocation SPROUTCOPTER = layer("sproutcopter");
    public static final ModelLayerLocation TITAN_CORDSTONE = layer("titan_cordstone");
    public static final ModelLayerLocation GLITCH_KNIGHT = layer("glitch_knight");
    public static final ModelLayerLocation BLAZE_MOTE = layer("blaze_mote");
    public static final ModelLayerLocation HEARTLING = layer("heartling");
    public static final ModelLayerLocation FUSEMISSILE = layer("fusemissile");
    public static final ModelLayerLocation VERDANT_DIVE = layer("verdant_dive");
    public static final ModelLayerLocation PLUNGEPUP = layer("plungepup");
    public static final ModelLayerLocation SPIKESHADE = layer("spikeshade");
    public static final ModelLayerLocation PROPJAW = layer("propjaw");
    public static final ModelLayerLocation SNARECUBE = layer("snarecube");
    public static final ModelLayerLocation KNUCKLEBOUNCER = layer("knucklebouncer");
    public static final ModelLayerLocation TUSKLING = layer("tuskling");
    public static final ModelLayerLocation BUBBLECLUSTER = layer("bubblecluster");
    public static final ModelLayerLocation PHANTOMFIN = layer("phantomfin");
    public static final ModelLayerLocation BELLYFLOPPER = layer("bellyflopper");
    public static final ModelLayerLocation HAMMERORBIT = layer("hammerorbit");

    /**
     * The class holds only static members, so it is never instantiated.
     */
    private KirbyLayers() {}

    /** Runs from RemodelLayers.register(), before any renderer bakes these layers. */
    public static void register() {
        // Each call passes a method reference rather than its result, so no createBodyLayer runs
        // here. The registry calls it when it needs the layer definition.
        ModelLayerRegistry.registerModelLayer(BOULDZE, BouldzeModel::createBodyLayer);
        ModelLayerRegistry.registerModelLayer(BLIZZ, BlizzModel::createBodyLayer);
        ModelLayerRegistry.registerModelLayer(STIZZ, StizzModel::createBodyLayer);
        ModelLayerRegistry.registerModelLayer(BUBBLZE, BubblzeModel::createBodyLayer);
        ModelLayerRegistry.registerModelLayer(SPAZE, SpazeModel::createBodyLayer);
        ModelLayerRegistry.registerModelLayer(LEAVZE, LeavzeModel::createBodyLayer);
        ModelLayerRegistry.registerModelLayer(SLEETER, SleeterModel::createBodyLayer);
        ModelLayerRegistry.registerModelLayer(UFO, UfoModel::createBodyLayer);
        ModelLayerRegistry.registerModelLayer(ALIEN_SAUCER, AlienSaucerModel::createBodyLayer);
        ModelLayerRegistry.registerModelLayer(FROST_WALKER, FrostWalkerModel::createBodyLayer);
        ModelLayerRegistry.registerModelLayer(CHARRED, CharredModel::createBodyLayer);
        ModelLayerRegistry.registerModelLayer(GALE_SPINDLE, GaleSpindleModel::createBodyLayer);
        ModelLayerRegistry.registerModelLayer(SWORD_KNIGHT, SwordKnightModel::createBodyLayer);
        ModelLayerRegistry.registerModelLayer(CHOMPRIVER, ChompriverModel::createBodyLayer);
        ModelLayerRegistry.registerModelLayer(SNORTWING, SnortwingModel::createBodyLayer);
        ModelLayerRegistry.registerModelLayer(AETHERDART, AetherdartModel::createBodyLayer);
        ModelLayerRegistry.registerModelLayer(DISC_WARDEN, DiscWardenModel::createBodyLayer);
        ModelLayerRegistry.registerModelLayer(PELLETBUD, PelletbudModel::createBodyLayer);
        ModelLayerRegistry.registerModelLayer(EMBERPUFF, EmberpuffModel::createBodyLayer);
        ModelLayerRegistry.registerModelLayer(CORDSTONE, CordstoneModel::createBodyLayer);
        ModelLayerRegistry.registerModelLayer(PRANK, PrankModel::createBodyLayer);
        ModelLayerRegistry.registerModelLayer(FROSTBILL, FrostbillModel::createBodyLayer);
        ModelLayerRegistry.registerModelLayer(MAWHOPPER, MawhopperModel::createBodyLayer);
        ModelLayerRegistry.registerModelLayer(BEAMSPORE, BeamsporeModel::createBodyLayer);
        // Pointing a constant at another model's createBodyLayer would bake that other model's
        // parts and texture size under this mob's layer.
        ModelLayerRegistry.registerModelLayer(JARLING, JarlingModel::createBodyLayer);
        ModelLayerRegistry.registerModelLayer(CRIMSON_BULWARK, CrimsonBulwarkModel::createBodyLayer);
        ModelLayerRegistry.registerModelLayer(HALEY, HaleyModel::createBodyLayer);
        ModelLayerRegistry.registerModelLayer(SPROUTCOPTER, SproutcopterModel::createBodyLayer);
        ModelLayerRegistry.registerModelLayer(TITAN_CORDSTONE, TitanCordstoneModel::createBodyLayer);
        ModelLayerRegistry.registerModelLayer(GLITCH_KNIGHT, GlitchKnightModel::createBodyLayer);
        ModelLayerRegistry.registerModelLayer(BLAZE_MOTE, BlazeMoteModel::createBodyLayer);
        ModelLayerRegistry.registerModelLayer(HEARTLING, HeartlingModel::createBodyLayer);
        ModelLayerRegistry.registerModelLayer(FUSEMISSILE, FusemissileModel::createBodyLayer);
        ModelLayerRegistry.registerModelLayer(VERDANT_DIVE, VerdantDiveModel::createBodyLayer);
        ModelLayerRegistry.registerModelLayer(PLUNGEPUP, PlungepupModel::createBodyLayer);
        ModelLayerRegistry.registerModelLayer(SPIKESHADE, SpikeshadeModel::createBodyLayer);
        ModelLayerRegistry.registerModelLayer(PROPJAW, PropjawModel::createBodyLayer);
        ModelLayerRegistry.registerModelLayer(SNARECUBE, SnarecubeModel::createBodyLayer);
        ModelLayerRegistry.registerModelLayer(KNUCKLEBOUNCER, KnucklebouncerModel::createBodyLayer);
        ModelLayerRegistry.registerModelLayer(TUSKLING, TusklingModel::createBodyLayer);
        ModelLayerRegistry.registerModelLayer(BUBBLECLUSTER, BubbleclusterModel::createBodyLayer);
        ModelLayerRegistry.registerModelLayer(PHANTOMFIN, PhantomfinModel::createBodyLayer);
        ModelLayerRegistry.registerModelLayer(BELLYFLOPPER, BellyflopperModel::createBodyLayer);
        // A new mob needs both a constant above and a line here. A constant without a registration
        // has no layer definition behind it.
        ModelLayerRegistry.registerModelLayer(HAMMERORBIT, HammerorbitModel::createBodyLayer);
    }

    /** Every location uses the layer name "main", so the id alone tells them apart. */
    private static ModelLayerLocation layer(String id) {
        // ModelLayerLocation compares both the id and the layer name. A second layer for the same
        // mob would reuse its id with a name other than "main".
        return new ModelLayerLocation(Mineversity.id(id), "main");
    }
}

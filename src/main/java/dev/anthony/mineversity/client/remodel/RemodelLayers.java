/*
 * Names the model layers of the remodeled mobs and people and tells Fabric how to build each one.
 * Every constant is a ModelLayerLocation that layer makes from a mod id and the layer name main.
 * register links each constant to the createBodyLayer of its model class, then has seven further
 * layer groups register their own. Renderers bake models by these locations, so register must run
 * during client setup before models are baked, and a constant used for baking needs a matching
 * registration.
 */
package dev.anthony.mineversity.client.remodel;

import dev.anthony.mineversity.Mineversity;

import net.fabricmc.fabric.api.client.rendering.v1.ModelLayerRegistry;
import net.minecraft.client.model.geom.ModelLayerLocation;

public final class RemodelLayers {

    /**
     * Only static members; the private constructor keeps the class from being instantiated.
     */
    private RemodelLayers() {}

    /**
     * Each constant is set through layer when the class first loads, so all of them exist before
     * register reads them. The names run in alphabetical order both here and in register, which
     * makes a constant without a registration easy to spot.
     */
    public static final ModelLayerLocation BANDIT_BRAWLER = layer("bandit_brawler");
    public static final ModelLayerLocation BANDIT_CAPTAIN = layer("bandit_captain");
    public static final ModelLayerLocation BANDIT_DYNAMITER = layer("bandit_dynamiter");
    public static final ModelLayerLocation BANDIT_GUNSLINGER = layer("bandit_gunslinger");
    public static final ModelLayerLocation BANDIT_LANCER = layer("bandit_lancer");
    public static final ModelLayerLocation BANDIT_RIDER = layer("bandit_rider");
    public static final ModelLayerLocation BANDIT_SADDLEBAGS = layer("bandit_saddlebags");
    public static final ModelLayerLocation BANDIT_SHIELDHAND = layer("bandit_shieldhand");
    public static final ModelLayerLocation BARTENDER = layer("bartender");
    public static final ModelLayerLocation BRONTOSAURUS = layer("brontosaurus");
    public static final ModelLayerLocation COCONUT_SPIRIT = layer("coconut_spirit");
    public static final ModelLayerLocation DARK_SPIRIT = layer("dark_spirit");
    public static final ModelLayerLocation DEPUTY = layer("deputy");
    public static final ModelLayerLocation DUSTRUNNER = layer("dustrunner");
    public static final ModelLayerLocation EARTH_SPIRIT = layer("earth_spirit");
    public static final ModelLayerLocation FIRE_SPIRIT = layer("fire_spirit");
    public static final ModelLayerLocation ICE_SPIRIT = layer("ice_spirit");
    public static final ModelLayerLocation LIFE_SPIRIT = layer("life_spirit");
    public static final ModelLayerLocation LIGHTNING_SPIRIT = layer("lightning_spirit");
    public static final ModelLayerLocation LIGHT_SPIRIT = layer("light_spirit");
    public static final ModelLayerLocation MEGALODON = layer("megalodon");
    public static final ModelLayerLocation NATURE_SPIRIT = layer("nature_spirit");
    public static final ModelLayerLocation PEGASUS = layer("pegasus");
    public static final ModelLayerLocation PRISONER = layer("prisoner");
    public static final ModelLayerLocation PTERANODON = layer("pteranodon");
    public static final ModelLayerLocation RAPTOR = layer("raptor");
    public static final ModelLayerLocation SHERIFF = layer("sheriff");
    public static final ModelLayerLocation STEGOSAURUS = layer("stegosaurus");
    public static final ModelLayerLocation TAVERN_KEEPER = layer("tavern_keeper");
    public static final ModelLayerLocation TOWNSFOLK = layer("townsfolk");
    public static final ModelLayerLocation TUMBLEWEED = layer("tumbleweed");
    public static final ModelLayerLocation TYRANNOSAURUS = layer("tyrannosaurus");
    public static final ModelLayerLocation UNICORN = layer("unicorn");
    public static final ModelLayerLocation VULTURE = layer("vulture");
    public static final ModelLayerLocation WATER_SPIRIT = layer("water_spirit");
    public static final ModelLayerLocation WESTERN_KINGPIN = layer("western_kingpin");
    public static final ModelLayerLocation WIND_SPIRIT = layer("wind_spirit");

    /**
     * Each call pairs a location with a supplier of its layer definition. The supplier is passed
     * as a method reference and is not invoked here.
     */
    public static void register() {
        // Each createBodyLayer reference must fit Fabric's supplier type, so a model class with a
        // differently shaped method fails to compile rather than failing at runtime.
        ModelLayerRegistry.registerModelLayer(BANDIT_BRAWLER, BanditBrawlerModel::createBodyLayer);
        ModelLayerRegistry.registerModelLayer(BANDIT_CAPTAIN, BanditCaptainModel::createBodyLayer);
        ModelLayerRegistry.registerModelLayer(BANDIT_DYNAMITER, BanditDynamiterModel::createBodyLayer);
        ModelLayerRegistry.registerModelLayer(BANDIT_GUNSLINGER, BanditGunslingerModel::createBodyLayer);
        ModelLayerRegistry.registerModelLayer(BANDIT_LANCER, BanditLancerModel::createBodyLayer);
        ModelLayerRegistry.registerModelLayer(BANDIT_RIDER, BanditRiderModel::createBodyLayer);
        ModelLayerRegistry.registerModelLayer(BANDIT_SADDLEBAGS, BanditSaddlebagsModel::createBodyLayer);
        ModelLayerRegistry.registerModelLayer(BANDIT_SHIELDHAND, BanditShieldhandModel::createBodyLayer);
        ModelLayerRegistry.registerModelLayer(BARTENDER, BartenderModel::createBodyLayer);
        ModelLayerRegistry.registerModelLayer(BRONTOSAURUS, BrontosaurusModel::createBodyLayer);
        ModelLayerRegistry.registerModelLayer(COCONUT_SPIRIT, CoconutSpiritModel::createBodyLayer);
        ModelLayerRegistry.registerModelLayer(DARK_SPIRIT, DarkSpiritModel::createBodyLayer);
        ModelLayerRegistry.registerModelLayer(DEPUTY, DeputyModel::createBodyLayer);
        ModelLayerRegistry.registerModelLayer(DUSTRUNNER, DustrunnerModel::createBodyLayer);
        ModelLayerRegistry.registerModelLayer(EARTH_SPIRIT, EarthSpiritModel::createBodyLayer);
        ModelLayerRegistry.registerModelLayer(FIRE_SPIRIT, FireSpiritModel::createBodyLayer);
        ModelLayerRegistry.registerModelLayer(ICE_SPIRIT, IceSpiritModel::createBodyLayer);
        ModelLayerRegistry.registerModelLayer(LIFE_SPIRIT, LifeSpiritModel::createBodyLayer);
        ModelLayerRegistry.registerModelLayer(LIGHTNING_SPIRIT, LightningSpiritModel::createBodyLayer);
        ModelLayerRegistry.registerModelLayer(LIGHT_SPIRIT, LightSpiritModel::createBodyLayer);
        ModelLayerRegistry.registerModelLayer(MEGALODON, MegalodonModel::createBodyLayer);
        ModelLayerRegistry.registerModelLayer(NATURE_SPIRIT, NatureSpiritModel::createBodyLayer);
        ModelLayerRegistry.registerModelLayer(PEGASUS, PegasusModel::createBodyLayer);
        ModelLayerRegistry.registerModelLayer(PRISONER, PrisonerModel::createBodyLayer);
        ModelLayerRegistry.registerModelLayer(PTERANODON, PteranodonModel::createBodyLayer);
        ModelLayerRegistry.registerModelLayer(RAPTOR, RaptorModel::createBodyLayer);
        ModelLayerRegistry.registerModelLayer(SHERIFF, SheriffModel::createBodyLayer);
        ModelLayerRegistry.registerModelLayer(STEGOSAURUS, StegosaurusModel::createBodyLayer);
        ModelLayerRegistry.registerModelLayer(TAVERN_KEEPER, TavernKeeperModel::createBodyLayer);
        ModelLayerRegistry.registerModelLayer(TOWNSFOLK, TownsfolkModel::createBodyLayer);
        ModelLayerRegistry.registerModelLayer(TUMBLEWEED, TumbleweedModel::createBodyLayer);
        ModelLayerRegistry.registerModelLayer(TYRANNOSAURUS, TyrannosaurusModel::createBodyLayer);
        ModelLayerRegistry.registerModelLayer(UNICORN, UnicornModel::createBodyLayer);
        ModelLayerRegistry.registerModelLayer(VULTURE, VultureModel::createBodyLayer);
        ModelLayerRegistry.registerModelLayer(WATER_SPIRIT, WaterSpiritModel::createBodyLayer);
        ModelLayerRegistry.registerModelLayer(WESTERN_KINGPIN, WesternKingpinModel::createBodyLayer);
        ModelLayerRegistry.registerModelLayer(WIND_SPIRIT, WindSpiritModel::createBodyLayer);

        // After the thirty-seven locations above, seven more groups register their layers through
        // their own register methods, so calling this one method registers them too.
        OverworldLayers.register();
        KirbyLayers.register();
        SewerLayers.register();
        ElementalLayers.register();
        NetherBossLayers.register();
        ElementalFourLayers.register();
        DiscipleLayers.register();
    }

    /**
     * For example, layer("raptor") gives the location Mineversity.id("raptor") with layer name
     * main. Baking must use this same id and layer name, and the constants keep that pairing in
     * one place.
     */
    private static ModelLayerLocation layer(String id) {
        return new ModelLayerLocation(Mineversity.id(id), "main");
    }
}

/*
 * Registers client renderers for the mod's remodelled entities plus a horse overlay layer.
 * register() calls three helpers: human for frontier folk with humanoid models, mob for other mobs
 * with a shadow radius and a texture callback, and glow, a mob variant with a fixed texture name.
 * The element spirit gets its own renderer holding nine spirit models, and vanilla horses gain a
 * saddlebag layer through a render-layer callback. Each call only stores a factory; model layers
 * are baked when the game later builds the renderers.
 */
package dev.anthony.mineversity.client.remodel;

import dev.anthony.mineversity.client.SparkleHorseRenderer;
import dev.anthony.mineversity.entity.ElementSpirit;
import dev.anthony.mineversity.entity.ModEntities;
import dev.anthony.mineversity.entity.ElementalMobs;
import dev.anthony.mineversity.frontier.FrontierFolk;
import dev.anthony.mineversity.frontier.RemodelMobs;

import java.util.function.BiConsumer;
import java.util.function.Function;

import net.fabricmc.fabric.api.client.rendering.v1.EntityRendererRegistry;
import net.fabricmc.fabric.api.client.rendering.v1.LivingEntityRenderLayerRegistrationCallback;
import net.minecraft.client.model.EntityModel;
import net.minecraft.client.model.HumanoidModel;
import net.minecraft.client.model.geom.ModelPart;
import net.minecraft.client.renderer.entity.layers.RenderLayer;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.EntityTypes;
import net.minecraft.world.entity.Mob;

public final class RemodelClient {
    private RemodelClient() {}

    /**
     * LANCER and SHIELDHAND use the four-argument overload with true, which gives their renderers
     * an extra gunslinger model; every other frontier type uses the shorter overload.
     */
    public static void register() {
        human(FrontierFolk.GUNSLINGER, RemodelLayers.BANDIT_GUNSLINGER, player -> new BanditGunslingerModel(player));
        human(FrontierFolk.RIDER, RemodelLayers.BANDIT_RIDER, player -> new BanditRiderModel(player));
        human(FrontierFolk.BRAWLER, RemodelLayers.BANDIT_BRAWLER, player -> new BanditBrawlerModel(player));
        human(FrontierFolk.LANCER, RemodelLayers.BANDIT_LANCER, player -> new BanditLancerModel(player), true);
        human(FrontierFolk.DYNAMITER, RemodelLayers.BANDIT_DYNAMITER, player -> new BanditDynamiterModel(player));
        human(FrontierFolk.SHIELDHAND, RemodelLayers.BANDIT_SHIELDHAND, player -> new BanditShieldhandModel(player), true);
        human(FrontierFolk.CAPTAIN, RemodelLayers.BANDIT_CAPTAIN, player -> new BanditCaptainModel(player));
        human(FrontierFolk.PRISONER, RemodelLayers.PRISONER, player -> new PrisonerModel(player));
        human(FrontierFolk.TOWNSFOLK, RemodelLayers.TOWNSFOLK, player -> new TownsfolkModel(player));
        human(FrontierFolk.SHERIFF, RemodelLayers.SHERIFF, player -> new SheriffModel(player));
        human(FrontierFolk.DEPUTY, RemodelLayers.DEPUTY, player -> new DeputyModel(player));
        human(FrontierFolk.BARTENDER, RemodelLayers.BARTENDER, player -> new BartenderModel(player));
        human(FrontierFolk.TAVERN_KEEPER, RemodelLayers.TAVERN_KEEPER, player -> new TavernKeeperModel(player));
        // The texture callback acts only when the entity is a WesternKingpin; for any other entity
        // RemodelTextures.kingpin is never called. The tumbleweed registration below uses the same
        // guard.
        mob(RemodelMobs.WESTERN_KINGPIN, RemodelLayers.WESTERN_KINGPIN, bones -> new WesternKingpinModel(bones), 1.2F,
                (entity, state) -> {
                    if (entity instanceof RemodelMobs.WesternKingpin kingpin) RemodelTextures.kingpin(kingpin, state);
                });
        mob(RemodelMobs.VULTURE, RemodelLayers.VULTURE, bones -> new VultureModel(bones), 0.4F,
                (entity, state) -> RemodelTextures.plain(state, entity, "vulture", false));
        mob(RemodelMobs.DUSTRUNNER, RemodelLayers.DUSTRUNNER, bones -> new DustrunnerModel(bones), 0.25F,
                (entity, state) -> RemodelTextures.plain(state, entity, "dustrunner", false));
        mob(RemodelMobs.TUMBLEWEED, RemodelLayers.TUMBLEWEED, bones -> new TumbleweedModel(bones), 0.2F,
                (entity, state) -> {
                    if (entity instanceof RemodelMobs.Tumbleweed weed) RemodelTextures.tumbleweed(weed, state);
                });

        // Each standalone spirit is a glow registration with a shadow radius of 0.3, except nature
        // (0.35) and earth (0.4).
        glow(ModEntities.COCONUT_SPIRIT, RemodelLayers.COCONUT_SPIRIT, bones -> new CoconutSpiritModel(bones), 0.3F, "coconut_spirit");
        glow(ElementalMobs.ICE_SPIRIT, RemodelLayers.ICE_SPIRIT, bones -> new IceSpiritModel(bones), 0.3F, "ice_spirit");
        glow(ModEntities.FIRE_SPIRIT, RemodelLayers.FIRE_SPIRIT, bones -> new FireSpiritModel(bones), 0.3F, "fire_spirit");
        glow(ModEntities.WATER_SPIRIT, RemodelLayers.WATER_SPIRIT, bones -> new WaterSpiritModel(bones), 0.3F, "water_spirit");
        glow(ModEntities.LIGHTNING_SPIRIT, RemodelLayers.LIGHTNING_SPIRIT, bones -> new LightningSpiritModel(bones), 0.3F, "lightning_spirit");
        glow(ModEntities.LIFE_SPIRIT, RemodelLayers.LIFE_SPIRIT, bones -> new LifeSpiritModel(bones), 0.3F, "life_spirit");
        glow(ModEntities.NATURE_SPIRIT, RemodelLayers.NATURE_SPIRIT, bones -> new NatureSpiritModel(bones), 0.35F, "nature_spirit");
        glow(ModEntities.EARTH_SPIRIT, RemodelLayers.EARTH_SPIRIT, bones -> new EarthSpiritModel(bones), 0.4F, "earth_spirit");
        glow(ModEntities.LIGHT_SPIRIT, RemodelLayers.LIGHT_SPIRIT, bones -> new LightSpiritModel(bones), 0.3F, "light_spirit");
        glow(ModEntities.DARK_SPIRIT, RemodelLayers.DARK_SPIRIT, bones -> new DarkSpiritModel(bones), 0.3F, "dark_spirit");
        glow(ModEntities.WIND_SPIRIT, RemodelLayers.WIND_SPIRIT, bones -> new WindSpiritModel(bones), 0.3F, "wind_spirit");
        // The shared ELEMENT_SPIRIT renderer bakes the same fire through wind layers used by the
        // standalone spirits above.
        registerElements();

        // Shadow radii for these mobs run from 0.4 (pteranodon) to 2.5 (megalodon); each uses a
        // plain texture with false as the last argument, unlike the spirits.
        mob(ModEntities.RAPTOR, RemodelLayers.RAPTOR, bones -> new RaptorModel(bones), 0.45F,
                (entity, state) -> RemodelTextures.plain(state, entity, "raptor", false));
        mob(ModEntities.PTERANODON, RemodelLayers.PTERANODON, bones -> new PteranodonModel(bones), 0.4F,
                (entity, state) -> RemodelTextures.plain(state, entity, "pteranodon", false));
        mob(ModEntities.STEGOSAURUS, RemodelLayers.STEGOSAURUS, bones -> new StegosaurusModel(bones), 1.0F,
                (entity, state) -> RemodelTextures.plain(state, entity, "stegosaurus", false));
        mob(ModEntities.BRONTOSAURUS, RemodelLayers.BRONTOSAURUS, bones -> new BrontosaurusModel(bones), 1.8F,
                (entity, state) -> RemodelTextures.plain(state, entity, "brontosaurus", false));
        mob(ModEntities.TYRANNOSAURUS, RemodelLayers.TYRANNOSAURUS, bones -> new TyrannosaurusModel(bones), 1.2F,
                (entity, state) -> RemodelTextures.plain(state, entity, "tyrannosaurus", false));
        mob(ModEntities.MEGALODON, RemodelLayers.MEGALODON, bones -> new MegalodonModel(bones), 2.5F,
                (entity, state) -> RemodelTextures.plain(state, entity, "megalodon", false));

        // Unicorn and pegasus share one renderer; the flag marks the pegasus.
        EntityRendererRegistry.register(ModEntities.UNICORN,
                context -> new SparkleHorseRenderer(context, false));
        EntityRendererRegistry.register(ModEntities.PEGASUS, context -> new SparkleHorseRenderer(context, true));

        // Saddlebag overlay added to vanilla horses.
        LivingEntityRenderLayerRegistrationCallback.EVENT.register((type, renderer, helper, context) -> {
            // The callback is offered living entity renderers in general, so this check limits the
            // saddlebag layer to HORSE; the saddlebag model is baked anew each time the check
            // passes.
            if (type != EntityTypes.HORSE) return;
            RenderLayer layer = new SaddlebagLayer<>(renderer,
                    new BanditSaddlebagsModel(context.bakeLayer(RemodelLayers.BANDIT_SADDLEBAGS)));
            helper.register(layer);
        });
    }

    private static void registerElements() {
        EntityRendererRegistry.register(ModEntities.ELEMENT_SPIRIT, context -> {
            // The nine models are baked every time this factory runs, listed in the same order as
            // the names array below (fire, water, lightning, life, nature, earth, light, dark,
            // wind); models[0], the fire model, is also passed as the first model.
            EntityModel<RemodelState>[] models = new EntityModel[] {
                    new FireSpiritModel(context.bakeLayer(RemodelLayers.FIRE_SPIRIT)),
                    new WaterSpiritModel(context.bakeLayer(RemodelLayers.WATER_SPIRIT)),
                    new LightningSpiritModel(context.bakeLayer(RemodelLayers.LIGHTNING_SPIRIT)),
                    new LifeSpiritModel(context.bakeLayer(RemodelLayers.LIFE_SPIRIT)),
                    new NatureSpiritModel(context.bakeLayer(RemodelLayers.NATURE_SPIRIT)),
                    new EarthSpiritModel(context.bakeLayer(RemodelLayers.EARTH_SPIRIT)),
                    new LightSpiritModel(context.bakeLayer(RemodelLayers.LIGHT_SPIRIT)),
                    new DarkSpiritModel(context.bakeLayer(RemodelLayers.DARK_SPIRIT)),
                    new WindSpiritModel(context.bakeLayer(RemodelLayers.WIND_SPIRIT))
            };
            return new RemodelMobRenderer<ElementSpirit>(context, models[0], models, 0.3F, (spirit, state) -> {
                String[] names = {"fire", "water", "lightning", "life", "nature", "earth", "light", "dark", "wind"};
                // floorMod keeps the index in 0 to 8 for any kind, negative or too large: kind 10
                // gives 1 (water_spirit) and kind -1 gives 8 (wind_spirit). The true flag matches
                // the glow registrations.
                RemodelTextures.plain(state, spirit, names[Math.floorMod(spirit.kind(), names.length)] + "_spirit", true);
            });
        });
    }

    /**
     * Overload for humanoids without the extra model; it behaves exactly like passing false.
     */
    private static void human(
            EntityType<FrontierFolk> type,
            net.minecraft.client.model.geom.ModelLayerLocation layer,
            Function<ModelPart, HumanoidModel<RemodelHumanState>> model) {
        human(type, layer, model, false);
    }

    private static void human(
            EntityType<FrontierFolk> type,
            net.minecraft.client.model.geom.ModelLayerLocation layer,
            Function<ModelPart, HumanoidModel<RemodelHumanState>> model,
            boolean localItemTransform) {
        // A null entity type is skipped silently, so that entity gets no renderer from this class.
        if (type == null) return;
        // When localItemTransform is true, a second model baked from the gunslinger layer is
        // passed to the renderer; otherwise null fills that slot. Both bakes happen inside the
        // factory, not at registration.
        EntityRendererRegistry.register(type, context -> new RemodelHumanRenderer(context, model,
                context.bakeLayer(layer), localItemTransform
                ? new BanditGunslingerModel(context.bakeLayer(RemodelLayers.BANDIT_GUNSLINGER)) : null));
    }

    private static <T extends Mob> void mob(
            EntityType<T> type,
            net.minecraft.client.model.geom.ModelLayerLocation layer,
            Function<ModelPart, EntityModel<RemodelState>> model,
            float shadow,
            BiConsumer<T, RemodelState> texture) {
        // Same null guard as human; shadow and texture are captured by the factory and shared by
        // every renderer it creates.
        if (type == null) return;
        // The models array is null here, unlike the element spirit renderer, so this renderer gets
        // only the one baked model.
        EntityRendererRegistry.register(type, context -> new RemodelMobRenderer<T>(
                context, model.apply(context.bakeLayer(layer)), null, shadow, texture));
    }

    private static <T extends Mob> void glow(
            EntityType<T> type,
            net.minecraft.client.model.geom.ModelLayerLocation layer,
            Function<ModelPart, EntityModel<RemodelState>> model,
            float shadow,
            String texture) {
        // Differs from a plain mob registration only in passing true to RemodelTextures.plain with
        // one fixed texture name for every entity of the type.
        mob(type, layer, model, shadow, (entity, state) ->
                RemodelTextures.plain(state, entity, texture, true));
    }
}

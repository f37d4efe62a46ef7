/*
 * Registers one renderer factory per overworld mob with Fabric's EntityRendererRegistry. Each
 * factory bakes its model layers from the context it is given and passes them to mob, which builds
 * an OverworldMobRenderer, or to human, which builds an OverworldHumanRenderer. Two entity types
 * use their own renderer constructors instead. Mob calls pass null where a mob has no baby model,
 * no emissive eyes texture or no state filler; human calls take no baby model but add an armor
 * flag.
 */
package dev.anthony.mineversity.client.remodel;

import dev.anthony.mineversity.entity.ModEntities;

import java.util.function.BiConsumer;

import net.fabricmc.fabric.api.client.rendering.v1.EntityRendererRegistry;
import net.minecraft.client.model.EntityModel;
import net.minecraft.client.model.HumanoidModel;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.world.entity.Mob;

/**
 * Registers the renderers for the overworld mobs, beaver through pirate.
 * Each {@code mob}/{@code human} call names the adult (and optional baby)
 * model, the shadow size, the base texture, the optional emissive eyes
 * texture and an optional render-state filler.
 */
public final class OverworldClient {
    /**
     * Holds only static setup, so it is never instantiated.
     */
    private OverworldClient() {}

    /**
     * Each lambda runs only when the game asks for a renderer, so bakeLayer is called then, with
     * that context, not at registration.
     */
    public static void register() {
        // Beaver passes a baby model with its own id plus a filler, which receives the entity and
        // its render state.
        EntityRendererRegistry.register(ModEntities.BEAVER, ctx -> mob(ctx,
                new BeaverModel(ctx.bakeLayer(OverworldLayers.BEAVER)),
                new BeaverBabyModel(ctx.bakeLayer(OverworldLayers.BEAVER_BABY)),
                "beaver", "beaver_baby", 0.3f, "textures/entity/beavertexture.png", null, OverworldSkins::beaver));
        // Scorpion is the plain case: one model with no baby, eyes texture or filler, setting only
        // the shadow radius and base texture.
        EntityRendererRegistry.register(ModEntities.SCORPION, ctx -> mob(ctx,
                new ScorpionModel(ctx.bakeLayer(OverworldLayers.SCORPION)), null,
                "scorpion", null, 0.4f, "textures/entity/scorpion.png", null, null));
        EntityRendererRegistry.register(ModEntities.PRAYING_MANTIS, ctx -> mob(ctx,
                new PrayingMantisModel(ctx.bakeLayer(OverworldLayers.PRAYING_MANTIS)), null,
                "praying_mantis", null, 0.3f, "textures/entity/praying_mantis.png", null, null));
        // Tarantula adds an emissive texture, named with the same _e suffix as the others, and a
        // filler.
        EntityRendererRegistry.register(ModEntities.TARANTULA, ctx -> mob(ctx,
                new TarantulaModel(ctx.bakeLayer(OverworldLayers.TARANTULA)), null,
                "tarantula", null, 0.6f, "textures/entity/tarantula.png", "textures/entity/tarantula_e.png", OverworldSkins::tarantula));
        // human takes no baby model; the false flag leaves out the armor layer for the baby
        // skeleton.
        EntityRendererRegistry.register(ModEntities.BABY_SKELETON, ctx -> human(ctx,
                new BabySkeletonModel(ctx.bakeLayer(OverworldLayers.BABY_SKELETON)),
                "baby_skeleton", 0.25f, "textures/entity/baby_skeleton.png", null, false, null));
        // The baby creeper goes through mob, so its model must be an EntityModel of RemodelState,
        // unlike the bipeds' HumanoidModel.
        EntityRendererRegistry.register(ModEntities.BABY_CREEPER, ctx -> mob(ctx,
                new BabyCreeperModel(ctx.bakeLayer(OverworldLayers.BABY_CREEPER)), null,
                "baby_creeper", null, 0.25f, "textures/entity/baby_creeper.png", null, null));
        EntityRendererRegistry.register(ModEntities.BABY_ENDERMAN, ctx -> human(ctx,
                new BabyEndermanModel(ctx.bakeLayer(OverworldLayers.BABY_ENDERMAN)),
                "baby_enderman", 0.25f, "textures/entity/baby_enderman.png", "textures/entity/baby_enderman_e.png", false, OverworldSkins::enderman));
        EntityRendererRegistry.register(ModEntities.BABY_SPIDER, ctx -> mob(ctx,
                new BabySpiderModel(ctx.bakeLayer(OverworldLayers.BABY_SPIDER)), null,
                "baby_spider", null, 0.25f, "textures/entity/baby_spider.png", "textures/entity/baby_spider_e.png", null));
        // The angry bee, like the baby spider, passes an eyes texture but no filler.
        EntityRendererRegistry.register(ModEntities.ANGRY_BEE, ctx -> mob(ctx,
                new AngryBeeModel(ctx.bakeLayer(OverworldLayers.ANGRY_BEE)), null,
                "angry_bee", null, 0.3f, "textures/entity/angry_bee.png", "textures/entity/angry_bee_e.png", null));
        EntityRendererRegistry.register(ModEntities.BEE_LARVA, ctx -> mob(ctx,
                new BeeLarvaModel(ctx.bakeLayer(OverworldLayers.BEE_LARVA)), null,
                "bee_larva", null, 0.2f, "textures/entity/bee_larva.png", null, null));
        EntityRendererRegistry.register(ModEntities.BEE_SOLDIER, ctx -> mob(ctx,
                new BeeSoldierModel(ctx.bakeLayer(OverworldLayers.BEE_SOLDIER)), null,
                "bee_soldier", null, 0.4f, "textures/entity/bee_soldier.png", null, null));
        // The bee rocket is drawn by its own renderer class, passed as a constructor reference
        // because that constructor takes just the context.
        EntityRendererRegistry.register(ModEntities.BEE_ROCKET, BeeRocketRenderer::new);
        // Duck pairs an adult and a baby model but, unlike the beaver, has no filler.
        EntityRendererRegistry.register(ModEntities.DUCK, ctx -> mob(ctx,
                new DuckModel(ctx.bakeLayer(OverworldLayers.DUCK)),
                new BabyDuckModel(ctx.bakeLayer(OverworldLayers.BABY_DUCK)),
                "duck", "baby_duck", 0.25f, "textures/entity/duck.png", null, null));
        EntityRendererRegistry.register(ModEntities.RIVER_OTTER, ctx -> mob(ctx,
                new RiverOtterModel(ctx.bakeLayer(OverworldLayers.RIVER_OTTER)),
                new BabyRiverOtterModel(ctx.bakeLayer(OverworldLayers.BABY_RIVER_OTTER)),
                "river_otter", "baby_river_otter", 0.3f, "textures/entity/river_otter.png", null, null));
        EntityRendererRegistry.register(ModEntities.FABLED_RABBIT, ctx -> mob(ctx,
                new FabledRabbitModel(ctx.bakeLayer(OverworldLayers.FABLED_RABBIT)), null,
                "fabled_rabbit", null, 0.25f, "textures/entity/fabled_rabbit.png", "textures/entity/fabled_rabbit_e.png", null));
        EntityRendererRegistry.register(ModEntities.LADYBUG, ctx -> mob(ctx,
                new LadybugModel(ctx.bakeLayer(OverworldLayers.LADYBUG)), null,
                "ladybug", null, 0.2f, "textures/entity/ladybug.png", null, null));
        EntityRendererRegistry.register(ModEntities.GILA_MONSTER, ctx -> mob(ctx,
                new GilaMonsterModel(ctx.bakeLayer(OverworldLayers.GILA_MONSTER)), null,
                "gila_monster", null, 0.3f, "textures/entity/gila_monster.png", null, null));
        // Shrimp pairs adult and baby models with a filler and has the smallest shadow radius
        // here, 0.15.
        EntityRendererRegistry.register(ModEntities.CHERRY_SHRIMP, ctx -> mob(ctx,
                new CherryShrimpModel(ctx.bakeLayer(OverworldLayers.CHERRY_SHRIMP)),
                new CherryShrimpBabyModel(ctx.bakeLayer(OverworldLayers.CHERRY_SHRIMP_BABY)),
                "cherry_shrimp", "cherry_shrimp_baby", 0.15f, "textures/entity/cherry_shrimp.png", null, OverworldSkins::shrimp));
        EntityRendererRegistry.register(ModEntities.GLITTERCRAB, ctx -> mob(ctx,
                new GlittercrabModel(ctx.bakeLayer(OverworldLayers.GLITTERCRAB)), null,
                "glittercrab", null, 0.3f, "textures/entity/glittercrab.png", "textures/entity/glittercrab_e.png", null));
        EntityRendererRegistry.register(ModEntities.CLOUD_GOAT, ctx -> mob(ctx,
                new CloudGoatModel(ctx.bakeLayer(OverworldLayers.CLOUD_GOAT)), null,
                "cloud_goat", null, 0.45f, "textures/entity/cloud_goat.png", "textures/entity/cloud_goat_e.png", null));
        // Like the bee rocket, the giant clam uses its own renderer class.
        EntityRendererRegistry.register(ModEntities.GIANT_CLAM, GiantClamRenderer::new);
        EntityRendererRegistry.register(ModEntities.SPACE_DOLPHIN, ctx -> mob(ctx,
                new SpaceDolphinModel(ctx.bakeLayer(OverworldLayers.SPACE_DOLPHIN)), null,
                "space_dolphin", null, 0.4f, "textures/entity/space_dolphin_light_blue.png", "textures/entity/space_dolphin_light_blue_e.png", OverworldSkins::dolphin));
        // The ent has the largest shadow radius in this list, 0.7.
        EntityRendererRegistry.register(ModEntities.ENT, ctx -> mob(ctx,
                new EntModel(ctx.bakeLayer(OverworldLayers.ENT)), null,
                "ent", null, 0.7f, "textures/entity/ent.png", "textures/entity/ent_e.png", null));
        EntityRendererRegistry.register(ModEntities.THUNDER_BOAR, ctx -> mob(ctx,
                new ThunderBoarModel(ctx.bakeLayer(OverworldLayers.THUNDER_BOAR)), null,
                "thunder_boar", null, 0.5f, "textures/entity/thunder_boar.png", "textures/entity/thunder_boar_e.png", OverworldSkins::boar));
        // The mummy is a biped with an emissive eyes texture but no armor layer.
        EntityRendererRegistry.register(ModEntities.MUMMY, ctx -> human(ctx,
                new MummyModel(ctx.bakeLayer(OverworldLayers.MUMMY)),
                "mummy", 0.5f, "textures/entity/mummy.png", "textures/entity/mummy_e.png", false, null));
        EntityRendererRegistry.register(ModEntities.SCARAB, ctx -> mob(ctx,
                new ScarabModel(ctx.bakeLayer(OverworldLayers.SCARAB)), null,
                "scarab", null, 0.2f, "textures/entity/scarab.png", "textures/entity/scarab_e.png", null));
        // The citizen turns on the armor layer, and its id is the one string that human checks to
        // add the overhead item layer, so the id and that check must change together.
        EntityRendererRegistry.register(ModEntities.ADVANCED_CITIZEN, ctx -> human(ctx,
                new AdvancedCitizenModel(ctx.bakeLayer(OverworldLayers.ADVANCED_CITIZEN)),
                "advanced_citizen", 0.5f, "textures/entity/advanced_citizen_boy_1.png", null, true, OverworldSkins::citizen));
        // The pirate also gets armor, but its id does not match, so it has no overhead layer.
        EntityRendererRegistry.register(ModEntities.PIRATE, ctx -> human(ctx,
                new PirateModel(ctx.bakeLayer(OverworldLayers.PIRATE)),
                "pirate", 0.5f, "textures/entity/pirate.png", null, true, OverworldSkins::pirate));
    }

    /**
     * Forwards its arguments unchanged; the type parameter ties the filler to the same mob type as
     * the renderer, so a method reference such as OverworldSkins::beaver is checked against it.
     */
    private static <T extends Mob> OverworldMobRenderer<T> mob(EntityRendererProvider.Context ctx,
                                                               EntityModel<RemodelState> adult,
                                                               EntityModel<RemodelState> baby,
                                                               String adultId, String babyId,
                                                               float shadow, String tex, String eyes,
                                                               BiConsumer<T, RemodelState> fill) {
        return new OverworldMobRenderer<>(ctx, adult, baby, adultId, babyId, shadow, tex, eyes, fill);
    }

    // only the advanced citizen gets the overhead item layer
    private static <T extends Mob> OverworldHumanRenderer<T> human(EntityRendererProvider.Context ctx,
                                                                   HumanoidModel<RemodelHumanState> model,
                                                                   String id, float shadow, String tex, String eyes,
                                                                   boolean armor, BiConsumer<T, RemodelHumanState> fill) {
        // The overhead flag is computed from the id string rather than passed in, so call sites
        // only choose the armor flag.
        return new OverworldHumanRenderer<>(ctx, model, id, shadow, tex, eyes, armor, "advanced_citizen".equals(id), fill);
    }
}

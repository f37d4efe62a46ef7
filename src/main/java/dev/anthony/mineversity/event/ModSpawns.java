package dev.anthony.mineversity.event;

import dev.anthony.mineversity.Mineversity;
import dev.anthony.mineversity.entity.ModEntities;
import dev.anthony.mineversity.entity.Sleeter;
import dev.anthony.mineversity.entity.HostileFamilies;
import dev.anthony.mineversity.entity.HostileSpecies;
import dev.anthony.mineversity.entity.ElementalMobs;
import dev.anthony.mineversity.world.AncientJungle;
import dev.anthony.mineversity.world.ClimateWorld;
import dev.anthony.mineversity.world.DappledForests;
import dev.anthony.mineversity.world.FabledLayout;
import dev.anthony.mineversity.world.Lake;
import dev.anthony.mineversity.world.OasisLayout;
import dev.anthony.mineversity.world.OvergrownCave;
import dev.anthony.mineversity.world.TropicalIsland;

import net.fabricmc.fabric.api.biome.v1.BiomeModifications;
import net.fabricmc.fabric.api.biome.v1.BiomeSelectors;
import net.fabricmc.fabric.api.biome.v1.ModificationPhase;
import net.minecraft.core.registries.Registries;
import net.minecraft.tags.BiomeTags;
import net.minecraft.tags.TagKey;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.EntityTypes;
import net.minecraft.world.entity.MobCategory;
import net.minecraft.world.level.biome.Biomes;

/**
 * Biome spawning for Mineversity mobs, registered through Fabric biome modifications. Mobs are added
 * by biome tag, by biome key, or across a whole dimension.
 */
public final class ModSpawns {

    /** Base spawn weight shared by most monsters. */
    private static final int BASE_WEIGHT = 5;

    /**
     * Holds only static registration, so it is never instantiated.
     */
    private ModSpawns() {
    }

    /** Adds a single-mob monster spawn for every biome carrying the given {@code mineversity:spawns_*} tag. */
    private static void elemental(String tag, EntityType<?> type) {
        // The tag id is mineversity:<tag>. If no biome carries the tag, the selector matches
        // nothing and the mob never spawns naturally, with no error.
        BiomeModifications.addSpawn(
            BiomeSelectors.tag(TagKey.create(Registries.BIOME, Mineversity.id(tag))),
            MobCategory.MONSTER, type, BASE_WEIGHT, 1, 1);
    }

    /** Adds a rare single-mob monster spawn for a nether boss in every biome carrying its tag. */
    private static void netherBoss(String tag, EntityType<?> type) {
        // Weight 1 with a group of 1 is the smallest positive spawn setting.
        BiomeModifications.addSpawn(
            BiomeSelectors.tag(TagKey.create(Registries.BIOME, Mineversity.id(tag))),
            MobCategory.MONSTER, type, 1, 1, 1);
    }

    /** Like {@link #elemental}, but with a custom group size. */
    private static void elementalGroup(String tag, EntityType<?> type, int min, int max) {
        // min must not exceed max. Weight is fixed at BASE_WEIGHT, so only the group size varies
        // between callers.
        BiomeModifications.addSpawn(
            BiomeSelectors.tag(TagKey.create(Registries.BIOME, Mineversity.id(tag))),
            MobCategory.MONSTER, type, BASE_WEIGHT, min, max);
    }

    /**
     * Each addSpawn appends an entry and does not replace one. Calling this method twice would
     * list every spawn twice and double its share of its category.
     */
    public static void init() {
        // Advanced citizen: rare across the overworld, more common on beaches and in forests.
        BiomeModifications.addSpawn(
            BiomeSelectors.foundInOverworld().and(BiomeSelectors.tag(BiomeTags.IS_BEACH).negate())
                .and(BiomeSelectors.tag(BiomeTags.IS_FOREST).negate()),
            MobCategory.CREATURE, ModEntities.ADVANCED_CITIZEN, 1, 1, 1);
        // The overworld-wide entry above excludes beach and forest tags, so these biomes get only
        // their own weight here and do not also carry the weight-1 entry.
        BiomeModifications.addSpawn(
            BiomeSelectors.tag(BiomeTags.IS_BEACH),
            MobCategory.CREATURE, ModEntities.ADVANCED_CITIZEN, 8, 1, 3);
        BiomeModifications.addSpawn(
            BiomeSelectors.tag(BiomeTags.IS_FOREST),
            MobCategory.CREATURE, ModEntities.ADVANCED_CITIZEN, 6, 2, 3);

        // Extra spawns for vanilla mobs, plus the fly.
        BiomeModifications.addSpawn(BiomeSelectors.foundInOverworld(),
            MobCategory.MONSTER, EntityTypes.BREEZE, BASE_WEIGHT, 1, 1);
        BiomeModifications.addSpawn(BiomeSelectors.foundInOverworld(),
            MobCategory.MONSTER, EntityTypes.BLAZE, BASE_WEIGHT, 1, 1);
        BiomeModifications.addSpawn(
            BiomeSelectors.includeByKey(Biomes.TAIGA, Biomes.OLD_GROWTH_PINE_TAIGA, Biomes.OLD_GROWTH_SPRUCE_TAIGA),
            MobCategory.MONSTER, EntityTypes.ILLUSIONER, BASE_WEIGHT, 1, 1);
        BiomeModifications.addSpawn(BiomeSelectors.foundInOverworld(),
            MobCategory.MONSTER, ModEntities.FLY, BASE_WEIGHT, 1, 1);

        HostileFamilies.addSpawns();
        HostileSpecies.addSpawns();

        // Ladybug: temperate forests and meadows.
        BiomeModifications.addSpawn(
            BiomeSelectors.includeByKey(Biomes.MEADOW, Biomes.FOREST, Biomes.FLOWER_FOREST,
                Biomes.BIRCH_FOREST, Biomes.DARK_FOREST, Biomes.OLD_GROWTH_BIRCH_FOREST),
            MobCategory.CREATURE, ModEntities.LADYBUG, 6, 1, 2);
        BiomeModifications.addSpawn(
            BiomeSelectors.includeByKey(Biomes.BADLANDS, Biomes.WOODED_BADLANDS, Biomes.ERODED_BADLANDS),
            MobCategory.CREATURE, ModEntities.GILA_MONSTER, 2, 1, 1);

        // Mobs of the elemental biomes, and the elemental blaze-likes.
        BiomeModifications.addSpawn(BiomeSelectors.includeByKey(FabledLayout.ICE),
            MobCategory.MONSTER, ElementalMobs.FROST_WALKER, 8, 1, 2);
        BiomeModifications.addSpawn(BiomeSelectors.includeByKey(FabledLayout.FIRE),
            MobCategory.MONSTER, ElementalMobs.CHARRED, 6, 1, 2);
        // Weight 4 across every nether biome, on top of the weight-6 entry in FabledLayout.FIRE.
        BiomeModifications.addSpawn(BiomeSelectors.foundInTheNether(),
            MobCategory.MONSTER, ElementalMobs.CHARRED, 4, 1, 1);
        BiomeModifications.addSpawn(BiomeSelectors.includeByKey(FabledLayout.OVERGROWTH),
            MobCategory.MONSTER, ElementalMobs.LEAVZE, 6, 1, 2);
        // MEADOW is also a ladybug biome; that entry is a CREATURE and this one a MONSTER, so they
        // do not compete. The peaks and slopes shared with the blizz and yeti lists each get all
        // three monster entries.
        BiomeModifications.addSpawn(
            BiomeSelectors.includeByKey(Biomes.JAGGED_PEAKS, Biomes.FROZEN_PEAKS, Biomes.STONY_PEAKS,
                Biomes.SNOWY_SLOPES, Biomes.MEADOW, Biomes.GROVE, Biomes.WINDSWEPT_HILLS,
                Biomes.WINDSWEPT_GRAVELLY_HILLS, Biomes.WINDSWEPT_FOREST),
            MobCategory.MONSTER, ModEntities.BOULDZE, 5, 1, 1);
        BiomeModifications.addSpawn(
            BiomeSelectors.includeByKey(Biomes.FROZEN_PEAKS, Biomes.JAGGED_PEAKS, Biomes.SNOWY_SLOPES,
                Biomes.GROVE, Biomes.SNOWY_PLAINS, Biomes.ICE_SPIKES, Biomes.SNOWY_TAIGA, Biomes.SNOWY_BEACH),
            MobCategory.MONSTER, ModEntities.BLIZZ, 5, 1, 1);
        BiomeModifications.addSpawn(BiomeSelectors.foundInOverworld(),
            MobCategory.MONSTER, ModEntities.STIZZ, 5, 1, 1);

        // Sleeter: heavy weight, groups of four, in every biome with the cold tag.
        BiomeModifications.addSpawn(BiomeSelectors.tag(Sleeter.COLD),
            MobCategory.MONSTER, ModEntities.SLEETER, 100, 4, 4);

        // Cherry shrimp in lush cave water.
        BiomeModifications.addSpawn(BiomeSelectors.includeByKey(Biomes.LUSH_CAVES),
            MobCategory.WATER_AMBIENT, ModEntities.CHERRY_SHRIMP, 20, 3, 8);

        // Tarantula in the ancient jungle and the vanilla jungles.
        BiomeModifications.addSpawn(BiomeSelectors.includeByKey(AncientJungle.KEY),
            MobCategory.MONSTER, ModEntities.TARANTULA, 40, 1, 2);
        // Same weight and group as the ancient jungle entry. It is kept as a second call with its
        // own selector.
        BiomeModifications.addSpawn(
            BiomeSelectors.includeByKey(Biomes.JUNGLE, Biomes.SPARSE_JUNGLE, Biomes.BAMBOO_JUNGLE),
            MobCategory.MONSTER, ModEntities.TARANTULA, 40, 1, 2);

        // Baby monsters — rare anywhere in the overworld.
        BiomeModifications.addSpawn(BiomeSelectors.foundInOverworld(),
            MobCategory.MONSTER, ModEntities.BABY_SKELETON, 2, 1, 1);
        BiomeModifications.addSpawn(BiomeSelectors.foundInOverworld(),
            MobCategory.MONSTER, ModEntities.BABY_CREEPER, 2, 1, 1);
        BiomeModifications.addSpawn(BiomeSelectors.foundInOverworld(),
            MobCategory.MONSTER, ModEntities.BABY_ENDERMAN, 1, 1, 1);
        BiomeModifications.addSpawn(BiomeSelectors.foundInOverworld(),
            MobCategory.MONSTER, ModEntities.BABY_SPIDER, 2, 1, 2);

        // Water slime on beaches.
        BiomeModifications.addSpawn(
            BiomeSelectors.includeByKey(Biomes.BEACH, Biomes.SNOWY_BEACH),
            MobCategory.MONSTER, ModEntities.WATER_SLIME, BASE_WEIGHT * 4, 1, 2);

        // Love slime anywhere in the overworld.
        BiomeModifications.addSpawn(BiomeSelectors.foundInOverworld(),
            MobCategory.MONSTER, ModEntities.LOVE_SLIME, 6, 1, 1);

        // Dogs in every biome that can hold a village.
        BiomeModifications.addSpawn(BiomeSelectors.tag(BiomeTags.HAS_VILLAGE_PLAINS),
            MobCategory.CREATURE, ModEntities.DOG, 10, 1, 2);
        // One entry per village tag. A biome carrying more than one of these tags gets one dog
        // entry per tag, and its dog weight adds up.
        BiomeModifications.addSpawn(BiomeSelectors.tag(BiomeTags.HAS_VILLAGE_SAVANNA),
            MobCategory.CREATURE, ModEntities.DOG, 10, 1, 2);
        BiomeModifications.addSpawn(BiomeSelectors.tag(BiomeTags.HAS_VILLAGE_DESERT),
            MobCategory.CREATURE, ModEntities.DOG, 10, 1, 2);
        BiomeModifications.addSpawn(BiomeSelectors.tag(BiomeTags.HAS_VILLAGE_TAIGA),
            MobCategory.CREATURE, ModEntities.DOG, 10, 1, 2);
        BiomeModifications.addSpawn(BiomeSelectors.tag(BiomeTags.HAS_VILLAGE_SNOWY),
            MobCategory.CREATURE, ModEntities.DOG, 10, 1, 2);

        // Desert mobs (vanilla desert, harsh desert, oasis); werewolves in forests.
        BiomeModifications.addSpawn(
            BiomeSelectors.includeByKey(Biomes.DESERT, ClimateWorld.HARSH_DESERT, OasisLayout.KEY),
            MobCategory.MONSTER, ModEntities.MUMMY, 95, 4, 4);
        // Same three biomes as the mummy. The mummy's weight of 95 against scarab 3, scorpion 6
        // and antlion 4 gives it by far the largest share of the monster entries added here for
        // these biomes.
        BiomeModifications.addSpawn(
            BiomeSelectors.includeByKey(Biomes.DESERT, ClimateWorld.HARSH_DESERT, OasisLayout.KEY),
            MobCategory.MONSTER, ModEntities.SCARAB, 3, 1, 2);
        BiomeModifications.addSpawn(BiomeSelectors.tag(BiomeTags.IS_FOREST),
            MobCategory.MONSTER, ModEntities.WEREWOLF, 12, 1, 1);

        // Rats and dirty slime anywhere in the overworld.
        BiomeModifications.addSpawn(BiomeSelectors.foundInOverworld(),
            MobCategory.CREATURE, ModEntities.RAT, 6, 1, 2);
        BiomeModifications.addSpawn(BiomeSelectors.foundInOverworld(),
            MobCategory.CREATURE, ModEntities.RAT_DIRTY, 2, 1, 1);
        BiomeModifications.addSpawn(BiomeSelectors.foundInOverworld(),
            MobCategory.MONSTER, ModEntities.DIRTY_SLIME, 3, 1, 1);

        BiomeModifications.addSpawn(BiomeSelectors.includeByKey(Biomes.SNOWY_PLAINS),
            MobCategory.MONSTER, ModEntities.YETI, BASE_WEIGHT + 1, 1, 1);
        // SNOWY_PLAINS is left out of this list because it has its own entry just above. Adding it
        // here would give it two yeti entries and double its yeti weight.
        BiomeModifications.addSpawn(
            BiomeSelectors.includeByKey(Biomes.JAGGED_PEAKS, Biomes.FROZEN_PEAKS, Biomes.SNOWY_SLOPES,
                Biomes.GROVE, Biomes.DRIPSTONE_CAVES),
            MobCategory.MONSTER, ModEntities.YETI, BASE_WEIGHT + 1, 1, 1);
        BiomeModifications.addSpawn(
            BiomeSelectors.includeByKey(Biomes.SWAMP, Biomes.MANGROVE_SWAMP),
            MobCategory.MONSTER, ModEntities.OGRE, BASE_WEIGHT + 3, 1, 1);
        // BASE_WEIGHT - 3 = 2. Swamps match both selectors, so they hold two ogre entries,
        // weights 8 and 2, which together weigh 10.
        BiomeModifications.addSpawn(BiomeSelectors.foundInOverworld(),
            MobCategory.MONSTER, ModEntities.OGRE, BASE_WEIGHT - 3, 1, 1);
        BiomeModifications.addSpawn(
            BiomeSelectors.includeByKey(Biomes.DESERT, ClimateWorld.HARSH_DESERT, OasisLayout.KEY),
            MobCategory.MONSTER, ModEntities.SCORPION, BASE_WEIGHT + 1, 1, 1);
        BiomeModifications.addSpawn(
            BiomeSelectors.includeByKey(Biomes.DESERT, ClimateWorld.HARSH_DESERT, OasisLayout.KEY),
            MobCategory.MONSTER, ModEntities.ANTLION, BASE_WEIGHT - 1, 1, 1);

        // Demon spawns rarely in the nether; Fire Ogre rarer still.
        BiomeModifications.addSpawn(BiomeSelectors.foundInTheNether(),
            MobCategory.MONSTER, ModEntities.DEMON, BASE_WEIGHT - 3, 1, 1);
        // BASE_WEIGHT - 4 = 1. The demon (5 - 3 = 2) and broodmother (5 - 4 = 1) follow the same
        // pattern. Lowering BASE_WEIGHT below 5 would push these weights to zero or below.
        BiomeModifications.addSpawn(BiomeSelectors.foundInTheNether(),
            MobCategory.MONSTER, ModEntities.FIRE_OGRE, BASE_WEIGHT - 4, 1, 1);
        // Ice Ogre in snowy and cold biomes.
        BiomeModifications.addSpawn(
            BiomeSelectors.includeByKey(
                Biomes.SNOWY_PLAINS, Biomes.ICE_SPIKES, Biomes.SNOWY_TAIGA,
                Biomes.GROVE, Biomes.SNOWY_SLOPES, Biomes.FROZEN_PEAKS, Biomes.JAGGED_PEAKS,
                Biomes.FROZEN_RIVER, Biomes.SNOWY_BEACH,
                Biomes.FROZEN_OCEAN, Biomes.DEEP_FROZEN_OCEAN, Biomes.COLD_OCEAN, Biomes.DEEP_COLD_OCEAN, Biomes.TAIGA,
                Biomes.OLD_GROWTH_PINE_TAIGA, Biomes.OLD_GROWTH_SPRUCE_TAIGA,
                ClimateWorld.WINTER_FOREST),
            MobCategory.MONSTER, ModEntities.ICE_OGRE, BASE_WEIGHT, 1, 1);

        BiomeModifications.addSpawn(
            BiomeSelectors.includeByKey(Biomes.DARK_FOREST),
            MobCategory.MONSTER, ModEntities.INFECTED_BAT, BASE_WEIGHT + 3, 1, 2);
        // BASE_WEIGHT - 2 = 3. Dark forest is in the overworld, so it carries this entry plus the
        // weight-8 one above it, 11 in total.
        BiomeModifications.addSpawn(BiomeSelectors.foundInOverworld(),
            MobCategory.MONSTER, ModEntities.INFECTED_BAT, BASE_WEIGHT - 2, 1, 1);
        BiomeModifications.addSpawn(
            BiomeSelectors.includeByKey(Biomes.JUNGLE, Biomes.SPARSE_JUNGLE, Biomes.BAMBOO_JUNGLE,
                AncientJungle.KEY),
            MobCategory.MONSTER, ModEntities.PRAYING_MANTIS, BASE_WEIGHT + 1, 1, 1);
        BiomeModifications.addSpawn(BiomeSelectors.tag(BiomeTags.IS_OCEAN),
            MobCategory.MONSTER, ModEntities.SHARK, BASE_WEIGHT - 1, 1, 1);
        BiomeModifications.addSpawn(BiomeSelectors.tag(BiomeTags.IS_OCEAN),
            MobCategory.MONSTER, ModEntities.PIRATE, BASE_WEIGHT + 3, 1, 3);
        // Weight 1 next to shark 4 and pirate 8 keeps the megalodon the rarest of the ocean
        // monsters.
        BiomeModifications.addSpawn(BiomeSelectors.tag(BiomeTags.IS_OCEAN),
            MobCategory.MONSTER, ModEntities.MEGALODON, 1, 1, 1);
        // WATER_CREATURE has its own spawn cap, so this weight-1 whale competes only with other
        // water creatures, not with the ocean monsters above.
        BiomeModifications.addSpawn(BiomeSelectors.tag(BiomeTags.IS_OCEAN),
            MobCategory.WATER_CREATURE, ModEntities.WHALE, 1, 1, 1);
        // Alien: rare anywhere overworld.
        BiomeModifications.addSpawn(BiomeSelectors.foundInOverworld(),
            MobCategory.MONSTER, ModEntities.ALIEN, 2, 1, 1);

        // Rivers and the lake host ducks and otters (and bass in the lake); the enchanted
        // forest hosts unicorns and pegasi.
        BiomeModifications.addSpawn(BiomeSelectors.tag(BiomeTags.IS_RIVER),
            MobCategory.CREATURE, ModEntities.DUCK, BASE_WEIGHT + 3, 2, 4);
        BiomeModifications.addSpawn(BiomeSelectors.tag(BiomeTags.IS_RIVER),
            MobCategory.CREATURE, ModEntities.RIVER_OTTER, BASE_WEIGHT + 1, 1, 3);
        // The lake gets the same duck and otter entries as rivers, plus bass.
        BiomeModifications.addSpawn(BiomeSelectors.includeByKey(Lake.KEY),
            MobCategory.CREATURE, ModEntities.DUCK, BASE_WEIGHT + 3, 2, 4);
        BiomeModifications.addSpawn(BiomeSelectors.includeByKey(Lake.KEY),
            MobCategory.CREATURE, ModEntities.RIVER_OTTER, BASE_WEIGHT + 1, 1, 3);
        // WATER_AMBIENT is counted apart from the creatures above, so bass do not take weight from
        // ducks or otters.
        BiomeModifications.addSpawn(BiomeSelectors.includeByKey(Lake.KEY),
            MobCategory.WATER_AMBIENT, ModEntities.BASS, BASE_WEIGHT + 3, 2, 4);
        // Fixed groups of exactly 4, for both unicorns and pegasi.
        BiomeModifications.addSpawn(BiomeSelectors.includeByKey(DappledForests.ENCHANTED),
            MobCategory.CREATURE, ModEntities.UNICORN, BASE_WEIGHT + 3, 4, 4);
        BiomeModifications.addSpawn(BiomeSelectors.includeByKey(DappledForests.ENCHANTED),
            MobCategory.CREATURE, ModEntities.PEGASUS, BASE_WEIGHT + 3, 4, 4);

        // Dinosaurs in the Overgrown Cave: raptors are the most common, the heavy reptiles rare.
        BiomeModifications.addSpawn(BiomeSelectors.includeByKey(OvergrownCave.KEY),
            MobCategory.CREATURE, ModEntities.RAPTOR, 10, 1, 2);
        BiomeModifications.addSpawn(BiomeSelectors.includeByKey(OvergrownCave.KEY),
            MobCategory.CREATURE, ModEntities.PTERANODON, BASE_WEIGHT + 3, 1, 2);
        BiomeModifications.addSpawn(BiomeSelectors.includeByKey(OvergrownCave.KEY),
            MobCategory.CREATURE, ModEntities.STEGOSAURUS, BASE_WEIGHT + 3, 1, 2);
        BiomeModifications.addSpawn(BiomeSelectors.includeByKey(OvergrownCave.KEY),
            MobCategory.CREATURE, ModEntities.BRONTOSAURUS, 4, 1, 1);
        // Weight 3 makes the tyrannosaurus the rarest cave dinosaur: raptor 10, pteranodon 8,
        // stegosaurus 8, brontosaurus 4.
        BiomeModifications.addSpawn(BiomeSelectors.includeByKey(OvergrownCave.KEY),
            MobCategory.CREATURE, ModEntities.TYRANNOSAURUS, 3, 1, 1);

        // Broodmother: very rare anywhere in the overworld.
        BiomeModifications.addSpawn(BiomeSelectors.foundInOverworld(),
            MobCategory.MONSTER, ModEntities.BROODMOTHER, BASE_WEIGHT - 4, 1, 1);

        // Elemental mobs in the biomes carrying their spawn tag.
        elemental("spawns_rimeshard", ModEntities.RIMESHARD);
        // All elemental mobs share weight 5 and a group of 1.
        elemental("spawns_lamplurk", ModEntities.LAMPLURK);
        elemental("spawns_stitchsack", ModEntities.STITCHSACK);
        elemental("spawns_voltlop", ModEntities.VOLTLOP);
        elemental("spawns_gusthull", ModEntities.GUSTHULL);
        elemental("spawns_kilnback", ModEntities.KILNBACK);

        // Nether bosses. Weight 1, group 1 keeps the spawns rare.
        netherBoss("spawns_maskmaw_leviathan", ModEntities.MASKMAW_LEVIATHAN);
        // Despite the method name, the biome set comes only from the tag. If the tag's JSON listed
        // overworld biomes, these mobs would spawn there too.
        netherBoss("spawns_scarfhood_gremlin", ModEntities.SCARFHOOD_GREMLIN);
        netherBoss("spawns_soulpike_lancer",   ModEntities.SOULPIKE_LANCER);
        netherBoss("spawns_stormmane_revenant", ModEntities.STORMMANE_REVENANT);
        netherBoss("spawns_galecloak_duelist", ModEntities.GALECLOAK_DUELIST);
        netherBoss("spawns_tasselcrown_wraith", ModEntities.TASSELCROWN_WRAITH);
        netherBoss("spawns_mantid_sovereign",  ModEntities.MANTID_SOVEREIGN);
        netherBoss("spawns_spinecoil_wyrm",    ModEntities.SPINECOIL_WYRM);
        netherBoss("spawns_antlered_abbot",    ModEntities.ANTLERED_ABBOT);
        netherBoss("spawns_plumed_banshee",    ModEntities.PLUMED_BANSHEE);
        netherBoss("spawns_inkveil_drifter",   ModEntities.INKVEIL_DRIFTER);
        netherBoss("spawns_hundredgrin_mass",  ModEntities.HUNDREDGRIN_MASS);
        netherBoss("spawns_horned_maskreaver", ModEntities.HORNED_MASKREAVER);
        netherBoss("spawns_prismwing_fae",     ModEntities.PRISMWING_FAE);

        // Tag-driven mobs with their own group sizes; corsair drakes come in packs.
        elementalGroup("spawns_solmane_lion",       ModEntities.SOLMANE_LION,       1, 1);
        // Groups of 4 to 6, the only pack size above one among the tag-driven mobs.
        elementalGroup("spawns_corsair_drake",      ModEntities.CORSAIR_DRAKE,      4, 6);
        elementalGroup("spawns_cinderback_stegosaur", ModEntities.CINDERBACK_STEGOSAUR, 1, 1);
        elementalGroup("spawns_ferrofin",           ModEntities.FERROFIN,           1, 1);

        // Tropical Island: strip every monster spawn except cave spiders, pirates and coconut spirits.
        var tropicalCleanup = BiomeModifications.create(Mineversity.id("tropical_hostiles"));
        // Runs in POST_PROCESSING, after every addition phase. It therefore also strips monster
        // entries that the calls above added to this biome, and those that other mods add in
        // earlier phases. Only the MONSTER category is filtered, so creature, ambient and water
        // entries are kept.
        tropicalCleanup.add(ModificationPhase.POST_PROCESSING,
            BiomeSelectors.includeByKey(TropicalIsland.KEY),
            (selection, ctx) -> ctx.getMobSpawnSettings().removeSpawns((category, data) ->
                category == MobCategory.MONSTER
                    && data.type() != EntityTypes.CAVE_SPIDER
                    && data.type() != ModEntities.PIRATE
                    && data.type() != ModEntities.COCONUT_SPIRIT));
    }
}

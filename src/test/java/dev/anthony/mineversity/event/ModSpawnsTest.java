/*
 * Checks the spawn rules the mod registers through Fabric biome modifications. It does this by
 * feeding fake biomes to the registered selectors and modifiers instead of generating a world.
 * SelectorBiome answers a selector's questions from a fixed key, tag set and dimension. spawns()
 * turns each matching registration into a short text that the assertions compare. The second test
 * runs the tropical-island cleanup modifier against a small mutable spawn list and checks which
 * entries survive.
 */
package dev.anthony.mineversity.event;

import static org.junit.jupiter.api.Assertions.assertEquals;

import dev.anthony.mineversity.Mineversity;
import dev.anthony.mineversity.TestServer;
import dev.anthony.mineversity.entity.ModEntities;
import dev.anthony.mineversity.world.TropicalIsland;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;
import java.util.function.BiPredicate;

import net.fabricmc.fabric.api.biome.v1.BiomeModificationContext;
import net.fabricmc.fabric.api.biome.v1.BiomeModifications;
import net.fabricmc.fabric.api.biome.v1.BiomeSelectionContext;
import net.fabricmc.fabric.api.biome.v1.ModificationPhase;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.Identifier;
import net.minecraft.resources.ResourceKey;
import net.minecraft.tags.BiomeTags;
import net.minecraft.tags.TagKey;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.EntityTypes;
import net.minecraft.world.entity.MobCategory;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.biome.Biome;
import net.minecraft.world.level.biome.Biomes;
import net.minecraft.world.level.biome.MobSpawnSettings;

import org.junit.jupiter.api.Test;

class ModSpawnsTest {
    /**
     * Built from the vanilla registry and name, so it equals the overworld key that selectors pass
     * to canGenerateIn.
     */
    private static final ResourceKey<Level> OVERWORLD = ResourceKey.create(Registries.DIMENSION, Identifier.withDefaultNamespace("overworld"));

    /** A biome as Fabric shows it to a selector. */
    private record SelectorBiome(ResourceKey<Biome> key, Set<TagKey<Biome>> tags, ResourceKey<Level> dimension) implements BiomeSelectionContext {
        /**
         * Each answer comes only from the record's components, so a selector sees exactly the key,
         * tags and dimension the test chose and nothing else.
         */
        public ResourceKey<Biome> getBiomeKey() { return key; }
        public boolean hasTag(TagKey<Biome> tag) { return tags.contains(tag); }
        /**
         * Only the single dimension given at construction matches; any other key the selector asks
         * about gets false.
         */
        public boolean canGenerateIn(ResourceKey<Level> dim) { return dim.equals(dimension); }
    }

    /**
     * Set.of rejects repeated elements, so passing the same tag twice throws
     * IllegalArgumentException before any selector runs.
     */
    private static SelectorBiome overworld(ResourceKey<Biome> key, TagKey<Biome>... tags) {
        return new SelectorBiome(key, Set.of(tags), OVERWORLD);
    }

    /** "weight min-max" of each spawn entry the biome gets for the type. */
    private static List<String> spawns(BiomeSelectionContext biome, EntityType<?> type) {
        // Called only for its effect, before the registrations are read; its return value is
        // discarded.
        TestServer.server();
        // Matches on entity type identity and then on the selector, keeping registration order. A
        // rule of CREATURE, weight 6 and groups of 2 to 3 becomes "CREATURE 6 2-3".
        return BiomeModifications.spawns().stream().filter(s -> s.type() == type && s.selector().test(biome))
                .map(s -> s.category() + " " + s.weight() + " " + s.minGroupSize() + "-" + s.maxGroupSize()).toList();
    }

    @Test
    void citizensAndDesertMobsSpawnWhereAndHowOftenTheRulesSay() {
        // With no tags, plains matches only rules keyed on biome or dimension. The single-element
        // list shows that exactly one citizen rule applies there.
        assertEquals(List.of("CREATURE 1 1-1"), spawns(overworld(Biomes.PLAINS), ModEntities.ADVANCED_CITIZEN));
        // The forest tag selects its own rule (weight 6, groups 2 to 3), and the plain rule does
        // not also match, since the list still holds one entry.
        assertEquals(List.of("CREATURE 6 2-3"), spawns(overworld(Biomes.FOREST, BiomeTags.IS_FOREST), ModEntities.ADVANCED_CITIZEN));
        assertEquals(List.of("CREATURE 8 1-3"), spawns(overworld(Biomes.BEACH, BiomeTags.IS_BEACH), ModEntities.ADVANCED_CITIZEN));

        // The desert fake has no tags, so the mummy rule must match on the biome key. Plains
        // getting an empty list shows it is not dimension-wide.
        assertEquals(List.of("MONSTER 95 4-4"), spawns(overworld(Biomes.DESERT), ModEntities.MUMMY));
        assertEquals(List.of(), spawns(overworld(Biomes.PLAINS), ModEntities.MUMMY));
        // Two separate ogre entries match a swamp, and the expected list fixes both their order
        // and their weights, 8 then 2.
        assertEquals(List.of("MONSTER 8 1-1", "MONSTER 2 1-1"), spawns(overworld(Biomes.SWAMP), ModEntities.OGRE));
        TagKey<Biome> drakes = TagKey.create(Registries.BIOME, Mineversity.id("spawns_corsair_drake"));
        // The drake rule is selected through the mod's own biome tag, here put on an otherwise
        // plain biome.
        assertEquals(List.of("MONSTER 5 4-6"), spawns(overworld(Biomes.PLAINS, drakes), ModEntities.CORSAIR_DRAKE));
    }

    @Test
    void theTropicalIslandKeepsOnlyItsOwnMonsters() {
        TestServer.server();
        // orElseThrow fails the test outright if no modification has the tropical_hostiles id.
        BiomeModifications.BiomeModification cleanup = BiomeModifications.modifications().stream()
                .filter(m -> m.id().equals(Mineversity.id("tropical_hostiles"))).findFirst().orElseThrow();
        // Kept in an ArrayList because removeIf on an immutable List.of list would throw
        // UnsupportedOperationException. Each row pairs a category with its spawner data.
        List<Object[]> spawns = new ArrayList<>(List.of(
                new Object[] { MobCategory.MONSTER, new MobSpawnSettings.SpawnerData(EntityTypes.ZOMBIE, 1, 4) },
                new Object[] { MobCategory.MONSTER, new MobSpawnSettings.SpawnerData(EntityTypes.CAVE_SPIDER, 1, 1) },
                new Object[] { MobCategory.MONSTER, new MobSpawnSettings.SpawnerData(ModEntities.PIRATE, 1, 3) },
                new Object[] { MobCategory.CREATURE, new MobSpawnSettings.SpawnerData(ModEntities.DUCK, 2, 4) }));
        // Only removeSpawns is overridden, backed by the list above, so the cleanup is judged
        // purely by which rows its predicate removes.
        BiomeModificationContext biome = () -> new BiomeModificationContext.MobSpawnSettingsContext() {
            @Override
            public boolean removeSpawns(BiPredicate<MobCategory, MobSpawnSettings.SpawnerData> predicate) {
                return spawns.removeIf(s -> predicate.test((MobCategory) s[0], (MobSpawnSettings.SpawnerData) s[1]));
            }
        };
        SelectorBiome island = overworld(TropicalIsland.KEY);
        // Every step must be registered for the post-processing phase. A step's modifier runs only
        // when its selector accepts the island biome.
        for (BiomeModifications.Step step : cleanup.steps()) {
            assertEquals(ModificationPhase.POST_PROCESSING, step.phase());
            if (step.selector().test(island)) step.modifier().accept(island, biome);
        }
        // Only the vanilla zombie should be gone. The cave spider, the pirate and the
        // creature-category duck must remain, in their original order.
        assertEquals(List.of(EntityTypes.CAVE_SPIDER, ModEntities.PIRATE, ModEntities.DUCK),
                spawns.stream().map(s -> ((MobSpawnSettings.SpawnerData) s[1]).type()).toList());
    }
}

/*
 * Names the data-driven tags that the frontier features look up, as typed TagKey constants across
 * six registries: entity types, blocks, items, damage types, structures and biomes. Each key pairs
 * a registry with an id that Mineversity.id builds from a path, and all but one of these paths sit
 * under frontier/. Creating a key loads nothing: the entries that belong to it are filled in from
 * data pack tag files when tags are loaded, and a key with no matching file matches nothing. The
 * path strings here must therefore stay in step with the tag file names.
 */
package dev.anthony.mineversity.frontier;

import dev.anthony.mineversity.Mineversity;

import net.minecraft.core.registries.Registries;
import net.minecraft.tags.TagKey;
import net.minecraft.world.damagesource.DamageType;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.item.Item;
import net.minecraft.world.level.biome.Biome;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.levelgen.structure.Structure;

public final class FrontierTags {

    /**
     * Private, so no instance can be created from outside; the class holds only static keys.
     */
    private FrontierTags() {}

    // ---- Entity type tags ----

    public static final TagKey<EntityType<?>> GUARDS =
            TagKey.create(Registries.ENTITY_TYPE, Mineversity.id("frontier/guards"));
    public static final TagKey<EntityType<?>> LAWMEN =
            TagKey.create(Registries.ENTITY_TYPE, Mineversity.id("frontier/lawmen"));
    public static final TagKey<EntityType<?>> BANDITS =
            TagKey.create(Registries.ENTITY_TYPE, Mineversity.id("frontier/bandits"));
    public static final TagKey<EntityType<?>> HERD_ANIMALS =
            TagKey.create(Registries.ENTITY_TYPE, Mineversity.id("frontier/herd_animals"));
    /**
     * The field name is shorter than its tag path, and the data file is found by the path
     * herd_kick_targets. Renaming the field is harmless, but editing the string points the key at
     * a different file.
     */
    public static final TagKey<EntityType<?>> HERD_KICK =
            TagKey.create(Registries.ENTITY_TYPE, Mineversity.id("frontier/herd_kick_targets"));
    public static final TagKey<EntityType<?>> HIRE_IGNORES =
            TagKey.create(Registries.ENTITY_TYPE, Mineversity.id("frontier/hire_ignores"));

    // ---- Block tags ----

    // Shared list, not under the frontier/ path.
    public static final TagKey<Block> GUARDED_CONTAINERS =
            TagKey.create(Registries.BLOCK, Mineversity.id("guarded_containers"));
    public static final TagKey<Block> QUEST_BOARDS =
            TagKey.create(Registries.BLOCK, Mineversity.id("frontier/quest_boards"));
    public static final TagKey<Block> TOWN_VAULT =
            TagKey.create(Registries.BLOCK, Mineversity.id("frontier/town_vault"));
    public static final TagKey<Block> ALARM_BELLS =
            TagKey.create(Registries.BLOCK, Mineversity.id("frontier/alarm_bells"));
    public static final TagKey<Block> CAGE_GATES =
            TagKey.create(Registries.BLOCK, Mineversity.id("frontier/cage_gates"));
    /**
     * Likewise, this key is read from animals_spawnable_on, not from a file named after the field.
     */
    public static final TagKey<Block> ANIMALS_ON =
            TagKey.create(Registries.BLOCK, Mineversity.id("frontier/animals_spawnable_on"));
    public static final TagKey<Block> HERD_GRAZE =
            TagKey.create(Registries.BLOCK, Mineversity.id("frontier/herd_graze"));

    // ---- Item tags ----

    public static final TagKey<Item> AMBUSH_DISGUISE =
            TagKey.create(Registries.ITEM, Mineversity.id("frontier/ambush_disguise"));
    public static final TagKey<Item> HIRE_DISCOUNT =
            TagKey.create(Registries.ITEM, Mineversity.id("frontier/hire_discount"));

    // ---- Damage type tags ----

    public static final TagKey<DamageType> EMPLOYER_SPLASH =
            TagKey.create(Registries.DAMAGE_TYPE, Mineversity.id("frontier/employer_splash"));

    // ---- Structure tags ----

    public static final TagKey<Structure> LEDGER_STRUCTURES =
            TagKey.create(Registries.STRUCTURE, Mineversity.id("frontier/ledger_structures"));
    public static final TagKey<Structure> TOWNS =
            TagKey.create(Registries.STRUCTURE, Mineversity.id("frontier/towns"));
    public static final TagKey<Structure> RUNNER_SOURCES =
            TagKey.create(Registries.STRUCTURE, Mineversity.id("frontier/runner_sources"));

    // ---- Biome tags ----

    public static final TagKey<Biome> PATROL_BIOMES =
            TagKey.create(Registries.BIOME, Mineversity.id("frontier/patrol_biomes"));
    public static final TagKey<Biome> TOWN_DESERT_EDGE =
            TagKey.create(Registries.BIOME, Mineversity.id("frontier/town_desert_edge"));

    public static final TagKey<Biome> TUMBLEWEED_BIOMES =
            TagKey.create(Registries.BIOME, Mineversity.id("frontier/tumbleweed_biomes"));

    public static final TagKey<Biome> VULTURE_AMBIENT =
            TagKey.create(Registries.BIOME, Mineversity.id("frontier/vulture_ambient"));
    /**
     * This key is separate from VULTURE_AMBIENT and is read from vulture_full_chance. The two are
     * distinct tags, so a biome must be listed in each file it should match.
     */
    public static final TagKey<Biome> VULTURE_FULL =
            TagKey.create(Registries.BIOME, Mineversity.id("frontier/vulture_full_chance"));

    public static final TagKey<Biome> HERD_BADLANDS =
            TagKey.create(Registries.BIOME, Mineversity.id("frontier/herd_badlands"));
    /**
     * Its file path ends in harsh_desert, not harsh, so the data file does not follow the field
     * name.
     */
    public static final TagKey<Biome> HERD_HARSH =
            TagKey.create(Registries.BIOME, Mineversity.id("frontier/herd_harsh_desert"));

    public static final TagKey<Biome> DUSTRUNNER_BADLANDS =
            TagKey.create(Registries.BIOME, Mineversity.id("frontier/dustrunner_badlands"));

    /**
     * Paired with DUSTRUNNER_BADLANDS as a second, independent biome list; membership in one says
     * nothing about membership in the other.
     */
    public static final TagKey<Biome> DUSTRUNNER_DESERT =
            TagKey.create(Registries.BIOME, Mineversity.id("frontier/dustrunner_desert"));
}

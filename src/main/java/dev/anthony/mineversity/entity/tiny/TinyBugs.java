/*
 * Creates ten tiny-world entity types in static field initializers, each through the shared
 * register helper, so they exist in the registry as soon as the class loads. register() then gives
 * each type its default attributes, adds its biome spawns and sets its placement predicate. Every
 * predicate first calls tiny(level), so a spawn needs both a biome in the IS_TINY_WORLD tag and a
 * level whose dimension path is "tiny_world". eggs() passes each type to ModItems.spawnEgg, and
 * reading those fields forces the types to register before any egg refers to one.
 */
package dev.anthony.mineversity.entity.tiny;

import dev.anthony.mineversity.Mineversity;
import dev.anthony.mineversity.item.ModItems;

import net.fabricmc.fabric.api.biome.v1.BiomeModifications;
import net.fabricmc.fabric.api.biome.v1.BiomeSelectors;
import net.fabricmc.fabric.api.object.builder.v1.entity.FabricDefaultAttributeRegistry;
import net.minecraft.core.Registry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceKey;
import net.minecraft.tags.TagKey;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.MobCategory;
import net.minecraft.world.entity.PathfinderMob;
import net.minecraft.world.entity.SpawnPlacementTypes;
import net.minecraft.world.entity.SpawnPlacements;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.monster.Monster;
import net.minecraft.world.level.ServerLevelAccessor;
import net.minecraft.world.level.biome.Biome;
import net.minecraft.world.level.levelgen.Heightmap;
import net.minecraft.world.phys.AABB;

/** Registration and spawning for the insect/arachnid denizens of the tiny world. */
public final class TinyBugs {
    /** Biomes in which the tiny-world bugs are added as spawns. */
    public static final TagKey<Biome> IS_TINY_WORLD = TagKey.create(Registries.BIOME, Mineversity.id("is_tiny_world"));

    /**
     * Static initializers run in declaration order. sized takes hitbox width then height, and
     * every bug here uses a client tracking range of 8 except the matriarch.
     */
    public static final EntityType<AphidGrazer> APHID_GRAZER = register("aphid_grazer",
            EntityType.Builder.of(AphidGrazer::new, MobCategory.CREATURE).sized(0.9F, 0.9F).clientTrackingRange(8));

    public static final EntityType<DewSnail> DEW_SNAIL = register("dew_snail",
            EntityType.Builder.of(DewSnail::new, MobCategory.CREATURE).sized(0.8F, 1.0F).clientTrackingRange(8));

    public static final EntityType<Pillbug> PILLBUG = register("pillbug",
            EntityType.Builder.of(Pillbug::new, MobCategory.CREATURE).sized(1.0F, 0.7F).clientTrackingRange(8));

    public static final EntityType<WorkerAnt> WORKER_ANT = register("worker_ant",
            EntityType.Builder.of(WorkerAnt::new, MobCategory.CREATURE).sized(1.0F, 1.1F).clientTrackingRange(8));

    public static final EntityType<BumbleDrifter> BUMBLE_DRIFTER = register("bumble_drifter",
            EntityType.Builder.of(BumbleDrifter::new, MobCategory.CREATURE).sized(1.6F, 1.6F).clientTrackingRange(8));

    /**
     * From here on the types are in the MONSTER category, so their spawns count against the
     * hostile mob cap rather than the creature cap.
     */
    public static final EntityType<JumpingSpider> JUMPING_SPIDER = register("jumping_spider",
            EntityType.Builder.of(JumpingSpider::new, MobCategory.MONSTER).sized(1.2F, 0.9F).clientTrackingRange(8));

    public static final EntityType<EarwigBrute> EARWIG_BRUTE = register("earwig_brute",
            EntityType.Builder.of(EarwigBrute::new, MobCategory.MONSTER).sized(1.4F, 0.9F).clientTrackingRange(8));

    public static final EntityType<DustMiteSwarm> DUST_MITE_SWARM = register("dust_mite_swarm",
            EntityType.Builder.of(DustMiteSwarm::new, MobCategory.MONSTER).sized(0.5F, 0.4F).clientTrackingRange(8));

    public static final EntityType<GroundBeetleRaider> GROUND_BEETLE_RAIDER = register("ground_beetle_raider",
            EntityType.Builder.of(GroundBeetleRaider::new, MobCategory.MONSTER).sized(1.3F, 0.9F).clientTrackingRange(8));

    /**
     * The largest hitbox and the only tracking range of 10, so clients keep this mob in view from
     * farther away than the others.
     */
    public static final EntityType<MantisMatriarch> MANTIS_MATRIARCH = register("mantis_matriarch",
            EntityType.Builder.of(MantisMatriarch::new, MobCategory.MONSTER).sized(1.8F, 3.2F).clientTrackingRange(10));

    private TinyBugs() {
    }

    /**
     * Builds each type's default attributes before any spawn is set up. A later add for the same
     * attribute replaces the base value, so only the listed numbers change.
     */
    public static void register() {
        FabricDefaultAttributeRegistry.register(APHID_GRAZER, PathfinderMob.createMobAttributes()
                .add(Attributes.MAX_HEALTH, 8).add(Attributes.MOVEMENT_SPEED, 0.22));
        FabricDefaultAttributeRegistry.register(DEW_SNAIL, PathfinderMob.createMobAttributes()
                .add(Attributes.MAX_HEALTH, 10).add(Attributes.MOVEMENT_SPEED, 0.08));
        FabricDefaultAttributeRegistry.register(PILLBUG, PathfinderMob.createMobAttributes()
                .add(Attributes.MAX_HEALTH, 12).add(Attributes.MOVEMENT_SPEED, 0.18));
        FabricDefaultAttributeRegistry.register(WORKER_ANT, PathfinderMob.createMobAttributes()
                .add(Attributes.MAX_HEALTH, 14).add(Attributes.ATTACK_DAMAGE, 4).add(Attributes.MOVEMENT_SPEED, 0.3));
        // Monster.createMobAttributes resolves to the static method inherited from Mob, so the
        // drifter starts from the plain mob set rather than the monster set, with flying speed
        // added on top.
        FabricDefaultAttributeRegistry.register(BUMBLE_DRIFTER, Monster.createMobAttributes()
                .add(Attributes.MAX_HEALTH, 24).add(Attributes.ATTACK_DAMAGE, 5).add(Attributes.MOVEMENT_SPEED, 0.25)
                .add(Attributes.FLYING_SPEED, 0.6));
        FabricDefaultAttributeRegistry.register(JUMPING_SPIDER, Monster.createMonsterAttributes()
                .add(Attributes.MAX_HEALTH, 20).add(Attributes.ATTACK_DAMAGE, 5).add(Attributes.MOVEMENT_SPEED, 0.3));
        FabricDefaultAttributeRegistry.register(EARWIG_BRUTE, Monster.createMonsterAttributes()
                .add(Attributes.MAX_HEALTH, 30).add(Attributes.ATTACK_DAMAGE, 7).add(Attributes.MOVEMENT_SPEED, 0.24)
                .add(Attributes.ARMOR, 6));
        FabricDefaultAttributeRegistry.register(DUST_MITE_SWARM, Monster.createMonsterAttributes()
                .add(Attributes.MAX_HEALTH, 4).add(Attributes.ATTACK_DAMAGE, 1).add(Attributes.MOVEMENT_SPEED, 0.33));
        FabricDefaultAttributeRegistry.register(GROUND_BEETLE_RAIDER, Monster.createMonsterAttributes()
                .add(Attributes.MAX_HEALTH, 26).add(Attributes.ATTACK_DAMAGE, 6).add(Attributes.MOVEMENT_SPEED, 0.32));
        // The matriarch has the highest health, knockback resistance and an explicit follow range
        // of 32, which sets how far away it can pick up a target.
        FabricDefaultAttributeRegistry.register(MANTIS_MATRIARCH, Monster.createMonsterAttributes()
                .add(Attributes.MAX_HEALTH, 160)
                .add(Attributes.ATTACK_DAMAGE, 10).add(Attributes.MOVEMENT_SPEED, 0.27)
                .add(Attributes.KNOCKBACK_RESISTANCE, 0.6).add(Attributes.ARMOR, 6)
                .add(Attributes.FOLLOW_RANGE, 32));

        // Arguments are weight, minimum group and maximum group. Weight is relative to other
        // spawns of the same category in the biome, so aphids (12) are picked about twice as often
        // as drifters (6) and arrive in groups of 3 to 6.
        creature(APHID_GRAZER, 12, 3, 6, false);
        creature(DEW_SNAIL, 8, 1, 2, false);
        creature(PILLBUG, 10, 2, 4, false);
        creature(WORKER_ANT, 14, 4, 8, false);
        // Passing true makes the drifter use NO_RESTRICTIONS placement, so it need not stand on a
        // solid block.
        creature(BUMBLE_DRIFTER, 6, 1, 2, true);
        // The minimum and maximum are both 1, so jumping spiders always spawn alone.
        monster(JUMPING_SPIDER, 8, 1, 1);
        monster(EARWIG_BRUTE, 6, 1, 2);
        monster(DUST_MITE_SWARM, 10, 4, 8);

        // The raider skips the monster() helper because it uses checkMonsterSpawnRules, which adds
        // the vanilla darkness check that the any-light variant leaves out, so raiders appear only
        // in dark spots.
        BiomeModifications.addSpawn(BiomeSelectors.tag(IS_TINY_WORLD), MobCategory.MONSTER, GROUND_BEETLE_RAIDER, 8, 1, 3);
        SpawnPlacements.register(GROUND_BEETLE_RAIDER, SpawnPlacementTypes.ON_GROUND,
                Heightmap.Types.MOTION_BLOCKING_NO_LEAVES,
                (type, level, reason, pos, random) -> tiny(level)
                        && Monster.checkMonsterSpawnRules(type, level, reason, pos, random));

        // The matriarch only spawns if no other one is within 96 blocks.
        BiomeModifications.addSpawn(BiomeSelectors.tag(IS_TINY_WORLD), MobCategory.MONSTER, MANTIS_MATRIARCH, 1, 1, 1);
        // Weight 1 with a group of exactly 1. AABB(pos) is the single block at pos, grown by 96 on
        // each side into a cube 193 blocks wide, and the spawn is refused if getEntitiesOfClass
        // finds any loaded MantisMatriarch inside it.
        SpawnPlacements.register(MANTIS_MATRIARCH, SpawnPlacementTypes.ON_GROUND,
                Heightmap.Types.MOTION_BLOCKING_NO_LEAVES,
                (type, level, reason, pos, random) -> tiny(level)
                        && Monster.checkAnyLightMonsterSpawnRules(type, level, reason, pos, random)
                        && (level.getLevel() == null
                        || level.getLevel().getEntitiesOfClass(MantisMatriarch.class,
                                new AABB(pos).inflate(96)).isEmpty()));
    }

    /**
     * Each egg name is the type's registry name followed by "_spawn_egg".
     */
    public static void eggs() {
        ModItems.spawnEgg("aphid_grazer_spawn_egg", APHID_GRAZER);
        ModItems.spawnEgg("dew_snail_spawn_egg", DEW_SNAIL);
        ModItems.spawnEgg("pillbug_spawn_egg", PILLBUG);
        ModItems.spawnEgg("worker_ant_spawn_egg", WORKER_ANT);
        ModItems.spawnEgg("bumble_drifter_spawn_egg", BUMBLE_DRIFTER);
        ModItems.spawnEgg("jumping_spider_spawn_egg", JUMPING_SPIDER);
        ModItems.spawnEgg("earwig_brute_spawn_egg", EARWIG_BRUTE);
        ModItems.spawnEgg("dust_mite_swarm_spawn_egg", DUST_MITE_SWARM);
        ModItems.spawnEgg("ground_beetle_raider_spawn_egg", GROUND_BEETLE_RAIDER);
        ModItems.spawnEgg("mantis_matriarch_spawn_egg", MANTIS_MATRIARCH);
    }

    /**
     * Compares only the path of the dimension id, so a tiny_world dimension in any namespace
     * matches. A null level gives false, which blocks every spawn that uses this predicate.
     */
    private static boolean tiny(ServerLevelAccessor level) {
        return level.getLevel() != null
                && "tiny_world".equals(level.getLevel().dimension().identifier().getPath());
    }

    /**
     * Spawns for passive bugs are checked only for dimension, with no light, difficulty or block
     * checks beyond the placement type. The bound is Mob because SpawnPlacements.register requires
     * it.
     */
    private static <T extends Mob> void creature(EntityType<T> type, int weight, int min, int max, boolean flying) {
        BiomeModifications.addSpawn(BiomeSelectors.tag(IS_TINY_WORLD), MobCategory.CREATURE, type, weight, min, max);
        SpawnPlacements.register(type,
                flying ? SpawnPlacementTypes.NO_RESTRICTIONS : SpawnPlacementTypes.ON_GROUND,
                Heightmap.Types.MOTION_BLOCKING_NO_LEAVES,
                (entityType, level, reason, pos, random) -> tiny(level));
    }

    /**
     * The Monster bound lets the vanilla monster check accept the type. That check allows any
     * light level but still refuses spawns on Peaceful difficulty.
     */
    private static <T extends Monster> void monster(EntityType<T> type, int weight, int min, int max) {
        BiomeModifications.addSpawn(BiomeSelectors.tag(IS_TINY_WORLD), MobCategory.MONSTER, type, weight, min, max);
        SpawnPlacements.register(type, SpawnPlacementTypes.ON_GROUND,
                Heightmap.Types.MOTION_BLOCKING_NO_LEAVES,
                (entityType, level, reason, pos, random) -> tiny(level)
                        && Monster.checkAnyLightMonsterSpawnRules(entityType, level, reason, pos, random));
    }

    /**
     * Creates the mod-namespaced key once and uses it both for builder.build and as the registry
     * entry, so the built type and its registry id match. The field then holds the returned
     * registered type.
     */
    private static <T extends Entity> EntityType<T> register(String name, EntityType.Builder<T> builder) {
        ResourceKey<EntityType<?>> key = ResourceKey.create(Registries.ENTITY_TYPE, Mineversity.id(name));
        return Registry.register(BuiltInRegistries.ENTITY_TYPE, key, builder.build(key));
    }
}

/*
 * Registers the Nimbrel mob entity types from the Kind table, plus three projectile types, and
 * offers lookups and spawning helpers over them. register() turns each Kind into an EntityType
 * with its size, tracking settings and default attributes, plus spawn placement rules for natural
 * kinds, and records it in BY_ID under the Kind id. type() and kind() map between Kind and
 * EntityType in both directions, spawn() places a persistent mob directly, and skySpawn() is the
 * placement check used for natural spawning. The tags here are only created as keys; their
 * contents come from data.
 */
package dev.anthony.mineversity.nimbrel;

import dev.anthony.mineversity.Mineversity;
import dev.anthony.mineversity.block.PlanetBlocks;

import java.util.LinkedHashMap;
import java.util.Map;

import net.fabricmc.fabric.api.object.builder.v1.entity.FabricDefaultAttributeRegistry;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Registry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.Identifier;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.tags.TagKey;
import net.minecraft.util.RandomSource;
import net.minecraft.world.entity.EntitySpawnReason;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.MobCategory;
import net.minecraft.world.entity.SpawnPlacementTypes;
import net.minecraft.world.entity.SpawnPlacements;
import net.minecraft.world.entity.ai.attributes.AttributeSupplier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.monster.Monster;
import net.minecraft.world.level.ServerLevelAccessor;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.levelgen.Heightmap;

public final class NimbrelMobs {
    public static final TagKey<EntityType<?>> VAEL = TagKey.create(Registries.ENTITY_TYPE, Mineversity.id("nimbrel/vael_drift"));
    public static final TagKey<EntityType<?>> BOSSES = TagKey.create(Registries.ENTITY_TYPE, Mineversity.id("nimbrel/bosses"));
    public static final TagKey<EntityType<?>> STORM = TagKey.create(Registries.ENTITY_TYPE, Mineversity.id("nimbrel/storm_immune"));
    public static final TagKey<EntityType<?>> FALL = TagKey.create(Registries.ENTITY_TYPE, Mineversity.id("nimbrel/fall_immune"));
    public static final TagKey<Block> LIFT = TagKey.create(Registries.BLOCK, Mineversity.id("nimbrel/lift_blocks"));
    /**
     * Its insertion order follows Kind.values(), and only living() fills it, so type() returns
     * null for every kind before register() runs.
     */
    private static final Map<String, EntityType<NimbrelMob>> BY_ID = new LinkedHashMap<>();
    /**
     * Projectile types, null until register() runs.
     */
    public static EntityType<NimbrelShot> HARPOON, GUST, BOLT;

    private NimbrelMobs() {
    }

    public static void register() {
        for (Kind kind : Kind.values()) living(kind);
        HARPOON = shot("tether_harpoon", 0.4f, 0.4f);
        GUST = shot("gale_gust", 0.5f, 0.5f);
        BOLT = shot("arc_bolt", 0.2f, 0.2f);
    }

    public static EntityType<NimbrelMob> type(Kind kind) {
        return BY_ID.get(kind.id);
    }

    /**
     * A reverse lookup that compares only the path of the registered id with each Kind id, so the
     * namespace is not checked; it returns null for null, for an unregistered type, or for a path
     * no Kind uses.
     */
    public static Kind kind(EntityType<?> value) {
        if (value == null) return null;
        Identifier id = BuiltInRegistries.ENTITY_TYPE.getKey(value);
        if (id == null) return null;
        for (Kind kind : Kind.values()) if (kind.id.equals(id.getPath())) return kind;
        return null;
    }

    public static NimbrelMob spawn(Kind kind, ServerLevel level, double x, double y, double z) {
        EntityType<NimbrelMob> value = type(kind);
        if (value == null) return null;
        // The mob is created with the TRIGGERED spawn reason; a null from create(), like a kind
        // with no registered type, is passed back as null.
        NimbrelMob mob = value.create(level, EntitySpawnReason.TRIGGERED);
        if (mob == null) return null;
        // Places the mob at the exact coordinates with yaw 180 and pitch 0; persistence keeps it
        // from despawning when no player is near.
        mob.snapTo(x, y, z, 180f, 0f);
        mob.setPersistenceRequired();
        level.addFreshEntity(mob);
        return mob;
    }

    public static boolean skySpawn(EntityType<NimbrelMob> value, ServerLevelAccessor level, EntitySpawnReason reason, BlockPos position, RandomSource random) {
        // Only the path of the biome key is used; a biome without a key gives an empty string,
        // which fails the next test.
        String biome = level.getBiome(position).unwrapKey().map(key -> key.identifier().getPath()).orElse("");
        // For example, a path containing nimbrel passes, one that also contains cloud_sea is
        // rejected, and any path without nimbrel is rejected.
        if (!biome.contains("nimbrel") || biome.contains("cloud_sea")) return false;
        Kind kind = kind(value);
        // Puffwings need nimbus turf or cloudmoss directly below, each checked only when
        // PlanetBlocks returns it; && binds before ||, so either match is enough.
        if (kind == Kind.PUFF) {
            BlockState ground = level.getBlockState(position.below());
            Block turf = PlanetBlocks.get("nimbus_turf");
            Block moss = PlanetBlocks.get("cloudmoss");
            return turf != null && ground.is(turf) || moss != null && ground.is(moss);
        }
        // Every other natural kind needs a block below that renders as a full solid block.
        return level.getBlockState(position.below()).isSolidRender();
    }

    private static void living(Kind kind) {
        Identifier id = Mineversity.id(kind.id);
        ResourceKey<EntityType<?>> key = ResourceKey.create(Registries.ENTITY_TYPE, id);
        // Bosses and the whale are tracked from 16 chunks instead of 8, and the deck sends updates
        // every tick instead of every third.
        EntityType<NimbrelMob> value = Registry.register(BuiltInRegistries.ENTITY_TYPE, key,
                EntityType.Builder.of(NimbrelMob::new, kind.category).sized(kind.width, kind.height)
                        .clientTrackingRange(kind.boss || kind == Kind.WHALE ? 16 : 8).updateInterval(kind == Kind.DECK ? 1 : 3).build(key));
        FabricDefaultAttributeRegistry.register(value, kind.attributes());
        // Only the natural kinds JELLY, PUFF, DRIFT, GULL, THUNDER and SCOUT get placement rules;
        // puffwings use ON_GROUND, and the rest have no position restriction beyond skySpawn.
        if (kind.natural) SpawnPlacements.register(value, kind == Kind.PUFF ? SpawnPlacementTypes.ON_GROUND : SpawnPlacementTypes.NO_RESTRICTIONS,
                Heightmap.Types.MOTION_BLOCKING_NO_LEAVES, NimbrelMobs::skySpawn);
        BY_ID.put(kind.id, value);
    }

    /**
     * Projectile types share the MISC category, 8-chunk tracking and per-tick updates; only their
     * box size differs.
     */
    private static EntityType<NimbrelShot> shot(String name, float width, float height) {
        ResourceKey<EntityType<?>> key = ResourceKey.create(Registries.ENTITY_TYPE, Mineversity.id(name));
        return Registry.register(BuiltInRegistries.ENTITY_TYPE, key,
                EntityType.Builder.of(NimbrelShot::new, MobCategory.MISC).sized(width, height)
                        .clientTrackingRange(8).updateInterval(1).build(key));
    }

    /**
     * Each constant gives id, category, health, attack damage, armor, speed, knockback resistance,
     * width, height, and the flyer, boss and natural flags, in that order.
     */
    public enum Kind {
        JELLY("sky_jelly", MobCategory.CREATURE, 20, 0, 0, 0.08, 0, 1.6f, 2.3f, true, false, true),
        PUFF("puffwing", MobCategory.CREATURE, 6, 0, 0, 0.25, 0, 0.5f, 0.6f, false, false, true),
        DRIFT("driftling", MobCategory.MONSTER, 120, 5, 4, 0.3, 0, 0.5f, 0.8f, true, false, true),
        GULL("static_gull", MobCategory.MONSTER, 130, 8, 4, 0.4, 0, 0.9f, 0.7f, true, false, true),
        THUNDER("thunderhead", MobCategory.MONSTER, 180, 0, 6, 0.12, 0, 1.4f, 1.5f, true, false, true),
        SCOUT("lantern_bell_scout", MobCategory.MONSTER, 120, 0, 2, 0.15, 0, 0.6f, 1, true, false, true),
        LANCER("stormbell_lancer", MobCategory.MONSTER, 240, 12, 12, 0.28, 0, 1, 2.4f, true, false, false),
        WEAVER("tendril_weaver", MobCategory.MONSTER, 200, 6, 8, 0.2, 0, 0.9f, 2.9f, true, false, false),
        WHALE("cumulith", MobCategory.MONSTER, 180, 0, 10, 0.35, 1, 12, 11.5f, true, true, false),
        SIREN("galeblossom_siren", MobCategory.MONSTER, 420, 8, 8, 0.2, 0, 1, 2.9f, true, true, false),
        SHEPHERD("lightning_shepherd", MobCategory.MONSTER, 450, 10, 10, 0.22, 1, 1, 3.9f, false, true, false),
        CELL("storm_cell", MobCategory.MISC, 20, 0, 0, 0.1, 1, 0.9f, 1, true, false, false),
        AURELLE("drift_queen_aurelle", MobCategory.MONSTER, 1100, 14, 14, 0.25, 1, 2.2f, 5, true, true, false),
        BELL("aurelle_bell", MobCategory.MONSTER, 80, 4, 4, 0.25, 0, 0.9f, 1.6f, true, false, false),
        DECK("cumulith_deck", MobCategory.MISC, 20, 0, 0, 0, 1, 11, 0.5f, false, false, false);

        /**
         * Serves as both the registry path and the BY_ID key, and kind() matches on it, so it must
         * be unique across constants.
         */
        public final String id;
        public final MobCategory category;
        public final double health, damage, armor, speed, knockback;
        public final float width, height;
        public final boolean flyer, boss, natural;

        Kind(String id, MobCategory category, double health, double damage, double armor, double speed, double knockback, float width, float height, boolean flyer, boolean boss, boolean natural) {
            this.id = id;
            this.category = category;
            this.health = health;
            this.damage = damage;
            this.armor = armor;
            this.speed = speed;
            this.knockback = knockback;
            this.width = width;
            this.height = height;
            this.flyer = flyer;
            this.boss = boss;
            this.natural = natural;
        }

        public AttributeSupplier.Builder attributes() {
            // Every kind, including CREATURE and MISC ones, starts from the monster attribute set.
            // Walking and flying speed are floored at 0.1, so JELLY's 0.08 and DECK's 0 both
            // become 0.1. Follow range is 64 for bosses and 32 otherwise.
            return Monster.createMonsterAttributes()
                    .add(Attributes.MAX_HEALTH, health)
                    .add(Attributes.ATTACK_DAMAGE, damage)
                    .add(Attributes.ARMOR, armor)
                    .add(Attributes.MOVEMENT_SPEED, Math.max(0.1, speed))
                    .add(Attributes.FLYING_SPEED, Math.max(0.1, speed))
                    .add(Attributes.KNOCKBACK_RESISTANCE, knockback)
                    .add(Attributes.FOLLOW_RANGE, boss ? 64 : 32)
                    .add(Attributes.TEMPT_RANGE, 10);
        }
    }
}

/*
 * Registers the Tick Fall living entity types, one per Kind constant and all built on TickfallMob,
 * plus four projectile types built on TickfallShot. Each type's default attributes come from its
 * constant's statline. register() must run before type(), spawn() or the public projectile fields
 * are used, because BY_ID and those fields are only filled there. Kinds marked natural get a spawn
 * placement whose predicate, clockSpawn, keeps them inside the BIOMES tag. kind() maps an entity
 * type back to its constant by matching registry paths against Kind ids.
 */
package dev.anthony.mineversity.tickfall;

import dev.anthony.mineversity.Mineversity;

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
import net.minecraft.world.level.biome.Biome;
import net.minecraft.world.level.levelgen.Heightmap;

/**
 * Tick Fall's living kinds, all built on the one {@link TickfallMob} class, and its projectile types.
 * Registers their entity types, attributes and natural spawn placements, and maps between kinds and
 * entity types.
 */
public final class TickfallMobs {
    private TickfallMobs() {}

    /**
     * Entity type tag keys in the mod namespace; which types belong to each is set by tag data,
     * not by this class.
     */
    public static final TagKey<EntityType<?>> HOURLESS = TagKey.create(Registries.ENTITY_TYPE, Mineversity.id("tickfall/hourless"));
    public static final TagKey<EntityType<?>> FAUNA = TagKey.create(Registries.ENTITY_TYPE, Mineversity.id("tickfall/fauna"));
    public static final TagKey<EntityType<?>> CONSTRUCTS = TagKey.create(Registries.ENTITY_TYPE, Mineversity.id("tickfall/constructs"));
    public static final TagKey<EntityType<?>> BOSSES = TagKey.create(Registries.ENTITY_TYPE, Mineversity.id("tickfall/bosses"));
    public static final TagKey<EntityType<?>> PARTS = TagKey.create(Registries.ENTITY_TYPE, Mineversity.id("tickfall/boss_parts"));
    /** Entity types a time pocket does not affect. */
    public static final TagKey<EntityType<?>> POCKET_IMMUNE = TagKey.create(Registries.ENTITY_TYPE, Mineversity.id("tickfall/time_pocket_immune"));

    /** The Tick Fall biomes; natural spawns of the kinds happen only here. */
    public static final TagKey<Biome> BIOMES = TagKey.create(Registries.BIOME, Mineversity.id("tickfall/all"));

    /** One living kind: its id, spawn category, size and the statline it is built from. */
    public enum Kind {
        /**
         * Columns are id, category, max health, attack damage, armor, movement speed, width,
         * height, boss, natural, flyer. For example, MITE has 60 health, 5 damage and 4 armor,
         * moves at 0.32, has a 0.6 by 0.5 box, and spawns naturally on the ground.
         */
        FINCH("gearfinch", MobCategory.AMBIENT, 6, 0, 0, 0.30, 0.5f, 0.6f, false, true, true),
        MOTH("dust_moth", MobCategory.AMBIENT, 4, 0, 0, 0.25, 0.6f, 0.4f, false, true, true),
        MITE("tick_mite", MobCategory.MONSTER, 60, 5, 4, 0.32, 0.6f, 0.5f, false, true, false),
        PILGRIM("echo_pilgrim", MobCategory.MONSTER, 240, 10, 4, 0.23, 0.7f, 2.4f, false, true, false),
        BELLWRIGHT("bellwright", MobCategory.MONSTER, 280, 12, 10, 0.20, 1.0f, 2.8f, false, true, false),
        SENTINEL("hourglass_sentinel", MobCategory.MONSTER, 330, 14, 12, 0.22, 1.2f, 3.6f, false, true, false),
        SECOND("second_hand", MobCategory.MONSTER, 200, 9, 6, 0.36, 0.6f, 2.2f, false, true, false),
        ABBOT("minute_abbot", MobCategory.MONSTER, 320, 10, 8, 0.24, 0.9f, 2.8f, false, true, false),
        SCOUT("hourglass_scout", MobCategory.MONSTER, 200, 0, 2, 0.5, 0.8f, 1.5f, false, true, true),
        PENDULUM("pendulum", MobCategory.MONSTER, 620, 16, 10, 0.0, 1.9f, 2.3f, true, false, false),
        CHRONOPHAGE("chronophage", MobCategory.MONSTER, 660, 14, 10, 0.22, 1.8f, 2.0f, true, false, false),
        KNIGHT("echo_knight", MobCategory.MONSTER, 700, 15, 14, 0.26, 1.4f, 3.1f, true, false, false),
        OSTRUM("grand_horologist_ostrum", MobCategory.MONSTER, 1800, 18, 16, 0.24, 1.8f, 4.5f, true, false, false),
        SPRING("ostrum_mainspring", MobCategory.MISC, 60, 0, 4, 0.0, 0.9f, 0.9f, false, false, false);

        public final String id;
        public final MobCategory category;
        public final double health;
        public final double damage;
        public final double armor;
        public final double speed;
        public final float width;
        public final float height;
        /**
         * Bosses get a follow range of 48 instead of 24 and a client tracking range of 12 instead
         * of 8.
         */
        public final boolean boss;
        /**
         * Only natural kinds get a spawn placement in living().
         */
        public final boolean natural;
        /**
         * Flyers get NO_RESTRICTIONS placement and skip clockSpawn's solid-block check.
         */
        public final boolean flyer;

        Kind(String id, MobCategory category, double health, double damage, double armor, double speed, float width, float height, boolean boss, boolean natural, boolean flyer) {
            this.id = id;
            this.category = category;
            this.health = health;
            this.damage = damage;
            this.armor = armor;
            this.speed = speed;
            this.width = width;
            this.height = height;
            this.boss = boss;
            this.natural = natural;
            this.flyer = flyer;
        }

        /**
         * Starts from the vanilla monster attribute set and overwrites values from the statline.
         * Speed is floored at 0.01, so PENDULUM and SPRING, listed at 0.0, end up at 0.01.
         */
        public AttributeSupplier.Builder attributes() {
            // Only these three kinds get full knockback resistance. The other bosses, CHRONOPHAGE
            // and KNIGHT, get none.
            double knock = this == PENDULUM || this == OSTRUM || this == SPRING ? 1.0 : 0.0;
            return Monster.createMonsterAttributes()
                    .add(Attributes.MAX_HEALTH, health)
                    .add(Attributes.ATTACK_DAMAGE, damage)
                    .add(Attributes.ARMOR, armor)
                    .add(Attributes.MOVEMENT_SPEED, Math.max(0.01, speed))
                    .add(Attributes.KNOCKBACK_RESISTANCE, knock)
                    .add(Attributes.FOLLOW_RANGE, boss ? 48.0 : 24.0)
                    .add(Attributes.TEMPT_RANGE, 10.0);
        }
    }

    /**
     * Keyed by Kind id and filled by living() in declaration order. It stays empty until
     * register() runs, so type() returns null before then.
     */
    private static final Map<String, EntityType<TickfallMob>> BY_ID = new LinkedHashMap<>();
    /**
     * These four fields are null until register() sets them, and TickfallShot.launch returns early
     * on a null type.
     */
    public static EntityType<TickfallShot> BOLT;
    public static EntityType<TickfallShot> RING;
    public static EntityType<TickfallShot> ECHO;
    public static EntityType<TickfallShot> BOOMERANG;

    /** Registers every kind with its attributes and natural spawns, then the projectile types. */
    public static void register() {
        for (Kind kind : Kind.values()) {
            living(kind);
        }
        // Sizes are width then height, so the boomerang is a flat 0.5 by 0.2 box.
        BOLT = shot("second_hand_bolt", 0.25f, 0.25f);
        RING = shot("mainspring_ring_bolt", 0.30f, 0.30f);
        ECHO = shot("mainspring_echo_bolt", 0.30f, 0.30f);
        BOOMERANG = shot("clockhand_boomerang", 0.50f, 0.20f);
    }

    public static EntityType<TickfallMob> type(Kind kind) {
        return BY_ID.get(kind.id);
    }

    /**
     * Reads the type's registry path and scans the Kind values for an equal id. Only the path is
     * compared, not the namespace. It returns null for a null type, an unregistered type or a path
     * that matches no kind.
     */
    public static Kind kind(EntityType<?> type) {
        if (type == null) return null;
        Identifier id = BuiltInRegistries.ENTITY_TYPE.getKey(type);
        if (id == null) return null;
        for (Kind kind : Kind.values()) {
            if (kind.id.equals(id.getPath())) return kind;
        }
        return null;
    }

    /** Spawns a persistent mob of the given kind at the given position. */
    public static TickfallMob spawn(Kind kind, ServerLevel level, double x, double y, double z) {
        // Returns null if register() has not run or if creating the entity fails.
        EntityType<TickfallMob> type = type(kind);
        if (type == null) return null;
        TickfallMob mob = type.create(level, EntitySpawnReason.TRIGGERED);
        if (mob == null) return null;
        // The mob is placed with yaw 180 and pitch 0.
        mob.snapTo(x, y, z, 180f, 0f);
        // This keeps the mob from despawning the way naturally spawned mobs can.
        mob.setPersistenceRequired();
        level.addFreshEntity(mob);
        return mob;
    }

    /**
     * Natural spawn rule: only inside the Tick Fall biomes; flyers anywhere there, everything else
     * only on top of a solid block.
     */
    public static boolean clockSpawn(EntityType<TickfallMob> type, ServerLevelAccessor level, EntitySpawnReason reason, BlockPos pos, RandomSource random) {
        // Checked first, so every kind, flyers included, is refused outside the Tick Fall biomes.
        if (!level.getBiome(pos).is(BIOMES)) return false;
        Kind kind = kind(type);
        // A type with no matching kind falls through to the ground check.
        if (kind != null && kind.flyer) return true;
        // Looks at the block directly under the spawn position.
        return level.getBlockState(pos.below()).isSolidRender();
    }

    /**
     * Registers one kind's entity type under the mod namespace and its default attributes. Natural
     * kinds also get a spawn placement. The type is then recorded in BY_ID.
     */
    private static void living(Kind kind) {
        Identifier id = Mineversity.id(kind.id);
        ResourceKey<EntityType<?>> key = ResourceKey.create(Registries.ENTITY_TYPE, id);
        EntityType<TickfallMob> type = Registry.register(
                BuiltInRegistries.ENTITY_TYPE,
                key,
                EntityType.Builder.<TickfallMob>of(TickfallMob::new, kind.category)
                        .sized(kind.width, kind.height)
                        // Bosses are tracked by clients from farther away.
                        .clientTrackingRange(kind.boss ? 12 : 8)
                        .updateInterval(3)
                        .build(key));
        FabricDefaultAttributeRegistry.register(type, kind.attributes());
        // Both placements use the MOTION_BLOCKING_NO_LEAVES heightmap and the clockSpawn
        // predicate. They differ only in ON_GROUND versus NO_RESTRICTIONS.
        if (kind.natural) {
            if (kind.flyer) {
                SpawnPlacements.register(type, SpawnPlacementTypes.NO_RESTRICTIONS, Heightmap.Types.MOTION_BLOCKING_NO_LEAVES, TickfallMobs::clockSpawn);
            } else {
                SpawnPlacements.register(type, SpawnPlacementTypes.ON_GROUND, Heightmap.Types.MOTION_BLOCKING_NO_LEAVES, TickfallMobs::clockSpawn);
            }
        }
        BY_ID.put(kind.id, type);
    }

    /**
     * Projectile types use the MISC category and tracking range 8. Their update interval is 1,
     * where the living types use 3.
     */
    private static EntityType<TickfallShot> shot(String name, float width, float height) {
        ResourceKey<EntityType<?>> key = ResourceKey.create(Registries.ENTITY_TYPE, Mineversity.id(name));
        return Registry.register(
                BuiltInRegistries.ENTITY_TYPE,
                key,
                EntityType.Builder.<TickfallShot>of(TickfallShot::new, MobCategory.MISC)
                        .sized(width, height)
                        .clientTrackingRange(8)
                        .updateInterval(1)
                        .build(key));
    }
}

/*
 * Creates and registers one entity type per Kind constant plus three projectile types, then offers
 * lookups and spawn helpers over them. Each Kind's stat row feeds both its hitbox and its default
 * attributes. Its flyer, boss and prop flags, together with the Mossback special case, choose
 * which spawn predicate is attached, if any. register() must run before type() or the projectile
 * fields are used; until then type() returns null and the fields are null. spawn() builds
 * persistent instances on demand, and infestation() uses it to send a Rootling after a player.
 */
package dev.anthony.mineversity.loam;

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
import net.minecraft.server.level.ServerPlayer;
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
import net.minecraft.world.level.levelgen.Heightmap;

/**
 * Registers the Loam creatures: one entity type per {@link Kind} plus the
 * three projectile types.
 *
 * <p>Every mob shares the {@link LoamMob} machinery; a {@link Kind} is
 * purely the creature's stat line and shape.
 */
public final class LoamMobs {

    private LoamMobs() {
    }

    /** A creature's stat line and shape. */
    public enum Kind {
        //            id                category                   hp   dmg  armor spd   kb  size            flags
        MOSSBACK   ("mossback",          MobCategory.CREATURE,   14, 0,   0,    0.20, 0.0, 1.0f, 1.4f, false, false, false),
        /**
         * Values follow the constructor order, so the last three booleans are flyer, boss, prop;
         * Moth is flying and not a boss, so it gets the flyer height test.
         */
        MOTH       ("lantern_moth",      MobCategory.AMBIENT,    4,  0,   0,    0.60, 0.0, 0.5f, 0.4f, true,  false, false),
        GARDENER   ("thrumm_gardener",   MobCategory.MONSTER,    70, 6,   2,    0.25, 0.0, 0.7f, 1.4f, false, false, false),
        /**
         * A speed of 0.0 gives zero movement speed, but attributes() still raises its flying speed
         * to 0.1; knockback 1.0 is the full resistance value.
         */
        SPITTER    ("cap_spitter",       MobCategory.MONSTER,    80, 0,   6,    0.0,  1.0, 0.9f, 1.2f, false, false, false),
        ROOTLING   ("rootling",          MobCategory.MONSTER,    60, 4,   0,    0.33, 0.0, 0.5f, 0.7f, false, false, false),
        HOUND      ("gnawhound",         MobCategory.MONSTER,    90, 8,   4,    0.32, 0.0, 0.9f, 1.1f, false, false, false),
        DRIFTER    ("puffcap_drifter",   MobCategory.MONSTER,    70, 0,   0,    0.25, 0.0, 0.7f, 0.8f, true,  false, false),
        KNIGHT     ("sporeknight",       MobCategory.MONSTER,    220, 12, 10,   0.23, 0.6, 1.0f, 2.3f, false, false, false),
        EYE        ("spore_eye",         MobCategory.MONSTER,    60, 0,   0,    0.20, 0.0, 0.6f, 0.6f, true,  false, false),
        /**
         * Boss rows get no natural spawn placement, a follow range of 40 instead of 24, and a
         * client tracking range of 12 instead of 8.
         */
        OMMU       ("grovetender_ommu",  MobCategory.MONSTER,    230, 14, 16,   0.18, 1.0, 2.0f, 4.0f, false, true,  false),
        PUFF       ("puffmother",        MobCategory.MONSTER,    245, 0,  8,    0.10, 0.0, 2.8f, 3.6f, true,  true,  false),
        GNAW       ("gnawroot",          MobCategory.MONSTER,    260, 16, 10,   0.36, 0.0, 1.8f, 2.2f, false, true,  false),
        VORR       ("archmycel_vorr",    MobCategory.MONSTER,    600, 18, 14,   0.00, 0.0, 3.0f, 5.2f, false, true,  false),
        // props: no natural spawn placement
        NODE        ("vorr_mushroom_node",MobCategory.MISC,       40, 0,  0,    0.0,  1.0, 0.8f, 1.3f, false, false, true),
        /**
         * Prop rows use the MISC category and no spawn placement, so they appear only through
         * explicit spawn() calls.
         */
        STUMP       ("living_stump",      MobCategory.MISC,       20, 0,  0,    0.0,  1.0, 0.9f, 0.7f, false, false, true),
        ANCHOR      ("vorr_root_anchor",  MobCategory.MISC,       20, 0,  0,    0.0,  1.0, 0.8f, 1.1f, false, false, true);

        /**
         * Path of the registry id under the mod namespace; it is the BY_ID key and the value
         * kind() matches against.
         */
        public final String id;
        public final MobCategory category;
        public final double health;
        public final double damage;
        public final double armor;
        public final double speed;
        public final double knockback;
        public final float width;
        public final float height;
        public final boolean flyer;
        public final boolean boss;
        public final boolean prop;

        Kind(String id, MobCategory category, double health, double damage, double armor,
             double speed, double knockback, float width, float height,
             boolean flyer, boolean boss, boolean prop) {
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
            this.prop = prop;
        }

        /**
         * Starts from the vanilla monster defaults and overrides them with this row; living()
         * calls it once per kind. Flying speed is at least 0.1: Spitter's 0.0 becomes 0.1, while
         * Hound's 0.32 stays 0.32.
         */
        public AttributeSupplier.Builder attributes() {
            return Monster.createMonsterAttributes()
                    .add(Attributes.MAX_HEALTH, health)
                    .add(Attributes.ATTACK_DAMAGE, damage)
                    .add(Attributes.ARMOR, armor)
                    .add(Attributes.MOVEMENT_SPEED, speed)
                    .add(Attributes.FLYING_SPEED, Math.max(0.1, speed))
                    .add(Attributes.KNOCKBACK_RESISTANCE, knockback)
                    .add(Attributes.FOLLOW_RANGE, boss ? 40.0 : 24.0)
                    .add(Attributes.SCALE, 1.0)
                    .add(Attributes.TEMPT_RANGE, 10.0);
        }
    }

    // --- Block tags -----------------------------------------------------

    /** Natural ground blocks; Mossbacks spawn on these. */
    public static final TagKey<Block> NATURAL = TagKey.create(Registries.BLOCK,
            Mineversity.id("loamreach/natural_blocks"));
    /** Blocks that can be burrowed through. */
    public static final TagKey<Block> BURROW = TagKey.create(Registries.BLOCK,
            Mineversity.id("loamreach/burrowable"));
    /** Floor blocks of the Vorr cap. */
    public static final TagKey<Block> CAP_FLOOR = TagKey.create(Registries.BLOCK,
            Mineversity.id("loamreach/vorr_cap_floor"));

    /**
     * Filled only by living(), keyed by Kind.id; insertion order follows the enum order used in
     * register().
     */
    private static final Map<String, EntityType<LoamMob>> BY_ID = new LinkedHashMap<>();
    /**
     * Assigned in register(); null until it runs.
     */
    public static EntityType<LoamShot> SPORE_POD;
    public static EntityType<LoamShot> PUFF_BOMB;
    public static EntityType<LoamShot> ROOT_SPIKE;

    /**
     * Registers all living kinds in declaration order first, then the three projectiles.
     */
    public static void register() {
        for (Kind kind : Kind.values()) living(kind);
        SPORE_POD = shot("spore_pod", 0.25f, 0.25f);
        PUFF_BOMB = shot("puffball_bomb", 0.35f, 0.35f);
        ROOT_SPIKE = shot("root_spike", 0.5f, 0.9f);
    }

    /**
     * Returns null for an unknown id or when called before register().
     */
    public static EntityType<LoamMob> type(String id) {
        return BY_ID.get(id);
    }

    public static EntityType<LoamMob> type(Kind kind) {
        return BY_ID.get(kind.id);
    }

    /**
     * Reverse lookup by registry path only. The namespace is ignored, so any type whose path is
     * "rootling" maps to ROOTLING. This is a linear scan over all kinds.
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

    /** Spawns one persistent instance of a kind with a random facing. */
    public static LoamMob spawn(Kind kind, ServerLevel level, double x, double y, double z) {
        EntityType<LoamMob> type = type(kind);
        if (type == null) return null;
        // create may yield null, and the caller then gets null instead of a half-built mob.
        LoamMob mob = type.create(level, EntitySpawnReason.TRIGGERED);
        if (mob == null) return null;
        // Places the mob and gives it a random yaw in [0, 360) with level pitch.
        mob.snapTo(x, y, z, level.getRandom().nextFloat() * 360f, 0f);
        // Marks the mob so it is not despawned with distance like naturally spawned mobs.
        mob.setPersistenceRequired();
        // The mob is added only after its position and persistence are set, so it enters the world
        // already configured.
        level.addFreshEntity(mob);
        return mob;
    }

    /** Spawns a Rootling at the player and sets the player as its target. */
    public static void infestation(ServerLevel level, ServerPlayer player) {
        // Spawns at the player's exact coordinates; spawn() returns null if the type is
        // unregistered or creation fails.
        LoamMob rootling = spawn(Kind.ROOTLING, level, player.getX(), player.getY(), player.getZ());
        if (rootling != null) {
            // Scaling and targeting are applied only when the spawn succeeded.
            rootling.scaleIn();
            rootling.setTarget(player);
        }
    }

    // --- Spawn predicates -----------------------------------------------

    public static boolean mossSpawn(EntityType<LoamMob> type, ServerLevelAccessor level,
                                    EntitySpawnReason reason, BlockPos pos, RandomSource random) {
        // Needs a NATURAL-tagged block directly beneath and brightness of 9 or more; the reason
        // and random arguments are ignored.
        return level.getBlockState(pos.below()).is(NATURAL)
                && level.getLevel().getMaxLocalRawBrightness(pos) > 8;
    }

    public static boolean groundSpawn(EntityType<LoamMob> type, ServerLevelAccessor level,
                                      EntitySpawnReason reason, BlockPos pos, RandomSource random) {
        // Defers entirely to the vanilla monster rules, which cover darkness and the difficulty
        // checks.
        return Monster.checkMonsterSpawnRules(type, level, reason, pos, random);
    }

    public static boolean flyerSpawn(EntityType<LoamMob> type, ServerLevelAccessor level,
                                     EntitySpawnReason reason, BlockPos pos, RandomSource random) {
        // Brightness above 11 rejects the spot before any height work.
        if (level.getLevel().getMaxLocalRawBrightness(pos) > 11) return false;
        int ground = level.getHeight(Heightmap.Types.MOTION_BLOCKING_NO_LEAVES,
                pos.getX(), pos.getZ());
        // This is the height above the heightmap value at this column. For example, with a ground
        // value of 64, y=70 gives 6 and passes, y=66 gives 2 and fails, y=88 gives 24 and passes,
        // and y=89 fails.
        int above = pos.getY() - ground;
        return above >= 3 && above <= 24;
    }

    // --- internals ------------------------------------------------------

    private static void living(Kind kind) {
        Identifier id = Mineversity.id(kind.id);
        ResourceKey<EntityType<?>> key = ResourceKey.create(Registries.ENTITY_TYPE, id);
        // Builds the type with this kind's hitbox; position updates go to clients every 3 ticks.
        EntityType<LoamMob> type = Registry.register(BuiltInRegistries.ENTITY_TYPE, key,
                EntityType.Builder.<LoamMob>of(LoamMob::new, kind.category)
                        .sized(kind.width, kind.height)
                        .clientTrackingRange(kind.boss ? 12 : 8)
                        .updateInterval(3)
                        .build(key));
        // Without this default attribute registration, the type would have no attribute set for
        // the stats in attributes().
        FabricDefaultAttributeRegistry.register(type, kind.attributes());

        // Mossbacks use the natural-ground test, non-boss flyers the height
        // test, other non-prop non-boss mobs the monster rules; bosses and
        // props get no spawn placement
        if (kind == Kind.MOSSBACK) {
            SpawnPlacements.register(type, SpawnPlacementTypes.ON_GROUND,
                    Heightmap.Types.MOTION_BLOCKING_NO_LEAVES, LoamMobs::mossSpawn);
        } else if (kind.flyer && !kind.boss) {
            // NO_RESTRICTIONS lets the spot lie in open air, leaving height checks to flyerSpawn.
            SpawnPlacements.register(type, SpawnPlacementTypes.NO_RESTRICTIONS,
                    Heightmap.Types.MOTION_BLOCKING_NO_LEAVES, LoamMobs::flyerSpawn);
        } else if (!kind.prop && !kind.boss) {
            SpawnPlacements.register(type, SpawnPlacementTypes.ON_GROUND,
                    Heightmap.Types.MOTION_BLOCKING_NO_LEAVES, LoamMobs::groundSpawn);
        }
        // The type is recorded only after registration and placement setup, so type() never
        // returns a partly set up entry.
        BY_ID.put(kind.id, type);
    }

    /**
     * Projectiles get the MISC category, no attributes and no spawn placement, and they update
     * clients every tick instead of every 3 ticks.
     */
    private static EntityType<LoamShot> shot(String name, float width, float height) {
        ResourceKey<EntityType<?>> key = ResourceKey.create(Registries.ENTITY_TYPE,
                Mineversity.id(name));
        return Registry.register(BuiltInRegistries.ENTITY_TYPE, key,
                EntityType.Builder.<LoamShot>of(LoamShot::new, MobCategory.MISC)
                        .sized(width, height)
                        .clientTrackingRange(8)
                        .updateInterval(1)
                        .build(key));
    }
}

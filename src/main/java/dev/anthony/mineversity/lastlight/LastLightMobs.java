/*
 * Registers the Last Light entity types: one living type per Kind row, with its size, tracking,
 * default attributes and, for natural kinds, a spawn placement, plus three projectile types.
 * Living types are kept in BY_ID under the kind id, so type and spawn return null until register
 * has run, and kind maps a type back to its row through its registry path. lightSpawn is the
 * placement predicate that limits natural spawns to the last_light dimension.
 */
package dev.anthony.mineversity.lastlight;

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

public final class LastLightMobs {
    public static final TagKey<EntityType<?>> UMBRINE = TagKey.create(Registries.ENTITY_TYPE, Mineversity.id("last_light/umbrine"));
    public static final TagKey<EntityType<?>> FAUNA = TagKey.create(Registries.ENTITY_TYPE, Mineversity.id("last_light/fauna"));
    public static final TagKey<EntityType<?>> VOIDLINGS = TagKey.create(Registries.ENTITY_TYPE, Mineversity.id("last_light/voidlings"));
    public static final TagKey<EntityType<?>> BOSSES = TagKey.create(Registries.ENTITY_TYPE, Mineversity.id("last_light/bosses"));
    public static final TagKey<EntityType<?>> PARTS = TagKey.create(Registries.ENTITY_TYPE, Mineversity.id("last_light/boss_parts"));
    public static final TagKey<EntityType<?>> GRAVITY_IMMUNE = TagKey.create(Registries.ENTITY_TYPE, Mineversity.id("last_light/gravity_immune"));
    /** entity types exempt from the sunfall. */
    public static final TagKey<EntityType<?>> SUNFALL_IMMUNE = TagKey.create(Registries.ENTITY_TYPE, Mineversity.id("last_light/sunfall_immune"));
    public static final TagKey<Biome> BIOMES = TagKey.create(Registries.BIOME, Mineversity.id("last_light/all"));

    /**
     * Filled by living in enum order and read only by type, so lookups made before register return
     * null.
     */
    private static final Map<String, EntityType<LastLightMob>> BY_ID = new LinkedHashMap<>();

    /**
     * Projectile types, null until register assigns them.
     */
    public static EntityType<LastLightShot> ORB;
    public static EntityType<LastLightShot> BOLT;
    public static EntityType<LastLightShot> CHARGE;

    private LastLightMobs() {
    }

    /**
     * the umbrine roster with its base stats.
     */
    public enum Kind {
        //            id                 cat             hp     dmg  arm  speed  w     h     boss   natural flyer
        MOTH("star_moth", MobCategory.AMBIENT, 4, 0, 0, 0.30, 0.4f, 0.3f, false, true, true),
        RAY("ember_ray", MobCategory.AMBIENT, 10, 0, 0, 0.25, 1.6f, 0.5f, false, true, true),
        COURTIER("umbral_courtier", MobCategory.MONSTER, 300, 12, 8, 0.30, 0.7f, 2.6f, false, true, false),
        HOUND("halo_hound", MobCategory.MONSTER, 280, 10, 4, 0.36, 0.8f, 0.95f, false, true, false),
        WISP("collapse_wisp", MobCategory.MONSTER, 380, 0, 6, 0.22, 1.0f, 1.1f, false, true, true),
        GAPLING("gapling", MobCategory.MONSTER, 240, 9, 2, 0.32, 0.5f, 1.2f, false, true, false),
        LANCER("void_lancer", MobCategory.MONSTER, 260, 15, 10, 0.28, 0.7f, 3.0f, false, true, false),
        PSION("starveil_psion", MobCategory.MONSTER, 360, 11, 6, 0.24, 0.8f, 2.8f, false, true, false),
        SCOUT("umbrine_gap_scout", MobCategory.MONSTER, 240, 0, 2, 0.20, 0.7f, 2.6f, false, true, true),
        /**
         * The boss rows and SINGULARITY have natural false, so living registers no spawn placement
         * for them.
         */
        SENTINEL("event_horizon_sentinel", MobCategory.MONSTER, 720, 16, 12, 0.18, 2.0f, 3.6f, true, false, true),
        SUN("eclipse_twin_sun", MobCategory.MONSTER, 380, 14, 10, 0.24, 1.0f, 3.3f, true, false, false),
        MOON("eclipse_twin_moon", MobCategory.MONSTER, 380, 14, 10, 0.24, 1.0f, 3.3f, true, false, false),
        CARTOGRAPHER("cartographer_of_nothing", MobCategory.MONSTER, 800, 15, 12, 0.20, 1.4f, 3.2f, true, false, true),
        NOCTHALIS("hierarch_nocthalis", MobCategory.MONSTER, 2100, 20, 18, 0.24, 1.6f, 4.7f, true, false, false),
        /**
         * SINGULARITY is in the MISC category and, though not a boss, counts as heavy in
         * attributes.
         */
        SINGULARITY("nocthalis_singularity", MobCategory.MISC, 40, 0, 0, 0.15, 0.8f, 0.8f, false, false, true);

        public final String id;
        public final MobCategory category;
        public final double health, damage, armor, speed;
        public final float width, height;
        public final boolean boss;      // bosses get a wider follow and tracking range
        public final boolean natural;   // real biome spawn rules
        public final boolean flyer;

        Kind(String id, MobCategory category, double health, double damage, double armor,
             double speed, float width, float height, boolean boss, boolean natural, boolean flyer) {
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
         * Starts from the vanilla monster attributes and overrides them from the row. SENTINEL,
         * NOCTHALIS and SINGULARITY get full knockback resistance; bosses get 48 follow range and
         * the rest 32, so SINGULARITY ends up with 1.0 and 32. Speed is floored at 0.01, a floor
         * every row here already clears.
         */
        public AttributeSupplier.Builder attributes() {
            boolean heavy = this == SENTINEL || this == NOCTHALIS || this == SINGULARITY;
            return Monster.createMonsterAttributes()
                    .add(Attributes.MAX_HEALTH, this.health)
                    .add(Attributes.ATTACK_DAMAGE, this.damage)
                    .add(Attributes.ARMOR, this.armor)
                    .add(Attributes.MOVEMENT_SPEED, Math.max(0.01, this.speed))
                    .add(Attributes.KNOCKBACK_RESISTANCE, heavy ? 1.0 : 0.0)
                    .add(Attributes.FOLLOW_RANGE, this.boss ? 48.0 : 32.0)
                    .add(Attributes.TEMPT_RANGE, 10.0);
        }
    }

    /**
     * Creates every living type before the projectiles; it must run before LastLightItems.init,
     * whose spawn eggs read type.
     */
    public static void register() {
        for (Kind k : Kind.values()) living(k);
        ORB = shot("singularity_orb", 0.5f, 0.5f);
        BOLT = shot("null_scepter_bolt", 0.3f, 0.3f);
        CHARGE = shot("collapse_charge", 0.4f, 0.4f);
    }

    public static EntityType<LastLightMob> type(Kind kind) {
        return BY_ID.get(kind.id);
    }

    /** the kind whose id matches the entity type's registry path, or null for anything else. */
    public static Kind kind(EntityType<?> type) {
        if (type == null) return null;
        Identifier id = net.minecraft.core.registries.BuiltInRegistries.ENTITY_TYPE.getKey(type);
        if (id == null) return null;
        for (Kind k : Kind.values()) if (k.id.equals(id.getPath())) return k;
        return null;
    }

    /** spawn a persistent mob of one of the mod's own kinds at the given point. null if
     *  the type was never registered or could not be created. */
    public static LastLightMob spawn(Kind kind, ServerLevel level, double x, double y, double z) {
        EntityType<LastLightMob> type = type(kind);
        if (type == null) return null;
        LastLightMob mob = type.create(level, EntitySpawnReason.TRIGGERED);
        if (mob == null) return null;
        mob.snapTo(x, y, z, 180f, 0f);
        mob.setPersistenceRequired();   // never despawns
        level.addFreshEntity(mob);
        return mob;
    }

    /** natural-spawn gate: only in the last_light dimension; flyers need no floor, grounded mobs
     *  need a solid block below. */
    public static boolean lightSpawn(EntityType<LastLightMob> type, ServerLevelAccessor level,
                                     EntitySpawnReason reason, BlockPos pos, RandomSource random) {
        // The dimension is compared by path alone, so the namespace is ignored.
        String dim = level.getLevel().dimension().identifier().getPath();
        if (!"last_light".equals(dim) && !level.getBiome(pos).is(BIOMES)) return false;
        if (!"last_light".equals(dim)) return false;
        // A type that maps to no kind gives null and falls through to the floor check; a grounded
        // mob needs a solid render block below pos, so a gapling above air is refused.
        Kind kind = kind(type);
        // flyers spawn on the dimension check alone; grounded mobs still need floor
        if (kind != null && kind.flyer) return true;
        return level.getBlockState(pos.below()).isSolidRender();
    }

    /**
     * Registers one kind: the type takes the row's category and size, a client tracking range of
     * 12 chunks for bosses and 8 otherwise, and position updates every 3 ticks. Default attributes
     * are registered with it, since a living type needs them. Natural flyers get NO_RESTRICTIONS
     * placement and grounded kinds ON_GROUND, both on the motion-blocking-no-leaves heightmap with
     * lightSpawn as the gate. The type is stored in BY_ID last.
     */
    private static void living(Kind k) {
        Identifier id = Mineversity.id(k.id);
        ResourceKey<EntityType<?>> key = ResourceKey.create(Registries.ENTITY_TYPE, id);
        EntityType<LastLightMob> type = Registry.register(
                BuiltInRegistries.ENTITY_TYPE, key,
                EntityType.Builder.of(LastLightMob::new, k.category)
                        .sized(k.width, k.height)
                        .clientTrackingRange(k.boss ? 12 : 8)
                        .updateInterval(3)
                        .build(key));
        FabricDefaultAttributeRegistry.register(type, k.attributes());
        if (k.natural) {
            if (k.flyer) {
                SpawnPlacements.register(type, SpawnPlacementTypes.NO_RESTRICTIONS,
                        Heightmap.Types.MOTION_BLOCKING_NO_LEAVES, LastLightMobs::lightSpawn);
            } else {
                SpawnPlacements.register(type, SpawnPlacementTypes.ON_GROUND,
                        Heightmap.Types.MOTION_BLOCKING_NO_LEAVES, LastLightMobs::lightSpawn);
            }
        }
        BY_ID.put(k.id, type);
    }

    /**
     * Projectile types are MISC, tracked at 8 chunks and updated every tick rather than every 3
     * like the mobs; width and height come from the caller.
     */
    private static EntityType<LastLightShot> shot(String name, float w, float h) {
        ResourceKey<EntityType<?>> key = ResourceKey.create(Registries.ENTITY_TYPE, Mineversity.id(name));
        return Registry.register(BuiltInRegistries.ENTITY_TYPE, key,
                EntityType.Builder.<LastLightShot>of(LastLightShot::new, MobCategory.MISC)
                        .sized(w, h)
                        .clientTrackingRange(8)
                        .updateInterval(1)
                        .build(key));
    }
}

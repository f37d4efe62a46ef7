/*
 * Registers the Ashkettle mob and projectile entity types and offers lookups and spawn helpers for
 * them. Each Kind constant carries one mob's stats, size and flags. register walks the kinds in
 * declaration order. For each one it registers an entity type and default attributes, plus a spawn
 * placement rule for the seven natural kinds, then stores the type in a map keyed by the kind's
 * id. type and spawn read that map and give null until register has run. The three shot types
 * share one projectile class and differ only in name and hitbox.
 */
package dev.anthony.mineversity.ashkettle;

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
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.levelgen.Heightmap;
import net.minecraft.world.level.levelgen.structure.Structure;

public final class AshkettleMobs {
    /**
     * Tag keys only name lists; their members come from data pack tag files.
     */
    public static final TagKey<EntityType<?>> KILNBORN = TagKey.create(Registries.ENTITY_TYPE, Mineversity.id("ashkettle/kilnborn"));
    public static final TagKey<EntityType<?>> BOSSES = TagKey.create(Registries.ENTITY_TYPE, Mineversity.id("ashkettle/bosses"));
    public static final TagKey<Block> HEAT = TagKey.create(Registries.BLOCK, Mineversity.id("ashkettle/heat_sources"));
    public static final TagKey<Block> QUENCH = TagKey.create(Registries.BLOCK, Mineversity.id("ashkettle/quench_blocks"));
    public static final TagKey<Structure> TOWERS = TagKey.create(Registries.STRUCTURE, Mineversity.id("ashkettle/quench_towers"));
    /**
     * LinkedHashMap keeps entries in Kind declaration order. Keys are the bare id paths, without a
     * namespace.
     */
    private static final Map<String, EntityType<AshkettleMob>> BY_ID = new LinkedHashMap<>();
    public static EntityType<AshkettleShot> SLAG_GLOB;
    public static EntityType<AshkettleShot> MOLTEN_JAVELIN;
    public static EntityType<AshkettleShot> PHANTOM_ANVIL;
    private AshkettleMobs() {}

    /**
     * Constructor order: id path, mob category, max health, attack damage, armor, movement speed,
     * knockback resistance, hitbox width and height, flyer flag and boss flag.
     */
    public enum Kind {
        BEETLE("ash_beetle", MobCategory.AMBIENT, 4, 0, 0, 0.3, 0, .45f, .3f, false, false),
        IMP("bellows_imp", MobCategory.MONSTER, 100, 6, 4, 0.25, 0, .7f, 1.15f, false, false),
        HOUND("cinder_hound", MobCategory.MONSTER, 120, 8, 4, 0.36, 0, .8f, 1.1f, false, false),
        TONG("tongsnapper", MobCategory.MONSTER, 140, 7, 10, 0.22, 0, 1.5f, 1, false, false),
        GUARD("anvilguard", MobCategory.MONSTER, 260, 14, 16, 0.2, .8, 1.4f, 2.5f, false, false),
        CASTER("slagcaster", MobCategory.MONSTER, 180, 6, 8, 0.25, 0, .8f, 2.85f, false, false),
        BARGE("kilnborn_scout_barge", MobCategory.MONSTER, 120, 0, 6, 0.15, 0, 1.4f, .9f, true, false),
        POUR("pourmaster", MobCategory.MONSTER, 330, 12, 10, 0.2, 1, 1.4f, 2.9f, false, true),
        FIRE("quench_twin_fire", MobCategory.MONSTER, 175, 10, 8, 0.28, 0, 1, 2.6f, false, true),
        STEAM("quench_twin_steam", MobCategory.MONSTER, 175, 8, 8, 0.28, 0, 1, 2.6f, false, true),
        BRANNOCH("hammer_saint_brannoch", MobCategory.MONSTER, 380, 16, 14, 0.25, 1, 1.3f, 2.9f, false, true),
        IGNAVAR("forge_sovereign_ignavar", MobCategory.MONSTER, 900, 20, 16, 0.22, 1, 2.6f, 4.6f, false, true),
        /**
         * BLADE and CHAIN are MISC entities with no damage, armor or speed and full knockback
         * resistance.
         */
        BLADE("ignavar_doom_blade", MobCategory.MISC, 20, 0, 0, 0, 1, .4f, 1.2f, false, false),
        CHAIN("pourmaster_chain", MobCategory.MISC, 20, 0, 0, 0, 1, .4f, 1.75f, false, false);
        public final String id; public final MobCategory category; public final double health, damage, armor, speed, knockback; public final float width, height; public final boolean flyer, boss;
        Kind(String id, MobCategory category, double health, double damage, double armor, double speed, double knockback, float width, float height, boolean flyer, boolean boss) {
            this.id = id; this.category = category; this.health = health; this.damage = damage; this.armor = armor; this.speed = speed; this.knockback = knockback; this.width = width; this.height = height; this.flyer = flyer; this.boss = boss;
        }
        /**
         * Starts from monster defaults. Flying speed is raised to at least 0.1, so BLADE and
         * CHAIN, whose speed is 0, still get 0.1. Follow range is 48 blocks for bosses and 32 for
         * the rest.
         */
        public AttributeSupplier.Builder attributes() {
            return Monster.createMonsterAttributes().add(Attributes.MAX_HEALTH, health).add(Attributes.ATTACK_DAMAGE, damage).add(Attributes.ARMOR, armor).add(Attributes.MOVEMENT_SPEED, speed).add(Attributes.FLYING_SPEED, Math.max(0.1, speed)).add(Attributes.KNOCKBACK_RESISTANCE, knockback).add(Attributes.FOLLOW_RANGE, boss ? 48 : 32).add(Attributes.SCALE, 1).add(Attributes.TEMPT_RANGE, 10);
        }
        /**
         * Only these seven kinds get spawn placement rules in living(); the bosses, BLADE and
         * CHAIN do not.
         */
        public boolean natural() { return this == BEETLE || this == IMP || this == HOUND || this == TONG || this == GUARD || this == CASTER || this == BARGE; }
    }

    /**
     * Every kind is registered before the three shot types, and the shot fields stay null until
     * this runs.
     */
    public static void register() {
        for (Kind kind : Kind.values()) living(kind);
        SLAG_GLOB = shot("slag_glob", 0.4f, 0.4f);
        MOLTEN_JAVELIN = shot("molten_javelin", 0.4f, 0.4f);
        PHANTOM_ANVIL = shot("phantom_anvil", 0.98f, 0.98f);
    }

    /**
     * Returns null for any kind before register has run.
     */
    public static EntityType<AshkettleMob> type(Kind kind) { return BY_ID.get(kind.id); }

    /**
     * Reverse lookup by registry path alone. The namespace is not compared, so any entity type
     * whose path equals a kind id maps to that kind. Gives null for a null type, an unregistered
     * type or an unmatched path.
     */
    public static Kind kind(EntityType<?> type) {
        if (type == null) return null;
        Identifier id = BuiltInRegistries.ENTITY_TYPE.getKey(type);
        if (id == null) return null;
        for (Kind kind : Kind.values()) if (kind.id.equals(id.getPath())) return kind;
        return null;
    }

    public static AshkettleMob spawn(Kind kind, ServerLevel level, double x, double y, double z) {
        EntityType<AshkettleMob> type = type(kind);
        if (type == null) return null;
        // create is given the TRIGGERED reason, and a null result from it is passed back to the
        // caller as null.
        AshkettleMob mob = type.create(level, EntitySpawnReason.TRIGGERED);
        if (mob == null) return null;
        // Places the mob at the exact coordinates, facing yaw 180 with level pitch.
        mob.snapTo(x, y, z, 180, 0);
        // Persistence keeps the mob from despawning once it is out of range.
        mob.setPersistenceRequired();
        level.addFreshEntity(mob);
        return mob;
    }

    public static boolean groundSpawn(EntityType<AshkettleMob> type, ServerLevelAccessor level, EntitySpawnReason reason, BlockPos pos, RandomSource random) {
        // Takes the path of the biome's registry key. A biome without a key yields an empty
        // string, which fails the contains check.
        String path = level.getBiome(pos).unwrapKey().map(key -> key.identifier().getPath()).orElse("");
        // Allows a spawn in any biome whose path contains "ashkettle", above a block that renders
        // as a solid cube.
        return path.contains("ashkettle") && level.getBlockState(pos.below()).isSolidRender();
    }

    public static boolean bargeSpawn(EntityType<AshkettleMob> type, ServerLevelAccessor level, EntitySpawnReason reason, BlockPos pos, RandomSource random) {
        String path = level.getBiome(pos).unwrapKey().map(key -> key.identifier().getPath()).orElse("");
        if (!path.contains("ashkettle")) return false;
        // The barge spawns from the highest motion-blocking non-leaf block up to 24 blocks above
        // it, since the spawner offers heights at or below the surface. With ground at 64, that
        // allows y 64 to 88.
        int ground = level.getHeight(Heightmap.Types.MOTION_BLOCKING_NO_LEAVES, pos.getX(), pos.getZ());
        // For example, pos y 70 over ground 64 gives 6 and passes, while y 60 gives -4 and is
        // rejected.
        int above = pos.getY() - ground;
        return above >= 0 && above <= 24;
    }

    private static void living(Kind kind) {
        Identifier id = Mineversity.id(kind.id);
        ResourceKey<EntityType<?>> key = ResourceKey.create(Registries.ENTITY_TYPE, id);
        // Tracking range is 12 chunks for bosses and 8 for the rest. CHAIN and BLADE send position
        // updates every tick instead of every 3 ticks.
        EntityType<AshkettleMob> type = Registry.register(BuiltInRegistries.ENTITY_TYPE, key, EntityType.Builder.of(AshkettleMob::new, kind.category)
            .sized(kind.width, kind.height).clientTrackingRange(kind.boss ? 12 : 8).updateInterval(kind == Kind.CHAIN || kind == Kind.BLADE ? 1 : 3).build(key));
        // A living type needs default attributes registered before any of its entities can be
        // created.
        FabricDefaultAttributeRegistry.register(type, kind.attributes());
        if (kind.natural()) {
            // The barge uses NO_RESTRICTIONS so placement does not demand ground; bargeSpawn alone
            // decides the height band. The other natural kinds use ON_GROUND with groundSpawn.
            if (kind == Kind.BARGE) SpawnPlacements.register(type, SpawnPlacementTypes.NO_RESTRICTIONS, Heightmap.Types.MOTION_BLOCKING_NO_LEAVES, AshkettleMobs::bargeSpawn);
            else SpawnPlacements.register(type, SpawnPlacementTypes.ON_GROUND, Heightmap.Types.MOTION_BLOCKING_NO_LEAVES, AshkettleMobs::groundSpawn);
        }
        // The type is stored only after registration, so type() never returns a half-set-up entry.
        BY_ID.put(kind.id, type);
    }

    /**
     * Registers a MISC projectile type with the given hitbox, a tracking range of 8 chunks and
     * updates every tick.
     */
    private static EntityType<AshkettleShot> shot(String name, float width, float height) {
        ResourceKey<EntityType<?>> key = ResourceKey.create(Registries.ENTITY_TYPE, Mineversity.id(name));
        return Registry.register(BuiltInRegistries.ENTITY_TYPE, key, EntityType.Builder.of(AshkettleShot::new, MobCategory.MISC)
            .sized(width, height).clientTrackingRange(8).updateInterval(1).build(key));
    }
}

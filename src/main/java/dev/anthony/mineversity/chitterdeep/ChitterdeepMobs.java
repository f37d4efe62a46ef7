/*
 * Registers an entity type for each Kind row plus four projectile types, then answers lookups,
 * server-side spawns and natural-spawn checks for them. Every mob type shares ChitterdeepMob as
 * its entity class; a Kind row supplies its category, size, attributes and spawn flags, and
 * living() turns that row into a registered type, default attributes and, for natural kinds, a
 * spawn placement judged by hiveSpawn. register() must run first: type() and spawn() read the
 * BY_ID map it fills, and the projectile fields stay null until then.
 */
package dev.anthony.mineversity.chitterdeep;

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
import net.minecraft.world.level.levelgen.Heightmap;

/** Registry of the Chitterdeep's living roster. Every mob is one generic
 *  {@link ChitterdeepMob} driven by a {@link Kind} descriptor, so the whole bestiary is content,
 *  not classes. */
public final class ChitterdeepMobs {
	private ChitterdeepMobs() {}

	public static final TagKey<EntityType<?>> SKITTERWAKE =
		TagKey.create(Registries.ENTITY_TYPE, Mineversity.id("chitterdeep/skitterwake"));
	public static final TagKey<EntityType<?>> SWARM = TagKey.create(Registries.ENTITY_TYPE, Mineversity.id("chitterdeep/swarm"));
	/** Arena bosses. */
	public static final TagKey<EntityType<?>> BOSSES = TagKey.create(Registries.ENTITY_TYPE, Mineversity.id("chitterdeep/bosses"));
	/** Boss body parts. */
	public static final TagKey<EntityType<?>> PARTS = TagKey.create(Registries.ENTITY_TYPE, Mineversity.id("chitterdeep/boss_parts"));
	public static final TagKey<EntityType<?>> INSECTS = TagKey.create(Registries.ENTITY_TYPE, Mineversity.id("chitterdeep/insects"));

	/**
	 * Each row reads id, category, health, attack damage, armor, speed, knockback resistance,
	 * width, height, flyer, boss, natural. The id is both the registry path and the BY_ID key, so
	 * ids must be unique. Example: XYRRHIX has 1300 health, 18 damage, 16 armor, full knockback
	 * resistance at 1.0 and a 3.2 by 4.6 box.
	 */
	public enum Kind {
		GLOWFLY ("glowfly", MobCategory.AMBIENT, 4, 0, 0, 0.20, 0.0, 0.3f, 0.3f, true, false, true),
		GRUB("grub", MobCategory.CREATURE, 8, 0, 0, 0.12, 0.0, 0.5f, 0.4f, false, false, true),
		SKITTERLING("skitterling", MobCategory.MONSTER, 60, 5, 2, 0.34, 0.0, 0.9f, 0.6f, false, false, true),
		SPITTER("spitter_grub", MobCategory.MONSTER, 160, 0, 4, 0.06, 0.0, 0.9f, 1.1f, false, false, true),
		LURKER ("tunnel_lurker", MobCategory.MONSTER, 220, 10, 6, 0.32, 0.0, 1.2f, 0.7f, false, false, true),
		GOLEM  ("resin_golem", MobCategory.MONSTER, 240, 12, 14, 0.18, 0.0, 1.4f, 2.0f, false, false, true),
		DRONE  ("carapace_drone", MobCategory.MONSTER, 150, 8, 10, 0.26, 0.0, 1.0f, 2.3f, false, false, false),
		HERALD ("brood_herald", MobCategory.MONSTER, 260, 9, 8, 0.24, 0.0, 1.0f, 2.8f, false, false, false),
		MOTH   ("skitterwake_moth_scout", MobCategory.MONSTER, 140, 0, 2, 0.30, 0.0, 1.6f, 0.9f, true, false, true),
		EXCAVATOR("hollow_excavator", MobCategory.MONSTER, 470, 14, 10, 0.32, 1.0, 1.6f, 1.6f, false, true, false),
		/**
		 * Zero-speed rows like the excavator parts still get 0.1 speed, because attributes()
		 * floors it.
		 */
		SEGMENT("hollow_excavator_segment", MobCategory.MONSTER, 20, 0, 0, 0.0, 1.0, 1.4f, 1.4f, false, false, false),
		TAIL("hollow_excavator_tail", MobCategory.MONSTER, 20, 0, 0, 0.0, 1.0, 1.0f, 1.0f, false, false, false),
		THRAX("nest_sentinel_thrax", MobCategory.MONSTER, 500, 16, 14, 0.28, 0.8, 1.2f, 3.2f, false, true, false),
		VESPER("vesper_the_pheromancer", MobCategory.MONSTER, 520, 10, 8, 0.25, 0.0, 1.0f, 2.6f, false, true, false),
		XYRRHIX("brood_empress_xyrrhix", MobCategory.MONSTER, 1300, 18, 16, 0.25, 1.0, 3.2f, 4.6f, false, true, false),
		EGG    ("xyrrhix_egg", MobCategory.MISC, 10, 0, 0, 0.0, 0.0, 0.8f, 1.0f, false, false, false),
		SHARD  ("xyrrhix_carapace_shard", MobCategory.MISC, 20, 0, 0, 0.0, 0.0, 0.8f, 0.6f, false, false, false),
		BUG    ("hive_drone_bug", MobCategory.MISC, 8, 3, 0, 0.30, 0.0, 0.4f, 0.27f, false, false, false),
		MITE   ("brood_mite", MobCategory.MISC, 6, 4, 0, 0.30, 0.0, 0.32f, 0.21f, false, false, false);

		public final String id;
		public final MobCategory category;
		public final double health;
		public final double damage;
		public final double armor;
		public final double speed;
		public final double knockback;
		public final float width, height;
		public final boolean flyer;
		public final boolean boss;
		public final boolean natural; // spawns naturally in the Chitterdeep biomes

		Kind(String id, MobCategory category, double health, double damage, double armor,
			double speed, double knockback, float width, float height, boolean flyer, boolean boss, boolean natural) {
			this.id = id; this.category = category; this.health = health; this.damage = damage;
			this.armor = armor; this.speed = speed; this.knockback = knockback;
			this.width = width; this.height = height; this.flyer = flyer; this.boss = boss;
			this.natural = natural;
		}

		/** Build this kind's attribute block from the descriptor. */
		public AttributeSupplier.Builder attributes() {
			// Starts from the vanilla monster defaults and overrides them from the row. Example:
			// SEGMENT's speed 0.0 becomes 0.1 while GLOWFLY's 0.20 is kept; follow range is 48
			// blocks for bosses and 24 otherwise.
			return Monster.createMonsterAttributes()
				.add(Attributes.MAX_HEALTH, health)
				.add(Attributes.ATTACK_DAMAGE, damage)
				.add(Attributes.ARMOR, armor)
				// both speeds, floored at 0.1
				.add(Attributes.MOVEMENT_SPEED, Math.max(0.1, speed))
				.add(Attributes.FLYING_SPEED, Math.max(0.1, speed))
				.add(Attributes.KNOCKBACK_RESISTANCE, knockback)
				.add(Attributes.FOLLOW_RANGE, boss ? 48 : 24)
				.add(Attributes.TEMPT_RANGE, 10);
		}
	}

	/**
	 * Kind id to registered mob type, in Kind declaration order; filled by living().
	 */
	private static final Map<String, EntityType<ChitterdeepMob>> BY_ID = new LinkedHashMap<>();
	/**
	 * Projectile types, null until register() runs.
	 */
	public static EntityType<ChitterdeepShot> BARB, BOMB, BOLT, SAC;

	/** Register every EntityType (+ its default attributes). */
	public static void register() {
		// Mobs register first in declaration order, then the four projectiles.
		for (Kind k : Kind.values()) living(k);
		BARB = shot("stingshot_barb", 0.3f, 0.3f);
		BOMB = shot("brood_bomb", 0.5f, 0.5f);
		BOLT = shot("pheromone_bolt", 0.4f, 0.4f);
		SAC = shot("pheromone_sac", 0.25f, 0.25f);
	}

	/**
	 * Null before register() has run.
	 */
	public static EntityType<ChitterdeepMob> type(Kind kind) { return BY_ID.get(kind.id); }

	/** the Kind behind an entity type, or null for anything outside the roster */
	public static Kind kind(EntityType<?> type) {
		// Returns null for a null type or one without a registry key. Only the key's path is
		// compared with each Kind id, so a type from any namespace whose path matches, such as
		// grub, maps to that Kind.
		if (type == null) return null;
		Identifier id = net.minecraft.core.registries.BuiltInRegistries.ENTITY_TYPE.getKey(type);
		if (id == null) return null;
		for (Kind k : Kind.values()) if (k.id.equals(id.getPath())) return k;
		return null;
	}

	/** Spawn a Chitterdeep creature into a level (server-side). Returns it, or null. */
	public static ChitterdeepMob spawn(Kind kind, ServerLevel level, double x, double y, double z) {
		EntityType<ChitterdeepMob> type = type(kind);
		if (type == null) return null;
		ChitterdeepMob mob = type.create(level, EntitySpawnReason.TRIGGERED);
		if (mob == null) return null;
		mob.snapTo(x, y, z, 180f, 0f);
		// not a despawn candidate
		mob.setPersistenceRequired();
		level.addFreshEntity(mob);
		return mob;
	}

	/** where a kind may spawn naturally: only in Chitterdeep biomes, and grounded kinds need
	 *  a solid block underfoot */
	public static boolean hiveSpawn(EntityType<ChitterdeepMob> type, ServerLevelAccessor level,
			EntitySpawnReason reason, BlockPos pos, RandomSource random) {
		// The biome's key path must contain chitterdeep; a biome without a key falls back to a
		// path that never matches and is refused.
		String biome = level.getBiome(pos).unwrapKey().map(k -> k.identifier().getPath()).orElse("");
		if (!biome.contains("chitterdeep")) return false;
		Kind k = kind(type);
		if (k == Kind.GLOWFLY || k == Kind.MOTH) return true; // fliers ignore footing
		// Grounded kinds need the block below the spawn position to be solid-rendering.
		return level.getBlockState(pos.below()).isSolidRender();
	}

	/**
	 * Builds and registers one mob type from its row, attaches its default attributes, adds a
	 * placement for natural kinds, and records the type in BY_ID. Bosses are tracked by clients
	 * from 12 chunks away, others from 8, with position updates every 3 ticks.
	 */
	private static void living(Kind kind) {
		Identifier id = Mineversity.id(kind.id);
		ResourceKey<EntityType<?>> key = ResourceKey.create(Registries.ENTITY_TYPE, id);
		EntityType<ChitterdeepMob> type = Registry.register(BuiltInRegistries.ENTITY_TYPE, key,
			EntityType.Builder.of(ChitterdeepMob::new, kind.category)
				.sized(kind.width, kind.height)
				.clientTrackingRange(kind.boss ? 12 : 8)
				.updateInterval(3)
				.build(key));
		FabricDefaultAttributeRegistry.register(type, kind.attributes());
		// natural spawn placement; the biome is checked in hiveSpawn()
		if (kind.natural) {
			// Kinds with natural false get no placement at all. Glowflies and moths use
			// NO_RESTRICTIONS; every other natural kind needs ON_GROUND footing, and hiveSpawn
			// then checks the biome.
			if (kind == Kind.GLOWFLY || kind == Kind.MOTH) {
				// fliers ignore footing entirely
				SpawnPlacements.register(type, SpawnPlacementTypes.NO_RESTRICTIONS,
					Heightmap.Types.MOTION_BLOCKING_NO_LEAVES, ChitterdeepMobs::hiveSpawn);
			} else {
				SpawnPlacements.register(type, SpawnPlacementTypes.ON_GROUND,
					Heightmap.Types.MOTION_BLOCKING_NO_LEAVES, ChitterdeepMobs::hiveSpawn);
			}
		}
		// Recorded last, after the type is registered and has its attributes.
		BY_ID.put(kind.id, type);
	}

	/**
	 * Projectiles share ChitterdeepShot and MISC; updateInterval 1 sends their position every
	 * tick, unlike the 3-tick interval of mobs.
	 */
	private static EntityType<ChitterdeepShot> shot(String name, float w, float h) {
		ResourceKey<EntityType<?>> key = ResourceKey.create(Registries.ENTITY_TYPE, Mineversity.id(name));
		return Registry.register(BuiltInRegistries.ENTITY_TYPE, key,
			EntityType.Builder.of(ChitterdeepShot::new, MobCategory.MISC)
				.sized(w, h).clientTrackingRange(8).updateInterval(1).build(key));
	}
}

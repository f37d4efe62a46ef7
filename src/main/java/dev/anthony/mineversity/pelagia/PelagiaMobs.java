/*
 * Registers every Pelagia creature and projectile entity type and keeps the lookups between them.
 * register() walks the Kind table and turns each row into an entity type with its size, tracking
 * range, default attributes and, for naturally spawning kinds, a placement rule that defers to
 * seaSpawn. It then registers the four projectile types. BY_ID stays empty and the projectile
 * fields stay null until register() has run, so type(), spawn() and the PelagiaShot launchers
 * yield nothing before that.
 */
package dev.anthony.mineversity.pelagia;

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
import net.minecraft.world.level.material.Fluids;

public final class PelagiaMobs {
	/**
	 * Tag keys only; nothing in this class adds types to them or reads them.
	 */
	public static final TagKey<EntityType<?>> DROWNLIT = TagKey.create(Registries.ENTITY_TYPE, Mineversity.id("pelagia_nox/drownlit"));
	public static final TagKey<EntityType<?>> FAUNA = TagKey.create(Registries.ENTITY_TYPE, Mineversity.id("pelagia_nox/fauna"));
	public static final TagKey<EntityType<?>> BOSSES = TagKey.create(Registries.ENTITY_TYPE, Mineversity.id("pelagia_nox/bosses"));
	public static final TagKey<EntityType<?>> PARTS = TagKey.create(Registries.ENTITY_TYPE, Mineversity.id("pelagia_nox/boss_parts"));
	public static final TagKey<EntityType<?>> AQUATIC = TagKey.create(Registries.ENTITY_TYPE, Mineversity.id("pelagia_nox/aquatic"));
	public static final TagKey<EntityType<?>> LIGHT_HUNTERS = TagKey.create(Registries.ENTITY_TYPE, Mineversity.id("pelagia_nox/light_hunters"));
	/**
	 * Registered living types keyed by Kind.id; register() fills it in enum declaration order.
	 */
	private static final Map<String, EntityType<PelagiaMob>> BY_ID = new LinkedHashMap<>();
	/**
	 * Projectile types stay null until register() assigns them; PelagiaShot.launch returns quietly
	 * while one is null.
	 */
	public static EntityType<PelagiaShot> DEPTH_CHARGE;
	public static EntityType<PelagiaShot> LURE_LANTERN;
	public static EntityType<PelagiaShot> TIDE_WAVE;
	public static EntityType<PelagiaShot> INK;

	private PelagiaMobs() {
	}

	public enum Kind {
		/**
		 * Each row reads: registry path, spawn category, max health, attack damage, armor, land
		 * speed, swim speed, knockback resistance, hitbox width and height, then the boss,
		 * natural, water and cull flags. Only rows with natural set get a spawn placement in
		 * living(), and boss widens both follow range and tracking range.
		 */
		SHELLBACK("shellback", MobCategory.CREATURE, 20, 0, 2, .20, .90, 0, .9f, .8f, false, true, false, true),
		KRILL("lumen_krill", MobCategory.WATER_AMBIENT, 6, 0, 0, .10, .60, 0, .8f, .8f, false, true, true, true),
		JAW("lanternjaw", MobCategory.MONSTER, 170, 9, 4, .10, .90, 0, 1.4f, 1.3f, false, true, true, false),
		EEL("gulper_eel", MobCategory.MONSTER, 220, 11, 4, .10, 1.10, 0, 1f, .8f, false, true, true, false),
		CRAWLER("brine_crawler", MobCategory.MONSTER, 190, 8, 10, .25, .70, 0, 1.3f, .9f, false, true, true, true),
		STALKER("lure_stalker", MobCategory.MONSTER, 260, 12, 6, .26, .90, 0, .8f, 3.1f, false, false, true, false),
		DIVER("pressure_diver", MobCategory.MONSTER, 300, 14, 12, .22, .70, .2, 1.2f, 2.7f, false, false, true, false),
		SCOUT("pale_lure_scout", MobCategory.MONSTER, 170, 0, 2, .10, .80, 0, .6f, .8f, false, true, true, true),
		GULP("gulpmaw", MobCategory.MONSTER, 540, 18, 10, .10, 1, 1, 4.5f, 5, true, false, true, false),
		NODE("gulpmaw_stomach_node", MobCategory.MISC, 10, 0, 0, 0, 0, 1, .8f, .7f, false, false, false, true),
		ABBOT("lamplighter_abbot", MobCategory.MONSTER, 570, 12, 8, .10, .80, .4, 1f, 3.5f, true, false, true, false),
		WRAITH("kelpwraith", MobCategory.MONSTER, 600, 13, 6, .10, .90, .3, 1.2f, 3.6f, true, false, true, false),
		NHAL("admiral_nhal", MobCategory.MONSTER, 1550, 18, 16, .22, .60, 1, 2.2f, 4, true, false, true, false),
		ANGLER("admiral_nhal_angler", MobCategory.MONSTER, 1550, 16, 8, .10, 1, 1, 1.6f, 4.4f, true, false, true, false);

		public final String id;
		public final MobCategory category;
		public final double health;
		public final double damage;
		public final double armor;
		/**
		 * Land speed; attributes() raises anything below .1 to .1, so NODE's 0 still ends up as a
		 * movement speed of .1.
		 */
		public final double land;
		public final double swim;
		public final double knockback;
		public final float width;
		public final float height;
		public final boolean boss;
		public final boolean natural;
		public final boolean water;
		public final boolean cull;

		Kind(String id, MobCategory category, double health, double damage, double armor, double land, double swim, double knockback, float width, float height, boolean boss, boolean natural, boolean water, boolean cull) {
			this.id = id;
			this.category = category;
			this.health = health;
			this.damage = damage;
			this.armor = armor;
			this.land = land;
			this.swim = swim;
			this.knockback = knockback;
			this.width = width;
			this.height = height;
			this.boss = boss;
			this.natural = natural;
			this.water = water;
			this.cull = cull;
		}

		/**
		 * Starts from the vanilla monster attribute set and overrides it from this row. Example:
		 * GULP gives health 540, damage 18, armor 10, speed .10, knockback resistance 1 and follow
		 * range 48 because it is a boss, while a non-boss gets 24.
		 */
		public AttributeSupplier.Builder attributes() {
			return Monster.createMonsterAttributes()
					.add(Attributes.MAX_HEALTH, health)
					.add(Attributes.ATTACK_DAMAGE, damage)
					.add(Attributes.ARMOR, armor)
					.add(Attributes.MOVEMENT_SPEED, Math.max(.1, land))
					.add(Attributes.KNOCKBACK_RESISTANCE, knockback)
					.add(Attributes.FOLLOW_RANGE, boss ? 48 : 24)
					.add(Attributes.TEMPT_RANGE, 10);
		}
	}

	/**
	 * Registers all living kinds first and then the projectiles; type(), spawn() and the shot
	 * launchers only work once this has run.
	 */
	public static void register() {
		for (Kind kind : Kind.values()) living(kind);
		DEPTH_CHARGE = shot("depth_charge", .25f, .25f);
		LURE_LANTERN = shot("lure_lantern", .40f, .50f);
		TIDE_WAVE = shot("tide_wave", .50f, .50f);
		INK = shot("nhal_ink_glob", .25f, .25f);
	}

	/**
	 * Returns null for any kind before register() has run.
	 */
	public static EntityType<PelagiaMob> type(Kind kind) {
		return BY_ID.get(kind.id);
	}

	/**
	 * Reverse lookup that compares only the registry path with Kind.id and ignores the namespace.
	 * A null type, an unregistered type or a path that matches no row gives null.
	 */
	public static Kind kind(EntityType<?> type) {
		if (type == null) return null;
		Identifier id = BuiltInRegistries.ENTITY_TYPE.getKey(type);
		if (id == null) return null;
		for (Kind kind : Kind.values()) if (kind.id.equals(id.getPath())) return kind;
		return null;
	}

	/**
	 * Returns null when the kind has no registered type or creation fails. Otherwise the mob is
	 * placed facing yaw 180, marked persistent so it does not despawn, and added to the level.
	 */
	public static PelagiaMob spawn(Kind kind, ServerLevel level, double x, double y, double z) {
		EntityType<PelagiaMob> type = type(kind);
		if (type == null) return null;
		PelagiaMob mob = type.create(level, EntitySpawnReason.TRIGGERED);
		if (mob == null) return null;
		mob.snapTo(x, y, z, 180f, 0);
		mob.setPersistenceRequired();
		level.addFreshEntity(mob);
		return mob;
	}

	/**
	 * Placement predicate for natural spawns. The biome must have a registry key whose path
	 * contains pelagia_nox; a biome without a key maps to an empty path and is refused. SHELLBACK
	 * then needs a solid-rendering block beneath, and every other kind needs water at the spawn
	 * position.
	 */
	public static boolean seaSpawn(EntityType<PelagiaMob> type, ServerLevelAccessor level, EntitySpawnReason reason, BlockPos pos, RandomSource random) {
		String path = level.getBiome(pos).unwrapKey().map(key -> key.identifier().getPath()).orElse("");
		if (!path.contains("pelagia_nox")) return false;
		Kind kind = kind(type);
		if (kind == Kind.SHELLBACK) return level.getBlockState(pos.below()).isSolidRender();
		return level.getFluidState(pos).is(Fluids.WATER);
	}

	/**
	 * Builds one living type from a Kind row: bosses are tracked out to 12 chunks instead of 8,
	 * and all living types sync every 3 ticks. Default attributes are registered for every kind
	 * and a spawn placement only for natural ones. The type is stored in BY_ID last.
	 */
	@SuppressWarnings("unchecked")
	private static void living(Kind kind) {
		Identifier id = Mineversity.id(kind.id);
		ResourceKey<EntityType<?>> key = ResourceKey.create(Registries.ENTITY_TYPE, id);
		EntityType<PelagiaMob> type = Registry.register(
				BuiltInRegistries.ENTITY_TYPE,
				key,
				EntityType.Builder.of(PelagiaMob::new, kind.category)
						.sized(kind.width, kind.height)
						.clientTrackingRange(kind.boss ? 12 : 8)
						.updateInterval(3)
						.build(key));
		FabricDefaultAttributeRegistry.register(type, kind.attributes());
		if (kind.natural) {
			// SHELLBACK uses ground placement and all other natural kinds use water placement;
			// both go through seaSpawn.
			if (kind == Kind.SHELLBACK) SpawnPlacements.register(type, SpawnPlacementTypes.ON_GROUND, Heightmap.Types.MOTION_BLOCKING_NO_LEAVES, PelagiaMobs::seaSpawn);
			else SpawnPlacements.register(type, SpawnPlacementTypes.IN_WATER, Heightmap.Types.MOTION_BLOCKING_NO_LEAVES, PelagiaMobs::seaSpawn);
		}
		BY_ID.put(kind.id, type);
	}

	/**
	 * Registers a MISC projectile type with a tracking range of 8 that syncs every tick, rather
	 * than every 3 ticks as the living types do.
	 */
	@SuppressWarnings("unchecked")
	private static EntityType<PelagiaShot> shot(String name, float width, float height) {
		ResourceKey<EntityType<?>> key = ResourceKey.create(Registries.ENTITY_TYPE, Mineversity.id(name));
		return Registry.register(
				BuiltInRegistries.ENTITY_TYPE,
				key,
				EntityType.Builder.of(PelagiaShot::new, MobCategory.MISC)
						.sized(width, height)
						.clientTrackingRange(8)
						.updateInterval(1)
						.build(key));
	}
}

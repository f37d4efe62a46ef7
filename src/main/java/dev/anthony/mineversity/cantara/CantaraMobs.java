/*
 * Builds the Cantara creatures and the two shot entity types from the rows of Kind and keeps them
 * in a lookup map. register() has to run before type(), spawn() or the PITCH_NOTE and PRISM_DISC
 * fields are used, because all of them stay null until it does. For each Kind, living() registers
 * a sized entity type, installs default attributes built from that row, attaches a natural-spawn
 * predicate when the kind is natural, and records the type in BY_ID under the kind's id. kind()
 * goes the other way, matching a registered type's registry path against each Kind id.
 */
package dev.anthony.mineversity.cantara;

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
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.levelgen.Heightmap;

// Cantara mob kinds: their attributes, entity type registration and
// natural spawn rules, plus the two shot entity types.
public final class CantaraMobs {

	public static final TagKey<EntityType<?>> CHORAI = TagKey.create(Registries.ENTITY_TYPE,
			Mineversity.id("cantara/chorai"));

	public static final TagKey<Block> REFLECTORS = TagKey.create(Registries.BLOCK,
			Mineversity.id("cantara/beam_reflectors"));

	/**
	 * Constructor order per row: id path, mob category, max health, attack damage, armor, movement
	 * speed, knockback resistance, hitbox width and height, flyer flag, boss flag.
	 */
	public enum Kind {
		CHIMEHORN("chimehorn", MobCategory.CREATURE, 16, 0, 0, 0.25, 0, 0.9f, 1.6f, false, false),
		HUMMER("hummer", MobCategory.AMBIENT, 6, 0, 0, 0.5, 0, 0.4f, 0.7f, true, false),
		SHARDLING("shardling", MobCategory.MONSTER, 80, 5, 2, 0.38, 0, 0.5f, 0.7f, false, false),
		SENTINEL("prism_sentinel", MobCategory.MONSTER, 120, 0, 10, 0.0, 1.0, 1.0f, 3.0f, false, false),
		GLASSWING("glasswing", MobCategory.MONSTER, 100, 7, 2, 0.7, 0, 0.8f, 0.6f, true, false),
		DUELIST("resonant_duelist", MobCategory.MONSTER, 200, 10, 8, 0.30, 0, 0.7f, 2.6f, false, false),
		WARDEN("tone_warden", MobCategory.MONSTER, 180, 6, 12, 0.22, 0, 0.8f, 2.9f, true, false),
		SCOUT("chorai_scout_prism", MobCategory.MONSTER, 80, 0, 0, 0.20, 0, 0.6f, 0.9f, true, false),
		COLOSSUS("tuning_fork_colossus", MobCategory.MONSTER, 280, 14, 12, 0.20, 1.0, 2.2f, 4.1f, false, true),
		SOPRANO("glass_choir_soprano", MobCategory.MONSTER, 100, 0, 4, 0.15, 0, 0.7f, 2.1f, true, true),
		ALTO("glass_choir_alto", MobCategory.MONSTER, 100, 0, 4, 0.15, 0, 0.8f, 1.9f, true, true),
		BASS("glass_choir_bass", MobCategory.MONSTER, 100, 0, 6, 0.12, 0, 1.0f, 1.8f, true, true),
		SHATTERWING("shatterwing", MobCategory.MONSTER, 320, 12, 8, 0.6, 0, 2.6f, 2.2f, true, true),
		SHARD("shatterwing_shard", MobCategory.MISC, 4, 6, 0, 0.9, 0, 0.3f, 0.3f, true, false),
		ILUNE("maestra_ilune", MobCategory.MONSTER, 750, 0, 10, 0.15, 0, 1.6f, 4.2f, true, true);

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

		Kind(String id, MobCategory category, double health, double damage, double armor, double speed,
				double knockback, float width, float height, boolean flyer, boolean boss) {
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
		}

		/**
		 * Starts from the vanilla monster defaults and overrides them with the row's values.
		 * Flying speed has a floor of 0.1, so SENTINEL (speed 0.0) still gets 0.1. Follow range is
		 * 48 for bosses and 24 for others.
		 */
		public AttributeSupplier.Builder attributes() {
			var builder = Monster.createMonsterAttributes().add(Attributes.MAX_HEALTH, this.health)
					.add(Attributes.ATTACK_DAMAGE, this.damage).add(Attributes.ARMOR, this.armor)
					.add(Attributes.MOVEMENT_SPEED, this.speed)
					.add(Attributes.FLYING_SPEED, Math.max(0.1, this.speed))
					.add(Attributes.KNOCKBACK_RESISTANCE, this.knockback)
					.add(Attributes.FOLLOW_RANGE, this.boss ? 48.0 : 24.0)
					.add(Attributes.SCALE, 1.0).add(Attributes.TEMPT_RANGE, 10.0);
			return builder;
		}

		/**
		 * True for eight kinds: CHIMEHORN, HUMMER, SHARDLING, SENTINEL, GLASSWING, DUELIST, WARDEN
		 * and SCOUT. Only these get a spawn placement in living(); the other seven appear only
		 * through explicit spawning, such as spawn().
		 */
		public boolean natural() {
			return this != COLOSSUS && this != SOPRANO && this != ALTO && this != BASS && this != SHATTERWING
					&& this != SHARD && this != ILUNE;
		}

	}

	/**
	 * Keyed by Kind.id and filled only by living(), so it is empty until register() runs; the
	 * linked map keeps registration order.
	 */
	private static final Map<String, EntityType<CantaraMob>> BY_ID = new LinkedHashMap<>();
	/**
	 * Both shot types are assigned in register(); CantaraShot.launch checks for null and returns
	 * no shot while they are unset.
	 */
	public static EntityType<CantaraShot> PITCH_NOTE;
	public static EntityType<CantaraShot> PRISM_DISC;

	private CantaraMobs() {
	}

	/**
	 * All mob kinds are registered first, in enum order, and the two shot types after them.
	 */
	public static void register() {
		for (Kind kind : Kind.values())
			living(kind);
		PITCH_NOTE = shot("pitch_note", 0.25f, 0.25f);
		PRISM_DISC = shot("prism_disc", 0.4f, 0.15f);
	}

	/**
	 * Gives null for an unknown id or before register() has run.
	 */
	public static EntityType<CantaraMob> type(String id) {
		return BY_ID.get(id);
	}

	public static EntityType<CantaraMob> type(Kind kind) {
		return BY_ID.get(kind.id);
	}

	/**
	 * Compares only the registry path, not the namespace, against each Kind id. It gives null for
	 * a null type, an unregistered type, or a path no kind uses, such as pitch_note.
	 */
	public static Kind kind(EntityType<?> type) {
		if (type == null)
			return null;
		var id = BuiltInRegistries.ENTITY_TYPE.getKey(type);
		if (id == null)
			return null;
		for (Kind kind : Kind.values())
			if (kind.id.equals(id.getPath()))
				return kind;
		return null;
	}

	/**
	 * Creates the mob with the TRIGGERED reason and places it facing yaw 180 with pitch 0. It is
	 * marked persistent and tagged before being added to the level. Gives null if the kind is
	 * unregistered or creation fails.
	 */
	public static CantaraMob spawn(Kind kind, ServerLevel level, double x, double y, double z) {
		var type = type(kind);
		if (type == null)
			return null;
		var mob = type.create(level, EntitySpawnReason.TRIGGERED);
		if (mob == null)
			return null;
		mob.snapTo(x, y, z, 180.0f, 0.0f);
		mob.setPersistenceRequired();
		mob.addTag("mv_b5_guard");
		level.addFreshEntity(mob);
		return mob;
	}

	/**
	 * Used for CHIMEHORN only. The block below must be calcite, or a block in any namespace whose
	 * path contains cantarite or equals prism_salt. Raw brightness must also be 9 or more; light 8
	 * fails.
	 */
	public static boolean chimeSpawn(EntityType<CantaraMob> type, ServerLevelAccessor level,
			EntitySpawnReason reason, BlockPos pos, RandomSource random) {
		var below = level.getBlockState(pos.below());
		var id = BuiltInRegistries.BLOCK.getKey(below.getBlock());
		boolean ground = below.is(Blocks.CALCITE)
				|| (id != null && (id.getPath().contains("cantarite") || "prism_salt".equals(id.getPath())));
		return ground && level.getLevel().getMaxLocalRawBrightness(pos) > 8;
	}

	/**
	 * Used for the natural non-flyers without their own rule, SHARDLING and DUELIST, and defers to
	 * vanilla monster rules.
	 */
	public static boolean groundSpawn(EntityType<CantaraMob> type, ServerLevelAccessor level,
			EntitySpawnReason reason, BlockPos pos, RandomSource random) {
		return Monster.checkMonsterSpawnRules(type, level, reason, pos, random);
	}

	/**
	 * Used for SENTINEL; it checks neither light nor ground. A biome without a key yields an empty
	 * path, so the spawn is refused.
	 */
	public static boolean sentinelSpawn(EntityType<CantaraMob> type, ServerLevelAccessor level,
			EntitySpawnReason reason, BlockPos pos, RandomSource random) {
		String path = level.getBiome(pos).unwrapKey().map(key -> key.identifier().getPath()).orElse("");
		return path.contains("hollow_choir") || path.contains("resonant_spires");
	}

	/**
	 * Used for the natural flyers HUMMER, GLASSWING, WARDEN and SCOUT. Example: heightmap value 64
	 * at the column, pos y 70 gives 6 above, which is accepted; y 66 gives 2 and y 90 gives 26,
	 * which are rejected. Raw brightness above 11 rejects the spawn first.
	 */
	public static boolean flyerSpawn(EntityType<CantaraMob> type, ServerLevelAccessor level,
			EntitySpawnReason reason, BlockPos pos, RandomSource random) {
		if (level.getLevel().getMaxLocalRawBrightness(pos) > 11)
			return false;
		int ground = level.getHeight(Heightmap.Types.MOTION_BLOCKING_NO_LEAVES, pos.getX(), pos.getZ());
		int above = pos.getY() - ground;
		return above >= 3 && above <= 24;
	}

	/**
	 * Bosses are tracked at range 12 and others at 8. SHARD sends updates every tick, and the
	 * others every 3 ticks.
	 */
	private static void living(Kind kind) {
		var id = Mineversity.id(kind.id);
		var key = ResourceKey.create(Registries.ENTITY_TYPE, id);
		var type = Registry.register(BuiltInRegistries.ENTITY_TYPE, key,
				EntityType.Builder.of(CantaraMob::new, kind.category).sized(kind.width, kind.height)
						.clientTrackingRange(kind.boss ? 12 : 8).updateInterval(kind == Kind.SHARD ? 1 : 3)
						.build(key));
		FabricDefaultAttributeRegistry.register(type, kind.attributes());
		// CHIMEHORN and SENTINEL have their own predicates; the rest are split by the flyer flag.
		// Flyers use NO_RESTRICTIONS placement, and flyerSpawn does the height check.
		if (kind.natural()) {
			if (kind == Kind.CHIMEHORN)
				SpawnPlacements.register(type, SpawnPlacementTypes.ON_GROUND,
						Heightmap.Types.MOTION_BLOCKING_NO_LEAVES, CantaraMobs::chimeSpawn);
			else if (kind == Kind.SENTINEL)
				SpawnPlacements.register(type, SpawnPlacementTypes.ON_GROUND,
						Heightmap.Types.MOTION_BLOCKING_NO_LEAVES, CantaraMobs::sentinelSpawn);
			else if (kind.flyer)
				SpawnPlacements.register(type, SpawnPlacementTypes.NO_RESTRICTIONS,
						Heightmap.Types.MOTION_BLOCKING_NO_LEAVES, CantaraMobs::flyerSpawn);
			else
				SpawnPlacements.register(type, SpawnPlacementTypes.ON_GROUND,
						Heightmap.Types.MOTION_BLOCKING_NO_LEAVES, CantaraMobs::groundSpawn);
		}
		// Stored only after registration succeeds, so type() never returns a type that lacks
		// attributes.
		BY_ID.put(kind.id, type);
	}

	/**
	 * Shots are MISC, tracked at range 8 and updated every tick so clients see smooth flight.
	 */
	private static EntityType<CantaraShot> shot(String name, float width, float height) {
		var key = ResourceKey.create(Registries.ENTITY_TYPE, Mineversity.id(name));
		return Registry.register(BuiltInRegistries.ENTITY_TYPE, key,
				EntityType.Builder.of(CantaraShot::new, MobCategory.MISC).sized(width, height)
						.clientTrackingRange(8).updateInterval(1).build(key));
	}

}

/*
 * Creates and finds one pocket dimension per living backpack, named from the backpack's UUID and
 * built with LivingBackpackGenerator. bind must run first, because ensure and restore read the
 * server objects it stores in static fields; until then they do nothing or return null. levelKey
 * and uuidOf convert between a UUID and a dimension key. restore reopens every backpack that
 * LivingBackpackData lists as open.
 */
package dev.anthony.mineversity.world;

import dev.anthony.mineversity.Mineversity;
import dev.anthony.mineversity.block.ModBlocks;

import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.Executor;

import net.minecraft.core.Holder;
import net.minecraft.core.LayeredRegistryAccess;
import net.minecraft.core.RegistryAccess;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.Identifier;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.RegistryLayer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.biome.Biome;
import net.minecraft.world.level.biome.BiomeManager;
import net.minecraft.world.level.biome.Biomes;
import net.minecraft.world.level.biome.FixedBiomeSource;
import net.minecraft.world.level.dimension.DimensionType;
import net.minecraft.world.level.dimension.LevelStem;
import net.minecraft.world.level.storage.DerivedLevelData;
import net.minecraft.world.level.storage.LevelStorageSource;
import net.minecraft.world.level.storage.WorldData;

public final class LivingBackpackDims {
	/**
	 * The dimension type every pocket level is created with. ensure looks it up in the registry,
	 * and an absent entry makes ensure fail.
	 */
	public static final ResourceKey<DimensionType> TYPE = ResourceKey.create(
			Registries.DIMENSION_TYPE,
			Mineversity.id("living_backpack")
	);

	private static MinecraftServer server;
	private static Executor executor;
	private static LevelStorageSource.LevelStorageAccess storage;
	private static WorldData worldData;
	private static LayeredRegistryAccess<RegistryLayer> registries;
	/**
	 * ensure reads loaded pockets from this map and puts new ones into it.
	 */
	private static Map<ResourceKey<Level>, ServerLevel> levels;
	private static long seed;

	private LivingBackpackDims() {
	}

	public static void bind(
			MinecraftServer server,
			Executor executor,
			LevelStorageSource.LevelStorageAccess storage,
			WorldData worldData,
			LayeredRegistryAccess<RegistryLayer> registries,
			Map<ResourceKey<Level>, ServerLevel> levels,
			long seed
	) {
		LivingBackpackDims.server = server;
		LivingBackpackDims.executor = executor;
		LivingBackpackDims.storage = storage;
		LivingBackpackDims.worldData = worldData;
		LivingBackpackDims.registries = registries;
		LivingBackpackDims.levels = levels;
		LivingBackpackDims.seed = seed;
	}

	// the path is "living_" followed by the UUID's 32 hex digits
	public static ResourceKey<Level> levelKey(UUID id) {
		return ResourceKey.create(Registries.DIMENSION, Mineversity.id("living_" + id.toString().replace("-", "")));
	}

	/**
	 * Reverses levelKey. The path must be the prefix plus exactly 32 characters, which are
	 * regrouped 8-4-4-4-12 with dashes. Only the path is checked, not the namespace, and null is
	 * returned when the shape or the hex is wrong.
	 */
	public static UUID uuidOf(Level level) {
		if (level == null) return null;
		String path = level.dimension().identifier().getPath();
		if (!path.startsWith("living_") || path.length() != "living_".length() + 32) return null;
		String hex = path.substring("living_".length());
		String dashed = hex.substring(0, 8) + "-"
				+ hex.substring(8, 12) + "-"
				+ hex.substring(12, 16) + "-"
				+ hex.substring(16, 20) + "-"
				+ hex.substring(20);
		try {
			return UUID.fromString(dashed);
		} catch (IllegalArgumentException ignored) {
			return null;
		}
	}

	public static boolean isPocket(Level level) {
		return uuidOf(level) != null;
	}

	// loads every chunk the room and its walls cover
	public static boolean prepare(ServerLevel level) {
		if (level == null || ModBlocks.FILL == null) {
			// Logs the fill block's identifier when that block is missing; otherwise it logs
			// "level".
			Mineversity.LOGGER.error("Living backpack room is missing {}", ModBlocks.FILL == null ? Mineversity.id("fill") : "level");
			return false;
		}
		// 28 matches HALF + SHELL in LivingBackpackGenerator. floorDiv(-28, 16) is -2 and
		// floorDiv(28, 16) is 1, so chunks -2 to 1 are loaded on each axis: 16 chunks covering
		// blocks -32 to 31.
		int blocks = 28;
		int min = Math.floorDiv(-blocks, 16);
		int max = Math.floorDiv(blocks, 16);
		try {
			for (int x = min; x <= max; x++) {
				for (int z = min; z <= max; z++) {
					if (level.getChunk(x, z) == null) return false;
				}
			}
			return true;
		} catch (RuntimeException error) {
			Mineversity.LOGGER.error("Could not build living backpack room", error);
			return false;
		}
	}

	// returns the pocket world for the id, creating and registering it if it is not loaded yet
	public static ServerLevel ensure(UUID id) {
		if (id == null || server == null || levels == null || registries == null
				|| executor == null || storage == null || worldData == null) return null;
		ResourceKey<Level> key = levelKey(id);
		ServerLevel existing = levels.get(key);
		// A pocket already in the map is returned as is, so repeated calls never build a second
		// level for the same id.
		if (existing != null) return existing;
		try {
			RegistryAccess access = registries.compositeAccess();
			Holder<DimensionType> type = access.lookupOrThrow(Registries.DIMENSION_TYPE).getOrThrow(TYPE);
			Holder<Biome> plains = access.lookupOrThrow(Registries.BIOME).getOrThrow(Biomes.PLAINS);
			// Wraps the overworld's level data instead of giving the pocket its own.
			DerivedLevelData data = new DerivedLevelData(worldData, worldData.overworldData());
			// The stem pairs the pocket dimension type with the room generator over a single
			// plains biome. The empty list gives the level no custom spawners.
			ServerLevel level = new ServerLevel(
					server,
					executor,
					storage,
					data,
					key,
					new LevelStem(type, new LivingBackpackGenerator(new FixedBiomeSource(plains))),
					worldData.isDebugWorld(),
					BiomeManager.obfuscateSeed(seed),
					List.of(),
					false
			);
			levels.put(key, level);
			level.getWorldBorder().setAbsoluteMaxSize(server.getAbsoluteMaxWorldSize());
			server.getPlayerList().addWorldborderListener(level);
			return level;
		} catch (RuntimeException error) {
			Mineversity.LOGGER.error("Could not open living backpack {}", id, error);
			return null;
		}
	}

	// reopens the world of every backpack the save lists as open
	public static void restore() {
		// Does nothing before bind. Every listed id goes through ensure, which skips pockets that
		// are already loaded.
		if (server == null) return;
		ServerLevel overworld = server.overworld();
		if (overworld == null) return;
		for (UUID id : LivingBackpackData.get(overworld).open().keySet()) ensure(id);
	}

	/**
	 * Parses a stored dimension string, such as an Open record's dimension. Returns null when the
	 * server has no loaded level with that key.
	 */
	public static ServerLevel find(MinecraftServer host, String dimension) {
		Identifier id = Identifier.parse(dimension);
		return host.getLevel(ResourceKey.create(Registries.DIMENSION, id));
	}
}

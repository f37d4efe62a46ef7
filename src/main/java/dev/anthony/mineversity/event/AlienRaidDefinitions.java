/*
 * Loads alien raid definitions from server data JSON on each reload and answers which raid a
 * player should face. apply parses every mineversity-namespace object through RaidDef.read,
 * Wave.read and Spawn.read into immutable objects keyed by race, then swaps the whole map into
 * BY_RACE in one write. pick reads that map once per call, so a reload mid-call cannot mix old and
 * new entries. Selection tries a dimension-path match first, then a weighted draw among raids
 * whose unlock advancement the player has completed, then the generic entry, and finally a
 * built-in fallback. roll lets callers turn a Spawn's min and max into a count.
 */
package dev.anthony.mineversity.event;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.mojang.serialization.Codec;
import com.mojang.serialization.Dynamic;
import com.mojang.serialization.DynamicOps;
import com.mojang.serialization.JsonOps;

import dev.anthony.mineversity.Mineversity;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import net.fabricmc.fabric.api.resource.v1.ResourceLoader;
import net.minecraft.advancements.AdvancementHolder;
import net.minecraft.resources.FileToIdConverter;
import net.minecraft.resources.Identifier;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.server.packs.PackType;
import net.minecraft.server.packs.resources.ResourceManager;
import net.minecraft.server.packs.resources.SimpleJsonResourceReloadListener;
import net.minecraft.util.RandomSource;
import net.minecraft.util.profiling.ProfilerFiller;

/**
 * Data-driven alien raids: each data/mineversity/alien_raid/&lt;race&gt;.json declares a planet, an
 * unlocking advancement, a weight, a boss bar color, a reward loot table, and its waves. pick(player)
 * returns the raid for where the player is — a planet raid wins there, else a weighted pick among the
 * raids the player has unlocked, else the generic one.
 */
public final class AlienRaidDefinitions extends SimpleJsonResourceReloadListener<JsonElement> {

	/**
	 * Passes each resource through as a raw Gson JsonElement by converting the Dynamic to JsonOps,
	 * so field parsing happens in apply rather than in a codec.
	 */
	private static final Codec<JsonElement> JSON = Codec.PASSTHROUGH.xmap(
			dynamic -> (JsonElement) dynamic.convert((DynamicOps) JsonOps.INSTANCE).getValue(),
			element -> new Dynamic<>(JsonOps.INSTANCE, element));

	/**
	 * Replaced as a whole on reload and never mutated; volatile makes the new map visible to
	 * threads reading it in pick. Empty until the first reload finishes.
	 */
	private static volatile Map<String, RaidDef> BY_RACE = Map.of();

	public AlienRaidDefinitions() {
		// Scans the alien_raid directory of the data packs for .json files.
		super(JSON, FileToIdConverter.json("alien_raid"));
	}

	public static void init() {
		ResourceLoader.get(PackType.SERVER_DATA).registerReloadListener(Mineversity.id("alien_raids"), new AlienRaidDefinitions());
	}

	/** The raid appropriate for the player's location and progress; never returns null. */
	public static RaidDef pick(ServerPlayer player) {
		// Read once into a local so the passes below all see the same map even if a reload swaps
		// BY_RACE meanwhile.
		Map<String, RaidDef> defs = BY_RACE;
		if (defs.isEmpty()) return RaidDef.fallback();

		// The planet match is a prefix test on the dimension path alone, ignoring the namespace: a
		// planet of "moon" would also match a path such as "moon_base". The first match in map
		// iteration order wins.
		String dim = player.level().dimension().identifier().getPath();
		for (RaidDef def : defs.values())
			if (def.planet != null && !def.planet.isEmpty() && dim.startsWith(def.planet)) return def;

		int totalWeight = 0;
		List<RaidDef> applicable = new ArrayList<>();
		for (RaidDef def : defs.values()) {
			// The generic raid and any raid without an unlock advancement never enter the weighted
			// draw; generic is only reached as the last resort below.
			if ("generic".equals(def.race) || def.unlock == null || def.unlock.isEmpty()) continue;
			if (done(player, def.unlock)) {
				applicable.add(def);
				// Weights below 1, including zero and negatives, count as 1, so every unlocked
				// raid can be drawn and totalWeight is positive whenever the list is non-empty.
				totalWeight += Math.max(1, def.weight);
			}
		}
		if (!applicable.isEmpty() && totalWeight > 0) {
			// Weighted draw: with weights 3 and 1, totalWeight is 4 and roll is 0..3; rolls 0, 1
			// and 2 drop below zero on the first raid, and roll 3 only on the second.
			int roll = player.getRandom().nextInt(totalWeight);
			for (RaidDef def : applicable) {
				roll -= Math.max(1, def.weight);
				if (roll < 0) return def;
			}
			return applicable.get(0);
		}
		RaidDef generic = defs.get("generic");
		return generic != null ? generic : RaidDef.fallback();
	}

	private static boolean done(ServerPlayer player, String advancementId) {
		// Without a server the advancement registry can't be reached, so the raid counts as
		// locked.
		if (player.level().getServer() == null) return false;
		AdvancementHolder adv = player.level().getServer().getAdvancements().get(Identifier.parse(advancementId));
		// An id that names no loaded advancement also counts as locked.
		return adv != null && player.getAdvancements().getOrStartProgress(adv).isDone();
	}

	@Override
	protected void apply(Map<Identifier, JsonElement> jsons, ResourceManager manager, ProfilerFiller profiler) {
		Map<String, RaidDef> next = new LinkedHashMap<>();
		for (Map.Entry<Identifier, JsonElement> entry : jsons.entrySet()) {
			// Other namespaces and non-object files (arrays, primitives) are skipped without a
			// message.
			if (!"mineversity".equals(entry.getKey().getNamespace()) || !entry.getValue().isJsonObject()) continue;
			RaidDef def = RaidDef.read(entry.getValue().getAsJsonObject());
			// Keyed by the race field, not the file name, so when two files share a race only the
			// one iterated last is kept.
			if (def != null && def.race != null) next.put(def.race, def);
		}
		// Map.copyOf yields an immutable map whose iteration order is unspecified, so the order
		// kept by the LinkedHashMap does not carry over to pick.
		BY_RACE = Map.copyOf(next);
		Mineversity.LOGGER.info("Loaded {} alien raid definitions", next.size());
	}

	public static final class RaidDef {
		public final String race;
		public final String planet;
		public final String display;
		public final String barColor;
		public final String unlock;
		public final int weight;
		public final int radius;
		public final int leaveFailSeconds;
		public final String reward;
		public final List<Wave> waves;

		private RaidDef(String race, String planet, String display, String barColor, String unlock, int weight,
				int radius, int leaveFailSeconds, String reward, List<Wave> waves) {
			this.race = race;
			this.planet = planet;
			this.display = display;
			this.barColor = barColor;
			this.unlock = unlock;
			this.weight = weight;
			this.radius = radius;
			this.leaveFailSeconds = leaveFailSeconds;
			this.reward = reward;
			this.waves = waves;
		}

		static RaidDef fallback() {
			// Used when no definitions are loaded, or when none applies and no generic file
			// exists; it has no waves.
			return new RaidDef("generic", null, "event.mineversity.alien_raid.generic", "green", null, 10, 32, 30,
					"mineversity:gameplay/alien_raid/generic", List.of());
		}

		static RaidDef read(JsonObject json) {
			String race = text(json, "race");
			// Without race the entry can't be keyed, so read returns null and apply drops it.
			if (race == null) return null;
			List<Wave> waves = new ArrayList<>();
			// A missing or non-array waves field yields a raid with no waves; non-object elements
			// inside the array are skipped.
			JsonArray waveArray = json.has("waves") && json.get("waves").isJsonArray() ? json.getAsJsonArray("waves") : new JsonArray();
			for (JsonElement e : waveArray)
				if (e.isJsonObject()) waves.add(Wave.read(e.getAsJsonObject()));
			// Defaults: display and reward are derived from race, bar_color is green, weight 1,
			// radius 32, leave_fail_seconds 30; planet and unlock_advancement stay null when
			// absent. A numeric field holding a non-number makes getAsInt throw.
			return new RaidDef(
					race,
					text(json, "planet"),
					textOr(json, "display", "event.mineversity.alien_raid." + race),
					textOr(json, "bar_color", "green"),
					text(json, "unlock_advancement"),
					json.has("weight") ? json.get("weight").getAsInt() : 1,
					json.has("radius") ? json.get("radius").getAsInt() : 32,
					json.has("leave_fail_seconds") ? json.get("leave_fail_seconds").getAsInt() : 30,
					textOr(json, "reward", "mineversity:gameplay/alien_raid/" + race),
					List.copyOf(waves));
		}
	}

	public static final class Wave {
		public final List<Spawn> spawns;
		/**
		 * Maps each key to a two-int range parsed by pair; what the keys mean is left to the
		 * callers.
		 */
		public final Map<String, int[]> ships;

		private Wave(List<Spawn> spawns, Map<String, int[]> ships) {
			this.spawns = spawns;
			this.ships = ships;
		}

		static Wave read(JsonObject json) {
			List<Spawn> spawns = new ArrayList<>();
			if (json.has("spawns") && json.get("spawns").isJsonArray()) {
				for (JsonElement element : json.getAsJsonArray("spawns"))
					if (element.isJsonObject()) {
						Spawn spawn = Spawn.read(element.getAsJsonObject());
						// Spawns without an entity are dropped rather than failing the whole wave.
						if (spawn != null) spawns.add(spawn);
					}
			}
			Map<String, int[]> ships = new LinkedHashMap<>();
			if (json.has("ships") && json.get("ships").isJsonObject())
				for (Map.Entry<String, JsonElement> entry : json.getAsJsonObject("ships").entrySet())
					ships.put(entry.getKey(), pair(entry.getValue()));
			return new Wave(List.copyOf(spawns), Map.copyOf(ships));
		}
	}

	public static final class Spawn {
		public final String entity;
		public final int min;
		public final int max;
		public final int ampBonus;

		private Spawn(String entity, int min, int max, int ampBonus) {
			this.entity = entity;
			this.min = min;
			this.max = max;
			this.ampBonus = ampBonus;
		}

		static Spawn read(JsonObject json) {
			String entity = text(json, "entity");
			if (entity == null) return null;
			int[] count = pair(json.get("count"));
			int bonus = json.has("amp_bonus") ? json.get("amp_bonus").getAsInt() : 0;
			// A missing count gives a range of 0 to 0.
			return new Spawn(entity, count[0], count[1], bonus);
		}
	}

	// ---- helpers ----

	public static int roll(RandomSource random, int min, int max) {
		// An inverted range is clamped to min, so roll(r, 5, 2) returns 5.
		if (max < min) max = min;
		if (min == max) return min;
		// Both ends are included: min 2, max 5 gives 2 + nextInt(4), that is 2..5.
		return min + random.nextInt(max - min + 1);
	}

	private static int[] pair(JsonElement element) {
		if (element == null || !element.isJsonArray()) return new int[] { 0, 0 };
		JsonArray array = element.getAsJsonArray();
		// [3] gives {3, 3} and [2, 5] gives {2, 5}; an empty array or a non-array gives {0, 0};
		// extra elements are ignored.
		int lo = array.size() > 0 ? array.get(0).getAsInt() : 0;
		int hi = array.size() > 1 ? array.get(1).getAsInt() : lo;
		return new int[] { lo, hi };
	}

	private static String text(JsonObject json, String key) {
		// Absent keys and JSON null both read as null; a non-primitive value makes getAsString
		// throw.
		if (!json.has(key) || json.get(key).isJsonNull()) return null;
		return json.get(key).getAsString();
	}

	private static String textOr(JsonObject json, String key, String fallback) {
		String value = text(json, key);
		// An empty string also falls back to the default.
		return value != null && !value.isEmpty() ? value : fallback;
	}
}

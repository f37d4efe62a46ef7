package dev.anthony.mineversity.frontier;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.mojang.serialization.Codec;
import com.mojang.serialization.Dynamic;
import com.mojang.serialization.JsonOps;

import dev.anthony.mineversity.Mineversity;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;

import net.fabricmc.fabric.api.resource.v1.ResourceLoader;
import net.minecraft.advancements.triggers.Criterion;
import net.minecraft.resources.FileToIdConverter;
import net.minecraft.resources.Identifier;
import net.minecraft.server.packs.PackType;
import net.minecraft.server.packs.resources.ResourceManager;
import net.minecraft.server.packs.resources.SimpleJsonResourceReloadListener;
import net.minecraft.util.profiling.ProfilerFiller;

/**
 * Frontier quests, loaded from data: {@code data/<ns>/frontier_quest/<id>.json}.
 * One file per quest. A quest is an advancement {@code objective} (a
 * {@code Criterion}) plus the turn-in fields (reward, prerequisites, items to
 * consume, a locate target, a bounty link, a title and a chain position).
 * <p>
 * The {@code reward} block is read once, here, into {@code cashMin}/
 * {@code cashMax} and {@code rep}, so callers never need to know how the JSON
 * nests them.
 */
public final class FrontierQuestData extends SimpleJsonResourceReloadListener<JsonElement> {

	/**
	 * This passes each file's JSON through unchanged, so apply receives raw JsonElements.
	 */
	private static final Codec<JsonElement> JSON = Codec.PASSTHROUGH.xmap(
			d -> d.convert(JsonOps.INSTANCE).getValue(),
			j -> new Dynamic<>(JsonOps.INSTANCE, j));

	/** Snapshot replaced on each reload. */
	private static Map<String, Quest> QUESTS = Map.of();

	/** Registers the loader for server data. */
	public static void init() {
		ResourceLoader.get(PackType.SERVER_DATA).registerReloadListener(
				Mineversity.id("frontier_quest"),
				new FrontierQuestData());
	}

	public FrontierQuestData() {
		// A file such as data/mineversity/frontier_quest/foo.json gets the id mineversity:foo,
		// with the .json extension stripped.
		super(JSON, FileToIdConverter.json("frontier_quest"));
	}

	/// Lookup by full id, short id, or null. A full id that isn't found is
	/// retried by the part after the colon; a short id is retried under the
	/// `mineversity` namespace.
	public static Quest get(String id) {
		if (id == null)
			return null;
		Quest q = QUESTS.get(id);
		if (q != null)
			return q;
		// A short id is retried under the mineversity namespace, so "foo" becomes
		// "mineversity:foo".
		return QUESTS.get(id.indexOf(':') >= 0 ? id.substring(id.indexOf(':') + 1) : "mineversity:" + id);
	}

	/// Every loaded quest.
	public static List<Quest> all() {
		// This returns a snapshot that later reloads don't change. Map.copyOf keeps no order, so
		// callers must not rely on one.
		return List.copyOf(QUESTS.values());
	}

	@Override
	protected void apply(Map<Identifier, JsonElement> objects, ResourceManager resourceManager, ProfilerFiller profiler) {
		// The new set is built in full before it is swapped in, so a lookup never sees a
		// half-loaded set.
		Map<String, Quest> next = new HashMap<>();
		for (var e : objects.entrySet()) {
			// A file whose top level is not an object is skipped without a warning.
			if (!e.getValue().isJsonObject())
				continue;
			String id = e.getKey().getNamespace() + ":" + e.getKey().getPath();
			Quest q = Quest.read(id, e.getValue().getAsJsonObject());
			// Quests that read rejects are left out; read logs why.
			if (q != null)
				next.put(id, q);
		}
		QUESTS = Map.copyOf(next);
		Mineversity.LOGGER.info("Loaded {} frontier quests", QUESTS.size());
	}

	/// One frontier quest. Objectives are vanilla {@link Criterion}s; the
	/// turn-in fields cover reward, prerequisites, items to consume, a locate
	/// target, a bounty link, a title and a chain position.
	public static final class Quest {

		public final String id;
		public final int tier;
		public final String type, pool;
		public final int weight, count;
		public final Criterion<?> criterion;
		public final int cashMin, cashMax, rep;
		public final String extras, giveLoot, minRank;
		public final List<String> requires;

		// ─── turn-in / inventory ───────────────────────────────────────────────────────
		public final String consumeItem; // item to take on turn-in, "" if none
		/**
		 * This is 0 without a turn_in.consume block, and 1 when the block is present but has no
		 * count.
		 */
		public final int consumeCount;
		public final boolean consumeOptional; // an optional item doesn't require a turn-in
		public final String consumeData; // mineversity_quest_item custom data ("" = plain item)
		// ─── locate target ──────────────────────────────────────────────────────
		public final String locate; // "" if none
		public final int minDistance, maxDistance;
		public final int timeLimitDays;
		// ─── linking ──────────────────────────────────────────────────────────────────
		public final String givesOnAccept; // quest id, "" if none
		public final String bountyId; // bounty id, "" if none
		// ─── narrative / UX ───────────────────────────────────────────────────────────
		public final String titleKey;
		// ─── chain ───────────────────────────────────────────────────────────────────
		public final String chain, structureScope;
		public final int chainStep;
		// ─── final reward ────────────────────────────────────────────────────────────
		public final String rewardItem; // on_complete.final_reward.item, "" if none

		private Quest(String id, int tier, String type, String pool, int weight, int count, Criterion<?> criterion,
				int cashMin, int cashMax, int rep, String extras, String giveLoot, String minRank,
				List<String> requires,
				String consumeItem, int consumeCount, boolean consumeOptional, String consumeData, String locate,
				int minDistance, int maxDistance, int timeLimitDays, String givesOnAccept, String bountyId,
				String titleKey,
				String chain, int chainStep, String structureScope, String rewardItem) {
			this.id = id;
			this.tier = tier;
			this.type = type;
			this.pool = pool;
			this.weight = weight;
			this.count = count;
			this.criterion = criterion;
			this.cashMin = cashMin;
			this.cashMax = cashMax;
			this.rep = rep;
			this.extras = extras;
			this.giveLoot = giveLoot;
			this.minRank = minRank;
			this.requires = requires;
			this.consumeItem = consumeItem;
			this.consumeCount = consumeCount;
			this.consumeOptional = consumeOptional;
			// Null is stored as "", so callers can test with isEmpty().
			this.consumeData = consumeData == null ? "" : consumeData;
			this.locate = locate;
			this.minDistance = minDistance;
			this.maxDistance = maxDistance;
			this.timeLimitDays = timeLimitDays;
			this.givesOnAccept = givesOnAccept;
			this.bountyId = bountyId;
			this.titleKey = titleKey;
			this.chain = chain;
			this.chainStep = chainStep;
			this.structureScope = structureScope == null ? "" : structureScope;
			this.rewardItem = rewardItem == null ? "" : rewardItem;
		}

		/** True when a required item must be handed in for a collect, deliver or chain quest. */
		public boolean needsTurnIn() {
			// An optional item, or no item at all, never requires a turn-in. Types other than
			// collect, deliver and chain never do either.
			return consumeItem != null && !consumeItem.isEmpty() && !consumeOptional
					&& ("collect".equals(type) || "deliver".equals(type) || "chain".equals(type));
		}

		/** True for outlaw quests, by type or by pool. */
		public boolean outlaw() {
			return "outlaw".equals(type) || "outlaw".equals(pool);
		}

		/**
		 * This returns null, and the quest is skipped, when the objective is missing or fails to
		 * parse.
		 */
		private static Quest read(String id, JsonObject o) {
			JsonObject ob = FrontierData.child(o, "objective");
			Criterion<?> criterion = null;
			if (ob != null) {
				var parsed = Criterion.CODEC.parse(JsonOps.INSTANCE, ob);
				if (parsed.error().isPresent()) {
					Mineversity.LOGGER.warn("Skipped frontier quest {} ({})", id, parsed.error().get().message());
					return null;
				}
				// A parse with no error but also no result counts as no objective.
				criterion = parsed.result().orElse(null);
			}
			if (criterion == null) {
				Mineversity.LOGGER.warn("Skipped frontier quest {} (no objective)", id);
				return null;
			}
			JsonObject rw = FrontierData.child(o, "reward");
			JsonObject cs = rw == null ? null : FrontierData.child(rw, "cash");
			JsonObject oc = FrontierData.child(o, "on_complete");
			JsonObject ti = FrontierData.child(o, "turn_in");
			JsonObject cons = ti == null ? null : FrontierData.child(ti, "consume");
			JsonObject tg = FrontierData.child(o, "target");
			JsonObject tit = FrontierData.child(o, "title");

			List<String> req = new ArrayList<>();
			// If requires is not an array, the list is empty. Non-primitive entries are dropped.
			if (o.has("requires") && o.get("requires").isJsonArray())
				for (JsonElement r : o.getAsJsonArray("requires"))
					if (r.isJsonPrimitive())
						req.add(r.getAsString());

			// With reward.cash, min and max come from it, and a missing max equals min. Without
			// it, on_complete.cash sets both. For example, {"min":5} gives 5..5.
			int cmin = cs == null ? FrontierData.integer(oc == null ? null : oc.get("cash"), 0)
					: FrontierData.integer(cs.get("min"), 0);
			int cmax = cs == null ? cmin : FrontierData.integer(cs.get("max"), cmin);

			// Fall back to on_complete.final_reward for cash and rep when the
			// other fields give none.
			JsonObject fr = oc == null ? null : FrontierData.child(oc, "final_reward");
			// The fallback is used only when there is no reward.cash block and the cash is still
			// 0. For example, final_reward.cash 50 gives 50..50.
			if (cs == null && cmin == 0 && fr != null && fr.has("cash")) {
				cmin = FrontierData.integer(fr.get("cash"), 0);
				cmax = cmin;
			}
			// If a reward block exists, its rep is used even when absent (0), and on_complete.rep
			// is then ignored.
			int rep = rw == null ? FrontierData.integer(oc == null ? null : oc.get("rep"), 0)
					: FrontierData.integer(rw.get("rep"), 0);
			// final_reward.rep is used only when reward has no rep field and rep is still 0.
			if ((rw == null || !rw.has("rep")) && rep == 0 && fr != null && fr.has("rep"))
				rep = FrontierData.integer(fr.get("rep"), 0);
			String finalItem = fr == null ? "" : FrontierData.text(fr.get("item"), "");

			// Defaults: tier 1, type "kill", pool "normal". A weight or count of 0 or less becomes
			// 1. A cash max below min is raised to min, so min 10 and max 4 give 10..10.
			return new Quest(id, FrontierData.integer(o.get("tier"), 1),
					FrontierData.text(o.get("type"), "kill"),
					FrontierData.text(o.get("pool"), "normal"),
					Math.max(1, FrontierData.integer(o.get("weight"), 1)),
					Math.max(1, FrontierData.integer(o.get("count"), 1)),
					criterion, cmin, Math.max(cmin, cmax), rep,
					rw == null ? "" : FrontierData.text(rw.get("extras"), ""),
					oc == null ? "" : FrontierData.text(oc.get("give_loot"), ""),
					FrontierData.text(o.get("min_rank"), ""),
					List.copyOf(req),
					cons == null ? "" : FrontierData.text(cons.get("items"), ""),
					cons == null ? 0 : FrontierData.integer(cons.get("count"), 1),
					cons != null && FrontierData.flag(cons.get("optional"), false),
					cons == null ? ""
							: (cons.has("custom_data") && cons.get("custom_data").isJsonObject()
									? FrontierData.text(cons.getAsJsonObject("custom_data").get("mineversity_quest_item"), "")
									: ""),
					tg == null ? "" : FrontierData.text(tg.get("locate"), ""),
					tg == null ? 0 : FrontierData.integer(tg.get("min_distance"), 0),
					tg == null ? 0 : FrontierData.integer(tg.get("max_distance"), 0),
					FrontierData.integer(o.get("time_limit_days"), 0),
					FrontierData.text(o.get("gives_on_accept"), ""),
					FrontierData.text(o.get("bounty_id"), ""),
					tit == null ? "" : FrontierData.text(tit.get("translate"), ""),
					FrontierData.text(o.get("chain"), ""), FrontierData.integer(o.get("step"), 0),
					FrontierData.text(o.get("structure_scope"), ""), finalItem);
		}

		/** The title translation key, if one is set. */
		public Optional<String> title() {
			// An empty key means no title.
			return titleKey.isEmpty() ? Optional.empty() : Optional.of(titleKey);
		}
	}
}

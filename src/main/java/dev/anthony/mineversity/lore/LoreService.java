/*
 * Keeps each player's lore attachment and applies the rules that change its race, skills, mana and
 * flags. Reads go through get, which calls ensure first, so a missing attachment is rolled fresh
 * and an unknown race is reset to human before anything reads it. Changes are written back through
 * save, which replaces the attachment. tickPlayer is the per-tick driver: it counts down the
 * training cooldown, turns rises of the enchant-item statistic into training, regenerates mana out
 * of combat, then runs unlock checks, hints and race passives. The open methods build the same
 * view and differ only in the page they ask the menu provider for.
 */
package dev.anthony.mineversity.lore;

import dev.anthony.mineversity.menu.LoreMenuProvider;
import dev.anthony.mineversity.menu.LoreView;
import dev.anthony.mineversity.network.ModPayloads;
import dev.anthony.mineversity.skill.ModSkills;
import dev.anthony.mineversity.skill.RacePassives;
import dev.anthony.mineversity.skill.RaceSkills;
import dev.anthony.mineversity.skill.ToggleSkills;

import java.util.List;

import net.minecraft.ChatFormatting;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.stats.Stats;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.Items;

/** Lore data access, menus, skill binding and mana rules. */
public final class LoreService {
	/** Passive mana only outside combat, and slowly. */
	public static final int REGEN_INTERVAL = 40;  // 2s
	/**
	 * Ticks between two training gains; tickPlayer lowers train_cd by one per call, so at one call
	 * per tick this is the ten seconds.
	 */
	public static final int TRAIN_COOLDOWN = 200; // 10s
	/**
	 * outOfCombat needs strictly more than this many ticks since both the last hit taken from a
	 * mob and the last hit dealt to one.
	 */
	public static final int COMBAT_TICKS = 200;   // 10s since last hit

	private LoreService() {
	}

	/**
	 * Because ensure runs first, the attachment read here has already been created or repaired.
	 */
	public static LoreData get(ServerPlayer player) {
		ensure(player);
		return player.getAttached(ModAttachments.LORE);
	}

	/** Random lore on first touch, then make sure the race kit is in place. */
	public static void ensure(ServerPlayer player) {
		if (!player.hasAttached(ModAttachments.LORE)) {
			// Storing the current statistic as the baseline means enchanting done before the lore
			// existed never counts as training.
			LoreData fresh = LoreData.roll(player.getRandom());
			// Baseline for the enchant-stat train trigger.
			fresh.flags().putInt("enchant_seen", enchantStat(player));
			player.setAttached(ModAttachments.LORE, fresh);
			// The fresh branch returns before the kit check, so the kit is applied on a later call
			// unless the rolled data already has race_kit set.
			return;
		}
		LoreData data = player.getAttached(ModAttachments.LORE);
		if (!RaceSkills.valid(data.race())) {
			// Unknown races fall back to human and get the kit again.
			data = data.withRace("human");
			data.flags().putBoolean("race_kit", false);
			player.setAttached(ModAttachments.LORE, data);
		}
		// Re-read, since the branch above may have replaced the attachment.
		data = player.getAttached(ModAttachments.LORE);
		// Runs whenever race_kit is false or absent, so each ensure call repeats applyKit until
		// that flag is true.
		if (!data.flags().getBooleanOr("race_kit", false)) RaceSkills.applyKit(player);
	}

	public static void save(ServerPlayer player, LoreData data) {
		player.setAttached(ModAttachments.LORE, data);
	}

	public static void openLore(ServerPlayer viewer, ServerPlayer target) {
		ensure(target);
		LoreData data = get(target);
		// Editing is allowed only on one's own lore, compared by UUID; any other viewer gets a
		// read-only view.
		boolean editable = viewer.getUUID().equals(target.getUUID());
		// The false flag here and true in openSkills are the only difference between those two
		// methods.
		viewer.openMenu(new LoreMenuProvider(LoreView.from(target, data, editable), false));
	}

	public static void openSkills(ServerPlayer viewer, ServerPlayer target) {
		ensure(target);
		LoreData data = get(target);
		boolean editable = viewer.getUUID().equals(target.getUUID());
		viewer.openMenu(new LoreMenuProvider(LoreView.from(target, data, editable), true));
	}

	public static void openFaith(ServerPlayer viewer, ServerPlayer target) {
		ensure(target);
		LoreData data = get(target);
		boolean editable = viewer.getUUID().equals(target.getUUID());
		viewer.openMenu(new LoreMenuProvider(LoreView.from(target, data, editable), LoreMenuProvider.Page.FAITH));
	}

	public static void openRace(ServerPlayer viewer, ServerPlayer target) {
		ensure(target);
		LoreData data = get(target);
		boolean editable = viewer.getUUID().equals(target.getUUID());
		viewer.openMenu(new LoreMenuProvider(LoreView.from(target, data, editable), LoreMenuProvider.Page.RACE));
	}

	public static void openSin(ServerPlayer viewer, ServerPlayer target) {
		ensure(target);
		LoreData data = get(target);
		boolean editable = viewer.getUUID().equals(target.getUUID());
		viewer.openMenu(new LoreMenuProvider(LoreView.from(target, data, editable), LoreMenuProvider.Page.SIN));
	}

	public static void openPerks(ServerPlayer viewer, ServerPlayer target) {
		ensure(target);
		LoreData data = get(target);
		boolean editable = viewer.getUUID().equals(target.getUUID());
		viewer.openMenu(new LoreMenuProvider(LoreView.from(target, data, editable), LoreMenuProvider.Page.PERKS));
	}

	public static void bindActive(ServerPlayer player, String skill) {
		LoreData data = get(player);
		// Null, empty or unknown skills are ignored, and rebinding the skill that is already bound
		// does nothing.
		if (skill == null || skill.isEmpty() || !data.knows(skill)) return;
		if (skill.equals(data.activeSkill())) return;
		// Binding is refused while a skill is cooling down or any toggle skill is on; each case
		// sends its own message and changes nothing.
		if (ModSkills.cooling(data)) { ModSkills.announceCooling(player, data); return; }
		if (ToggleSkills.anyOn(data)) { ToggleSkills.announceOn(player, data); return; }
		// Keeps the skill list and replaces only the bound skill, then RacePassives.sync runs
		// after the change.
		save(player, data.withSkills(data.skillList(), skill));
		RacePassives.sync(player);
	}

	public static boolean spendMana(ServerPlayer player, double amount) {
		LoreData data = get(player);
		// Fails without any change when mana is short; equal mana is enough, e.g. 5.0 mana pays
		// 5.0 and leaves 0.
		if (data.mana() < amount) return false;
		save(player, data.withMana(data.mana() - amount));
		return true;
	}

	public static void grantItemMana(ServerPlayer player, double amount) {
		LoreData data = get(player);
		// Science ignores mana that comes from items.
		if ("science".equals(data.faith())) {
			player.sendSystemMessage(Component.literal("Science faith ignores mana from items."), true);
			return;
		}
		// Adds the full amount with no clamp to manaCapacity.
		save(player, data.withMana(data.mana() + amount));
		ModSkills.tryUnlockMeditate(player);
	}

	/** Raises maximum mana by one, at most once per cooldown and up to 500. */
	public static void train(ServerPlayer player) {
		LoreData data = get(player);
		// While train_cd is above zero nothing happens; at MAX_CAPACITY nothing happens and no
		// cooldown is set either.
		if (data.flags().getIntOr("train_cd", 0) > 0) return;
		if (data.manaCapacity() >= LoreData.MAX_CAPACITY) return;
		data.flags().putInt("train_cd", TRAIN_COOLDOWN);
		save(player, data.withCapacity(data.manaCapacity() + 1));
	}

	public static void tickPlayer(ServerPlayer player) {
		ModSkills.tickCooldowns(player);
		LoreData data = get(player);
		int cd = data.flags().getIntOr("train_cd", 0);
		if (cd > 0) {
			data.flags().putInt("train_cd", cd - 1);
			save(player, data);
			// Re-read after each save so the following steps work on the stored attachment.
			data = get(player);
		}
		// Every rise of the enchant-item stat trains mana capacity.
		int seen = data.flags().getIntOr("enchant_seen", 0);
		int now = enchantStat(player);
		// Only a rise counts, and train runs once per tick however large the rise: going from 3 to
		// 6 stores 6 and grants at most one capacity, and none if the cooldown is still running.
		if (now > seen) {
			// The new baseline is saved before train, because train reads the attachment again
			// through get.
			data.flags().putInt("enchant_seen", now);
			save(player, data);
			train(player);
			data = get(player);
		}
		// Passive regeneration, only out of combat.
		if (player.tickCount % REGEN_INTERVAL == 0 && outOfCombat(player)
				&& data.mana() < data.manaCapacity()) {
			save(player, data.withMana(data.mana() + 1.0));
		}
		ModSkills.tryUnlockMeditate(player);
		ModSkills.tryUnlockCastAwayEvil(player);
		// Hints are checked only when tickCount is a multiple of 20.
		if (player.tickCount % 20 == 0) hint(player);
		RacePassives.tick(player);
	}

	/** One-time hints when carrying an elytra or a nether star. */
	private static void hint(ServerPlayer player) {
		LoreData data = get(player);
		boolean elytra = data.flags().getBooleanOr("hint_elytra", false);
		boolean star = data.flags().getBooleanOr("hint_star", false);
		// Once both hints have been shown, the inventory scan is skipped.
		if (elytra && star) return;
		boolean fresh = false;
		if (!elytra && carrying(player, Items.ELYTRA)) {
			data.flags().putBoolean("hint_elytra", true);
			player.sendSystemMessage(Component
					.literal("You should see what's up in the sky with these.")
					.withStyle(ChatFormatting.DARK_PURPLE), false);
			fresh = true;
		}
		if (!star && carrying(player, Items.NETHER_STAR)) {
			data.flags().putBoolean("hint_star", true);
			player.sendSystemMessage(Component
					.literal("You should see if this can get you past that bedrock stuff.")
					.withStyle(ChatFormatting.DARK_PURPLE), false);
			fresh = true;
		}
		// Saves only when a new hint flag was set.
		if (fresh) save(player, data);
	}

	private static boolean carrying(ServerPlayer player, Item item) {
		// Equipment slots are checked first, then every inventory slot; the first match returns.
		for (EquipmentSlot slot : EquipmentSlot.values())
			if (player.getItemBySlot(slot).is(item)) return true;
		Inventory inv = player.getInventory();
		for (int i = 0; i < inv.getContainerSize(); i++) if (inv.getItem(i).is(item)) return true;
		return false;
	}

	public static boolean outOfCombat(Player player) {
		int now = player.tickCount;
		// Both gaps must exceed COMBAT_TICKS: after a mob hit at tick 1000, tick 1200 gives a gap
		// of 200 and still counts as combat, while tick 1201 passes that check.
		return now - player.getLastHurtByMobTimestamp() > COMBAT_TICKS
				&& now - player.getLastHurtMobTimestamp() > COMBAT_TICKS;
	}

	public static void grantSkill(ServerPlayer player, String skill) {
		LoreData data = get(player);
		// Known skills are ignored without a message.
		if (data.knows(skill)) return;
		List<String> skills = data.skillList();
		skills.add(skill);
		// The new skill goes at the end of the list and the bound skill stays as it was.
		save(player, data.withSkills(skills, data.activeSkill()));
		String line = "You learned " + ModSkills.displayName(skill) + ".";
		// The same line is sent as a toast and as an action-bar message.
		ModPayloads.toast(player, line);
		player.sendSystemMessage(Component.literal(line), true);
	}

	public static void cycleActive(ServerPlayer player, boolean forward) {
		LoreData data = get(player);
		List<String> skills = data.skillList();
		if (skills.isEmpty()) return;
		// With [a, b, c] and b bound, forward gives index 2 (c); backward from a gives
		// floorMod(-1, 3) = 2 (c). If the bound skill is not in the list, forward picks the first
		// and backward the last.
		int i = skills.indexOf(data.activeSkill());
		int next;
		if (i < 0) next = forward ? 0 : skills.size() - 1;
		else next = Math.floorMod(forward ? i + 1 : i - 1, skills.size());
		save(player, data.withSkills(skills, skills.get(next)));
		RacePassives.sync(player);
	}

	/** Binds the skill, or unbinds it if it is already bound (see {@link ToggleSkills});
	 *  same gates as {@link #bindActive}. */
	public static void toggleActive(ServerPlayer player, String skill) {
		LoreData data = get(player);
		if (!data.knows(skill)) return;
		if (ModSkills.cooling(data)) { ModSkills.announceCooling(player, data); return; }
		if (ToggleSkills.anyOn(data)) { ToggleSkills.announceOn(player, data); return; }
		// Pressing the bound skill again clears it.
		String plot = skill.equals(data.activeSkill()) ? "" : skill;
		save(player, data.withSkills(data.skillList(), plot));
	}

	/** Uses the currently bound skill. */
	public static void useBoundSkill(ServerPlayer player) {
		ModSkills.useActive(player);
	}

	public static String username(ServerPlayer player) {
		return player.getGameProfile().name();
	}

	/** The player's enchant-item statistic. */
	private static int enchantStat(ServerPlayer player) {
		// Reads the vanilla enchant-item custom statistic from the player's server-side stats.
		return player.getStats().getValue(Stats.CUSTOM.get(Stats.ENCHANT_ITEM));
	}
}

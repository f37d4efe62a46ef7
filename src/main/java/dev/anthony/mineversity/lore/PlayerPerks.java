/*
 * Stores a player's limited-use perks as one string in the lore flag "perks". The string is parsed
 * into Perk records and encoded back on each change, with entries ending in ';' and fields
 * id|rarity|max|used. grant is the only writer: it raises the use count of an existing perk, or
 * appends a new one with one use and adds its heart bonus once, then saves and reapplies perk
 * hearts.
 */
package dev.anthony.mineversity.lore;

import dev.anthony.mineversity.Mineversity;
import dev.anthony.mineversity.skill.RacePassives;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;

/**
 * Limited-use perks. Rarity and usage are encoded in the persisted Lore flags.
 */
public final class PlayerPerks {
	/**
	 * COMMON is also the rarity given to a blank rarity in parse and grant.
	 */
	public static final String COMMON = "common";
	public static final String UNCOMMON = "uncommon";
	public static final String RARE = "rare";
	public static final String LEGENDARY = "legendary";

	private PlayerPerks() {}

	/**
	 * used counts uses already taken; a perk counts as owned once used reaches max.
	 */
	public record Perk(String itemId, String rarity, int max, int used) {}

	public static List<Perk> parse(String raw) {
		List<Perk> out = new ArrayList<>();
		if (raw == null || raw.isEmpty()) return out;
		for (String part : raw.split(";")) {
			if (part.isEmpty()) continue;
			// "apple|rare|3|2" gives id apple, rarity rare, max 3, used 2, while "apple" alone
			// gives common, 1, 1.
			String[] f = part.split("\\|");
			String id = f[0];
			if (id.isEmpty()) continue;
			String rarity = f.length > 1 && !f[1].isEmpty() ? f[1] : COMMON;
			int max = f.length > 2 ? number(f[2], 1) : 1;
			// A missing or non-numeric used value defaults to 1, not 0.
			int used = f.length > 3 ? number(f[3], 1) : 1;
			// max is raised to at least 1; used is not clamped.
			if (max < 1) max = 1;
			out.add(new Perk(id, rarity, max, used));
		}
		return out;
	}

	public static String encode(List<Perk> perks) {
		StringBuilder out = new StringBuilder();
		for (Perk p : perks) {
			out.append(p.itemId()).append('|').append(p.rarity()).append('|')
					.append(p.max()).append('|').append(p.used()).append(';');
		}
		return out.toString();
	}

	/**
	 * True only when all uses are spent: a perk at used 1 of max 3 returns false.
	 */
	public static boolean owns(LoreData data, String itemId) {
		for (Perk p : parse(data.flags().getStringOr("perks", "")))
			if (p.itemId().equals(itemId) && p.used() >= p.max()) return true;
		return false;
	}

	/** Grants the perk or uses one more of its allowed uses. Returns false once all uses are spent. */
	public static boolean grant(ServerPlayer player, String itemId, String rarity, int max, int heartBonus) {
		LoreData data = LoreService.get(player);
		List<Perk> list = parse(data.flags().getStringOr("perks", ""));
		if (max < 1) max = 1;
		String rarityTone = rarity == null || rarity.isEmpty() ? COMMON : rarity;
		boolean found = false;
		List<Perk> next = new ArrayList<>();
		for (Perk p : list) {
			if (!p.itemId().equals(itemId)) { next.add(p); continue; }
			found = true;
			// A spent perk returns false before anything is saved.
			if (p.used() >= p.max()) return false;
			next.add(new Perk(p.itemId(), p.rarity(), p.max(), p.used() + 1));
		}
		if (!found) {
			// Hearts are added only on the first grant. With max 3 and heartBonus 2, the first
			// call stores used 1 and adds 2 hearts, the next two raise used to 3, and a fourth
			// returns false.
			next.add(new Perk(itemId, rarityTone, max, 1));
			if (heartBonus > 0) data.flags().putInt("perk_hearts", data.flags().getIntOr("perk_hearts", 0) + heartBonus);
		}
		data.flags().putString("perks", encode(next));
		LoreService.save(player, data);
		RacePassives.applyPerkHearts(player);
		return true;
	}

	public static int hearts(LoreData data) {
		// A negative stored total reads as 0.
		return Math.max(0, data.flags().getIntOr("perk_hearts", 0));
	}

	public static int color(String rarity) {
		// Null, unknown and common rarities all get the default colour.
		return switch (rarity == null ? "" : rarity) {
			case UNCOMMON -> 0xFF5555FF;
			case RARE -> 0xFFAA00FF;
			case LEGENDARY -> 0xFFFFAA00;
			default -> 0xFF55FF55;
		};
	}

	public static void tell(ServerPlayer player, String text) {
		player.sendSystemMessage(Component.literal(text), true);
	}

	private static int number(String raw, int fallback) {
		// Blank or non-numeric text gives the fallback.
		try { return Integer.parseInt(raw); } catch (NumberFormatException e) { return fallback; }
	}

	public static String royalJellyId() {
		return Mineversity.id("royal_jelly").toString();
	}
}

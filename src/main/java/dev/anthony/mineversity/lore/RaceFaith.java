/*
 * Maps races to the faiths they may hold and rolls races by weight. options lowercases the race,
 * and unlisted or null races get the full set of four faiths. allowed compares the faith
 * case-insensitively against that list. rollRace tries up to sixteen weighted rolls to get a race
 * different from the current one, then falls back to the first different name in ORDER.
 */
package dev.anthony.mineversity.lore;

import java.util.List;
import java.util.Locale;

import net.minecraft.util.RandomSource;

/**
 * Which faiths each race may hold, and the weighted race roll.
 */
public final class RaceFaith {
	private static final String[] ORDER = {"human", "elf", "orc", "dwarf", "fairy", "giant", "angel", "demon"};
	/**
	 * Aligned with ORDER and summing to 100, to match nextInt(100): 0–19 human, 20–37 elf, 38–55
	 * orc, 56–74 dwarf, 75–84 fairy, 85–94 giant, 95–98 angel, 99 demon.
	 */
	private static final int[] WEIGHTS = {20, 18, 18, 19, 10, 10, 4, 1};

	private RaceFaith() {}

	public static boolean allowed(String race, String faith) {
		// A null faith is never allowed; a null race is treated as human through options.
		if (faith == null) return false;
		String f = faith.toLowerCase(Locale.ROOT);
		for (String option : options(race)) if (option.equals(f)) return true;
		return false;
	}

	public static List<String> options(String race) {
		// Human and any unlisted race fall to the default list.
		return switch (race == null ? "human" : race.toLowerCase(Locale.ROOT)) {
			case "orc", "demon" -> List.of("magic", "evil");
			case "fairy", "giant" -> List.of("magic");
			case "angel" -> List.of("divine", "magic");
			default -> List.of("science", "divine", "evil", "magic");
		};
	}

	public static String rollRace(RandomSource random, String current) {
		String old = current == null ? "" : current;
		String chosen = old;
		// Stops as soon as a roll differs from the current race; for a current human each try
		// differs with 80 in 100 odds.
		for (int tries = 0; tries < 16 && chosen.equals(old); tries++) {
			int roll = random.nextInt(100), sum = 0;
			chosen = ORDER[ORDER.length - 1];
			for (int i = 0; i < ORDER.length; i++) {
				sum += WEIGHTS[i];
				if (roll < sum) { chosen = ORDER[i]; break; }
			}
		}
		if (!chosen.equals(old)) return chosen;
		// If all sixteen rolls matched, the first other name in ORDER is taken, e.g. elf for a
		// current human.
		for (String race : ORDER) if (!race.equals(old)) return race;
		return "human";
	}

	public static String randomFaith(RandomSource random, String race) {
		List<String> options = options(race);
		// Uniform pick among the race's options.
		return options.get(random.nextInt(options.size()));
	}
}

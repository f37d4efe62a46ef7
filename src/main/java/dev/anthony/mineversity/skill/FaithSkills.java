package dev.anthony.mineversity.skill;

import java.util.ArrayList;
import java.util.List;

/** The faith skill pools. */
public final class FaithSkills {
    /**
     * Same id as the magic pool entry. ModSkills compares the active skill against it to open the
     * storage menu.
     */
    public static final String MAGIC_STORAGE = "mineversity:magic_storage";
    public static final int STORAGE_POINTS = 50;

    private FaithSkills() {
    }

    /** Skill pool for a faith; empty for an unknown or missing faith. */
    public static List<String> pool(String faith) {
        // A null faith is mapped to "" because switching on a null String throws.
        return switch (faith == null ? "" : faith) {
            case "magic" -> List.of("mineversity:mana_eat", "mineversity:mana_repair",
                    "mineversity:magic_storage", "mineversity:meditate");
            case "divine" -> List.of("mineversity:sanctuary", "mineversity:cast_away_evil");
            case "evil" -> List.of("mineversity:imposter");
            case "science" -> List.of("mineversity:innovation");
            default -> List.of();
        };
    }

    /** Intersection of {@link #pool} with a player's skills. */
    public static List<String> known(String faith, List<String> skills) {
        List<String> out = new ArrayList<>();
        // Output follows the pool's order, not the player's list. Duplicates in skills add
        // nothing.
        for (String skill : pool(faith)) {
            if (skills.contains(skill)) {
                out.add(skill);
            }
        }
        return out;
    }

    /** Race starting skills the player still knows. */
    public static List<String> knownRace(String race, List<String> skills) {
        List<String> out = new ArrayList<>();
        // Same filtering against the race starter list, keeping starter order.
        for (String skill : RaceSkills.starters(race)) {
            if (skills.contains(skill)) {
                out.add(skill);
            }
        }
        return out;
    }
}

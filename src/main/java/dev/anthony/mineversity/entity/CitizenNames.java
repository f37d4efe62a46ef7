/*
 * Gives citizens stable names picked from fixed lists by a UUID hash and shows them as a visible
 * nametag. Also maps a citizen's role, duty, settlement and leisure to a display title.
 */
package dev.anthony.mineversity.entity;

import net.minecraft.network.chat.Component;

/** Names and custom nametags for residents and every NPC role. */
public final class CitizenNames {
    private CitizenNames() {}

    private static final String[] GIVEN = {
        "Mara", "Ellis", "Jonah", "Petra", "Wes", "Lila", "Omar", "Nia", "Hugo",
        "Sable", "Ivo", "Ruth", "Caleb", "Anya", "Theo", "Mina", "Oscar", "Freya",
        "Levi", "Iris"
    };
    /**
     * The lists have 20 and 15 entries, and the modulo picks in ensure take their ranges from
     * these lengths.
     */
    private static final String[] FAMILY = {
        "Hale", "Brook", "Moss", "Quinn", "Adler", "Pike", "Voss", "Reed",
        "Lang", "Crowe", "Birch", "Stone", "Wells", "Marsh", "Holt"
    };

    /** Stamp the visible nametag on a citizen (resident or NPC worker). */
    public static void refresh(AdvancedCitizen citizen) {
        ensure(citizen);
        citizen.setCustomName(Component.literal(
                citizen.givenName() + " " + citizen.familyName()));
        citizen.setCustomNameVisible(true);
        // Every refresh also re-rolls the skin, not only the nametag.
        applyLook(citizen);
    }

    /** Fill in a name derived from the UUID if the citizen has none. */
    public static void ensure(AdvancedCitizen citizen) {
        // Both names are replaced if either one is missing, so a partial name never survives.
        if (citizen.givenName() == null || citizen.givenName().isEmpty()
                || citizen.familyName() == null || citizen.familyName().isEmpty()) {
            // The same UUID always gives the same pair. Seed 45 gives index 5, Lila, and 45/7=6,
            // Voss. Seed -3 gives floorMod 17, Freya, and -3/7=0, Hale.
            int seed = citizen.getUUID().hashCode();
            citizen.setNames(
                    GIVEN[Math.floorMod(seed, GIVEN.length)],
                    FAMILY[Math.floorMod(seed / 7, FAMILY.length)]);
        }
    }

    /** User-facing title for a resident's role/duty. */
    public static String title(AdvancedCitizen citizen) {
        // Role takes precedence over duty, duty over settlement, and leisure is checked only for
        // citizens with none of these.
        return switch (citizen.role()) {
            case AdvancedCitizen.ROLE_SHOP -> "Shopkeeper";
            case AdvancedCitizen.ROLE_GUARD -> "Enforcer";
            case AdvancedCitizen.ROLE_BANK -> "Banker";
            case AdvancedCitizen.ROLE_SCIENTIST -> "Scientist";
            case AdvancedCitizen.ROLE_WIZARD -> "Wizard";
            default -> {
                yield switch (citizen.duty()) {
                    case CitizenTown.DUTY_HUNTER -> "Hunter";
                    case CitizenTown.DUTY_WOOD -> "Woodcutter";
                    case CitizenTown.DUTY_FARM -> "Farmer";
                    case CitizenTown.DUTY_MINE -> "Miner";
                    case CitizenTown.DUTY_GOLF -> "Golfer";
                    case CitizenTown.DUTY_TEACHER -> "Teacher";
                    default -> {
                        if (citizen.settlement() != null) yield "Settler";
                        yield switch (citizen.leisure()) {
                            case AdvancedCitizen.LEISURE_BEACH -> "Beachgoer";
                            case AdvancedCitizen.LEISURE_FOREST -> "Forester";
                            default -> "Resident";
                        };
                    }
                };
            }
        };
    }

    /** Re-roll the citizen's skin. */
    public static void applyLook(AdvancedCitizen citizen) {
        CitizenSkins.roll(citizen, false);
    }

}

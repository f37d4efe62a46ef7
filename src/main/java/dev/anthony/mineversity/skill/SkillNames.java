/*
 * Maps race-specific skill ids to display names and returns null for any other id, so callers can
 * tell a race skill from a generic one. An id may carry a namespace prefix, which is removed
 * before the lookup.
 */
package dev.anthony.mineversity.skill;

import java.util.Map;

/** Display names for race-specific skill ids. */
public final class SkillNames {

    private static final Map<String, String> NAMES = Map.ofEntries(
            Map.entry("moving_forge", "MovingForge"),
            Map.entry("detection", "Detection"),
            Map.entry("natures_blessing", "NaturesBlessing"),
            Map.entry("natures_shield", "NaturesShield"),
            Map.entry("polymorph", "Polymorph"),
            Map.entry("blitz", "Blitz"),
            Map.entry("bash", "Bash"),
            Map.entry("roar", "Roar"),
            Map.entry("vanish", "Vanish"),
            Map.entry("pocket_arrow", "PocketArrow"),
            Map.entry("pearl", "Pearl"),
            Map.entry("arc", "Arc"),
            Map.entry("holy_light", "HolyLight"),
            Map.entry("spirit_form", "SpiritForm"),
            Map.entry("heavy_metal", "HeavyMetal"),
            Map.entry("condense", "Condense"),
            Map.entry("home_run", "HomeRun"));

    private SkillNames() {}

    /** Name for a race-specific skill id, or {@code null} for a generic skill. */
    public static String special(String id) {
        if (id == null || id.isEmpty()) return null;
        // Only the text after the first colon is used, e.g. "mineversity:holy_light" gives
        // "HolyLight", while "a:b:c" becomes "b:c" and finds nothing.
        String bare = id.contains(":") ? id.substring(id.indexOf(':') + 1) : id;
        return NAMES.get(bare);
    }
}

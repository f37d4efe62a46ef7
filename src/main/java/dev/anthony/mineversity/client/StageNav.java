/*
 * Holds the planet keys known to the client: each set call replaces the whole set from a
 * comma-separated list, and has tests membership.
 */
package dev.anthony.mineversity.client;

import java.util.HashSet;
import java.util.Set;

/// client-side set of planet keys, filled from a comma-separated list
public final class StageNav {
    private static final Set<String> PLANETS = new HashSet<>();

    private StageNav() {}

    public static void set(String csv) {
        // Cleared first, so null or empty input leaves no planets; empty parts such as the middle
        // of "a,,b" are skipped.
        PLANETS.clear();
        if (csv == null || csv.isEmpty()) return;
        for (String part : csv.split(","))
            if (!part.isEmpty()) PLANETS.add(part);
    }

    public static boolean has(String planet) {
        return PLANETS.contains(planet);
    }
}

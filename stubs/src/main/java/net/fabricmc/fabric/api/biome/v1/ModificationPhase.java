// Stand-in for Fabric's ModificationPhase: the order in which biome modifications apply.
package net.fabricmc.fabric.api.biome.v1;

public enum ModificationPhase {
    ADDITIONS, REMOVALS, REPLACEMENTS, POST_PROCESSING
}

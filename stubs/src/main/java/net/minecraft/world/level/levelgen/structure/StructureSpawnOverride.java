// Stand-in for Minecraft's StructureSpawnOverride: the mobs a structure spawns instead of the biome mobs.
package net.minecraft.world.level.levelgen.structure;

public record StructureSpawnOverride() {
}

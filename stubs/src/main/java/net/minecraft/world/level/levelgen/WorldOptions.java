// Stand-in for Minecraft's WorldOptions: the seed and structure options of a world.
package net.minecraft.world.level.levelgen;

public record WorldOptions(long seed, boolean generateStructures, boolean generateBonusChest) {
}

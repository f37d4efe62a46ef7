// Stand-in for Minecraft's WorldGenSettings: the world options (seed...) and dimensions.
package net.minecraft.world.level.levelgen;

public record WorldGenSettings(WorldOptions options) {
}

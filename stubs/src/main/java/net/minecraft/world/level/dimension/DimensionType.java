// Stand-in for Minecraft's DimensionType: the vertical extent of a kind of dimension, whether the sky lights it, and
// its sky kind.
package net.minecraft.world.level.dimension;

public record DimensionType(int minY, int height, int logicalHeight, boolean hasSkyLight, Skybox skybox) {
    public DimensionType(int minY, int height, int logicalHeight) {
        this(minY, height, logicalHeight, true, Skybox.OVERWORLD);
    }

    public enum Skybox { NONE, OVERWORLD, END }
}

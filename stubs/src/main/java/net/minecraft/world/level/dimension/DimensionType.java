// Stand-in for Minecraft's DimensionType: the vertical extent of a kind of dimension (and its sky kind).
package net.minecraft.world.level.dimension;

public record DimensionType(int minY, int height, int logicalHeight, Skybox skybox) {
    public DimensionType(int minY, int height, int logicalHeight) {
        this(minY, height, logicalHeight, Skybox.OVERWORLD);
    }

    public enum Skybox { NONE, OVERWORLD, END }
}

// Stand-in for Minecraft's QuartPos: converts block coordinates to biome cells (4 blocks) and back.
package net.minecraft.core;

public final class QuartPos {
    private QuartPos() {
    }

    public static int fromBlock(int block) { return block >> 2; }

    public static int toBlock(int quart) { return quart << 2; }
}

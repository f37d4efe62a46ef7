// Stand-in for Minecraft's WorldBorder: a level's border settings.
package net.minecraft.world.level.border;

public class WorldBorder {
    private int absoluteMaxSize = 29999984;

    public int getAbsoluteMaxSize() { return absoluteMaxSize; }

    public void setAbsoluteMaxSize(int size) { this.absoluteMaxSize = size; }
}

// Stand-in for Minecraft's PrimaryLevelData: the world's saved data, which is also the overworld's level data.
package net.minecraft.world.level.storage;

public class PrimaryLevelData implements ServerLevelData, WorldData {
    @Override public boolean isDebugWorld() { return false; }

    @Override public ServerLevelData overworldData() { return this; }
}

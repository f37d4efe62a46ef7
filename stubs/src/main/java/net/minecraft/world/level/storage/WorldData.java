// Stand-in for Minecraft's WorldData: the saved data of a world.
package net.minecraft.world.level.storage;

public interface WorldData {
    boolean isDebugWorld();

    ServerLevelData overworldData();
}

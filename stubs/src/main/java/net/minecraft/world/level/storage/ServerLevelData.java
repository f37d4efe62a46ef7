// Stand-in for Minecraft's ServerLevelData: the saved data of a server level.
package net.minecraft.world.level.storage;

public interface ServerLevelData {
}

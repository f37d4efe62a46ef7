// Stand-in for Minecraft's LevelStorageSource: where worlds are saved.
package net.minecraft.world.level.storage;

public class LevelStorageSource {
    public class LevelStorageAccess {
    }
}

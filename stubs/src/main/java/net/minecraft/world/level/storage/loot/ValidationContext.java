// Stand-in for Minecraft's ValidationContext: what loot tables are checked against; nothing is checked here.
package net.minecraft.world.level.storage.loot;

public class ValidationContext {
}

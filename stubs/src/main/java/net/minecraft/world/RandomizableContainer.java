// Stand-in for Minecraft's RandomizableContainer: a Container filled from a loot table.
package net.minecraft.world;

public interface RandomizableContainer extends Container {
}

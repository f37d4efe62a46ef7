// Stand-in for Minecraft's TrimPattern: a data-driven registry entry (no contents needed).
package net.minecraft.world.item.equipment.trim;

public final class TrimPattern {
}

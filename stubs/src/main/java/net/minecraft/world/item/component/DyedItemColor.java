// Stand-in for Minecraft's DyedItemColor component: an RGB dye colour.
package net.minecraft.world.item.component;

public record DyedItemColor(int rgb) {
}

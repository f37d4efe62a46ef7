// Stand-in for Minecraft's JukeboxSong: a data-driven song (no contents needed).
package net.minecraft.world.item;

public final class JukeboxSong {
}

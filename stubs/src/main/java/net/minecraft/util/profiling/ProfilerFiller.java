// Stand-in for Minecraft's ProfilerFiller: timing sections; records nothing here.
package net.minecraft.util.profiling;

public interface ProfilerFiller {
}

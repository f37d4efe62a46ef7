// Stand-in for Minecraft's EnvironmentAttributeReader: reads a level's environment attributes by position.
package net.minecraft.world.attribute;

import net.minecraft.core.BlockPos;

public interface EnvironmentAttributeReader {
    <T> T getValue(EnvironmentAttribute<T> attribute, BlockPos pos);
}

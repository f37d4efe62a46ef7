// Stand-in for Minecraft's BlockItemStateProperties component: block state values a placed item restores.
package net.minecraft.world.item.component;

import java.util.LinkedHashMap;
import java.util.Map;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.properties.Property;

public record BlockItemStateProperties(Map<String, String> properties) {
    public static final BlockItemStateProperties EMPTY = new BlockItemStateProperties(Map.of());

    public <T extends Comparable<T>> BlockItemStateProperties with(Property<T> property, BlockState state) {
        Map<String, String> copy = new LinkedHashMap<>(properties);
        // Stores String.valueOf of the value, where Minecraft's uses the property's
        // getName(value).
        copy.put(property.getName(), String.valueOf(state.getValue(property)));
        return new BlockItemStateProperties(Map.copyOf(copy));
    }
}

// Stand-in for Minecraft's ConstantValue: always the same number.
package net.minecraft.world.level.storage.loot.providers.number.ints;

import net.minecraft.world.level.storage.loot.LootContext;

public record ConstantValue(int value) implements ContextIntProvider {
    @Override
    public int getInt(LootContext context) {
        return value;
    }
}

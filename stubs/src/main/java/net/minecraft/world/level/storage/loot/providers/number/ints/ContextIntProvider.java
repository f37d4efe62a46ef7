// Stand-in for Minecraft's ContextIntProvider: a whole number worked out for a loot roll.
package net.minecraft.world.level.storage.loot.providers.number.ints;

import net.minecraft.world.level.storage.loot.LootContext;

public interface ContextIntProvider {
    int getInt(LootContext context);
}

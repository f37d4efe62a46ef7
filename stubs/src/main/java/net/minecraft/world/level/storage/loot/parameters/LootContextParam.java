// Stand-in for Minecraft's LootContextParam: a named parameter a loot roll may be given.
package net.minecraft.world.level.storage.loot.parameters;

import net.minecraft.resources.Identifier;

public record LootContextParam<T>(Identifier name) {
}

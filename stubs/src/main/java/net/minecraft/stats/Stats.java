// Stand-in for Minecraft's Stats: the statistic types and custom statistics the mod names.
package net.minecraft.stats;

import net.minecraft.resources.Identifier;

public final class Stats {
    public static final StatType<Identifier> CUSTOM = new StatType<>();
    public static final Identifier ENCHANT_ITEM = Identifier.withDefaultNamespace("enchant_item");

    private Stats() {
    }
}

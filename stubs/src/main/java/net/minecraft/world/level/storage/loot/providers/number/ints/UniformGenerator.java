// Stand-in for Minecraft's UniformGenerator: a number picked evenly between two others, both included.
package net.minecraft.world.level.storage.loot.providers.number.ints;

import net.minecraft.core.Holder;
import net.minecraft.world.level.storage.loot.LootContext;

public record UniformGenerator(Holder<ContextIntProvider> min, Holder<ContextIntProvider> max) implements ContextIntProvider {
    @Override
    public int getInt(LootContext context) {
        int lo = min.value().getInt(context), hi = max.value().getInt(context);
        return hi <= lo ? lo : lo + context.getRandom().nextInt(hi - lo + 1);
    }
}

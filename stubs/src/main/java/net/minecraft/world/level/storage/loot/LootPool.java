// Stand-in for Minecraft's LootPool: entries of which a number of rolls pick by weight.
package net.minecraft.world.level.storage.loot;

import java.util.ArrayList;
import java.util.List;
import java.util.Optional;
import java.util.function.Consumer;
import net.minecraft.core.Holder;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.storage.loot.entries.LootPoolEntry;
import net.minecraft.world.level.storage.loot.entries.LootPoolEntryContainer;
import net.minecraft.world.level.storage.loot.predicates.LootItemCondition;
import net.minecraft.world.level.storage.loot.providers.number.ints.ContextIntProvider;

public class LootPool {
    private final List<LootPoolEntryContainer> entries;
    private final Holder<ContextIntProvider> rolls;
    private final Optional<Holder<LootItemCondition>> condition;

    public LootPool(List<LootPoolEntryContainer> entries, Holder<ContextIntProvider> rolls, Optional<Holder<LootItemCondition>> condition) {
        this.entries = entries;
        this.rolls = rolls;
        this.condition = condition;
    }

    public static Builder lootPool() {
        return new Builder();
    }

    /** Each roll expands every entry, then picks one by weight (with luck) and adds its items. */
    public void addRandomItems(Consumer<ItemStack> output, LootContext context) {
        if (condition.isPresent() && !condition.get().value().test(context)) return;
        // Minecraft's LootPool also adds bonus rolls scaled by luck to this count and applies
        // pool-level item functions to what it rolls; this stub does neither.
        int count = rolls == null ? 1 : rolls.value().getInt(context);
        for (int i = 0; i < count; i++) {
            List<LootPoolEntry> choices = new ArrayList<>();
            for (LootPoolEntryContainer entry : entries) entry.expand(context, choices::add);
            int total = 0;
            for (LootPoolEntry e : choices) total += e.getWeight(context.getLuck());
            if (total <= 0) continue;
            int pick = context.getRandom().nextInt(total);
            for (LootPoolEntry e : choices) {
                pick -= e.getWeight(context.getLuck());
                if (pick < 0) {
                    e.createItemStack(output, context);
                    break;
                }
            }
        }
    }

    public static class Builder {
        private final List<LootPoolEntryContainer> entries = new ArrayList<>();
        private Holder<ContextIntProvider> rolls;
        private Optional<Holder<LootItemCondition>> condition = Optional.empty();

        public Builder when(Holder<LootItemCondition> condition) {
            this.condition = Optional.of(condition);
            return this;
        }

        public Builder setRolls(Holder<ContextIntProvider> rolls) {
            this.rolls = rolls;
            return this;
        }

        public Builder add(LootPoolEntryContainer.Builder<?> entry) {
            entries.add(entry.build());
            return this;
        }

        public LootPool build() {
            return new LootPool(List.copyOf(entries), rolls, condition);
        }
    }
}

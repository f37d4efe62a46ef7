// Stand-in for Minecraft's LootPoolEntryContainer: an entry of a loot pool: a condition, a function, and what it expands to.
package net.minecraft.world.level.storage.loot.entries;

import java.util.Optional;
import java.util.function.Consumer;
import com.mojang.serialization.MapCodec;
import net.minecraft.core.Holder;
import net.minecraft.world.level.storage.loot.LootContext;
import net.minecraft.world.level.storage.loot.ValidationContext;
import net.minecraft.world.level.storage.loot.functions.LootItemFunction;
import net.minecraft.world.level.storage.loot.predicates.LootItemCondition;

public abstract class LootPoolEntryContainer {
    protected final Optional<Holder<LootItemCondition>> condition;
    protected final Optional<Holder<LootItemFunction>> modifier;

    protected LootPoolEntryContainer(Optional<Holder<LootItemCondition>> condition, Optional<Holder<LootItemFunction>> modifier) {
        this.condition = condition;
        this.modifier = modifier;
    }

    public abstract MapCodec<? extends LootPoolEntryContainer> codec();

    /**
     * This body is empty in the stub; Minecraft's version validates the entry's conditions.
     */
    public void validate(ValidationContext context) {}

    protected abstract boolean expandRaw(LootContext context, Consumer<LootPoolEntry> output);

    /** Expands when the condition passes. */
    public final boolean expand(LootContext context, Consumer<LootPoolEntry> output) {
        if (condition.isPresent() && !condition.get().value().test(context)) return false;
        return expandRaw(context, output);
    }

    public abstract static class Builder<T extends Builder<T>> {
        protected Optional<Holder<LootItemCondition>> condition = Optional.empty();
        protected Optional<Holder<LootItemFunction>> modifier = Optional.empty();

        protected abstract T getThis();

        /**
         * This replaces any earlier condition, and apply likewise replaces any earlier function.
         * Minecraft's builders keep every condition and function added, and all the conditions
         * must pass.
         */
        public T when(Holder<LootItemCondition> condition) {
            this.condition = Optional.of(condition);
            return getThis();
        }

        public T apply(Holder<LootItemFunction> function) {
            this.modifier = Optional.of(function);
            return getThis();
        }

        public abstract LootPoolEntryContainer build();
    }
}

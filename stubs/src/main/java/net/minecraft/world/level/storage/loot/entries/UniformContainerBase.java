// Stand-in for Minecraft's UniformContainerBase: an entry with a weight and quality that gives itself as its one choice.
package net.minecraft.world.level.storage.loot.entries;

import java.util.Optional;
import java.util.function.Consumer;
import net.minecraft.core.Holder;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.storage.loot.LootContext;
import net.minecraft.world.level.storage.loot.functions.LootItemFunction;
import net.minecraft.world.level.storage.loot.predicates.LootItemCondition;

public abstract class UniformContainerBase extends LootPoolEntryContainer {
    protected final int weight;
    protected final int quality;

    protected UniformContainerBase(int weight, int quality, Optional<Holder<LootItemCondition>> condition,
                                   Optional<Holder<LootItemFunction>> modifier) {
        super(condition, modifier);
        this.weight = weight;
        this.quality = quality;
    }

    protected abstract void createItemStack(Consumer<ItemStack> output, LootContext context);

    @Override
    protected boolean expandRaw(LootContext context, Consumer<LootPoolEntry> output) {
        output.accept(new LootPoolEntry() {
            @Override
            public int getWeight(float luck) {
                return Math.max((int) Math.floor(weight + quality * luck), 0);
            }

            @Override
            public void createItemStack(Consumer<ItemStack> out, LootContext ctx) {
                UniformContainerBase.this.createItemStack(LootItemFunction.decorate(modifier, out, ctx), ctx);
            }
        });
        return true;
    }

    public abstract static class Builder<T extends Builder<T>> extends LootPoolEntryContainer.Builder<T> {
        protected int weight = 1;
        protected int quality;
    }
}

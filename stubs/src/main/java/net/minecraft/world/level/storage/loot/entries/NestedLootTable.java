// Stand-in for Minecraft's NestedLootTable: an entry that rolls another loot table.
package net.minecraft.world.level.storage.loot.entries;

import java.util.Optional;
import java.util.function.Consumer;
import com.mojang.serialization.MapCodec;
import net.minecraft.core.Holder;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.storage.loot.LootContext;
import net.minecraft.world.level.storage.loot.LootPool;
import net.minecraft.world.level.storage.loot.LootTable;
import net.minecraft.world.level.storage.loot.functions.LootItemFunction;
import net.minecraft.world.level.storage.loot.predicates.LootItemCondition;

public class NestedLootTable extends UniformContainerBase {
    /**
     * Decoding reads no fields and gives an entry with no table, which yields no items;
     * Minecraft's codec reads the referenced or inline table.
     */
    public static final MapCodec<NestedLootTable> CODEC = MapCodec.unit(new NestedLootTable(null, 1, 0, Optional.empty(), Optional.empty()));
    private final Holder<LootTable> table;

    private NestedLootTable(Holder<LootTable> table, int weight, int quality, Optional<Holder<LootItemCondition>> condition,
                            Optional<Holder<LootItemFunction>> modifier) {
        super(weight, quality, condition, modifier);
        this.table = table;
    }

    public static Builder lootTableReference(Holder<LootTable> table) {
        return new Builder(table);
    }

    @Override
    protected void createItemStack(Consumer<ItemStack> output, LootContext context) {
        if (table == null) return;
        for (LootPool pool : table.value().getPools()) pool.addRandomItems(output, context);
    }

    @Override
    public MapCodec<? extends LootPoolEntryContainer> codec() {
        return CODEC;
    }

    public static class Builder extends UniformContainerBase.Builder<Builder> {
        private final Holder<LootTable> table;

        Builder(Holder<LootTable> table) {
            this.table = table;
        }

        @Override
        protected Builder getThis() {
            return this;
        }

        @Override
        public LootPoolEntryContainer build() {
            return new NestedLootTable(table, weight, quality, condition, modifier);
        }
    }
}

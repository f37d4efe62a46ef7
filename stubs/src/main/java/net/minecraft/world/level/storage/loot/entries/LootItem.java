// Stand-in for Minecraft's LootItem: an entry giving one item.
package net.minecraft.world.level.storage.loot.entries;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import java.util.Optional;
import java.util.function.Consumer;
import com.mojang.serialization.Codec;
import com.mojang.serialization.MapCodec;
import com.mojang.serialization.codecs.RecordCodecBuilder;
import net.minecraft.core.Holder;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.Identifier;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.ItemLike;
import net.minecraft.world.level.storage.loot.LootContext;
import net.minecraft.world.level.storage.loot.LootTable;
import net.minecraft.world.level.storage.loot.functions.LootItemFunction;
import net.minecraft.world.level.storage.loot.functions.SetItemCountFunction;
import net.minecraft.world.level.storage.loot.predicates.LootItemCondition;

public class LootItem extends UniformContainerBase {
    /**
     * This codec reads only name, weight and quality. Minecraft's LootItem codec also reads
     * conditions and functions, so in this stub those come only through read.
     */
    public static final MapCodec<LootItem> CODEC = RecordCodecBuilder.mapCodec(i -> i.group(
            Identifier.CODEC.xmap(BuiltInRegistries.ITEM::getValue, BuiltInRegistries.ITEM::getKey).fieldOf("name").forGetter(e -> e.item),
            Codec.INT.optionalFieldOf("weight", 1).forGetter(e -> e.weight),
            Codec.INT.optionalFieldOf("quality", 0).forGetter(e -> e.quality)
    ).apply(i, (item, weight, quality) -> new LootItem(item, weight, quality, Optional.empty(), Optional.empty())));
    private final Item item;

    private LootItem(Item item, int weight, int quality, Optional<Holder<LootItemCondition>> condition, Optional<Holder<LootItemFunction>> modifier) {
        super(weight, quality, condition, modifier);
        this.item = item;
    }

    /** An item entry as a data pack writes it: name, weight, quality, set_count functions and conditions. */
    public static LootItem read(JsonObject json) {
        Optional<Holder<LootItemFunction>> modifier = Optional.empty();
        for (JsonElement function : json.has("functions") ? json.getAsJsonArray("functions") : new com.google.gson.JsonArray()) {
            JsonObject f = function.getAsJsonObject();
            // Only set_count is kept, and a later one replaces an earlier; every other function is
            // skipped. Minecraft's LootItem applies every listed function in order.
            if (f.get("function").getAsString().endsWith("set_count")) {
                modifier = Optional.of(Holder.direct(new SetItemCountFunction(LootTable.number(f.get("count")))));
            }
        }
        return new LootItem(BuiltInRegistries.ITEM.getValue(Identifier.parse(json.get("name").getAsString())),
            json.has("weight") ? json.get("weight").getAsInt() : 1, json.has("quality") ? json.get("quality").getAsInt() : 0,
            LootTable.condition(json), modifier);
    }

    public static Builder lootTableItem(ItemLike item) {
        return new Builder(item.asItem());
    }

    @Override
    protected void createItemStack(Consumer<ItemStack> output, LootContext context) {
        output.accept(new ItemStack(item));
    }

    @Override
    public MapCodec<? extends LootPoolEntryContainer> codec() {
        return CODEC;
    }

    public static class Builder extends UniformContainerBase.Builder<Builder> {
        private final Item item;

        Builder(Item item) {
            this.item = item;
        }

        @Override
        protected Builder getThis() {
            return this;
        }

        @Override
        public LootPoolEntryContainer build() {
            return new LootItem(item, weight, quality, condition, modifier);
        }
    }
}

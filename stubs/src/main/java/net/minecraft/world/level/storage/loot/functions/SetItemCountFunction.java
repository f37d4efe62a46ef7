// Stand-in for Minecraft's SetItemCountFunction: sets the count of a stack.
package net.minecraft.world.level.storage.loot.functions;

import com.mojang.serialization.MapCodec;
import net.minecraft.core.Holder;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.storage.loot.LootContext;
import net.minecraft.world.level.storage.loot.providers.number.ints.ConstantValue;
import net.minecraft.world.level.storage.loot.providers.number.ints.ContextIntProvider;

public record SetItemCountFunction(Holder<ContextIntProvider> value) implements LootItemFunction {
    /**
     * Decoding ignores the JSON and always sets a count of one; Minecraft's codec reads count and
     * add.
     */
    public static final MapCodec<SetItemCountFunction> CODEC = MapCodec.unit(new SetItemCountFunction(Holder.direct(new ConstantValue(1))));

    public static LootItemFunction.Builder setCount(Holder<ContextIntProvider> value) {
        return () -> new SetItemCountFunction(value);
    }

    @Override
    public ItemStack apply(ItemStack stack, LootContext context) {
        stack.setCount(value.value().getInt(context));
        return stack;
    }

    @Override
    public MapCodec<? extends LootItemFunction> codec() {
        return CODEC;
    }
}

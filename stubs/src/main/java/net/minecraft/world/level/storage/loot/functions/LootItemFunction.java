// Stand-in for Minecraft's LootItemFunction: changes a rolled item stack.
package net.minecraft.world.level.storage.loot.functions;

import java.util.Optional;
import java.util.function.Consumer;
import com.mojang.serialization.MapCodec;
import net.minecraft.core.Holder;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.storage.loot.LootContext;

public interface LootItemFunction {
    ItemStack apply(ItemStack stack, LootContext context);

    MapCodec<? extends LootItemFunction> codec();

    /** The output, with the function (if any) applied to every stack first. */
    static Consumer<ItemStack> decorate(Optional<Holder<LootItemFunction>> function, Consumer<ItemStack> output, LootContext context) {
        return function.isEmpty() ? output : stack -> output.accept(function.get().value().apply(stack, context));
    }

    interface Builder {
        LootItemFunction build();
    }
}

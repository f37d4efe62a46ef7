// Stand-in for Minecraft's EnchantRandomlyFunction: enchants a stack at random; enchanting is not simulated here, so the stack stays as it is.
package net.minecraft.world.level.storage.loot.functions;

import com.mojang.serialization.MapCodec;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.storage.loot.LootContext;

public record EnchantRandomlyFunction() implements LootItemFunction {
    public static final MapCodec<EnchantRandomlyFunction> CODEC = MapCodec.unit(new EnchantRandomlyFunction());

    public static LootItemFunction.Builder randomEnchantment() {
        return EnchantRandomlyFunction::new;
    }

    @Override
    public ItemStack apply(ItemStack stack, LootContext context) {
        return stack;
    }

    @Override
    public MapCodec<? extends LootItemFunction> codec() {
        return CODEC;
    }
}

// Stand-in for Minecraft's Enchantment: a data-driven enchantment with its name and maximum level.
package net.minecraft.world.item.enchantment;

import net.minecraft.core.Holder;
import net.minecraft.network.chat.Component;
import net.minecraft.world.item.ItemStack;

public record Enchantment(Component description, int maxLevel) {
    public int getMaxLevel() { return maxLevel; }

    public boolean canEnchant(ItemStack stack) { return true; }

    public static Component getFullname(Holder<Enchantment> enchantment, int level) {
        Component name = enchantment.value().description();
        return level == 1 && enchantment.value().getMaxLevel() == 1 ? name
                : Component.empty().append(name).append(Component.literal(" ")).append(Component.translatable("enchantment.level." + level));
    }
}

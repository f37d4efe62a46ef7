// Stand-in for Minecraft's Enchantment: a data-driven enchantment with its name, maximum level and post-attack effects.
package net.minecraft.world.item.enchantment;

import java.util.List;
import net.minecraft.core.Holder;
import net.minecraft.network.chat.Component;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.enchantment.effects.EnchantmentEntityEffect;

public record Enchantment(Component description, int maxLevel, List<EnchantmentEntityEffect> postAttack) {
    public Enchantment(Component description, int maxLevel) {
        this(description, maxLevel, List.of());
    }

    public int getMaxLevel() { return maxLevel; }

    /**
     * Accepts every stack in this stub; Minecraft checks the stack against the enchantment's
     * supported items.
     */
    public boolean canEnchant(ItemStack stack) { return true; }

    public static Component getFullname(Holder<Enchantment> enchantment, int level) {
        Component name = enchantment.value().description();
        return level == 1 && enchantment.value().getMaxLevel() == 1 ? name
                : Component.empty().append(name).append(Component.literal(" ")).append(Component.translatable("enchantment.level." + level));
    }
}

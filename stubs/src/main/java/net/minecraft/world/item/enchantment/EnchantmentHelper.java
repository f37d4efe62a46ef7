// Stand-in for Minecraft's EnchantmentHelper: reads and writes enchantment levels on stacks.
package net.minecraft.world.item.enchantment;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.item.enchantment.effects.EnchantmentEntityEffect;
import net.minecraft.core.Holder;
import net.minecraft.core.component.DataComponents;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;

public final class EnchantmentHelper {
    private EnchantmentHelper() {
    }

    public static int getItemEnchantmentLevel(Holder<Enchantment> enchantment, ItemStack stack) {
        return stack.getOrDefault(DataComponents.ENCHANTMENTS, ItemEnchantments.EMPTY).getLevel(enchantment);
    }

    /** Runs the post-attack effects of the attacker's main-hand enchantments on the victim. */
    public static void doPostAttackEffects(ServerLevel level, Entity victim, DamageSource source) {
        // Only the attacker's main-hand enchantments run here, on the victim, with no conditions
        // checked; Minecraft also runs other equipment's and the victim's enchantments and honours
        // each effect's target and requirements.
        if (!(source.getEntity() instanceof LivingEntity attacker)) return;
        ItemStack weapon = attacker.getMainHandItem();
        weapon.getOrDefault(DataComponents.ENCHANTMENTS, ItemEnchantments.EMPTY).levels().forEach((enchantment, lvl) -> {
            for (EnchantmentEntityEffect effect : enchantment.value().postAttack()) {
                effect.apply(level, lvl, new EnchantedItemInUse(weapon, EquipmentSlot.MAINHAND, attacker), victim, victim.position());
            }
        });
    }

    public static ItemStack createBook(EnchantmentInstance instance) {
        ItemStack book = new ItemStack(Items.ENCHANTED_BOOK);
        book.set(DataComponents.STORED_ENCHANTMENTS,
                ItemEnchantments.EMPTY.with(instance.enchantment(), instance.level()));
        return book;
    }
}

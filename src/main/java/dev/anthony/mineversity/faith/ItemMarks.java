/*
 * Stores a blessing name and a curse name as strings in an item's custom data, reads them back,
 * adds them as tooltip lines and checks whether an entity carries a marked item. Readers return an
 * empty string for a null or empty stack or a missing key, and a mark counts as present only when
 * its string is non-empty. Each writer sets its mark only once, so an item keeps the first
 * blessing or curse it gets. Blessing also turns on the enchantment glint, and cursing does not.
 */
package dev.anthony.mineversity.faith;

import java.util.function.Consumer;

import net.minecraft.core.component.DataComponents;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.Style;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.component.CustomData;

/** Blessing and curse marks carried by items and shown in tooltips. */
public final class ItemMarks {

    private ItemMarks() {}

    public static String blessing(ItemStack stack) {
        if (stack == null || stack.isEmpty()) { return ""; }
        // copyTag reads from a copy, so this leaves the stack unchanged; getStringOr supplies ""
        // when the key is absent.
        return stack.getOrDefault(DataComponents.CUSTOM_DATA, CustomData.EMPTY).copyTag().getStringOr("Blessing", "");
    }

    public static String curse(ItemStack stack) {
        if (stack == null || stack.isEmpty()) { return ""; }
        return stack.getOrDefault(DataComponents.CUSTOM_DATA, CustomData.EMPTY).copyTag().getStringOr("Curse", "");
    }

    public static boolean blessed(ItemStack stack) {
        return !blessing(stack).isEmpty();
    }

    public static boolean cursed(ItemStack stack) {
        return !curse(stack).isEmpty();
    }

    /**
     * A stack with both marks gives two lines, the blessing first; an unmarked stack adds nothing.
     */
    public static void tooltip(ItemStack stack, Consumer<Component> lines) {
        String blessing = blessing(stack);
        if (!blessing.isEmpty()) {
            lines.accept(Component.literal("Blessing " + blessing)
                    .withStyle(Style.EMPTY.withColor(0xFFF6D0).withItalic(true)));
        }
        String curse = curse(stack);
        if (!curse.isEmpty()) {
            lines.accept(Component.literal("Curse " + curse)
                    .withStyle(Style.EMPTY.withColor(0x8B1515).withItalic(true)));
        }
    }

    public static void bless(ItemStack stack, String name) {
        // Null or empty stacks, null or empty names and already blessed items are ignored without
        // any signal.
        if (stack == null || stack.isEmpty() || name == null || name.isEmpty() || blessed(stack)) { return; }
        // update edits only the "Blessing" key, so any other custom data already on the stack
        // stays in place.
        CustomData.update(DataComponents.CUSTOM_DATA, stack, tag -> tag.putString("Blessing", name));
        // The glint is forced on, so a blessed item shines even without enchantments.
        stack.set(DataComponents.ENCHANTMENT_GLINT_OVERRIDE, true);
    }

    public static void curse(ItemStack stack, String name) {
        if (stack == null || stack.isEmpty() || name == null || name.isEmpty() || cursed(stack)) { return; }
        CustomData.update(DataComponents.CUSTOM_DATA, stack, tag -> tag.putString("Curse", name));
    }

    /**
     * Checks both hands and the four armour slots; items elsewhere in an inventory do not count as
     * blessed gear.
     */
    public static boolean hasBlessedGear(LivingEntity entity) {
        if (blessed(entity.getMainHandItem()) || blessed(entity.getOffhandItem())) { return true; }
        for (EquipmentSlot slot : new EquipmentSlot[] {
            EquipmentSlot.HEAD, EquipmentSlot.CHEST, EquipmentSlot.LEGS, EquipmentSlot.FEET
        }) {
            if (blessed(entity.getItemBySlot(slot))) { return true; }
        }
        return false;
    }

    public static boolean hasCursedGear(LivingEntity entity) {
        if (cursed(entity.getMainHandItem()) || cursed(entity.getOffhandItem())) { return true; }
        for (EquipmentSlot slot : new EquipmentSlot[] {
            EquipmentSlot.HEAD, EquipmentSlot.CHEST, EquipmentSlot.LEGS, EquipmentSlot.FEET
        }) {
            if (cursed(entity.getItemBySlot(slot))) { return true; }
        }
        // For players the whole inventory is scanned as well, so a cursed item anywhere counts,
        // unlike blessings, which count only when held or worn.
        if (entity instanceof Player player) {
            for (int slot = 0; slot < player.getInventory().getContainerSize(); slot++) {
                if (cursed(player.getInventory().getItem(slot))) { return true; }
            }
        }
        return false;
    }
}

/*
 * A lock item that carries a lock UUID under "lock" in its custom data. create builds a metal_lock
 * stack and writes the id into it. id reads the id back and returns null when it is absent or
 * malformed. The tooltip shows the id's first 8 characters, or "Not linked." when there is no id.
 */
package dev.anthony.mineversity.item;

import java.util.UUID;
import java.util.function.Consumer;

import net.minecraft.core.component.DataComponents;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.TooltipFlag;
import net.minecraft.world.item.component.CustomData;
import net.minecraft.world.item.component.TooltipDisplay;

public final class MetalLockItem extends Item {
    public MetalLockItem(Properties properties) {
        super(properties);
    }

    public static ItemStack create(UUID lockId) {
        // The item comes from ModItems.BY_ID under "metal_lock", so that map must be filled before
        // create is called.
        ItemStack stack = new ItemStack(ModItems.BY_ID.get("metal_lock"));
        setId(stack, lockId);
        return stack;
    }

    public static void setId(ItemStack stack, UUID lockId) {
        // Any lock id already on the stack is overwritten.
        CustomData.update(DataComponents.CUSTOM_DATA, stack, data -> data.putString("lock", lockId.toString()));
    }

    public static UUID id(ItemStack stack) {
        CompoundTag tag = stack.getOrDefault(DataComponents.CUSTOM_DATA, CustomData.EMPTY).copyTag();
        String text = tag.getStringOr("lock", "");
        // A missing key reads as "" and returns null, the same as malformed text.
        if (text.isEmpty()) return null;
        try {
            return UUID.fromString(text);
        } catch (IllegalArgumentException exception) {
            return null;
        }
    }

    @Override
    public void appendHoverText(ItemStack stack, Item.TooltipContext context, TooltipDisplay display, Consumer<Component> lines, TooltipFlag flag) {
        UUID id = id(stack);
        if (id == null) {
            lines.accept(Component.literal("Not linked."));
            return;
        }
        String text = id.toString();
        // The first 8 characters of the standard UUID string are its first group of hex digits.
        lines.accept(Component.literal("Lock " + text.substring(0, 8)));
    }
}

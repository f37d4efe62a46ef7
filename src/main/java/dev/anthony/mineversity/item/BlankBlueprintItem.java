package dev.anthony.mineversity.item;

import dev.anthony.mineversity.Mineversity;

import java.util.function.Consumer;

import net.minecraft.core.component.DataComponents;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.TooltipFlag;
import net.minecraft.world.item.component.CustomData;
import net.minecraft.world.item.component.TooltipDisplay;

/**
 * Blank blueprint: one item that can be linked to the id of the item it stands for, stored in its
 * custom data and shown in the tooltip.
 */
public final class BlankBlueprintItem extends Item {
    public BlankBlueprintItem(Item.Properties properties) {
        super(properties);
    }

    /** A blueprint linked to a specific item id. */
    public static ItemStack linked(String itemId) {
        // The blank_blueprint item must be registered before this is called. The link is stored
        // under the key "blueprint".
        ItemStack stack = new ItemStack(ModItems.BY_ID.get("blank_blueprint"));
        CustomData.update(DataComponents.CUSTOM_DATA, stack, nbt -> nbt.putString("blueprint", itemId));
        return stack;
    }

    public static String linkedId(ItemStack stack) {
        // Reads a copy of the tag, so the stack is not changed. A missing key gives "".
        CompoundTag nbt = stack.getOrDefault(DataComponents.CUSTOM_DATA, CustomData.EMPTY).copyTag();
        return nbt.getStringOr("blueprint", "");
    }

    @Override
    public void appendHoverText(
            ItemStack stack, TooltipContext context, TooltipDisplay display,
            Consumer<Component> lines, TooltipFlag type) {
        String id = linkedId(stack);
        // An empty id counts as unlinked, so linking to "" looks the same as no link.
        if (id.isEmpty()) {
            lines.accept(Component.literal("No recipe linked."));
            return;
        }
        // The stored id is only a path, looked up under the mod's own namespace.
        Item item = BuiltInRegistries.ITEM.getValue(Mineversity.id(id));
        lines.accept(Component.literal("Blueprint: ")
                .append(new ItemStack(item).getHoverName()));
    }
}

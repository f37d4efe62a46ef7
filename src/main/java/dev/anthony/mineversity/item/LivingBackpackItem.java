package dev.anthony.mineversity.item;

import dev.anthony.mineversity.world.LivingBackpacks;

import java.util.UUID;

import net.minecraft.core.component.DataComponents;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.item.component.CustomData;

/**
 * A backpack with a pocket world inside. Using it opens (enters) or closes it through
 * {@link LivingBackpacks}; the stack carries the backpack's id and whether it is open.
 */
public final class LivingBackpackItem extends Item {
    public LivingBackpackItem(Properties properties) {
        super(properties);
    }

    public static boolean isBackpack(ItemStack stack) {
        return stack != null && stack.getItem() instanceof LivingBackpackItem;
    }

    /** The stored id, or null when missing or unparsable. */
    public static UUID id(ItemStack stack) {
        String text = tag(stack).getStringOr("backpack", "");
        if (text.isEmpty()) return null;
        try {
            return UUID.fromString(text);
        } catch (IllegalArgumentException ignored) {
            return null;
        }
    }

    /** The stored id; a missing one is created and stored first. */
    public static UUID ensureId(ItemStack stack) {
        UUID id = id(stack);
        if (id != null) return id;
        UUID created = UUID.randomUUID();
        CustomData.update(DataComponents.CUSTOM_DATA, stack, data -> data.putString("backpack", created.toString()));
        return created;
    }

    public static void setOpen(ItemStack stack, boolean open) {
        CustomData.update(DataComponents.CUSTOM_DATA, stack, data -> data.putBoolean("open", open));
    }

    public static boolean isOpen(ItemStack stack) {
        return tag(stack).getBooleanOr("open", false);
    }

    @Override
    public InteractionResult use(Level level, Player player, InteractionHand hand) {
        if (player instanceof ServerPlayer serverPlayer) LivingBackpacks.use(serverPlayer, player.getItemInHand(hand));
        return InteractionResult.SUCCESS;
    }

    /** An open backpack shimmers. */
    @Override
    public boolean isFoil(ItemStack stack) {
        return isOpen(stack) || super.isFoil(stack);
    }

    private static CompoundTag tag(ItemStack stack) {
        return stack.getOrDefault(DataComponents.CUSTOM_DATA, CustomData.EMPTY).copyTag();
    }
}

/*
 * Stores a key's own UUID under "key" and the UUIDs of its locks under "locks" in the stack's
 * custom data. ensureId reads the key id or creates it on first use. nextLockId derives a lock id
 * from that key id and the current lock count, and addLock appends a lock id. opens and the
 * tooltip read the list back through ids, which skips unreadable entries.
 */
package dev.anthony.mineversity.item;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;
import java.util.function.Consumer;

import net.minecraft.core.component.DataComponents;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.StringTag;
import net.minecraft.network.chat.Component;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.TooltipFlag;
import net.minecraft.world.item.component.CustomData;
import net.minecraft.world.item.component.TooltipDisplay;

public final class KeyItem extends Item {
    public KeyItem(Properties properties) {
        super(properties);
    }

    public static UUID ensureId(ItemStack stack) {
        // tag returns a copy, so this read leaves the stack unchanged.
        String text = tag(stack).getStringOr("key", "");
        if (!text.isEmpty()) {
            try {
                // Text that does not parse as a UUID falls through and is replaced by a fresh
                // random id below.
                return UUID.fromString(text);
            } catch (IllegalArgumentException ignored) {
            }
        }

        UUID id = UUID.randomUUID();
        // Writing the id into the stack makes later calls return this same UUID.
        CustomData.update(DataComponents.CUSTOM_DATA, stack, data -> data.putString("key", id.toString()));
        return id;
    }

    // Derived from the key id and the number of locks already bound, so it is stable per key.
    public static UUID nextLockId(ItemStack stack) {
        UUID key = ensureId(stack);
        int next = ids(stack).size();
        // nameUUIDFromBytes gives a name-based MD5 UUID of "<key>:<n>"; for a key with 2 readable
        // locks it hashes "<key>:2". Repeated calls give the same id until addLock raises the
        // count.
        return UUID.nameUUIDFromBytes((key + ":" + next).getBytes(StandardCharsets.UTF_8));
    }

    public static void addLock(ItemStack stack, UUID lockId) {
        CustomData.update(DataComponents.CUSTOM_DATA, stack, data -> {
            // The list is copied, extended and stored back under "locks"; duplicates are not
            // checked, so adding the same id twice stores it twice.
            ListTag list = data.getListOrEmpty("locks").copy();
            list.add(StringTag.valueOf(lockId.toString()));
            data.put("locks", list);
        });
    }

    public static boolean opens(ItemStack stack, UUID lockId) {
        // The item type is checked as well, so a non-key stack that carries a "locks" list never
        // opens anything.
        return stack.getItem() instanceof KeyItem && ids(stack).contains(lockId);
    }

    public static List<UUID> ids(ItemStack stack) {
        List<UUID> ids = new ArrayList<>();
        ListTag list = tag(stack).getListOrEmpty("locks");
        for (int i = 0; i < list.size(); i++) {
            try {
                // A non-string or malformed entry reads as "" or bad text, throws and is skipped,
                // so the result can be shorter than the stored list.
                ids.add(UUID.fromString(list.getStringOr(i, "")));
            } catch (IllegalArgumentException ignored) {
            }
        }
        return ids;
    }

    @Override
    public void appendHoverText(ItemStack stack, Item.TooltipContext context, TooltipDisplay display, Consumer<Component> lines, TooltipFlag flag) {
        int count = ids(stack).size();
        // Only a count of exactly 1 is singular: 0 shows "Bound to 0 locks." and 1 shows "Bound to
        // 1 lock."
        lines.accept(Component.literal(count == 1 ? "Bound to 1 lock." : "Bound to " + count + " locks."));
    }

    private static CompoundTag tag(ItemStack stack) {
        // Missing custom data reads as an empty tag, and the copy keeps callers from editing the
        // stack through the returned tag.
        return stack.getOrDefault(DataComponents.CUSTOM_DATA, CustomData.EMPTY).copyTag();
    }
}

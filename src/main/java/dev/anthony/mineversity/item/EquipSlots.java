/*
 * Holds the eight equip slots whose contents are stored on the player as an attachment, and turns
 * what is worn into attribute modifiers. `contents` and `save` read and write that attachment,
 * `accepts` decides which stacks may go in a slot, and `wearing` scans the slots for one item.
 * `tick` clears this class's per-slot modifiers from four attributes and then re-adds them from
 * the current contents. Because each slot has its own fixed modifier id, running `tick` repeatedly
 * replaces modifiers instead of stacking them.
 */
package dev.anthony.mineversity.item;

import dev.anthony.mineversity.Mineversity;
import dev.anthony.mineversity.lore.ModAttachments;

import net.minecraft.core.Holder;
import net.minecraft.core.NonNullList;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.Identifier;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.tags.TagKey;
import net.minecraft.world.entity.ai.attributes.Attribute;
import net.minecraft.world.entity.ai.attributes.AttributeInstance;
import net.minecraft.world.entity.ai.attributes.AttributeModifier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.component.ItemContainerContents;

/** Shared logic for the eight ring and equip trinket slots. */
public final class EquipSlots {
    /**
     * Sizes the id table and every copy buffer below; the stored contents are read into a list of
     * exactly this many stacks.
     */
    public static final int COUNT = 8;

    /** Accepted by trinket slots in addition to {@link RingItem}. */
    public static final TagKey<Item> EQUIP = TagKey.create(Registries.ITEM, Mineversity.id("equip"));

    /** Generic ring items, also accepted by trinket slots. */
    public static final TagKey<Item> RING = TagKey.create(Registries.ITEM, Mineversity.id("ring"));

    // Stable modifier ids, one per slot.
    private static final Identifier[] IDS = new Identifier[COUNT];

    static {
        // Builds ids equip_slot_0 to equip_slot_7, so slot i always owns the same modifier id and
        // `clear` can remove it by id.
        for (int i = 0; i < COUNT; i++) IDS[i] = Mineversity.id("equip_slot_" + i);
    }

    private EquipSlots() {}

    /** Whether an item belongs in an equip slot. */
    public static boolean accepts(ItemStack stack) {
        // A stack qualifies if its item is a RingItem subclass or carries either tag, so tagged
        // items need no RingItem class.
        return stack.getItem() instanceof RingItem || stack.is(EQUIP) || stack.is(RING);
    }

    /** Current equip contents, or empty. */
    public static ItemContainerContents contents(ServerPlayer player) {
        ItemContainerContents stored = player.getAttached(ModAttachments.EQUIPS);
        // A player with no stored attachment reads as empty contents rather than null, so callers
        // can copy from the result without a check.
        return stored == null ? ItemContainerContents.EMPTY : stored;
    }

    /** Persists `items` as the equip slot contents. */
    public static void save(ServerPlayer player, NonNullList<ItemStack> items) {
        // Replaces the whole stored attachment with the given list.
        player.setAttached(ModAttachments.EQUIPS, ItemContainerContents.fromItems(items));
    }

    /** Whether `item` is in any equip slot. */
    public static boolean wearing(ServerPlayer player, net.minecraft.world.item.Item item) {
        if (player == null || item == null) return false;
        NonNullList<ItemStack> slots = NonNullList.withSize(COUNT, ItemStack.EMPTY);
        // Copies the stored stacks into a list pre-filled with EMPTY, so any slots the stored
        // contents do not cover stay empty.
        contents(player).copyInto(slots);
        for (ItemStack o : slots) {
            // Compares only the item type, so count and components are ignored.
            if (o.is(item)) return true;
        }
        return false;
    }

    /** Rewrites the slot modifiers from what is currently worn. */
    public static void tick(ServerPlayer player) {
        // Strips this class's ids from these four attributes first, so an item taken off since the
        // last call leaves no modifier behind.
        clear(player, Attributes.LUCK);
        clear(player, Attributes.ATTACK_DAMAGE);
        clear(player, Attributes.MOVEMENT_SPEED);
        clear(player, Attributes.ARMOR);
        NonNullList<ItemStack> slots = NonNullList.withSize(COUNT, ItemStack.EMPTY);
        contents(player).copyInto(slots);
        for (int i = 0; i < COUNT; i++) {
            ItemStack o = slots.get(i);
            // Skips slots without a RingItem; the ring's own attribute and amount pick the
            // modifier.
            if (!(o.getItem() instanceof RingItem ring) || o.isEmpty()) continue;
            AttributeInstance inst = player.getAttribute(ring.attribute());
            // Uses the slot's id, so re-adding on each call updates the value in place; a player
            // lacking that attribute gets nothing.
            if (inst != null) inst.addOrUpdateTransientModifier(
                    new AttributeModifier(IDS[i], ring.amount(), AttributeModifier.Operation.ADD_VALUE));
        }
        for (int i = 0; i < COUNT; i++) {
            ItemStack o = slots.get(i);
            // A null bonus means the item has no cloth-kit bonus. This loop reuses the slot id, so
            // if one item gives both a ring modifier and a bonus on the same attribute, the bonus
            // replaces the ring value.
            var bonus = ClothKitItems.bonus(o.getItem());
            if (bonus == null || o.isEmpty()) continue;
            AttributeInstance inst = player.getAttribute(bonus.attribute());
            if (inst != null) inst.addOrUpdateTransientModifier(
                    new AttributeModifier(IDS[i], bonus.amount(), AttributeModifier.Operation.ADD_VALUE));
        }
    }

    /**
     * Removes all eight slot ids from one attribute, whether or not each is present.
     */
    private static void clear(ServerPlayer player, Holder<Attribute> attr) {
        AttributeInstance inst = player.getAttribute(attr);
        if (inst == null) return;
        for (Identifier id : IDS) inst.removeModifier(id);
    }
}

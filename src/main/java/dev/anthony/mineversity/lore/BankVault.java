/*
 * Models a player's banker vault as a fixed list of 162 item stacks and moves one 54-slot page at
 * a time between it and a menu container. get reads the player's BANK attachment and falls back to
 * EMPTY when it is missing. The stored list cannot be changed in place: write builds and returns a
 * new vault, and fill copies stacks out into the container.
 */
package dev.anthony.mineversity.lore;

import com.mojang.serialization.Codec;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.SimpleContainer;
import net.minecraft.world.item.ItemStack;

/** The banker's vault: three pages x 54 slots = 162. Flat 162 list, index = page*54 + slot.
 *  Pure codec model. */
public final class BankVault {
    public static final int PAGES = 3;
    public static final int PAGE = 54;
    public static final int SLOTS = PAGES * PAGE;

    /**
     * EMPTY still has 162 slots, because the constructor pads an empty input with empty stacks.
     */
    public static final BankVault EMPTY = new BankVault(List.of());

    /** Slot-aligned so empty slots survive a round-trip. */
    public static final Codec<BankVault> CODEC = ItemStack.OPTIONAL_CODEC.listOf().xmap(
            BankVault::new, BankVault::items);

    private final List<ItemStack> items;

    /**
     * Input longer than 162 is truncated; for example, 200 entries keep indices 0 to 161. Shorter
     * input is padded. Null or empty entries become ItemStack.EMPTY, and all others are copied, so
     * later edits to the loaded stacks do not reach the vault.
     */
    public BankVault(List<ItemStack> loaded) {
        ItemStack[] arr = new ItemStack[SLOTS];
        Arrays.fill(arr, ItemStack.EMPTY);
        for (int i = 0; i < Math.min(SLOTS, loaded.size()); i++) {
            ItemStack st = loaded.get(i);
            arr[i] = st == null || st.isEmpty() ? ItemStack.EMPTY : st.copy();
        }
        this.items = List.of(arr);
    }

    public static BankVault get(ServerPlayer player) {
        if (!player.hasAttached(ModAttachments.BANK)) return EMPTY;
        BankVault vault = player.getAttached(ModAttachments.BANK);
        return vault == null ? EMPTY : vault;
    }

    public List<ItemStack> items() {
        // Returns a mutable list copy, but the stacks in it are the vault's own objects.
        return new ArrayList<>(items);
    }

    /** Fill the 54 menu slots from `page`. */
    public void fill(int page, SimpleContainer container) {
        // The page is clamped, so page 5 reads page 2 at offset 108 and page -1 reads page 0. The
        // container needs at least 54 slots.
        int off = clamp(page) * PAGE;
        for (int i = 0; i < PAGE; i++) container.setItem(i, items.get(off + i).copy());
    }

    /** Read the menu back into `page`, copying. */
    public BankVault write(int page, SimpleContainer container) {
        List<ItemStack> next = items();
        int off = clamp(page) * PAGE;
        for (int i = 0; i < PAGE; i++) {
            ItemStack st = container.getItem(i);
            next.set(off + i, st.isEmpty() ? ItemStack.EMPTY : st.copy());
        }
        // The new vault is built through the constructor, which copies every stack once more.
        return new BankVault(next);
    }

    public static int clamp(int page) {
        return Math.max(0, Math.min(PAGES - 1, page));
    }
}

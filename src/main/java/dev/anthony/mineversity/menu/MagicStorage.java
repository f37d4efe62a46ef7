/*
 * Keeps a fixed-size item store on the player itself as an ItemContainerContents attachment and
 * opens a menu over it. The contents method reads the stored items and save replaces them. The
 * open method sends only a constant integer, because the menu needs no extra data from the server
 * to build its layout.
 */
package dev.anthony.mineversity.menu;

import dev.anthony.mineversity.lore.ModAttachments;

import net.fabricmc.fabric.api.menu.v1.ExtendedMenuProvider;
import net.minecraft.core.NonNullList;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.component.ItemContainerContents;

/**
 * Magic storage — a 27-slot inventory that persists on the owning player via the
 * MAGIC_STORAGE attachment.
 */
@SuppressWarnings("null")
public final class MagicStorage {
    /**
     * Intended slot count of the store. Save writes whatever list it is given and does not check
     * it against this number.
     */
    public static final int SLOTS = 27;

    private MagicStorage() {}

    public static net.minecraft.world.item.component.ItemContainerContents contents(net.minecraft.server.level.ServerPlayer player) {
        // Players that have never saved anything have no attachment, so they get
        // ItemContainerContents.EMPTY instead of null.
        ItemContainerContents c = player.getAttached(ModAttachments.MAGIC_STORAGE);
        return c == null ? ItemContainerContents.EMPTY : c;
    }

    public static void save(net.minecraft.server.level.ServerPlayer player, NonNullList<ItemStack> items) {
        // Replaces the whole attachment with a new contents value built from the list, rather than
        // updating individual slots.
        player.setAttached(ModAttachments.MAGIC_STORAGE, ItemContainerContents.fromItems(items));
    }

    public static void open(net.minecraft.server.level.ServerPlayer player) {
        // The MAGIC_STORAGE menu type is registered with a VarInt codec, so some integer must be
        // sent. The constant 0 fills that role, and the client-side MagicStorageMenu is built
        // without any player-specific data.
        player.openMenu(new ExtendedMenuProvider<Integer>() {
            @Override public Integer getScreenOpeningData(net.minecraft.server.level.ServerPlayer p) {
                return 0;
            }

            @Override public net.minecraft.network.chat.Component getDisplayName() {
                return net.minecraft.network.chat.Component.literal("Magic Storage");
            }

            @Override public net.minecraft.world.inventory.AbstractContainerMenu createMenu(int id, net.minecraft.world.entity.player.Inventory inv, net.minecraft.world.entity.player.Player pl) {
                return new MagicStorageMenu(id, inv);
            }

            @Override public boolean shouldCloseCurrentScreen() { return true; }
        });
    }
}

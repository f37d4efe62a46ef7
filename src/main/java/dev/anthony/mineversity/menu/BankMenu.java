/*
 * Runs a paged bank storage menu, reached through a banker citizen after the fee menu charges the
 * player. Each open builds a BankView snapshot (money, debt, clamped page, citizen id) and a menu
 * whose 54 slots sit on a SimpleContainer filled from the player's BankVault page. Slot changes,
 * page turns and closing all write the page back to the BANK attachment. Turning a page saves the
 * current page and then reopens the whole menu on the new one.
 */
package dev.anthony.mineversity.menu;

import dev.anthony.mineversity.entity.AdvancedCitizen;
import dev.anthony.mineversity.lore.BankVault;
import dev.anthony.mineversity.lore.LoreData;
import dev.anthony.mineversity.lore.LoreService;
import dev.anthony.mineversity.lore.ModAttachments;
import dev.anthony.mineversity.money.Payments;

import net.fabricmc.fabric.api.menu.v1.ExtendedMenuProvider;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.chat.Component;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.SimpleContainer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.inventory.Slot;
import net.minecraft.world.item.ItemStack;

public final class BankMenu extends AbstractContainerMenu {
    public static final int PRICE = 50;
    public static final int PREV = 1;
    public static final int NEXT = 2;
    /**
     * The constructor adds 6 × 9 = 54 slots over this container at index column + row * 9, and
     * quickMoveStack treats the first PAGE slots as the bank.
     */
    private final SimpleContainer storage = new SimpleContainer(BankVault.PAGE);
    private final BankView view;
    private final Player owner;
    /**
     * While this is true, save does nothing, so a save triggered during load cannot write back a
     * partly filled page.
     */
    private boolean loading;

    public BankMenu(int id, Inventory inventory, BankView view) {
        super(ModMenus.BANK, id);
        this.view = view;
        this.owner = inventory.player;
        for (int row = 0; row < 6; row++) {
            for (int column = 0; column < 9; column++) {
                addSlot(new Slot(storage, column + row * 9, 8 + column * 18, 18 + row * 18) {
                    @Override
                    public void setChanged() {
                        super.setChanged();
                        // Every change made through a bank slot writes the current page back at
                        // once.
                        onStorageChanged();
                    }
                });
            }
        }
        addStandardInventorySlots(inventory, 8, 139);
        // Only the server reads the vault; the client gets the slot contents through menu sync.
        if (inventory.player instanceof ServerPlayer server) {
            load(server);
        }
    }

    public BankView view() {
        return view;
    }

    public static void open(ServerPlayer player, AdvancedCitizen citizen) {
        // Players that Payments.blocked reports are turned away before the fee menu opens.
        if (Payments.blocked(player)) {
            player.sendSystemMessage(Component.literal("Your balance is -$500 or worse. The banker will not see you."), true);
            return;
        }
        BankFeeMenu.open(player, citizen.getId());
    }

    public static void openPaid(ServerPlayer player, int citizenId) {
        show(player, citizenId, 0);
    }

    private static void show(ServerPlayer player, int citizenId, int page) {
        LoreData data = LoreService.get(player);
        // The page from clickMenuButton is plain arithmetic, and BankVault.clamp is applied here
        // before it goes into the view.
        BankView view = new BankView(data.money(), data.debt(), BankVault.clamp(page), citizenId);
        player.openMenu(new ExtendedMenuProvider<BankView>() {
            @Override
            public BankView getScreenOpeningData(ServerPlayer opening) {
                return view;
            }

            @Override
            public Component getDisplayName() {
                return Component.translatable("mineversity.bank");
            }

            @Override
            public AbstractContainerMenu createMenu(int id, Inventory inventory, Player menuPlayer) {
                return new BankMenu(id, inventory, view);
            }

            @Override
            public boolean shouldCloseCurrentScreen() {
                return true;
            }
        });
    }

    @Override
    public boolean clickMenuButton(Player player, int id) {
        if (!(player instanceof ServerPlayer server) || id != PREV && id != NEXT) {
            return false;
        }
        // The page is saved before reopening because the new menu loads from the attachment; the
        // old menu's removed then saves the same page again.
        save(server);
        // Example: on page 2, NEXT asks for page 3 and PREV asks for page 1.
        int page = view.page() + (id == NEXT ? 1 : -1);
        show(server, view.citizenId(), page);
        return true;
    }

    private void load(ServerPlayer player) {
        loading = true;
        BankVault.get(player).fill(view.page(), storage);
        loading = false;
    }

    private void save(ServerPlayer player) {
        if (loading) {
            return;
        }
        // write gives back the vault with this page's contents replaced, and that result is stored
        // on the player's BANK attachment.
        player.setAttached(ModAttachments.BANK, BankVault.get(player).write(view.page(), storage));
    }

    private void onStorageChanged() {
        if (!loading && owner instanceof ServerPlayer server) {
            save(server);
        }
    }

    @Override
    public void removed(Player player) {
        if (player instanceof ServerPlayer server) {
            save(server);
        }
        super.removed(player);
    }

    @Override
    public ItemStack quickMoveStack(Player player, int index) {
        ItemStack original = ItemStack.EMPTY;
        Slot slot = slots.get(index);
        if (slot != null && slot.hasItem()) {
            ItemStack stack = slot.getItem();
            original = stack.copy();
            // Bank slots move into the player inventory, filling from the end; player slots move
            // into the bank, filling from the start.
            if (index < BankVault.PAGE) {
                if (!moveItemStackTo(stack, BankVault.PAGE, slots.size(), true)) {
                    return ItemStack.EMPTY;
                }
            } else if (!moveItemStackTo(stack, 0, BankVault.PAGE, false)) {
                return ItemStack.EMPTY;
            }
            if (stack.isEmpty()) {
                slot.set(ItemStack.EMPTY);
            } else {
                slot.setChanged();
            }
        }
        return original;
    }

    @Override
    public boolean stillValid(Player player) {
        Entity entity = player.level().getEntity(view.citizenId());
        if (entity == null) {
            // A client that lacks the citizen entity keeps the screen open, while the server
            // returns false here and closes the menu.
            return player.level().isClientSide();
        }
        // The menu also closes if the citizen stops being a banker, dies, or is more than 8 blocks
        // away (64 squared).
        return entity instanceof AdvancedCitizen citizen && citizen.role() == AdvancedCitizen.ROLE_BANK && citizen.isAlive() && player.distanceToSqr(citizen) <= 64;
    }

    public record BankView(int money, int debt, int page, int citizenId) {
        /**
         * Four var-ints in a fixed order; the writer and the reader must stay in step.
         */
        public static final StreamCodec<RegistryFriendlyByteBuf, BankView> STREAM_CODEC = StreamCodec.of(
                (buf, view) -> {
                    buf.writeVarInt(view.money());
                    buf.writeVarInt(view.debt());
                    buf.writeVarInt(view.page());
                    buf.writeVarInt(view.citizenId());
                },
                buf -> new BankView(buf.readVarInt(), buf.readVarInt(), buf.readVarInt(), buf.readVarInt())
        );
    }
}

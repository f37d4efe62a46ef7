/*
 * Shows a confirmation menu before the bank opens. It has no slots and only carries a FeeView
 * snapshot to the client: the player's money, debt, and the banker citizen's entity id. NO closes
 * the menu. YES charges BankMenu.PRICE through Payments and, if the charge succeeds, opens the
 * paid bank menu for the same citizen.
 */
package dev.anthony.mineversity.menu;

import dev.anthony.mineversity.lore.LoreData;
import dev.anthony.mineversity.lore.LoreService;
import dev.anthony.mineversity.money.Payments;

import net.fabricmc.fabric.api.menu.v1.ExtendedMenuProvider;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.chat.Component;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.item.ItemStack;

public final class BankFeeMenu extends AbstractContainerMenu {
    public static final int YES = 1;
    public static final int NO = 2;
    private final FeeView view;

    public BankFeeMenu(int id, Inventory inventory, FeeView view) {
        super(ModMenus.BANK_FEE, id);
        this.view = view;
    }

    public FeeView view() {
        return view;
    }

    public static void open(ServerPlayer player, int citizenId) {
        LoreData data = LoreService.get(player);
        // The snapshot is taken once when the menu opens, so the balance on screen does not change
        // while it is open.
        FeeView view = new FeeView(data.money(), data.debt(), citizenId);
        player.openMenu(new ExtendedMenuProvider<FeeView>() {
            @Override
            public FeeView getScreenOpeningData(ServerPlayer opening) {
                return view;
            }

            @Override
            public Component getDisplayName() {
                return Component.literal("Open the bank for $50?");
            }

            @Override
            public AbstractContainerMenu createMenu(int id, Inventory inventory, Player menuPlayer) {
                return new BankFeeMenu(id, inventory, view);
            }

            @Override
            public boolean shouldCloseCurrentScreen() {
                return true;
            }
        });
    }

    @Override
    public boolean clickMenuButton(Player player, int id) {
        // Only the server acts on buttons; the client's copy returns false.
        if (!(player instanceof ServerPlayer server)) {
            return false;
        }
        if (id == NO) {
            server.closeContainer();
            return true;
        }
        // Any id other than YES or NO is rejected without closing the menu.
        if (id != YES) {
            return false;
        }
        // If the charge fails, the menu closes and the bank stays shut.
        if (!Payments.charge(server, BankMenu.PRICE)) {
            server.closeContainer();
            return true;
        }
        // The citizen id carried in the view is passed on, so the bank menu's validity check
        // follows the same banker.
        BankMenu.openPaid(server, view.citizenId());
        return true;
    }

    @Override
    public ItemStack quickMoveStack(Player player, int index) {
        return ItemStack.EMPTY;
    }

    @Override
    public boolean stillValid(Player player) {
        // The menu stays valid while the player is alive, wherever the player is.
        return player.isAlive();
    }

    public record FeeView(int money, int debt, int citizenId) {
        /**
         * The three fields are written and read as var-ints in the same order, and both sides must
         * keep that order.
         */
        public static final StreamCodec<RegistryFriendlyByteBuf, FeeView> STREAM_CODEC = StreamCodec.of(
                (buf, view) -> {
                    buf.writeVarInt(view.money());
                    buf.writeVarInt(view.debt());
                    buf.writeVarInt(view.citizenId());
                },
                buf -> new FeeView(buf.readVarInt(), buf.readVarInt(), buf.readVarInt())
        );
    }
}

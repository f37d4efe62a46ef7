/*
 * A shop menu with no slots for a scientist citizen, whose state is carried in a ScientistView.
 * open builds that view from the player's lore money, debt, faith label, points, note and current
 * offers, and show opens the menu with it. Each button press builds a new view and reopens the
 * menu. Cancel reopens with the lines passed through TradeLine.clear; checkout tries a purchase
 * and restocks only on success; any other id goes to TradeLine.bump. The menu stays valid while
 * the citizen is an alive scientist within 8 blocks.
 */
package dev.anthony.mineversity.menu;

import dev.anthony.mineversity.entity.AdvancedCitizen;
import dev.anthony.mineversity.lore.LoreData;
import dev.anthony.mineversity.lore.LoreService;

import java.util.List;

import net.fabricmc.fabric.api.menu.v1.ExtendedMenuProvider;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.chat.Component;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.item.ItemStack;

/** The Scientist citizen's shop menu. */
public final class ScientistMenu extends AbstractContainerMenu {
    private final ScientistView view;

    public ScientistMenu(int containerId, Inventory inventory, ScientistView view) {
        super(ModMenus.SCIENTIST, containerId);
        this.view = view;
    }

    public ScientistView view() {
        return view;
    }

    public static void open(ServerPlayer player, AdvancedCitizen citizen) {
        show(player, citizen.getId(), ScientistStock.offers(player));
    }

    private static void show(ServerPlayer player, int citizenId, List<TradeLine> lines) {
        LoreData lore = LoreService.get(player);
        // Money, debt, faith and points are read at this moment and fixed in the view; they
        // refresh only when show runs again.
        ScientistView view = new ScientistView(
                lore.money(), lore.debt(), citizenId, TechCatalog.faithLabel(player),
                ScientistStock.points(player), ScientistStock.note(player), lines);
        // shouldCloseCurrentScreen returns true, so each show closes the current screen before the
        // new shop view opens.
        player.openMenu(new ExtendedMenuProvider<ScientistView>() {
            // The client side receives the same view here, so both menus hold matching data.
            @Override public ScientistView getScreenOpeningData(ServerPlayer opening) {
                return view;
            }

            @Override public Component getDisplayName() {
                return Component.translatable("mineversity.scientist");
            }

            @Override public AbstractContainerMenu createMenu(int id, Inventory inventory, Player viewer) {
                return new ScientistMenu(id, inventory, view);
            }

            @Override public boolean shouldCloseCurrentScreen() {
                return true;
            }
        });
    }

    @Override
    public boolean clickMenuButton(Player player, int id) {
        if (!(player instanceof ServerPlayer server)) {
            return false;
        }
        // Cancel and checkout are checked before bump, so their ids take precedence over any line
        // id.
        if (id == TradeCheckout.CANCEL) {
            show(server, view.citizenId(), TradeLine.clear(view.lines()));
            return true;
        }
        if (id == TradeCheckout.CHECKOUT) {
            boolean bought = TradeCheckout.buy(server, view.lines());
            // A failed checkout reopens with the same lines so the player's selections remain; a
            // successful one reopens with fresh offers from ScientistStock.
            show(server, view.citizenId(), bought ? ScientistStock.offers(server) : view.lines());
            return true;
        }
        // If bump yields nothing, no new screen opens, though the click is still reported as
        // handled.
        TradeLine.bump(view.lines(), id).ifPresent(changed -> show(server, view.citizenId(), changed));
        return true;
    }

    @Override public ItemStack quickMoveStack(Player player, int index) {
        return ItemStack.EMPTY;
    }

    @Override public boolean stillValid(Player player) {
        Entity entity = player.level().getEntity(view.citizenId());
        // If no entity has this id in the player's level, the menu stays valid on the client and
        // closes on the server.
        if (entity == null) {
            return player.level().isClientSide();
        }
        // The entity under the id must still be a scientist citizen and alive, and within 8
        // blocks, since 64.0 is 8 squared.
        return entity instanceof AdvancedCitizen citizen
                && citizen.role() == AdvancedCitizen.ROLE_SCIENTIST
                && citizen.isAlive()
                && player.distanceToSqr(citizen) <= 64.0D;
    }

    public record ScientistView(int money, int debt, int citizenId, String faith, double points,
            String note, List<TradeLine> lines) {
        /**
         * Reading must follow the exact order of writing: three varints, a string, a double, a
         * string, then the lines.
         */
        public static final StreamCodec<RegistryFriendlyByteBuf, ScientistView> STREAM_CODEC = StreamCodec.of(
                (buffer, value) -> {
                    buffer.writeVarInt(value.money());
                    buffer.writeVarInt(value.debt());
                    buffer.writeVarInt(value.citizenId());
                    buffer.writeUtf(value.faith());
                    buffer.writeDouble(value.points());
                    buffer.writeUtf(value.note());
                    TradeLine.write(buffer, value.lines());
                },
                buffer -> new ScientistView(
                        buffer.readVarInt(), buffer.readVarInt(), buffer.readVarInt(),
                        buffer.readUtf(), buffer.readDouble(), buffer.readUtf(),
                        TradeLine.read(buffer)));
    }
}

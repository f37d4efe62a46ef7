/*
 * Serves one server-driven trade screen for shopkeeper citizens and for several Frontier menus,
 * told apart by the citizen id in its ShopView. Each open takes a snapshot of the player's money
 * and debt plus a list of TradeLines and sends it to the client as screen opening data. Button
 * clicks reach clickMenuButton on the server, which either hands negative ids to the Frontier
 * classes or handles tabs, repair, cart edits and checkout itself. The view is final, so every
 * change reopens the screen with a new ShopView through show, and fresh re-reads the offers when
 * stock or prices must be shown anew.
 */
package dev.anthony.mineversity.menu;

import dev.anthony.mineversity.Mineversity;
import dev.anthony.mineversity.entity.AdvancedCitizen;
import dev.anthony.mineversity.entity.CitizenSettlement;
import dev.anthony.mineversity.entity.EnforcerPost;
import dev.anthony.mineversity.frontier.FrontierHiring;
import dev.anthony.mineversity.frontier.FrontierQuests;
import dev.anthony.mineversity.frontier.FrontierTownServices;
import dev.anthony.mineversity.lore.LoreData;
import dev.anthony.mineversity.lore.LoreService;
import dev.anthony.mineversity.money.Payments;

import java.util.ArrayList;
import java.util.List;
import java.util.Optional;

import net.fabricmc.fabric.api.menu.v1.ExtendedMenuProvider;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Holder;
import net.minecraft.core.registries.Registries;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.chat.Component;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.levelgen.structure.Structure;

/** One trade screen shared by shopkeepers and the Frontier menus; negative citizen ids select a Frontier menu. */
public final class ShopMenu extends AbstractContainerMenu {
    /**
     * Button ids for the two tabs and repair, distinct from TradeCheckout's CHECKOUT 400 and
     * CANCEL 401; any other id is passed to TradeLine.bump as a cart edit.
     */
    public static final int TAB_BUY = 200;
    public static final int TAB_SELL = 201;
    public static final int REPAIR = 202;
    /**
     * Snapshot this menu was opened with; changes never edit it but open a replacement menu.
     */
    private final ShopView view;

    public ShopMenu(int id, Inventory inventory, ShopView view) {
        super(ModMenus.SHOP, id);
        this.view = view;
    }

    public ShopView view() {
        return view;
    }

    public static void open(final ServerPlayer player, final AdvancedCitizen citizen) {
        // A citizen's shop opens on the buy tab (0), with offers read at the keeper.
        List<TradeLine> lines = fresh(player, citizen.getId(), false);
        show(player, citizen.getId(), 0, lines);
    }

    /** Opens the Frontier hiring list on this screen. */
    public static void openFrontier(final ServerPlayer player, final List<TradeLine> lines) {
        show(player, -1, 0, lines);
    }

    /** Opens the screen with the given lines, citizen id and tab. */
    public static void openLines(final ServerPlayer player, final int who, final int tab, final List<TradeLine> lines) {
        show(player, who, tab, lines);
    }

    /**
     * Money and debt are read at open time, so after any payment the screen must be reopened to
     * show the new balance; shouldCloseCurrentScreen makes the new menu replace the open one.
     */
    private static void show(final ServerPlayer player, final int who, final int tab, final List<TradeLine> lines) {
        LoreData d = LoreService.get(player);
        player.openMenu(provider(new ShopView(d.money(), d.debt(), tab, who, lines)));
    }

    @Override
    public boolean clickMenuButton(Player who, int id) {
        // Buttons are acted on only on the server; the client side returns false.
        if (!(who instanceof ServerPlayer player)) return false;
        // Negative ids are Frontier menus: -1 hiring, -2 quest board, -3 town shop, -4 arrest, and
        // any other negative falls back to hiring. Zero and up is a citizen's entity id.
        if (view.citizenId() == -1) return hireClick(player, id);
        if (view.citizenId() == -2) return FrontierQuests.boardClick(player, view, id);
        if (view.citizenId() == -3) return FrontierTownServices.shopClick(player, view, id);
        if (view.citizenId() == -4) return FrontierTownServices.arrestClick(player, view, id);
        if (view.citizenId() < 0) return hireClick(player, id);
        if (id == REPAIR) return repair(player);
        // Switching tab re-reads the offers for that side, which also drops whatever was in the
        // cart; tab 1 is sell, 0 is buy.
        if (id == TAB_BUY || id == TAB_SELL) {
            boolean sell = id == TAB_SELL;
            show(player, view.citizenId(), sell ? 1 : 0, fresh(player, view.citizenId(), sell));
            return true;
        }
        if (id == TradeCheckout.CANCEL) {
            // Stays on the current tab with the lines passed through TradeLine.clear.
            show(player, view.citizenId(), view.tab(), TradeLine.clear(view.lines()));
            return true;
        }
        if (id == TradeCheckout.CHECKOUT) {
            boolean sell = view.tab() == 1;
            ServerLevel level = player.level();
            // Settlement stores trade from real stock, so a purchase needs the goods on hand.
            boolean settled = CitizenSettlement.storeShop(level, view.citizenId());
            // The stock check comes before TradeCheckout.buy so a shortage charges nothing, and
            // the refreshed buy lines show what is actually left.
            if (!sell && settled && !CitizenSettlement.canTake(level, view.citizenId(), view.lines())) {
                player.sendSystemMessage(Component.literal("The shop is out of that."), true);
                show(player, view.citizenId(), view.tab(), fresh(player, view.citizenId(), false));
                return true;
            }
            boolean sold = sell ? TradeCheckout.sell(player, view.lines()) : TradeCheckout.buy(player, view.lines());
            // Settlement stores keep their own books: a sale adds the player's items to store
            // stock, a purchase removes stock and banks the coin total.
            if (sold && settled) {
                if (sell) {
                    CitizenSettlement.depositSale(level, view.citizenId(), view.lines());
                } else {
                    // Take the goods from stock and bank the coins.
                    CitizenSettlement.takeStock(level, view.citizenId(), view.lines());
                    CitizenSettlement.bankSale(level, view.citizenId(), TradeLine.coins(view.lines()));
                }
            } else if (sold && !sell && level.getEntity(view.citizenId()) instanceof AdvancedCitizen shop
                    && shop.isShopkeeper()) {
                // A purchase from a shopkeeper outside a settlement store sends its coins to
                // EnforcerPost.keep at the keeper's home, or where it stands when it has no home.
                BlockPos post = shop.homePos() != null ? shop.homePos() : shop.blockPosition();
                EnforcerPost.keep(level, post, TradeLine.coins(view.lines()));
            }
            // After a successful trade the offers are read again, which empties the cart; after a
            // failed one the cart is kept so the player can change it.
            List<TradeLine> lines = sold ? fresh(player, view.citizenId(), sell) : view.lines();
            show(player, view.citizenId(), view.tab(), lines);
            return true;
        }
        // An empty result from bump leaves the screen as it is.
        TradeLine.bump(view.lines(), id).ifPresent(lines -> show(player, view.citizenId(), view.tab(), lines));
        return true;
    }

    private boolean hireClick(final ServerPlayer player, final int id) {
        // Tab and repair buttons have no meaning in the hiring list and are swallowed.
        if (id == TAB_BUY || id == TAB_SELL || id == REPAIR) return true;
        if (id == TradeCheckout.CANCEL) {
            player.closeContainer();
            return true;
        }
        if (id == TradeCheckout.CHECKOUT) {
            // Hiring settles the picked lines in FrontierHiring and closes rather than reopening.
            FrontierHiring.checkout(player, view.lines());
            player.closeContainer();
            return true;
        }
        // Ids outside the line range do nothing. The rebuilt list always reopens as id -1 on tab
        // 0, whatever negative id this menu had.
        if (id >= 0 && id < view.lines().size()) {
            List<TradeLine> lines = new ArrayList<>();
            for (int i = 0; i < view.lines().size(); i++) {
                TradeLine line = view.lines().get(i);
                // Clicking a line toggles it between picked and not picked.
                lines.add(i == id ? line.withQty(line.qty() > 0 ? 0 : 1) : line);
            }
            show(player, -1, 0, lines);
        }
        return true;
    }

    /**
     * Settlement stores answer from their stock; otherwise biome goods are looked up at the
     * entity's position, or at the player's when the id names no loaded entity, as with the
     * Frontier's negative ids.
     */
    private static List<TradeLine> fresh(final ServerPlayer player, final int shopId, final boolean sell) {
        ServerLevel level = player.level();
        Entity entity = level.getEntity(shopId);
        // Settlement stores offer their own stock; anyone else offers the local biome's goods.
        if (entity instanceof AdvancedCitizen keeper && CitizenSettlement.storeShop(level, shopId)) {
            return CitizenSettlement.offers(level, keeper, sell);
        }
        BlockPos pos = entity == null ? player.blockPosition() : entity.blockPosition();
        // Copied into a new ArrayList so addTomato can add to it whatever kind of list BiomeShop
        // returns.
        List<TradeLine> lines = new ArrayList<>(BiomeShop.offers(level, pos, sell));
        // Inside a modern outpost the tomato line is added as well.
        if (inOutpost(level, pos)) BiomeShop.addTomato(lines, sell);
        return lines;
    }

    private static boolean inOutpost(final ServerLevel level, final BlockPos pos) {
        // When modern_outpost is not in the structure registry the answer is false rather than an
        // error.
        Optional<Holder.Reference<Structure>> set =
                level.registryAccess().lookupOrThrow(Registries.STRUCTURE)
                        .get(Mineversity.id("modern_outpost"));
        if (set.isEmpty()) return false;
        return level.structureManager().getStructureAt(pos, set.get().value()).isValid();
    }

    private boolean repair(final ServerPlayer player) {
        ItemStack held = player.getMainHandItem();
        int hurt = held.getDamageValue();
        if (held.isEmpty() || hurt <= 0) {
            player.sendSystemMessage(Component.literal("Nothing to repair."), true);
            return true;
        }
        // Cost is a tenth of the damage with a floor of 5: damage 37 gives 3, raised to 5; damage
        // 250 gives 25.
        int cost = Math.max(5, hurt / 10);
        // A failed charge still consumes the click and leaves the item as it was.
        if (!Payments.charge(player, cost)) return true;
        held.setDamageValue(0);
        player.sendSystemMessage(Component.literal("Repaired for $" + cost + "."), true);
        // Reopens so the lower balance shows, rebuilding offers for the current tab.
        show(player, view.citizenId(), view.tab(), fresh(player, view.citizenId(), view.tab() == 1));
        return true;
    }

    /**
     * The same view is both the client's opening data and the server menu's state, so both sides
     * agree on id, tab and lines.
     */
    private static ExtendedMenuProvider<ShopView> provider(final ShopView view) {
        return new ExtendedMenuProvider<ShopView>() {
            @Override
            public ShopView getScreenOpeningData(final ServerPlayer player) {
                return view;
            }

            @Override
            public Component getDisplayName() {
                // Titles follow the id scheme of clickMenuButton; -3 and other unnamed negatives
                // use the buy title, and citizens get buy or sell by tab.
                if (view.citizenId() == -1) return Component.translatable("frontier.mineversity.hire.menu");
                if (view.citizenId() == -2) return Component.translatable("frontier.mineversity.board.title");
                if (view.citizenId() == -4) return Component.translatable("frontier.mineversity.law.arrest");
                if (view.citizenId() < 0) return Component.translatable("mineversity.shop.buy");
                return Component.translatable(view.tab() == 0 ? "mineversity.shop.buy" : "mineversity.shop.sell");
            }

            @Override
            public AbstractContainerMenu createMenu(final int id, final Inventory inventory, final Player who) {
                return new ShopMenu(id, inventory, view);
            }

            @Override
            public boolean shouldCloseCurrentScreen() {
                return true;
            }
        };
    }

    @Override
    public ItemStack quickMoveStack(final Player player, final int slot) {
        // The menu has no slots, so shift-click moves nothing.
        return ItemStack.EMPTY;
    }

    @Override
    public boolean stillValid(final Player who) {
        // Frontier menus are tied to no entity and stay open.
        if (view.citizenId() < 0) return true;
        Entity entity = who.level().getEntity(view.citizenId());
        // A missing entity is tolerated on the client, where it may not be loaded, but closes the
        // menu on the server.
        if (entity == null) return who.level().isClientSide();
        // Only a living shopkeeper within eight blocks keeps the menu open.
        return entity instanceof AdvancedCitizen c
                && (c.isShopkeeper()) && c.isAlive() && who.distanceToSqr(entity) <= 64;
    }

    public record ShopView(int money, int debt, int tab, int citizenId, List<TradeLine> lines) {
        /**
         * Writes the four ints as var ints and then the lines, and reads them back in the same
         * order; changing one side alone would misread every field after the change.
         */
        public static final StreamCodec<RegistryFriendlyByteBuf, ShopView> STREAM_CODEC = StreamCodec.of(
                (b, v) -> {
                    b.writeVarInt(v.money());
                    b.writeVarInt(v.debt());
                    b.writeVarInt(v.tab());
                    b.writeVarInt(v.citizenId());
                    TradeLine.write(b, v.lines());
                },
                b -> new ShopView(b.readVarInt(), b.readVarInt(), b.readVarInt(), b.readVarInt(), TradeLine.read(b)));
    }
}

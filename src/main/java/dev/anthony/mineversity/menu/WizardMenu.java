/*
 * Runs the wizard's shop and repair screen on the server. show() builds a WizardView (money, debt,
 * citizen id and trade lines), sends it to the client through ExtendedMenuProvider, and opens a
 * menu holding that view. The menu has no slots; each button click reaches clickMenuButton. Every
 * click that changes state builds a new line list and calls show() again, reopening the menu with
 * a fresh view rather than editing the current one. Money and debt are re-read from LoreService on
 * every reopen.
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

/**
 * The wizard's shop menu. The wizard also mends the held tool for five
 * experience levels (never the last of the wear).
 */
public final class WizardMenu extends AbstractContainerMenu {
    /**
     * Button id for the mend, beside TradeCheckout's CHECKOUT and CANCEL ids. Any other id is
     * treated as a line index for bump.
     */
    public static final int REPAIR = 402;
    /**
     * The view is an immutable snapshot, so a quantity change means building a new view and
     * reopening the menu.
     */
    private final WizardView view;

    public WizardMenu(int containerId, Inventory inventory, WizardView view) {
        super(ModMenus.WIZARD, containerId);
        this.view = view;
    }

    public WizardView view() {
        return this.view;
    }

    public static void open(ServerPlayer player, AdvancedCitizen wizard) {
        // The stock comes only from the wizard's seed, so reopening with the same seed shows the
        // same offers, all at quantity 0.
        show(player, wizard.getId(), WizardStock.offers(wizard.stockSeed()));
    }

    private static void show(ServerPlayer player, int citizenId, List<TradeLine> lines) {
        LoreData lore = LoreService.get(player);
        WizardView view = new WizardView(lore.money(), lore.debt(), citizenId, lines);
        // The same view object is returned to the client as opening data and handed to the
        // server-side menu, so both sides start from identical lines.
        player.openMenu(new ExtendedMenuProvider<WizardView>() {
            @Override
            public WizardView getScreenOpeningData(ServerPlayer serverPlayer) {
                return view;
            }

            @Override
            public Component getDisplayName() {
                return Component.translatable("mineversity.wizard");
            }

            @Override
            public AbstractContainerMenu createMenu(int id, Inventory inventory, Player menuPlayer) {
                return new WizardMenu(id, inventory, view);
            }

            @Override
            public boolean shouldCloseCurrentScreen() {
                return true;
            }
        });
    }

    @Override
    public boolean clickMenuButton(Player player, int id) {
        // Clicks are only handled on the server; on the client they return false.
        if (!(player instanceof ServerPlayer serverPlayer)) {
            return false;
        }
        if (id == REPAIR) {
            return repair(serverPlayer);
        }
        // 401 clears all quantities
        if (id == TradeCheckout.CANCEL) {
            // This reopens with the same offers but with every quantity set to 0.
            show(serverPlayer, view.citizenId(), TradeLine.clear(view.lines()));
            return true;
        }
        // 400 checks out; other ids bump the quantity of that line
        if (id == TradeCheckout.CHECKOUT) {
            boolean ok = TradeCheckout.buy(serverPlayer, view.lines());
            // After a successful purchase the stock is rebuilt from the citizen's current seed,
            // which also resets quantities. After a failed purchase the old lines and quantities
            // are kept so the player can adjust them.
            List<TradeLine> next = ok ? WizardStock.offers(stockByCitizen(serverPlayer)) : view.lines();
            show(serverPlayer, view.citizenId(), next);
            return true;
        }
        // An id outside the line range leaves the menu as it is but still reports the click as
        // handled.
        TradeLine.bump(view.lines(), id).ifPresent(updated ->
                show(serverPlayer, view.citizenId(), updated));
        return true;
    }

    private boolean repair(ServerPlayer player) {
        ItemStack held = player.getMainHandItem();
        int max = held.getMaxDamage();
        int damage = held.getDamageValue();
        // Items that cannot be damaged report a max damage of 0, so they are refused here.
        if (held.isEmpty() || max <= 0) {
            player.sendSystemMessage(Component.literal("Hold a damaged tool or piece of armor."), true);
            return true;
        }
        // A damage value of 0 or 1 is refused, because the mend never goes below 1.
        if (damage <= 1) {
            player.sendSystemMessage(Component.literal("I never restore the last of the wear. This is as far as I go."), true);
            return true;
        }
        // Levels are taken only after every refusal check has passed, so a refused mend costs
        // nothing.
        if (player.experienceLevel < 5) {
            player.sendSystemMessage(Component.literal("That mend costs 5 experience levels."), true);
            return true;
        }
        player.giveExperienceLevels(-5);
        // Restore half the item's durability, but never the last point of wear.
        int restored = Math.max(1, max / 2);
        // For example, with max 250 and damage 200, restored is 125, giving damage 75. With damage
        // 100 the result is max(1, -25), which is 1.
        held.setDamageValue(Math.max(1, damage - restored));
        player.sendSystemMessage(Component.literal("Mended for 5 levels. It still is not fully repaired."), true);
        // Reopening refreshes the money and debt shown and keeps the current lines.
        show(player, view.citizenId(), view.lines());
        return true;
    }

    private int stockByCitizen(ServerPlayer player) {
        Entity entity = player.level().getEntity(view.citizenId());
        // If the citizen is no longer found, the seed falls back to 1, so the restock uses seed
        // 1's offers.
        return entity instanceof AdvancedCitizen citizen ? citizen.stockSeed() : 1;
    }

    @Override
    public ItemStack quickMoveStack(Player player, int index) {
        // With no slots, shift-clicking moves nothing.
        return ItemStack.EMPTY;
    }

    @Override
    public boolean stillValid(Player player) {
        Entity entity = player.level().getEntity(view.citizenId());
        if (entity == null) {
            // On the client the citizen may not be loaded, so the menu stays open there; the
            // server still closes it when the citizen is gone.
            return player.level().isClientSide();
        }
        return entity instanceof AdvancedCitizen citizen
                && citizen.role() == AdvancedCitizen.ROLE_WIZARD
                && citizen.isAlive()
                && player.distanceToSqr(citizen) <= 64.0;
    }

    public record WizardView(int money, int debt, int citizenId, List<TradeLine> lines) {
        /**
         * The encoder writes money, debt, citizen id and then the lines. The decoder reads them in
         * that same order, relying on left-to-right argument evaluation.
         */
        public static final StreamCodec<RegistryFriendlyByteBuf, WizardView> STREAM_CODEC =
                StreamCodec.of(
                        (buf, view) -> {
                            buf.writeVarInt(view.money);
                            buf.writeVarInt(view.debt);
                            buf.writeVarInt(view.citizenId);
                            TradeLine.write(buf, view.lines);
                        },
                        buf -> new WizardView(buf.readVarInt(), buf.readVarInt(),
                                buf.readVarInt(), TradeLine.read(buf)));
    }
}

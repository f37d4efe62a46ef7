/*
 * Drives the shop-style screens end to end. Each test joins a client as a server player, opens a
 * menu on the server, takes the client's bound screen through Screens.open and presses its buttons
 * by label. It then checks the server menu's lines, the player's money or the inventory. The
 * screen is fetched again after each press so its labels follow the menu's current state.
 */
package dev.anthony.mineversity.client;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import dev.anthony.mineversity.TestServer;
import dev.anthony.mineversity.client.screen.CartLabels;
import dev.anthony.mineversity.entity.AdvancedCitizen;
import dev.anthony.mineversity.entity.ModEntities;
import dev.anthony.mineversity.frontier.FrontierHiring;
import dev.anthony.mineversity.lore.LoreService;
import dev.anthony.mineversity.menu.ModMenus;
import dev.anthony.mineversity.menu.ShopMenu;
import dev.anthony.mineversity.menu.TradeLine;

import java.util.List;

import net.minecraft.client.gui.screens.Screen;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.EntitySpawnReason;

import org.junit.jupiter.api.Test;

class ShopScreenTest {
    /**
     * Fails the test unless the client shows a container screen for a shop menu whose container id
     * matches the player's open menu.
     */
    private static Screen shown(ServerPlayer player) {
        return Screens.open(player, ModMenus.SHOP);
    }

    @Test
    void shopScreenSwitchesTabsFillsTheCartAndChecksOut() {
        ServerPlayer player = TestServer.player("ShopScreenBuyer");
        // Each test here stands at its own x (28400, 28410 and 28420), so their surroundings stay
        // apart.
        player.setPos(28400.5, 64, 28400.5);
        LoreService.save(player, LoreService.get(player).withMoney(500));
        // Screens.open reads the client's current screen, so the client joins before any menu is
        // opened.
        ClientSide.joinAs(player);
        // A shop whose keeper is gone sells the goods of the player's place; the sell tab has no Repair.
        ShopMenu.openLines(player, 987654, 1, List.of());
        Screen sell = shown(player);
        assertEquals(List.of("Buy", "Sell", "Checkout", "Cancel"), Screens.labels(sell));

        Screens.press(sell, "Buy");
        // The press reaches the server-side menu, whose view now holds the buy offers.
        List<TradeLine> offers = ((ShopMenu) player.containerMenu).view().lines();
        assertFalse(offers.isEmpty());
        Screen buy = shown(player);
        assertEquals("Repair", Screens.labels(buy).get(Screens.labels(buy).size() - 1));
        // Row buttons carry CartLabels.row of their line, so this presses the first offer once.
        Screens.press(buy, CartLabels.row(offers.get(0)));
        TradeLine picked = ((ShopMenu) player.containerMenu).view().lines().get(0);
        assertEquals(1, picked.qty());
        Screens.press(shown(player), "Checkout");
        // With a quantity of 1 the charge is the line's price, so a price of 20 would leave 480.
        assertEquals(500 - picked.price(), LoreService.get(player).money());
        assertTrue(player.getInventory().getItem(0).is(TradeLine.resolve(picked.item())));
    }

    @Test
    void frontierHiringListHasNoTabsAndItsRowsTogglePickedAndCancelCloses() {
        ServerPlayer player = TestServer.player("HireScreenUser");
        player.setPos(28410.5, 64, 28400.5);
        ClientSide.joinAs(player);
        FrontierHiring.openHireMenu(player, "");
        List<TradeLine> roles = ((ShopMenu) player.containerMenu).view().lines();
        Screen hire = shown(player);
        List<String> labels = Screens.labels(hire);
        // There are no tab buttons here: one row per role, then Checkout and Cancel, so three
        // roles give five labels.
        assertEquals(roles.size() + 2, labels.size());
        assertEquals(List.of("Checkout", "Cancel"), labels.subList(roles.size(), labels.size()));

        String row = labels.get(0);
        Screens.press(hire, row);
        // A picked row's label gains two spaces and its quantity in brackets.
        assertEquals(row + "  [1]", Screens.labels(shown(player)).get(0));
        Screens.press(shown(player), row + "  [1]");
        assertEquals(row, Screens.labels(shown(player)).get(0), "a second press takes the pick back");
        Screens.press(shown(player), "Cancel");
        assertSame(player.inventoryMenu, player.containerMenu);
    }

    @Test
    void theWizardsScreenNamesHisWares() {
        ServerPlayer player = TestServer.player("WizardScreenBuyer");
        player.setPos(28420.5, 64, 28400.5);
        ClientSide.joinAs(player);
        AdvancedCitizen wizard = ModEntities.ADVANCED_CITIZEN.create(player.level(), EntitySpawnReason.MOB_SUMMONED);
        wizard.setProfile(AdvancedCitizen.ROLE_WIZARD, 0, null, null, null);
        wizard.snapTo(28421.5, 64, 28400.5, 0, 0);
        player.level().addFreshEntity(wizard);
        wizard.interact(player, InteractionHand.MAIN_HAND, wizard.position());

        List<String> rows = Screens.labels(Screens.open(player, ModMenus.WIZARD));
        // Each ware row shows a readable name and a price, and no row shows a raw translation key.
        assertTrue(rows.stream().anyMatch(row -> row.contains(" Essence  $")), rows.toString());
        assertTrue(rows.stream().noneMatch(row -> row.contains("item.")), rows.toString());
    }
}

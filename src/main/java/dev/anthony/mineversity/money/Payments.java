package dev.anthony.mineversity.money;

import dev.anthony.mineversity.lore.LoreData;
import dev.anthony.mineversity.lore.LoreService;

import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;

/**
 * How shopping works, minus the UI. With enough money the price comes out of it. Short
 * of that, a Credit Card puts the difference on debt, as long as the debt stays within
 * the cap. At a balance of -500 or worse, every charge is declined.
 */
public final class Payments {
    private Payments() {
        // utility
    }

    /** Money on hand minus debt owed. */
    public static int balance(LoreData data) {
        return data.money() - data.debt();
    }

    /** The hard line. At a balance of -500 or worse, every charge is declined. */
    public static boolean blocked(ServerPlayer player) {
        // At exactly -500 the player is already blocked.
        return balance(LoreService.get(player)) <= -Wallet.DEBT_CAP;
    }

    /** Take {@code price} from the player. Give the item only when this returns true. */
    public static boolean charge(ServerPlayer player, int price) {
        // A free or negative price succeeds and takes nothing.
        if (price <= 0) {
            return true;
        }
        LoreData data = LoreService.get(player);
        int money = data.money();
        int debt = data.debt();

        // This is the same rule as blocked(), checked before cash, so even a player with cash is
        // refused here.
        if (balance(data) <= -Wallet.DEBT_CAP) {
            player.sendSystemMessage(Component.literal(
                    "Your balance is -$" + Wallet.DEBT_CAP + " or worse. Pay it down before this will go through."), true);
            return false;
        }
        if (money >= price) {
            LoreService.save(player, data.withMoney(money - price));
            return true;
        }
        if (!Wallet.hasCreditCard(player)) {
            player.sendSystemMessage(Component.literal(
                    money <= 0 ? "You need a Credit Card to buy with no cash." : "Not enough money."), true);
            return false;
        }
        // For example, 30 cash and a price of 100 empties the cash and adds 70 to the debt.
        int shortfall = price - money;
        // The debt after the charge may reach the cap but may not pass it.
        if (debt >= Wallet.DEBT_CAP || debt + shortfall > Wallet.DEBT_CAP) {
            player.sendSystemMessage(Component.literal("Card declined."), true);
            return false;
        }
        LoreService.save(player, data.withMoney(0).withDebt(debt + shortfall));
        return true;
    }
}

package dev.anthony.mineversity.money;

import dev.anthony.mineversity.item.ModItems;
import dev.anthony.mineversity.lore.LoreData;
import dev.anthony.mineversity.lore.LoreService;

import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.util.Prediction;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;

/**
 * How money actually moves. Depositing turns coin items into a number stored on the
 * player, and withdrawing turns that number back into coin items. With a Credit Card, a
 * withdrawal larger than the balance puts the difference on debt, up to {@link #DEBT_CAP}.
 */
public final class Wallet {
    /** The credit line. You may run this many dollars negative, and no further. */
    public static final int DEBT_CAP = 500;
    // biggest first, so the change handed back is always the fewest coins.
    private static final int[] VALUES = {100, 50, 20, 10, 5, 1};

    private Wallet() {
        // utility
    }

    /**
     * Any item that is not a coin is worth 0, and callers use 0 to skip it.
     */
    public static int valueOf(Item item) {
        if (item == ModItems.COIN_100) return 100;
        if (item == ModItems.COIN_50) return 50;
        if (item == ModItems.COIN_20) return 20;
        if (item == ModItems.COIN_10) return 10;
        if (item == ModItems.COIN_5) return 5;
        if (item == ModItems.COIN_1) return 1;
        return 0;
    }

    /**
     * Every value not listed, including 0, falls back to the 1 coin.
     */
    public static Item itemFor(int value) {
        return switch (value) {
            case 100 -> ModItems.COIN_100;
            case 50 -> ModItems.COIN_50;
            case 20 -> ModItems.COIN_20;
            case 10 -> ModItems.COIN_10;
            case 5 -> ModItems.COIN_5;
            default -> ModItems.COIN_1;
        };
    }

    /** Credit needs a Credit Card in the inventory. */
    public static boolean hasCreditCard(ServerPlayer player) {
        Inventory inventory = player.getInventory();
        // The whole container is searched, not only the hotbar.
        for (int i = 0; i < inventory.getContainerSize(); i++) {
            if (inventory.getItem(i).is(ModItems.CREDIT_CARD)) return true;
        }
        return false;
    }

    public static int depositAll(ServerPlayer player) {
        return deposit(player, Integer.MAX_VALUE);
    }

    /** Put up to {@code requested} dollars of coins into the account. Returns dollars deposited. */
    public static int deposit(ServerPlayer player, int requested) {
        Inventory inventory = player.getInventory();
        int[] have = new int[VALUES.length];
        int total = 0;
        for (int i = 0; i < inventory.getContainerSize(); i++) {
            ItemStack stack = inventory.getItem(i);
            int value = valueOf(stack.getItem());
            // Non-coins are skipped.
            if (value == 0 || stack.isEmpty()) continue;
            // Coins are counted by denomination, in VALUES order.
            have[indexOf(value)] += stack.getCount();
            total += value * stack.getCount();
        }
        // The goal is capped at the value of the coins actually held.
        int goal = Math.min(requested, total);
        // largest denomination first, so the coins taken away are the fewest possible.
        int[] take = new int[VALUES.length];
        int left = goal;
        for (int i = 0; i < VALUES.length; i++) {
            // No coin is broken for change. With two 100s and three 5s, asking for 120 takes one
            // 100 and three 5s, which is only 115.
            int n = Math.min(have[i], left / VALUES[i]);
            take[i] = n;
            left -= n * VALUES[i];
        }
        int deposited = goal - left;
        // Even when nothing moves, the player still sees a report of 0 along with the current
        // balance.
        if (deposited <= 0) {
            actionBar(player, "command.deposit.ok", 0, LoreService.get(player).money());
            return 0;
        }
        for (int i = 0; i < VALUES.length; i++) {
            consume(inventory, itemFor(VALUES[i]), take[i]);
        }
        // The data is read again after consume() has changed the inventory.
        LoreData data = LoreService.get(player);
        int wallet = data.money() + deposited;
        LoreService.save(player, data.withMoney(wallet));
        actionBar(player, "command.deposit.ok", deposited, wallet);
        return deposited;
    }

    /** Move {@code amount} dollars out of the account and into coins. Returns false if denied. */
    public static boolean withdraw(ServerPlayer player, int amount) {
        // A zero or negative amount is denied.
        if (amount <= 0) return false;
        LoreData data = LoreService.get(player);
        int bank = data.money();
        int debt = data.debt();
        boolean card = hasCreditCard(player);
        int nextBank;
        int nextDebt;
        if (amount <= bank) {
            // taking out more than 100 at a time needs the credit card.
            if (amount > 100 && !card) {
                player.sendSystemMessage(Component.translatable("command.withdraw.need_card"), true);
                return false;
            }
            nextBank = bank - amount;
            nextDebt = debt;
        } else {
            // more than the account needs credit: the short part becomes debt.
            if (!card) {
                player.sendSystemMessage(Component.translatable("command.withdraw.broke"), true);
                return false;
            }
            // The difference is computed as a long so a huge amount cannot overflow.
            long shortfall = (long) amount - bank;
            if (debt >= Wallet.DEBT_CAP || debt + shortfall > Wallet.DEBT_CAP) {
                player.sendSystemMessage(Component.literal("The card cannot charge more."), true);
                return false;
            }
            nextBank = 0;
            // The shortfall is at most DEBT_CAP here, so the int cast cannot truncate.
            nextDebt = debt + (int) shortfall;
        }
        // The account is saved before any coins are handed out.
        LoreService.save(player, data.withMoney(nextBank).withDebt(nextDebt));
        int left = amount;
        // The largest coins come first. For example, 387 becomes three 100s, a 50, a 20, a 10, a 5
        // and two 1s.
        for (int value : VALUES) {
            int n = left / value;
            left -= n * value;
            give(player, itemFor(value), n);
        }
        actionBar(player, "command.withdraw.ok", amount, nextBank);
        return true;
    }

    private static void consume(Inventory inventory, Item item, int count) {
        int left = count;
        // Coins are taken from the lowest slot index upward.
        for (int i = 0; i < inventory.getContainerSize() && left > 0; i++) {
            ItemStack stack = inventory.getItem(i);
            if (!stack.is(item)) continue;
            int used = Math.min(left, stack.getCount());
            stack.shrink(used);
            left -= used;
            if (stack.isEmpty()) {
                inventory.setItem(i, ItemStack.EMPTY);
            }
        }
    }

    private static void give(ServerPlayer player, Item item, int count) {
        int left = count;
        while (left > 0) {
            // Coins are handed out in stacks of 64 at most. A stack the inventory rejects is
            // dropped at the player's feet.
            int stack = Math.min(64, left);
            ItemStack give = new ItemStack(item, stack);
            if (!player.getInventory().add(give)) {
                player.drop(give, false, Prediction.SERVER_ONLY);
            }
            left -= stack;
        }
    }

    private static int indexOf(int value) {
        for (int i = 0; i < VALUES.length; i++) {
            if (VALUES[i] == value) return i;
        }
        // Unknown values map to the 1 coin's index, the same fallback itemFor uses.
        return VALUES.length - 1;
    }

    private static void actionBar(ServerPlayer player, String key, int amount, int balance) {
        // The true flag shows the message on the action bar, not in chat.
        player.sendSystemMessage(Component.translatable(key, amount, balance), true);
    }
}

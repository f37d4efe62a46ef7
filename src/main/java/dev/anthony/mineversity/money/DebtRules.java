package dev.anthony.mineversity.money;

import dev.anthony.mineversity.item.ModItems;
import dev.anthony.mineversity.lore.LoreData;
import dev.anthony.mineversity.lore.LoreService;

import net.minecraft.ChatFormatting;
import net.minecraft.core.component.DataComponents;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.util.Prediction;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.item.ItemStack;

/**
 * Credit-card debt, counted in game days. Each day the debt is larger than the money on
 * hand, the debt grows by the current rate (2.5 percent to start), and every 5th such day
 * the rate itself grows by 2.5 percent. The deeper the player is, the more debt stones
 * fill the right end of the hotbar, up to six.
 */
public final class DebtRules {
    /** Starting daily interest, 2.5 percent. */
    public static final double START_RATE = 0.025;
    /**
     * Owed dollars at which the first stone appears. Each further stone needs double the previous
     * threshold: 1500, 3000, 6000, 12000, 24000, 48000.
     */
    private static final int FIRST_LOCK = 1500;
    /**
     * Six stones fill hotbar slots 8 down to 3, which leaves slots 0 to 2 always free.
     */
    private static final int MAX_LOCKS = 6;

    private DebtRules() {
        // utility
    }

    /** Interest and the stones, for one player. */
    public static void tick(ServerPlayer player) {
        // Interest runs first, so the stones placed next already count today's debt.
        interest(player);
        locks(player);
    }

    public static boolean isLock(ItemStack stack) {
        return !stack.isEmpty() && stack.is(ModItems.DEBT_LOCK);
    }

    /** How far the debt exceeds the money on hand, never below zero. */
    public static int owed(LoreData data) {
        return Math.max(0, data.debt() - data.money());
    }

    /** One stone at $1500 owed, then one more each time that doubles, up to six. */
    public static int lockCount(int owed) {
        // For example, 2999 owed gives one stone, 3000 gives two, and anything from 48000 up gives
        // six.
        if (owed < FIRST_LOCK) return 0;
        int count = 0;
        int threshold = FIRST_LOCK;
        while (count < MAX_LOCKS && owed >= threshold) {
            count++;
            // This stops doubling before the threshold could pass Integer.MAX_VALUE and wrap
            // negative.
            if (threshold > Integer.MAX_VALUE / 2) break;
            threshold *= 2;
        }
        return count;
    }

    private static void interest(ServerPlayer player) {
        LoreData data = LoreService.get(player);
        CompoundTag flags = data.flags();
        // An overworld day is 24000 ticks, so this is the number of whole days since the world
        // began.
        int today = (int) (player.level().getOverworldClockTime() / 24000L);
        double rate = flags.getDoubleOr("debt_rate", -1.0);
        // A rate of zero or below means none has been stored yet. The first call only seeds the
        // rate and the day, and charges nothing.
        if (rate <= 0) {
            flags.putDouble("debt_rate", START_RATE);
            flags.putInt("debt_days", 0);
            flags.putInt("debt_interest_day", today);
            LoreService.save(player, data);
            return;
        }
        int last = flags.getIntOr("debt_interest_day", today);
        if (today <= last) return;
        int debt = data.debt();
        int days = flags.getIntOr("debt_days", 0);
        // At most 32 days are handled per call. Only last + missed is saved, so a longer gap is
        // caught up over later calls instead of being lost.
        int missed = Math.min(today - last, 32);
        for (int i = 0; i < missed; i++) {
            // interest only runs while they still owe the bank.
            if (data.money() >= debt) continue;
            // For example, 1000 at 0.025 adds 25. Below 20 dollars the interest rounds to 0, so
            // small debts stop growing.
            int next = (int) Math.round(debt * rate);
            if (next > 0) debt += next;
            days++;
            // The rate grows by 2.5 percent of itself, so 0.025 becomes 0.025625. Only days that
            // were charged count toward the 5.
            if (days % 5 == 0) rate *= 1.025;
        }
        flags.putDouble("debt_rate", rate);
        flags.putInt("debt_days", days);
        flags.putInt("debt_interest_day", last + missed);
        LoreService.save(player, data.withDebt(debt));
    }

    private static void locks(ServerPlayer player) {
        int count = lockCount(owed(LoreService.get(player)));
        Inventory inventory = player.getInventory();
        for (int i = 0; i < MAX_LOCKS; i++) {
            // i = 0 maps to slot 8 and i = 5 maps to slot 3, so stones fill the hotbar from the
            // right.
            int slot = 8 - i;
            ItemStack in = inventory.getItem(slot);
            if (i < count) {
                if (!isLock(in)) {
                    // Whatever held the slot is stashed before it is overwritten, so the item is
                    // not destroyed.
                    stash(player, in);
                    inventory.setItem(slot, lockStack());
                }
            } else if (isLock(in)) {
                // When the debt drops, stones past the current count are removed.
                inventory.setItem(slot, ItemStack.EMPTY);
            }
        }
        // stones anywhere outside hotbar slots 3 to 8 are removed.
        for (int i = 0; i < inventory.getContainerSize(); i++) {
            if (i >= 3 && i <= 8) continue;
            if (isLock(inventory.getItem(i))) inventory.setItem(i, ItemStack.EMPTY);
        }
    }

    private static ItemStack lockStack() {
        ItemStack stone = new ItemStack(ModItems.DEBT_LOCK);
        stone.set(DataComponents.CUSTOM_NAME, Component.literal("Debt").withStyle(ChatFormatting.RED));
        return stone;
    }

    // Moves an item pushed out by a stone into the main inventory, then hotbar slots 0 to 2,
    // and drops whatever does not fit.
    private static void stash(ServerPlayer player, ItemStack stack) {
        if (stack.isEmpty() || isLock(stack)) return;
        // The slot is overwritten with a stone right after this, so only the copy survives.
        ItemStack left = stack.copy();
        Inventory inventory = player.getInventory();
        left = merge(inventory, left, 9, Inventory.INVENTORY_SIZE);
        // Only slots 0 to 2 of the hotbar are used, because slots 3 to 8 may be claimed by stones.
        left = merge(inventory, left, 0, 3);
        if (!left.isEmpty()) {
            player.drop(left, false, Prediction.SERVER_ONLY);
        }
    }

    private static ItemStack merge(Inventory inventory, ItemStack left, int from, int to) {
        if (left.isEmpty()) return left;
        // The end is clamped so callers can pass any upper bound.
        int limit = Math.min(to, inventory.getContainerSize());
        for (int i = from; i < limit && !left.isEmpty(); i++) {
            ItemStack there = inventory.getItem(i);
            // An empty slot takes the whole remainder at once.
            if (there.isEmpty()) {
                inventory.setItem(i, left);
                return ItemStack.EMPTY;
            }
            // Only stacks of the same item with the same components merge, and only up to the max
            // stack size.
            if (ItemStack.isSameItemSameComponents(there, left)) {
                int room = there.getMaxStackSize() - there.getCount();
                if (room > 0) {
                    int move = Math.min(room, left.getCount());
                    there.grow(move);
                    left.shrink(move);
                }
            }
        }
        // Whatever did not fit is returned, and it may be a partial stack.
        return left;
    }
}

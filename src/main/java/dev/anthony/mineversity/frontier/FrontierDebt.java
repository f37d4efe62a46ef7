/*
 * Works out a player's debt and its tier, applies charges and payments to the stored money and
 * debt, and announces tier changes. The owed amount comes from DebtRules over the LoreService
 * record. tierFor reads thresholds from the debt_tiers data file and falls back to built-in ones
 * when that data is absent. charge and pay rewrite the record through LoreService.save. watch
 * compares the current tier with the last one kept in FrontierState, so it is meant to run after
 * balances change.
 */
package dev.anthony.mineversity.frontier;

import com.google.gson.JsonObject;

import dev.anthony.mineversity.lore.LoreService;
import dev.anthony.mineversity.money.DebtRules;

import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;

public final class FrontierDebt {
    private FrontierDebt() {}

    public static int owed(ServerPlayer player) {
        return DebtRules.owed(LoreService.get(player));
    }

    public static boolean isInDebt(ServerPlayer player) {
        // The configured minimum is inclusive, so owing exactly that amount already counts as
        // being in debt.
        return owed(player) >= FrontierConfig.inDebtMinOwed();
    }

    public static int tier(ServerPlayer player) {
        return tierFor(owed(player));
    }

    public static int tierFor(int owed) {
        JsonObject data = FrontierData.file("debt_tiers");
        int value = 0;
        if (data != null && data.has("tiers") && data.get("tiers").isJsonArray()) {
            // Rows are read in file order, and each row whose min_owed is at or below owed
            // overwrites value. The last matching row wins rather than the highest, so rows need
            // ascending min_owed. A row without a tier keeps the previous value.
            for (var element : data.getAsJsonArray("tiers")) {
                if (!element.isJsonObject()) continue;
                JsonObject row = element.getAsJsonObject();
                int min = FrontierData.integer(row.get("min_owed"), 0);
                int tier = FrontierData.integer(row.get("tier"), value);
                if (owed >= min) value = tier;
            }
            return value;
        }
        // These built-in thresholds apply when the file or its tiers array is absent. For example,
        // owed 2000 passes 1500 but not 3000, giving tier 2.
        if (owed >= 6_000) return 4;
        if (owed >= 3_000) return 3;
        if (owed >= 1_500) return 2;
        if (owed >= 500) return 1;
        return 0;
    }

    public static String tierKey(int tier) {
        return switch (tier) {
            case 4 -> "marked";
            case 3 -> "defaulted";
            case 2 -> "delinquent";
            case 1 -> "behind";
            default -> "clean";
        };
    }

    public static void charge(ServerPlayer player, int requested, String reason) {
        // Negative requests become zero. A saloon_tab charge is then capped at its configured
        // limit, 30 by default, so a request of 50 adds only 30.
        int amount = Math.max(0, requested);
        if ("saloon_tab".equals(reason)) {
            JsonObject source = charges();
            JsonObject safety = source == null ? null : FrontierData.child(source, "saloon_tab");
            int limit = safety == null ? 30 : FrontierData.integer(safety.get("limit"), 30);
            amount = Math.min(amount, limit);
        }
        // A zero charge saves nothing and sends no message.
        if (amount <= 0) return;
        var data = LoreService.get(player);
        LoreService.save(player, data.withDebt(data.debt() + amount));
        player.sendSystemMessage(Component.translatable("frontier.mineversity.debt.charge",
                Component.translatable("frontier.mineversity.debt.reason." + reason), amount));
    }

    public static int sourceAmount(String source, int fallback) {
        JsonObject root = charges();
        JsonObject data = root == null ? null : FrontierData.child(root, source);
        return data == null ? fallback : FrontierData.integer(data.get("amount"), fallback);
    }

    public static int pay(ServerPlayer player, int requested, String reason) {
        if (requested <= 0) return 0;
        int amount = requested;
        // Teller payments under 20 are refused outright and move nothing.
        if ("frontier_teller".equals(reason) && amount < 20) return 0;
        var state = FrontierState.player(player);
        if ("kingpins_ledger".equals(reason)) {
            // The kingpin's ledger can be paid only once per player, and it takes at most 1000.
            if (state.kingpinPaid()) return 0;
            amount = Math.min(amount, 1_000);
        }
        var data = LoreService.get(player);
        // Only as much as the player both holds and owes can move. A request of 500 with money 300
        // and debt 1000 moves 300, lowering both balances by 300.
        int moved = Math.min(amount, Math.min(data.money(), data.debt()));
        if (moved <= 0) return 0;
        LoreService.save(player, data.withMoney(data.money() - moved).withDebt(data.debt() - moved));
        // The once-only flag is set only after money actually moved, so a refused payment leaves
        // the ledger open.
        if ("kingpins_ledger".equals(reason)) {
            state.kingpinPaid(true);
            FrontierState.save(player);
        }
        return moved;
    }

    public static void watch(ServerPlayer player) {
        var state = FrontierState.player(player);
        int owed = owed(player);
        int tier = tierFor(owed);
        int old = state.lastTier();
        // A negative lastTier means no tier has been recorded yet. The first call stores a
        // baseline silently instead of announcing a change.
        if (old < 0) {
            state.lastTier(tier);
            FrontierState.save(player);
            return;
        }
        if (old == tier) return;
        state.lastTier(tier);
        FrontierTriggers.changed(player, old, tier);
        player.sendSystemMessage(Component.translatable("frontier.mineversity.tier.changed",
                Component.translatable("frontier.mineversity.tier." + tier), owed));
        // Dropping a tier starts an ambush grace window, counted in game ticks from the current
        // game time.
        if (tier < old) {
            state.ambushGraceUntil(player.level().getGameTime() + FrontierConfig.graceTicks());
            player.sendSystemMessage(Component.translatable("frontier.mineversity.tier.grace"));
        }
        FrontierState.save(player);
        // This check runs only when the tier changes, because equal tiers return early.
        if (owed < FrontierConfig.inDebtMinOwed()) {
            FrontierAttitude.releaseDebtTargets(player);
            player.sendSystemMessage(Component.translatable("frontier.mineversity.tier.floor", FrontierConfig.inDebtMinOwed()));
        }
    }

    /**
     * Returns the charges object of debt_sources, which both the saloon tab limit and sourceAmount
     * read.
     */
    private static JsonObject charges() {
        JsonObject data = FrontierData.file("debt_sources");
        return FrontierData.child(data, "charges");
    }
}

package dev.anthony.mineversity.frontier;

import com.google.gson.JsonObject;

import dev.anthony.mineversity.lore.LoreService;

import net.minecraft.server.level.ServerPlayer;

/**
 * Hooks into lore traits. Tuning is read from the {@code hooks} frontier data
 * file.
 */
public final class FrontierHooks {

    private FrontierHooks() {
    }

    /**
     * Bounty cash multiplier: the configured greed bonus for a Greed player,
     * 1.0 for everyone else.
     */
    public static double bountyCashMultiplier(ServerPlayer player) {
        JsonObject hooks = FrontierData.file("hooks");
        // The default of 1.10 applies both when the hooks file is missing and when the key is
        // absent.
        double greed = hooks == null ? 1.10D : FrontierData.num(hooks.get("greed_bounty_cash_multiplier"), 1.10D);
        // The multiplier is used only when the lore sin is exactly "greed".
        return "greed".equals(LoreService.get(player).sin()) ? greed : 1.0D;
    }

    /** True for a Divine player. */
    public static boolean isDivine(ServerPlayer player) {
        return "divine".equals(LoreService.get(player).faith());
    }
}

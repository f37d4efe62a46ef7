/*
 * Forwards grudge queries and updates to the server's FrontierPopulation, which keeps grudges
 * keyed by home and player UUID. Each method fetches that store from the player's or level's
 * server and delegates.
 */
package dev.anthony.mineversity.frontier;

import java.util.List;
import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;

public final class FrontierGrudges {
    private FrontierGrudges() {}

    public static void add(ServerLevel level, String home, ServerPlayer player) {
        // A null or empty home records nothing, so mobs without a home never gain a grudge. The
        // grudge is stamped with the level's game time.
        if (home == null || home.isEmpty()) return;
        FrontierPopulation.get(level.getServer()).addGrudge(home, player.getUUID(), level.getGameTime());
    }

    public static boolean has(ServerLevel level, String home, ServerPlayer player) {
        if (home == null || home.isEmpty()) return false;
        return FrontierPopulation.get(level.getServer()).hasGrudge(level.getServer(), home, player.getUUID());
    }

    public static void clearWithin(ServerPlayer player, BlockPos pos, int radius) {
        FrontierPopulation.get(player.level().getServer()).clearWithin(player, pos, radius);
    }

    public static List<String> list(ServerPlayer player) {
        return FrontierPopulation.get(player.level().getServer()).grudgesOf(player.level().getServer(), player.getUUID());
    }

    public static void clear(ServerPlayer player) {
        FrontierPopulation.get(player.level().getServer()).clearGrudges(player.getUUID());
    }

    /**
     * The UUID overload also returns false for a null UUID, so callers can check players without a
     * ServerPlayer.
     */
    public static boolean has(ServerLevel level, String home, UUID player) {
        if (home == null || home.isEmpty() || player == null) return false;
        return FrontierPopulation.get(level.getServer()).hasGrudge(level.getServer(), home, player);
    }
}

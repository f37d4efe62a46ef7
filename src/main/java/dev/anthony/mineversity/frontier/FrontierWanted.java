/*
 * Keeps each player's wanted level as a star count stored in FrontierState, clamped between 0 and
 * a maximum read from the wanted data file. add and set change the stored count, save it and
 * message the player. decay lowers the count by one star per in-game day since the last decay.
 * When wanted is disabled in config, changes do nothing and queries report no stars.
 */
package dev.anthony.mineversity.frontier;

import com.google.gson.JsonObject;

import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;

public final class FrontierWanted {
    private FrontierWanted() {}

    /**
     * Adds a signed delta and clamps the result. With a maximum of 3, 2 stars plus 3 gives 3, and
     * minus 5 gives 0 with the cleared message. A zero delta or an unchanged result neither saves
     * nor sends anything.
     */
    public static void add(ServerPlayer player, int stars) {
        if (!FrontierConfig.wantedEnabled() || stars == 0) {
            return;
        }

        FrontierState.FrontierPlayer state = FrontierState.player(player);
        int next = Math.max(0, Math.min(maxStars(), state.wantedStars() + stars));
        if (next == state.wantedStars()) {
            return;
        }

        state.wantedStars(next);
        FrontierState.save(player);
        if (next == 0) {
            player.sendSystemMessage(Component.translatable("frontier.mineversity.wanted.cleared"));
        } else {
            player.sendSystemMessage(Component.translatable("frontier.mineversity.wanted.stars", next));
        }
    }

    /**
     * Unlike add, this saves and messages even when the value is unchanged.
     */
    public static void set(ServerPlayer player, int stars) {
        if (!FrontierConfig.wantedEnabled()) {
            return;
        }

        FrontierState.FrontierPlayer state = FrontierState.player(player);
        int next = Math.max(0, Math.min(maxStars(), stars));
        state.wantedStars(next);
        FrontierState.save(player);
        if (next == 0) {
            player.sendSystemMessage(Component.translatable("frontier.mineversity.wanted.cleared"));
        } else {
            player.sendSystemMessage(Component.translatable("frontier.mineversity.wanted.stars", next));
        }
    }

    public static void decay(ServerPlayer player, ServerLevel level) {
        if (!FrontierConfig.wantedEnabled()) {
            return;
        }

        // The day index comes from the overworld clock at 24000 ticks a day, so 250000 ticks is
        // day 10.
        int day = (int) (level.getOverworldClockTime() / 24000L);
        FrontierState.FrontierPlayer state = FrontierState.player(player);
        // A negative value means no decay day is set yet, so the first call only starts the clock.
        if (state.lastWantedDecayDay() < 0) {
            state.lastWantedDecayDay(day);
            FrontierState.save(player);
            return;
        }

        int elapsed = day - state.lastWantedDecayDay();
        // The same day, or a clock that went backwards, changes nothing.
        if (elapsed <= 0) {
            return;
        }
        if (state.wantedStars() <= 0) {
            // Keep the decay clock current so days spent unwanted don't erase future stars.
            state.lastWantedDecayDay(day);
            FrontierState.save(player);
            return;
        }

        // Removes one star per elapsed day, never going below zero. With 3 stars, last day 10 and
        // now day 12, it removes 2 and leaves 1.
        add(player, -Math.min(elapsed, state.wantedStars()));
        state.lastWantedDecayDay(day);
        FrontierState.save(player);
    }

    public static boolean threeStars(ServerPlayer player) {
        // True once the stars reach the configured maximum.
        return FrontierConfig.wantedEnabled() && FrontierState.player(player).wantedStars() >= maxStars();
    }

    public static int stars(ServerPlayer player) {
        return FrontierConfig.wantedEnabled() ? FrontierState.player(player).wantedStars() : 0;
    }

    private static int maxStars() {
        // The file is read on every call, and 3 is passed as the fallback when the file or its
        // max_stars entry is missing.
        JsonObject data = FrontierData.file("wanted");
        return data == null ? 3 : FrontierData.integer(data.get("max_stars"), 3);
    }
}

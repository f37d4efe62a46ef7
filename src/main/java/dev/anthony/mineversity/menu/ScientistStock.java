/*
 * Builds the scientist's trade lines and status note from the player's lore. A player whose faith
 * is not "science" gets three basic items. A science player gets a tech list that grows at TECH
 * and again at SCRAP faith points. Points are clamped to zero or more before any comparison.
 */
package dev.anthony.mineversity.menu;

import dev.anthony.mineversity.lore.LoreService;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.server.level.ServerPlayer;

/** Scientist stock, scaled by the player's faith and faith points. */
public final class ScientistStock {
    // Faith-point thresholds that unlock more stock.
    public static final double TECH = 45.0D;
    public static final double SCRAP = 75.0D;

    private ScientistStock() {
    }

    public static boolean science(ServerPlayer player) {
        return "science".equals(LoreService.get(player).faith());
    }

    public static double points(ServerPlayer player) {
        // Negative faith points count as 0, both here and in the value shown in the view.
        return Math.max(0.0D, LoreService.get(player).faithPoints());
    }

    /**
     * The note texts write out 45 and 75, matching TECH and SCRAP, so changing a threshold means
     * changing these strings as well.
     */
    public static String note(ServerPlayer player) {
        if (!science(player)) {
            return "Copper, redstone, and blaze powder.";
        }
        double points = points(player);
        if (points < TECH) {
            return "Higher tech at 45. Alien scrap at 75.";
        }
        if (points < SCRAP) {
            return "Alien scrap unlocks at 75.";
        }
        return "Alien scrap is in stock.";
    }

    public static List<TradeLine> offers(ServerPlayer player) {
        List<TradeLine> lines = new ArrayList<>();
        // Players without science faith get only these three lines, whatever their points.
        if (!science(player)) {
            lines.add(TradeLine.item("minecraft:copper_ingot", 1, 6));
            lines.add(TradeLine.item("minecraft:redstone", 1, 5));
            lines.add(TradeLine.item("minecraft:blaze_powder", 1, 10));
            return lines;
        }
        // Science faith gets the tech list.
        lines.add(TradeLine.item("mineversity:computer_parts", 1, 36));
        lines.add(TradeLine.item("minecraft:piston", 1, 14));
        lines.add(TradeLine.item("minecraft:observer", 1, 20));
        lines.add(TradeLine.item("minecraft:hopper", 1, 16));
        lines.add(TradeLine.item("minecraft:dispenser", 1, 14));
        lines.add(TradeLine.item("minecraft:repeater", 1, 8));
        lines.add(TradeLine.item("minecraft:comparator", 1, 12));
        // The tiers add up: a science player at 80 points gets the seven base lines, four tech
        // lines and alien scrap, 12 lines in all.
        if (points(player) >= TECH) {
            lines.add(TradeLine.item("minecraft:diamond", 1, 64));
            lines.add(TradeLine.item("minecraft:netherite_scrap", 1, 96));
            lines.add(TradeLine.item("minecraft:ender_eye", 1, 36));
            lines.add(TradeLine.item("minecraft:amethyst_shard", 4, 12));
        }
        if (points(player) >= SCRAP) {
            lines.add(TradeLine.item("mineversity:alien_scrap", 1, 48));
        }
        return lines;
    }
}

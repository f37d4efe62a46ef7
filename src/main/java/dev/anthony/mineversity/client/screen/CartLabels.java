/*
 * Static text helpers for a trade cart: row turns one TradeLine into a display string, and total
 * adds up the cart's coin and crystal costs. On every kind of row, a positive qty adds "  [n]" to
 * the end.
 */
package dev.anthony.mineversity.client.screen;

import dev.anthony.mineversity.menu.TradeLine;

import java.util.List;

import net.minecraft.network.chat.Component;
import net.minecraft.world.item.ItemStack;

public final class CartLabels {
    private CartLabels() {
    }

    /**
     * Chooses the format from the effect string, in this order: a "frontier.board." key, a
     * hire-role key, any other non-empty effect, and finally a plain item.
     */
    public static String row(TradeLine line) {
        if (line.effect().startsWith("frontier.board.")) {
            String cart = line.qty() > 0 ? "  [" + line.qty() + "]" : "";
            // The prefix is cut off, so effect "frontier.board.north" with qty 2 gives "north
            // [2]".
            return line.effect().substring("frontier.board.".length()) + cart;
        }
        if (line.effect().startsWith("frontier.mineversity.hire.role.")) {
            String cart = line.qty() > 0 ? "  [" + line.qty() + "]" : "";
            // The role key is translated and passed, with count and duration, as arguments to the
            // offer text. No price is added to hire rows.
            return Component.translatable("frontier.mineversity.hire.offer",
                    Component.translatable(line.effect()), line.count(), line.duration()).getString() + cart;
        }
        String name;
        if (!line.effect().isEmpty()) {
            // Duration is divided by 20, rounded down, and never less than 1: 70 gives 3s, and 10
            // gives 1s.
            int seconds = Math.max(1, line.duration() / 20);
            name = (line.splash() ? "Splash " : "") + readable(line.effect()) + " " + seconds + "s";
        } else {
            // The stack used for the name always has a count of at least 1. The " xN" suffix
            // appears only for counts above 1.
            name = new ItemStack(TradeLine.resolve(line.item()), Math.max(1, line.count())).getHoverName().getString();
            if (line.count() > 1) {
                name += " x" + line.count();
            }
        }
        // A positive crystal price takes priority and hides the coin price.
        String cost = line.crystals() > 0 ? line.crystals() + " crystals" : "$" + line.price();
        String cart = line.qty() > 0 ? "  [" + line.qty() + "]" : "";
        return name + "  " + cost + cart;
    }

    public static Component total(List<TradeLine> lines) {
        int coins = TradeLine.coins(lines);
        int crystals = TradeLine.crystals(lines);
        String text = "Cart $" + coins;
        if (crystals > 0) {
            text += "  + " + crystals + " crystals";
        }
        return Component.literal(text);
    }

    /**
     * Splits on underscores, drops the empty pieces left by doubled or edge underscores, and
     * capitalises the first letter of each piece, so "night_vision" becomes "Night Vision".
     */
    private static String readable(String effect) {
        String[] parts = effect.split("_");
        StringBuilder builder = new StringBuilder();
        for (String part : parts) {
            if (part.isEmpty()) {
                continue;
            }
            if (!builder.isEmpty()) {
                builder.append(' ');
            }
            builder.append(Character.toUpperCase(part.charAt(0)));
            if (part.length() > 1) {
                builder.append(part.substring(1));
            }
        }
        return builder.toString();
    }
}

/*
 * Defines one shop line as an immutable record, plus static helpers that work on whole lists of
 * lines. The factories build lines with a quantity of zero, and every change (withQty, clear,
 * bump) returns a new record or list, so callers replace the list rather than edit it. write and
 * read carry a list over the network, and coins and crystals total what the chosen quantities
 * cost.
 */
package dev.anthony.mineversity.menu;

import dev.anthony.mineversity.Mineversity;

import java.util.ArrayList;
import java.util.List;
import java.util.Optional;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.resources.Identifier;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.Items;

/**
 * One purchasable line: an item stack (or a potion) plus a price and a
 * player-chosen quantity. A potion line also carries its effect, duration
 * and splash flag.
 */
public record TradeLine(String item, int count, int price, int crystals, int qty,
        String effect, int duration, boolean splash) {
    /**
     * Item lines cost coins only: crystals and duration are 0 and the effect is empty. WizardStock
     * relies on that empty effect to tell item lines from potion lines.
     */
    public static TradeLine item(String item, int count, int price) {
        return new TradeLine(item, count, price, 0, 0, "", 0, false);
    }

    /**
     * Potion lines cost crystals with a price of 0, so they add nothing to coins(). The icon id
     * follows the splash flag: splash true gives minecraft:splash_potion.
     */
    public static TradeLine potion(String effect, int duration, boolean splash, int crystals) {
        String icon = splash ? "minecraft:splash_potion" : "minecraft:potion";
        return new TradeLine(icon, 1, 0, crystals, 0, effect, duration, splash);
    }

    /**
     * Negative amounts clamp to 0; no upper bound is applied here, since bump applies the cap of
     * 12.
     */
    public TradeLine withQty(int amount) {
        return new TradeLine(item, count, price, crystals, Math.max(0, amount), effect, duration,
                splash);
    }

    /**
     * An id without a colon, such as "fire_essence", is placed in the mod's namespace; "a:b"
     * splits at the first colon. A null lookup maps to AIR, so callers only need to compare
     * against Items.AIR.
     */
    public static Item resolve(String id) {
        int colon = id.indexOf(':');
        Identifier location = colon < 0 ? Mineversity.id(id)
                : Identifier.fromNamespaceAndPath(id.substring(0, colon), id.substring(colon + 1));
        Item found = BuiltInRegistries.ITEM.getValue(location);
        return found == null ? Items.AIR : found;
    }

    /**
     * The field order here must match the order read() consumes exactly, or every later field and
     * line is misread.
     */
    public static void write(RegistryFriendlyByteBuf buf, List<TradeLine> lines) {
        buf.writeVarInt(lines.size());
        for (TradeLine line : lines) {
            buf.writeUtf(line.item);
            buf.writeVarInt(line.count);
            buf.writeVarInt(line.price);
            buf.writeVarInt(line.crystals);
            buf.writeVarInt(line.qty);
            buf.writeUtf(line.effect);
            buf.writeVarInt(line.duration);
            buf.writeBoolean(line.splash);
        }
    }

    public static List<TradeLine> read(RegistryFriendlyByteBuf buf) {
        int length = buf.readVarInt();
        List<TradeLine> lines = new ArrayList<>(length);
        for (int i = 0; i < length; i++) {
            // Java evaluates constructor arguments left to right, so these reads run in the same
            // order write() used.
            lines.add(new TradeLine(buf.readUtf(), buf.readVarInt(), buf.readVarInt(),
                    buf.readVarInt(), buf.readVarInt(), buf.readUtf(), buf.readVarInt(),
                    buf.readBoolean()));
        }
        return lines;
    }

    /**
     * Sums price times quantity, for example lines at 28×3 and 72×1 give 156; lines with quantity
     * 0 add nothing.
     */
    public static int coins(List<TradeLine> lines) {
        int sum = 0;
        for (TradeLine line : lines) {
            sum += line.price * line.qty;
        }
        return sum;
    }

    /**
     * Sums crystals times quantity; item lines have 0 crystals and add nothing.
     */
    public static int crystals(List<TradeLine> lines) {
        int sum = 0;
        for (TradeLine line : lines) {
            sum += line.crystals * line.qty;
        }
        return sum;
    }

    public static List<TradeLine> clear(List<TradeLine> lines) {
        List<TradeLine> cleared = new ArrayList<>(lines.size());
        for (TradeLine line : lines) {
            cleared.add(line.withQty(0));
        }
        return cleared;
    }

    /**
     * An out-of-range index gives empty, which lets WizardMenu pass any button id straight in. The
     * quantity caps at 12: a line at 12 stays at 12.
     */
    public static Optional<List<TradeLine>> bump(List<TradeLine> lines, int index) {
        if (index < 0 || index >= lines.size()) {
            return Optional.empty();
        }
        List<TradeLine> updated = new ArrayList<>(lines);
        TradeLine line = updated.get(index);
        updated.set(index, line.withQty(Math.min(12, line.qty + 1)));
        return Optional.of(updated);
    }
}

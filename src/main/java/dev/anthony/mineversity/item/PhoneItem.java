/*
 * Keeps a smartphone's ownership, away stamp and battery in the stack's CustomData and offers
 * static helpers other code calls with a stack or a player. Every helper first checks isPhone, so
 * non-phone stacks read as no owner, no stamp or zero battery and are never written. Reads go
 * through a copied tag, while writes go through CustomData.update. tickBattery is meant to run per
 * player on the server, draining and recharging each phone in the inventory from the power grid.
 */
package dev.anthony.mineversity.item;

import dev.anthony.mineversity.power.PowerGrid;

import java.util.UUID;

import net.minecraft.core.component.DataComponents;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.component.CustomData;
import net.minecraft.world.level.Level;

/** A smartphone bound to one player. State lives in ItemStack CustomData: {@code owner} is the
 *  bound player's UUID, {@code away} a game-time stamp. Battery lives in {@code bat} (0-100) and
 *  its drain/charge cadence in the {@code batAt} / {@code chgAt} tick stamps. */
public final class PhoneItem extends Item {
    public PhoneItem(Properties props) { super(props); }

    /**
     * False when no item is registered as "phone" or the stack is null.
     */
    public static boolean isPhone(ItemStack stack) {
        var phone = ModItems.BY_ID.get("phone");
        return phone != null && stack != null && stack.is(phone);
    }
    /**
     * Returns null for a non-phone, a missing owner or a string that is not a valid UUID.
     */
    public static UUID owner(ItemStack stack) {
        if (!isPhone(stack)) return null;
        String s = tag(stack).getStringOr("owner", "");
        if (s.isEmpty()) return null;
        try { return UUID.fromString(s); } catch (IllegalArgumentException e) { return null; }
    }
    public static boolean ownedBy(ItemStack stack, UUID uuid) {
        return uuid != null && uuid.equals(owner(stack));
    }
    /** Sets the owner and clears any away stamp. */
    public static void bind(ItemStack stack, UUID uuid) {
        if (!isPhone(stack) || uuid == null) return;
        CustomData.update(DataComponents.CUSTOM_DATA, stack, t -> { t.putString("owner", uuid.toString()); t.remove("away"); });
    }
    /**
     * Zero means no stamp, so a stamp of game time 0 cannot be told apart from none.
     */
    public static long awaySince(ItemStack stack) {
        return isPhone(stack) ? tag(stack).getLongOr("away", 0L) : 0L;
    }
    public static void stamp(ItemStack stack, long gameTime) {
        if (isPhone(stack)) CustomData.update(DataComponents.CUSTOM_DATA, stack, t -> t.putLong("away", gameTime));
    }
    public static void clearAway(ItemStack stack) {
        // Skips the write when there is no stamp to remove.
        if (isPhone(stack) && awaySince(stack) > 0L) CustomData.update(DataComponents.CUSTOM_DATA, stack, t -> t.remove("away"));
    }
    public static boolean carries(Player player) { return !find(player).isEmpty(); }
    /**
     * Scans slots in container order and returns the first phone, or ItemStack.EMPTY when none is
     * carried.
     */
    public static ItemStack find(Player player) {
        var inv = player.getInventory();
        for (int i = 0; i < inv.getContainerSize(); i++) {
            ItemStack s = inv.getItem(i);
            if (isPhone(s)) return s;
        }
        return ItemStack.EMPTY;
    }

    /** Battery percent 0-100; the unset sentinel (-1) reads as full. */
    public static int battery(ItemStack stack) {
        if (!isPhone(stack)) return 0;
        // A stored value outside 0 to 100 is clamped, for example 140 reads as 100.
        int bat = tag(stack).getIntOr("bat", -1);
        return bat < 0 ? 100 : Math.max(0, Math.min(100, bat));
    }

    public static int color(int pct) {
        // Opaque ARGB: above 80 is green, 26 to 80 yellow, 25 and below red.
        return pct > 80 ? 0xFF55FF55 : pct > 25 ? 0xFFFFFF55 : 0xFFFF5555;
    }
    /**
     * Clamps for display only, so 130 shows as 100%.
     */
    public static String label(int pct) { return "⚡ " + Math.max(0, Math.min(100, pct)) + "%"; }

    /** Every carried phone loses 1% per 1200 ticks, and below full gains 1% per 100 ticks when
     *  10 power can be taken from the grid. Missing stamps start at the current game time. */
    public static void tickBattery(ServerPlayer player) {
        long time = player.level().getGameTime();
        var inv = player.getInventory();
        for (int i = 0; i < inv.getContainerSize(); i++) {
            ItemStack stack = inv.getItem(i);
            if (!isPhone(stack)) continue;
            int bat = battery(stack);
            long lastBat = tag(stack).getLongOr("batAt", -1L);
            long lastChg = tag(stack).getLongOr("chgAt", -1L);
            // A phone seen for the first time gets stamps at the current time, so nothing changes
            // on its first tick.
            if (lastBat < 0) { stampLong(stack, "batAt", time); lastBat = time; }
            if (lastChg < 0) { stampLong(stack, "chgAt", time); lastChg = time; }
            boolean changed = false;
            // At most one percent is lost per pass, and the stamp resets to now, so a phone
            // untouched for 3600 ticks drops 1% once rather than 3%.
            if (time - lastBat >= 1200L) { bat = Math.max(0, bat - 1); stampLong(stack, "batAt", time); changed = true; }
            // Because of short-circuiting, grid power is requested only when the phone is below
            // full and 100 ticks have passed; if take fails, chgAt stays old and the next tick
            // tries again.
            if (bat < 100 && time - lastChg >= 100L && PowerGrid.take(player, 10)) {
                bat = Math.min(100, bat + 1); stampLong(stack, "chgAt", time); changed = true;
            }
            // Written only when a value changed; bat is copied because the lambda needs an
            // effectively final value.
            if (changed) { int sync = bat; CustomData.update(DataComponents.CUSTOM_DATA, stack, t -> t.putInt("bat", sync)); }
        }
    }
    private static void stampLong(ItemStack stack, String key, long value) {
        CustomData.update(DataComponents.CUSTOM_DATA, stack, t -> t.putLong(key, value));
    }

    /**
     * Returns a copy, so changes to the returned tag never reach the stack.
     */
    private static CompoundTag tag(ItemStack stack) {
        return stack.getOrDefault(DataComponents.CUSTOM_DATA, CustomData.EMPTY).copyTag();
    }

    /**
     * Using the phone does nothing beyond reporting success.
     */
    @Override
    public InteractionResult use(Level level, Player player, InteractionHand hand) {
        return InteractionResult.SUCCESS;
    }
}

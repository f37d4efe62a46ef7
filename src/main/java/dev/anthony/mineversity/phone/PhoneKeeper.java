/*
 * Enforces phone ownership on the server. Each tick, every online player's inventory and ender
 * chest are checked. Every 100 overworld ticks, dropped items, entity containers and block-entity
 * containers in chunks near players are checked too. A bound phone held by someone else is removed
 * at once, and a phone the world has held for AWAY_TICKS is removed. The owner gets a fresh bound
 * phone through deliver, straight into their inventory if they are online, or as an entry in
 * PhoneReturns that grant pays out later.
 */
package dev.anthony.mineversity.phone;

import dev.anthony.mineversity.item.ModItems;
import dev.anthony.mineversity.item.PhoneItem;

import java.util.UUID;

import net.minecraft.network.chat.Component;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerChunkCache;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.util.Prediction;
import net.minecraft.world.Container;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.chunk.LevelChunk;
import net.minecraft.world.level.gamerules.GameRules;

/**
 * Keeps every phone with the player it is bound to, and sends back any phone the
 * world has held for more than five minutes.
 *
 * Players are swept every tick; entities and block-entity containers in loaded
 * chunks near players every 100 ticks.
 */
public final class PhoneKeeper {

    /**
     * At 20 ticks per second, 6000 ticks is five minutes.
     */
    private static final int AWAY_TICKS = 6000;
    /**
     * Gives a 21 by 21 square of chunks around each player, 441 chunks.
     */
    private static final int CHUNK_RADIUS = 10;

    private PhoneKeeper() {
    }

    public static void tick(MinecraftServer server) {
        for (ServerPlayer player : server.getPlayerList().getPlayers()) sweepHolder(player);
        // Uses the overworld clock for every dimension, so all levels are swept on the same tick.
        if (server.overworld().getGameTime() % 100L != 0L) return;
        for (ServerLevel level : server.getAllLevels()) sweepWorld(level);
    }

    /** Hands a living player every phone still owed to them. */
    public static void grant(ServerPlayer player) {
        // A dead player is skipped, so the owed entries stay queued until a later call.
        if (!player.isAlive() || !(player.level() instanceof ServerLevel level)) return;
        PhoneReturns returns = PhoneReturns.get(level.getServer().overworld());
        // take removes all of this owner's entries at once, and one message covers them all.
        int owed = returns.take(player.getUUID().toString());
        if (owed <= 0) return;
        for (int i = 0; i < owed; i++) give(player);
        player.sendSystemMessage(Component.literal("Your phone came back."), false);
    }

    /** Pulls phones out of the player's inventory and cursor, unless keepInventory is on, and sends them to their owners. */
    public static void pullSoulbound(Player dead, ServerLevel level) {
        if (!(dead instanceof ServerPlayer player)) return;
        // Boolean.TRUE.equals also treats a null rule value as off.
        if (Boolean.TRUE.equals(level.getGameRules().get(GameRules.KEEP_INVENTORY))) return;

        PhoneReturns returns = PhoneReturns.get(level.getServer().overworld());
        takeSlots(player, returns);

        // The stack on the cursor is not in an inventory slot, so takeSlots does not see it; it
        // gets the same owner check here.
        ItemStack held = player.containerMenu.getCarried();
        if (!PhoneItem.isPhone(held)) return;
        UUID bound = PhoneItem.owner(held);
        player.containerMenu.setCarried(ItemStack.EMPTY);
        if (bound != null && !bound.equals(player.getUUID())) {
            deliver(level, bound, player);
        } else {
            // An unbound phone or the player's own phone is queued for the dead player, and it is
            // bound to them when grant hands it over.
            returns.add(player.getUUID().toString());
        }
    }

    /** Binds unbound phones in the player's inventory to them and sends phones owned by others back. */
    private static void sweepHolder(ServerPlayer player) {
        if (!(player.level() instanceof ServerLevel level)) return;
        // Only the main inventory may bind or clear the away stamp. The ender chest passes false,
        // so a player's own phone there goes through the away timer instead.
        sweepContainer(level, player.getInventory(), player, true);
        sweepContainer(level, player.getEnderChestInventory(), player, false);
    }

    private static void sweepWorld(ServerLevel level) {
        for (Entity e : level.getAllEntities()) {
            if (e instanceof ItemEntity item) {
                sweepItem(level, item);
            } else if (e instanceof Container container && !(e instanceof Player)) {
                sweepContainer(level, container, null, false);
            }
        }
        if (!(level.getChunkSource() instanceof ServerChunkCache cache)) return;
        for (ServerPlayer center : level.players()) {
            // An arithmetic shift floors toward negative infinity, so block x = -1 is in chunk -1.
            int cx = center.blockPosition().getX() >> 4;
            int cz = center.blockPosition().getZ() >> 4;
            for (int dx = -CHUNK_RADIUS; dx <= CHUNK_RADIUS; dx++) {
                for (int dz = -CHUNK_RADIUS; dz <= CHUNK_RADIUS; dz++) {
                    // getChunkNow gives null for a chunk that is not loaded, so this sweep never
                    // loads chunks.
                    LevelChunk chunk = cache.getChunkNow(cx + dx, cz + dz);
                    if (chunk == null) continue;
                    for (BlockEntity be : chunk.getBlockEntities().values()) {
                        if (be instanceof Container container) {
                            sweepContainer(level, container, null, false);
                        }
                    }
                }
            }
        }
    }

    private static void sweepItem(ServerLevel level, ItemEntity entity) {
        ItemStack stack = entity.getItem();
        if (!PhoneItem.isPhone(stack)) return;
        UUID owner = PhoneItem.owner(stack);
        // Unbound phones on the ground are left alone.
        if (owner == null) return;

        long now = level.getServer().overworld().getGameTime();
        long away = PhoneItem.awaySince(stack);
        // A stamp of 0 or less means no stamp yet. setItem writes the stamped stack back onto the
        // entity.
        if (away <= 0L) {
            PhoneItem.stamp(stack, now);
            entity.setItem(stack);
            return;
        }
        // For example, stamped at 12000 and checked at 17999 it stays; at 18000 the difference
        // reaches 6000, so it is discarded and delivered.
        if (now - away < AWAY_TICKS) return;
        entity.discard();
        deliver(level, owner, null);
    }

    private static void sweepContainer(ServerLevel level, Container container, ServerPlayer holder, boolean inPlayerView) {
        UUID holderId = holder == null ? null : holder.getUUID();
        for (int i = 0; i < container.getContainerSize(); i++) {
            ItemStack stack = container.getItem(i);
            if (!PhoneItem.isPhone(stack)) continue;
            UUID owner = PhoneItem.owner(stack);

            // Binding happens only in a player's main inventory; in any other container an unbound
            // phone is skipped.
            if (owner == null) {
                if (inPlayerView && holderId != null) PhoneItem.bind(stack, holderId);
                continue;
            }

            if (inPlayerView && holderId != null && holderId.equals(owner)) {
                PhoneItem.clearAway(stack);
                continue;
            }

            // Applies to the main inventory and the ender chest alike. The old stack is removed
            // and deliver makes a new one for the owner.
            if (holderId != null && !holderId.equals(owner)) {
                container.setItem(i, ItemStack.EMPTY);
                deliver(level, owner, holder);
                continue;
            }

            // Reached for world containers and for the owner's own ender chest. The away stamp is
            // set on the first sweep, and the phone is returned once 6000 ticks have passed.
            long now = level.getServer().overworld().getGameTime();
            long away = PhoneItem.awaySince(stack);
            if (away <= 0L) {
                PhoneItem.stamp(stack, now);
                container.setChanged();
            } else if (now - away >= AWAY_TICKS) {
                container.setItem(i, ItemStack.EMPTY);
                container.setChanged();
                deliver(level, owner, null);
            }
        }
    }

    /**
     * Empties every phone from the dead player's inventory; the ender chest is not touched.
     */
    private static void takeSlots(ServerPlayer player, PhoneReturns returns) {
        Container inventory = player.getInventory();
        for (int i = 0; i < inventory.getContainerSize(); i++) {
            ItemStack stack = inventory.getItem(i);
            if (!PhoneItem.isPhone(stack)) continue;
            UUID owner = PhoneItem.owner(stack);
            inventory.setItem(i, ItemStack.EMPTY);
            if (owner != null && !owner.equals(player.getUUID())) {
                if (!(player.level() instanceof ServerLevel level)) continue;
                deliver(level, owner, player);
            } else {
                returns.add(player.getUUID().toString());
            }
        }
    }

    /** Straight into the owner's inventory when online, otherwise queued in PhoneReturns. */
    private static void deliver(ServerLevel anyLevel, UUID owner, ServerPlayer careless) {
        // getPlayer gives null when the owner is offline, which sends the phone to the queue
        // instead.
        ServerPlayer owning = anyLevel.getServer().getPlayerList().getPlayer(owner);
        if (owning != null) {
            give(owning);
            owning.sendSystemMessage(Component.literal("Your phone came back."), false);
        } else {
            PhoneReturns.get(anyLevel.getServer().overworld()).add(owner.toString());
        }
        // Passing true sends the note to the action bar. The check against owning keeps an owner
        // from also getting the note meant for someone else.
        if (careless != null && careless != owning) {
            careless.sendSystemMessage(Component.literal("That phone went back to its owner."), true);
        }
    }

    private static void give(ServerPlayer player) {
        Item item = ModItems.BY_ID.get("phone");
        if (item == null) return; // phone item not registered
        ItemStack stack = new ItemStack(item);
        PhoneItem.bind(stack, player.getUUID());
        // If the inventory is full, the new phone is dropped at the player instead of being lost.
        if (!player.getInventory().add(stack)) player.drop(stack, false, Prediction.SERVER_ONLY);
    }
}

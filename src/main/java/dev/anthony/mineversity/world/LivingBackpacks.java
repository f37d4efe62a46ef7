package dev.anthony.mineversity.world;

import dev.anthony.mineversity.Mineversity;
import dev.anthony.mineversity.entity.LivingBackpackMob;
import dev.anthony.mineversity.entity.ModEntities;
import dev.anthony.mineversity.item.LivingBackpackItem;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.core.registries.Registries;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.Identifier;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.Container;
import net.minecraft.world.Containers;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntitySpawnReason;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.entity.monster.Monster;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.portal.TeleportTransition;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

/// Brings a living backpack online.
///
/// Three phases — opening (spawn the Heart), operating (aggro and pull from chests), and closing (eject everything,
/// collect the items). The per-id latch keeps `close()` from being re-entered for a backpack already closing.
public final class LivingBackpacks {
    /// The room inside the pocket dimension.
    private static final AABB ROOM = new AABB(-30.0, 50.0, -30.0, 30.0, 100.0, 30.0);

    /// Ids mid-`close()`.
    private static final Set<UUID> CLOSING = new HashSet<>();

    private LivingBackpacks() {}

    /// Right-click on a living backpack: open it, or close it if it already is.
    public static void use(ServerPlayer player, ItemStack stack) {
        if (player == null || stack == null || stack.isEmpty()) return;

        UUID id = LivingBackpackItem.ensureId(stack);
        // A click on a backpack that is mid-close is ignored.
        if (id == null || CLOSING.contains(id)) return;

        MinecraftServer server = player.level().getServer();
        if (server == null || server.overworld() == null) {
            player.sendSystemMessage(Component.literal("The backpack will not open."), true);

            return;
        }

        ServerLevel overworld = server.overworld();
        LivingBackpackData register = LivingBackpackData.get(overworld);

        if (register == null) {
            player.sendSystemMessage(Component.literal("The backpack will not open."), true);

            return;
        }

        // A saved record means the backpack is open, so this click closes it.
        if (register.get(id) != null) {
            close(server, id);

            player.sendSystemMessage(Component.literal("The backpack closes."), true);

            return;
        }

        LivingBackpackData.Open record = new LivingBackpackData.Open(
            id.toString(),
            player.level().dimension().identifier().toString(),
            player.getX(), player.getY(), player.getZ(),
            player.getYRot(), player.getXRot()
        );

        ServerLevel pocket = LivingBackpackDims.ensure(id);

        // Fails before the record is saved, so nothing is registered for a pocket that could not
        // be made ready.
        if (pocket == null || !LivingBackpackDims.prepare(pocket)) {
            player.sendSystemMessage(Component.literal("The backpack will not open."), true);

            return;
        }

        // The home record is saved before entering.
        register.put(record);

        // close() in the catch reads the record put just above, so a failed entry still sends
        // everyone back to the home position.
        try {
            spawnHeart(pocket);
            LivingBackpackItem.setOpen(stack, true);

            player.teleport(new TeleportTransition(pocket, new Vec3(0.5, 64.0, 0.5), Vec3.ZERO, player.getYRot(), player.getXRot(), TeleportTransition.DO_NOTHING));
            player.resetFallDistance();
        } catch (RuntimeException error) {
            // Entering failed: close the backpack again.
            Mineversity.LOGGER.error("Could not enter living backpack {}", id, error);

            close(server, id);

            player.sendSystemMessage(Component.literal("The backpack will not open."), true);
        }
    }

    /// The Heart died: the backpack closes.
    public static void onHeartDied(ServerLevel pocket) {
        UUID id = LivingBackpackDims.uuidOf(pocket);
        // A level that is not a backpack pocket is ignored.
        if (id != null) close(pocket.getServer(), id);
    }

    /// Runs every ten ticks: keeps every open backpack alive.
    ///
    /// - A missing Heart respawns.
    /// - Monsters caught in the room turn on the Heart.
    /// - Copies of the backpack placed in a container inside are pulled back onto the carrier.
    /// - A backpack that is dropped or carried into another dimension closes.
    public static void tick(MinecraftServer server) {
        // Only ticks whose count is a multiple of 10 do any work.
        if (server.getTickCount() % 10 != 0) return;

        ServerLevel overworld = server.overworld();
        if (overworld == null) return;

        LivingBackpackData register = LivingBackpackData.get(overworld);

        // Iterates a copy of the ids because close() removes entries from the register inside this
        // loop.
        for (UUID id : new ArrayList<>(register.open().keySet())) {
            if (CLOSING.contains(id)) continue;

            LivingBackpackData.Open record = register.get(id);
            if (record == null) continue;

            ServerLevel pocket = server.getLevel(LivingBackpackDims.levelKey(id));
            if (pocket != null) {
                spawnHeart(pocket);
                aggro(pocket);
                pullFromChests(pocket, id, record);
            }

            // A copy that pullFromChests just dropped at home is found here as dropped, so the
            // backpack closes on this same pass.
            if (shouldClose(server, id, record)) {
                close(server, id);
            } else {
                // Keeps every copy marked open on each pass while it stays open.
                paint(server, id, true);
            }
        }
    }

    /// Whether a backpack must shut: any copy lying as an item, or any copy outside the pocket and the home dimension.
    private static boolean shouldClose(MinecraftServer server, UUID id, LivingBackpackData.Open record) {
        ResourceKey<Level> pocketKey = LivingBackpackDims.levelKey(id);
        // The stored dimension is the string written from dimension().identifier() when the
        // backpack opened.
        ResourceKey<Level> homeKey = ResourceKey.create(Registries.DIMENSION, Identifier.parse(record.dimension()));

        for (Found location : find(server, id)) {
            // Any loose copy closes the backpack, whichever level it lies in.
            if (location.dropped) return true;

            ResourceKey<Level> at = location.level.dimension();
            // A copy in the pocket or in the home dimension keeps it open.
            if (at != pocketKey && at != homeKey) return true;
        }

        return false;
    }

    /// Ejects everything, collects every drop, removes the Heart, and marks every copy as closed.
    private static void close(MinecraftServer server, UUID id) {
        // Returns at once when this id is already closing, so a nested close for the same backpack
        // does nothing.
        if (!CLOSING.add(id)) return;

        try {
            ServerLevel overworld = server.overworld();
            // The record is read before it is removed on the next line; eject and gatherDrops work
            // from this copy.
            LivingBackpackData.Open record = overworld == null ? null : LivingBackpackData.get(overworld).get(id);

            if (overworld != null) LivingBackpackData.get(overworld).remove(id);

            ServerLevel pocket = server.getLevel(LivingBackpackDims.levelKey(id));
            if (pocket != null && record != null) eject(pocket, record);
            if (record != null) gatherDrops(server, id, record);

            if (pocket != null) {
                // Every Heart in the room goes, living or dead.
                for (LivingBackpackMob heart : pocket.getEntitiesOfClass(LivingBackpackMob.class, ROOM)) {
                    heart.markClosing();
                    heart.discard();
                }
            }

            paint(server, id, false);
        } finally {
            // Done in finally so the id leaves CLOSING even when a step throws; otherwise use()
            // and tick() would skip this backpack forever.
            CLOSING.remove(id);
        }
    }

    /// Everything alive in the room goes back to the recorded home position.
    private static void eject(ServerLevel pocket, LivingBackpackData.Open record) {
        ServerLevel dest = LivingBackpackDims.find(pocket.getServer(), record.dimension());
        // Falls back to the overworld when the home level is not found.
        if (dest == null) dest = pocket.getServer().overworld();

        Vec3 at = new Vec3(record.x(), record.y(), record.z());

        // The box reaches 8 blocks past ROOM, from -38 to 38 across and 42 to 108 high. The list
        // is copied because teleporting moves entities out of the pocket during the loop.
        for (Entity entity : new ArrayList<>(pocket.getEntitiesOfClass(Entity.class, ROOM.inflate(8.0)))) {
            if (entity instanceof LivingBackpackMob || !entity.isAlive()) continue;

            entity.teleport(new TeleportTransition(dest, at, Vec3.ZERO, record.yaw(), record.pitch(), TeleportTransition.DO_NOTHING));

            if (entity instanceof ServerPlayer player) player.resetFallDistance();
        }
    }

    /// There is only ever one Heart.
    private static void spawnHeart(ServerLevel pocket) {
        // Only a living Heart counts; a dead one in the room does not stop a new spawn.
        if (!pocket.getEntitiesOfClass(LivingBackpackMob.class, ROOM, Entity::isAlive).isEmpty()) return;

        LivingBackpackMob heart = ModEntities.LIVING_BACKPACK.create(pocket, EntitySpawnReason.SPAWN_ITEM_USE);
        if (heart == null) return;

        // Same spot the player arrives at when entering.
        heart.snapTo(0.5, 64.0, 0.5, 0.0F, 0.0F);
        heart.setSize(2, true);

        if (heart.getAttribute(Attributes.MAX_HEALTH) != null) heart.setHealth(8.0F);

        pocket.addFreshEntity(heart);
    }

    /// Monsters in the room fall on the Heart.
    private static void aggro(ServerLevel pocket) {
        List<LivingBackpackMob> hearts = pocket.getEntitiesOfClass(LivingBackpackMob.class, ROOM, Entity::isAlive);
        if (hearts.isEmpty()) return;

        LivingBackpackMob heart = hearts.getFirst();
        // Catches monsters up to 4 blocks outside the room.
        for (Monster monster : pocket.getEntitiesOfClass(Monster.class, ROOM.inflate(4.0))) {
            if (monster.getTarget() != heart) monster.setTarget(heart);
        }
    }

    /// Takes every copy of this backpack out of the containers in the room and gives it to a player inside,
    /// or drops it at the home position when there is none or the inventory is full.
    private static void pullFromChests(ServerLevel pocket, UUID id, LivingBackpackData.Open record) {
        ServerPlayer carrier = null;
        // The carrier is the first player in the pocket, or null when it is empty.
        for (ServerPlayer player : pocket.players()) { carrier = player; break; }

        BlockPos.MutableBlockPos cursor = new BlockPos.MutableBlockPos();

        // Scans inside ROOM, 57 by 26 by 57, which is 84,474 positions every ten ticks.
        for (int x = -28; x <= 28; x++) {
            for (int y = 61; y <= 86; y++) {
                for (int z = -28; z <= 28; z++) {
                    cursor.set(x, y, z);

                    if (!pocket.getBlockState(cursor).hasBlockEntity()) continue;

                    BlockEntity entity = pocket.getBlockEntity(cursor);
                    if (!(entity instanceof Container container)) continue;

                    for (int slot = 0; slot < container.getContainerSize(); slot++) {
                        ItemStack stack = container.getItem(slot);
                        if (!id.equals(LivingBackpackItem.id(stack))) continue;

                        // The slot is emptied before the stack is handed on, so it is never both
                        // in the container and in an inventory or on the ground.
                        container.setItem(slot, ItemStack.EMPTY);

                        // With no carrier or a full inventory, the stack drops at home, in the
                        // overworld when the home level is not found.
                        if (carrier == null || !carrier.getInventory().add(stack)) {
                            ServerLevel dest = LivingBackpackDims.find(pocket.getServer(), record.dimension());
                            if (dest == null) dest = pocket.getServer().overworld();

                            Containers.dropItemStack(dest, record.x(), record.y(), record.z(), stack);
                        }
                    }
                }
            }
        }
    }

    /// Marks every found copy of the backpack as open or closed.
    private static void paint(MinecraftServer server, UUID id, boolean open) {
        for (Found found : find(server, id)) {
            LivingBackpackItem.setOpen(found.stack, open);
        }
    }

    /// Every dropped item carrying this backpack is moved to the recorded home position.
    private static void gatherDrops(MinecraftServer server, UUID id, LivingBackpackData.Open record) {
        ServerLevel dest = LivingBackpackDims.find(server, record.dimension());
        if (dest == null) dest = server.overworld();

        Vec3 at = new Vec3(record.x(), record.y(), record.z());

        for (ServerLevel level : server.getAllLevels()) {
            for (ItemEntity item : level.getEntitiesOfClass(ItemEntity.class, itemBox(level))) {
                if (!id.equals(LivingBackpackItem.id(item.getItem()))) continue;

                item.teleport(new TeleportTransition(dest, at, Vec3.ZERO, record.yaw(), record.pitch(), TeleportTransition.DO_NOTHING));
            }
        }
    }

    /// Copies of the backpack in player inventories, ender chests, and lying as items in any level.
    private static List<Found> find(MinecraftServer server, UUID id) {
        List<Found> found = new ArrayList<>();

        for (ServerPlayer player : server.getPlayerList().getPlayers()) {
            // Players whose level is not a ServerLevel are left out.
            if (!(player.level() instanceof ServerLevel level)) continue;

            collect(found, player.getInventory(), level, false);
            collect(found, player.getEnderChestInventory(), level, false);
        }

        for (ServerLevel level : server.getAllLevels()) {
            for (ItemEntity item : level.getEntitiesOfClass(ItemEntity.class, itemBox(level))) {
                if (!id.equals(LivingBackpackItem.id(item.getItem()))) continue;

                found.add(new Found(item.getItem(), level, true));
            }
        }

        // collect() adds every backpack in an inventory whatever its id; this keeps only copies of
        // this one.
        found.removeIf(entry -> !id.equals(LivingBackpackItem.id(entry.stack)));

        return found;
    }

    /// Effectively the whole world, between the level's height limits.
    private static AABB itemBox(ServerLevel level) {
        return new AABB(-30_000_000.0, level.getMinY(), -30_000_000.0, 30_000_000.0, level.getMaxY(), 30_000_000.0);
    }

    /// Adds every backpack held directly in the container.
    private static void collect(List<Found> found, Container container, ServerLevel level, boolean dropped) {
        for (int slot = 0; slot < container.getContainerSize(); slot++) {
            ItemStack stack = container.getItem(slot);
            if (LivingBackpackItem.isBackpack(stack)) found.add(new Found(stack, level, dropped));
        }
    }

    /// `dropped` means lying in the world as an item, loose.
    private record Found(ItemStack stack, ServerLevel level, boolean dropped) {}
}

/*
 * Tracks theft from guarded storage and sends guard citizens after players who carry the Wanted
 * effect. Opening a guarded container stores its item total in a map keyed by player, and every 20
 * game ticks the level tick recounts the container, calling anger when the total drops; breaking a
 * guarded block calls anger at once. Anger points nearby guards at the player and grants or raises
 * Wanted, and each amplifier level adds 10 blocks to guard reach. Guards use quarry and tickGuard
 * to pick and chase a target; summoned guards spawn around wanted players and later take a free
 * station post or are removed. init must run once so the tick and block-break hooks are
 * registered.
 */
package dev.anthony.mineversity.entity;

import dev.anthony.mineversity.block.SteelBlocks;
import dev.anthony.mineversity.effect.ModEffects;

import java.util.Iterator;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import net.fabricmc.fabric.api.event.lifecycle.v1.ServerTickEvents;
import net.fabricmc.fabric.api.event.player.PlayerBlockBreakEvents;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.tags.FluidTags;
import net.minecraft.world.Container;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.entity.EntitySpawnReason;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.attributes.AttributeInstance;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.AABB;

/** Watches guarded storage for theft and sends guards after players with the Wanted effect. */
public final class CitizenWanted {
    /**
     * Guard reach in blocks at Wanted amplifier 0, and the horizontal half-width of the box that
     * anger searches for guards.
     */
    private static final int BASE_RANGE = 40;
    /**
     * Wanted duration in ticks granted by apply; phoneCall uses its own 2400-tick duration.
     */
    private static final int DURATION = 900;
    /**
     * Holds one pending watch per player UUID, and a new watch replaces the old one. The tick
     * handler of every level shares this map and removes entries through its iterator.
     */
    private static final Map<UUID, Watch> WATCH = new ConcurrentHashMap<>();

    private CitizenWanted() {
    }

    /**
     * Registers the per-level end-of-tick scan and a hook that treats breaking guarded storage as
     * theft. Without this call nothing is watched and no guards are summoned.
     */
    public static void init() {
        ServerTickEvents.END_LEVEL_TICK.register(CitizenWanted::tickLevel);
        // Breaking is handled here because tickLevel would only discard the watch once the
        // container is gone.
        PlayerBlockBreakEvents.AFTER.register((level, player, pos, state, blockEntity) -> {
            if (level instanceof ServerLevel server && player instanceof ServerPlayer thief
                    && watched(server, pos, state)) {
                anger(server, thief, pos);
            }
        });
    }

    /**
     * Starts a 200-tick watch that records the container's current item total. Nothing is recorded
     * for unloaded positions, unguarded blocks, or blocks without a container.
     */
    public static void watch(ServerPlayer player, ServerLevel level, BlockPos pos) {
        if (!level.isLoaded(pos)) {
            return;
        }
        BlockState state = level.getBlockState(pos);
        if (!watched(level, pos, state)) {
            return;
        }
        if (level.getBlockEntity(pos) instanceof Container container) {
            // The deadline is counted on the player's own tickCount, the same clock tickLevel
            // checks.
            WATCH.put(player.getUUID(), new Watch(
                    level.dimension().identifier().toString(),
                    pos.immutable(),
                    count(container),
                    player.tickCount + 200));
        }
    }

    /**
     * Treats the call as a crime located at the citizen's block position.
     */
    public static void attacked(AdvancedCitizen citizen, ServerPlayer player) {
        if (citizen.level() instanceof ServerLevel level && citizen != null) {
            anger(level, player, citizen.blockPosition());
        }
    }

    /**
     * Raises Wanted by one level for 2400 ticks, starting at 0 for a player without it and capped
     * at 4; for example, 2 becomes 3 and 4 stays 4. If sendStation returns true nothing else
     * happens; otherwise two guards are spawned around the player.
     */
    public static void phoneCall(ServerLevel level, ServerPlayer player, BlockPos from) {
        if (player.getAbilities().instabuild || player.isSpectator()) {
            return;
        }
        MobEffectInstance have = player.getEffect(ModEffects.WANTED);
        int amp = have == null ? 0 : Math.min(4, have.getAmplifier() + 1);
        player.addEffect(new MobEffectInstance(ModEffects.WANTED, 2400, amp, false, true, true));
        if (EnforcerPost.sendStation(level, player, from)) {
            return;
        }
        spawnGuard(level, player);
        spawnGuard(level, player);
        // The chat notice is sent only when a source position was given.
        if (from != null) {
            player.sendSystemMessage(Component.literal("Enforcers are on the way."), true);
        }
    }

    /**
     * Returns the closest wanted player inside that player's reach, skipping spectators and
     * creative players, or null. A player within 2 blocks (squared distance 4) whom the guard
     * cannot see is ignored.
     */
    public static ServerPlayer quarry(AdvancedCitizen guard) {
        if (guard.role() != AdvancedCitizen.ROLE_GUARD || !(guard.level() instanceof ServerLevel level)) {
            return null;
        }
        ServerPlayer nearest = null;
        double best = Double.MAX_VALUE;
        for (ServerPlayer player : level.players()) {
            if (!wanted(player) || player.isSpectator() || player.getAbilities().instabuild) {
                continue;
            }
            double reach = reach(player);
            double dist = guard.distanceToSqr(player);
            // Distances are compared squared. At amplifier 1 the reach is 50 (2500 squared), so a
            // player 45 blocks away (2025) qualifies and one 55 blocks away (3025) does not.
            if (dist > reach * reach || dist >= best
                    || (dist <= 4.0 && !guard.hasLineOfSight(player))) {
                continue;
            }
            nearest = player;
            best = dist;
        }
        return nearest;
    }

    /**
     * With no quarry, follow range drops back to 24, a target who is no longer wanted is cleared,
     * and summoned guards attempt to retire when tickCount is a multiple of 40. With a quarry,
     * follow range is set to the player's reach and Wanted is refreshed while the player is seen
     * and in range.
     */
    public static void tickGuard(AdvancedCitizen guard) {
        if (guard.role() != AdvancedCitizen.ROLE_GUARD || !(guard.level() instanceof ServerLevel level)) {
            return;
        }
        ServerPlayer player = quarry(guard);
        AttributeInstance follow = guard.getAttribute(Attributes.FOLLOW_RANGE);
        if (player == null) {
            if (follow != null && follow.getBaseValue() > 24.0) {
                follow.setBaseValue(24.0);
            }
            if (guard.getTarget() instanceof ServerPlayer old && !wanted(old)) {
                guard.setTarget(null);
            }
            if (guard.summoned() && guard.tickCount % 40 == 0) {
                retire(level, guard);
            }
            return;
        }
        double dist = guard.distanceTo(player);
        // An unseen player within 2 blocks is cleared as target for this call rather than chased.
        if (dist <= 2.0 && !guard.hasLineOfSight(player)) {
            guard.setTarget(null);
            return;
        }
        guard.setTarget(player);
        double reach = reach(player);
        if (follow != null) {
            follow.setBaseValue(reach);
        }
        // Refreshes when tickCount is a multiple of 20; because 100 is a multiple of 20, every
        // fifth refresh (ticks 100, 200, ...) also raises the amplifier, up to 4.
        if (guard.hasLineOfSight(player) && dist <= reach && guard.tickCount % 20 == 0) {
            boolean bump = guard.tickCount % 100 == 0;
            apply(player, bump);
        }
    }

    /**
     * Work runs only every 20 game ticks. The watch scan handles just the players who are
     * currently in this level, and the summon pass runs every 600 ticks.
     */
    private static void tickLevel(ServerLevel level) {
        if (level.getGameTime() % 20L != 0L) {
            return;
        }
        Iterator<Map.Entry<UUID, Watch>> watches = WATCH.entrySet().iterator();
        while (watches.hasNext()) {
            Map.Entry<UUID, Watch> entry = watches.next();
            ServerPlayer player = level.getServer().getPlayerList().getPlayer(entry.getKey());
            Watch watch = entry.getValue();
            // Entries of players that are offline or in another level are left for later
            if (player == null || player.level() != level) {
                continue;
            }
            // A watch ends if it was made in another dimension, if its 200-tick window has passed,
            // or if the player is more than 12 blocks (144 squared) from the container centre.
            if (!watch.dimension.equals(level.dimension().identifier().toString())
                    || player.tickCount > watch.until
                    || player.distanceToSqr(watch.pos.getX() + 0.5, watch.pos.getY(), watch.pos.getZ() + 0.5) > 144.0) {
                watches.remove();
                continue;
            }
            BlockEntity entity = level.getBlockEntity(watch.pos);
            if (entity instanceof Container container) {
                // Any drop in the total counts as theft. Storing the new total means one loss
                // angers guards only once, and items put back raise the baseline.
                int now = count(container);
                if (now < watch.count) {
                    anger(level, player, watch.pos);
                    watch.count = now;
                } else {
                    watch.count = now;
                }
            } else {
                // The block at the watched position no longer holds a container, so the watch is
                // dropped.
                watches.remove();
            }
        }
        if (level.getGameTime() % 600L != 0L) {
            return;
        }
        for (ServerPlayer player : level.players()) {
            MobEffectInstance effect = player.getEffect(ModEffects.WANTED);
            if (effect != null && !player.isSpectator() && !player.getAbilities().instabuild
                    && ((player.getId() + level.getGameTime() / 600L) & 1L) != 0L) {
                summon(level, player, effect.getAmplifier());
            }
        }
    }

    /**
     * Acts only when a living guard is within 40 blocks of the block centre (1600 squared) and
     * inside the 12-block vertical margin of the search box. Every such guard targets the player,
     * and the player's Wanted is raised one level or started at 0.
     */
    private static void anger(ServerLevel level, ServerPlayer player, BlockPos pos) {
        if (player.getAbilities().instabuild || player.isSpectator()) {
            return;
        }
        boolean nearby = false;
        for (AdvancedCitizen guard : level.getEntitiesOfClass(AdvancedCitizen.class,
                new AABB(pos).inflate(BASE_RANGE, 12.0, BASE_RANGE), LivingEntity::isAlive)) {
            if (guard.role() != AdvancedCitizen.ROLE_GUARD
                    || guard.distanceToSqr(pos.getX() + 0.5, pos.getY(), pos.getZ() + 0.5) > 1600.0) {
                continue;
            }
            nearby = true;
            guard.setTarget(player);
        }
        if (nearby) {
            apply(player, true);
        }
    }

    /**
     * Grants Wanted for DURATION ticks. A player without the effect starts at 0, and an existing
     * level is kept, or raised by one up to 4 when bump is set.
     */
    private static void apply(ServerPlayer player, boolean bump) {
        MobEffectInstance have = player.getEffect(ModEffects.WANTED);
        int amp = 0;
        if (have != null) {
            amp = Math.min(4, have.getAmplifier() + (bump ? 1 : 0));
        }
        player.addEffect(new MobEffectInstance(ModEffects.WANTED, DURATION, amp, false, true, true));
    }

    /**
     * Caps summoned citizens within 80 blocks horizontally and 24 vertically at amplifier + 1. At
     * amplifier 2, for example, no more are spawned once 3 are alive.
     */
    private static void summon(ServerLevel level, ServerPlayer player, int amplifier) {
        int cap = 1 + Math.max(0, amplifier);
        int alive = 0;
        for (AdvancedCitizen citizen : level.getEntitiesOfClass(AdvancedCitizen.class,
                player.getBoundingBox().inflate(80.0, 24.0, 80.0))) {
            if (citizen.summoned() && citizen.isAlive()) {
                alive++;
            }
        }
        if (alive >= cap) {
            return;
        }
        spawnGuard(level, player);
    }

    /**
     * Tries up to 8 random points on a ring 25 to 48 blocks from the player and uses the first
     * standable spot. If no attempt finds a spot, or the entity cannot be created, no guard is
     * spawned.
     */
    private static void spawnGuard(ServerLevel level, ServerPlayer player) {
        for (int attempt = 0; attempt < 8; attempt++) {
            double angle = level.getRandom().nextDouble() * Math.PI * 2.0;
            int dist = 25 + level.getRandom().nextInt(24);
            int x = player.getBlockX() + (int) Math.round(Math.cos(angle) * dist);
            int z = player.getBlockZ() + (int) Math.round(Math.sin(angle) * dist);
            BlockPos feet = stand(level, x, player.getBlockY(), z);
            if (feet == null) {
                continue;
            }
            AdvancedCitizen guard = ModEntities.ADVANCED_CITIZEN.create(level,
                    EntitySpawnReason.MOB_SUMMONED);
            if (guard == null) {
                return;
            }
            guard.snapTo(feet.getX() + 0.5, feet.getY(), feet.getZ() + 0.5,
                    level.getRandom().nextFloat() * 360.0F, 0.0F);
            guard.assignRole(AdvancedCitizen.ROLE_GUARD);
            guard.setSummoned(true);
            guard.setItemSlot(EquipmentSlot.MAINHAND, new ItemStack(Items.IRON_SWORD));
            // The sword never drops when the guard dies.
            guard.setDropChance(EquipmentSlot.MAINHAND, 0.0F);
            guard.setTarget(player);
            level.addFreshEntity(guard);
            return;
        }
    }

    /**
     * The guard stays while any wanted player is within 80 blocks. Otherwise it looks for the
     * nearest unoccupied station post within 64 blocks horizontally and 4 vertically and becomes a
     * permanent guard there; if it finds none, it is removed.
     */
    private static void retire(ServerLevel level, AdvancedCitizen guard) {
        boolean still = false;
        for (ServerPlayer player : level.players()) {
            if (wanted(player) && guard.distanceToSqr(player) < 80.0 * 80.0) {
                still = true;
                break;
            }
        }
        if (still) {
            return;
        }
        BlockPos station = null;
        double best = 64.0 * 64.0;
        BlockPos origin = guard.blockPosition();
        // Checks every second block on x and z inside a 64-block circle. Posts with a count of 1
        // or more are treated as occupied and skipped.
        for (int dx = -64; dx <= 64; dx += 2) {
            for (int dy = -4; dy <= 4; dy++) {
                for (int dz = -64; dz <= 64; dz += 2) {
                    if (dx * dx + dz * dz > 64 * 64) {
                        continue;
                    }
                    BlockPos pos = origin.offset(dx, dy, dz);
                    if (!level.isLoaded(pos) || CitizenPosts.kindAt(level, pos) != CitizenPosts.STATION
                            || CitizenPosts.count(level, pos) >= 1) {
                        continue;
                    }
                    double dist = origin.distSqr(pos);
                    if (dist < best) {
                        best = dist;
                        station = pos.immutable();
                    }
                }
            }
        }
        if (station != null) {
            // Clearing the summoned flag stops further retire calls and removes the guard from
            // summon's cap count.
            guard.setSummoned(false);
            guard.setTarget(null);
            guard.assignRole(AdvancedCitizen.ROLE_GUARD);
            guard.setPost(station);
            guard.setWorkPos(station);
            CitizenNames.refresh(guard);
        } else {
            guard.discard();
        }
    }

    /**
     * Searches the column from 4 blocks above to 6 below the given height, top down, so the
     * highest spot wins. A spot qualifies if it is air over a sturdy upward face, holds no water,
     * and lies outside every structure piece. Returns null when no spot qualifies.
     */
    private static BlockPos stand(ServerLevel level, int x, int y, int z) {
        BlockPos column = new BlockPos(x, y, z);
        if (!level.isLoaded(column)) {
            return null;
        }
        for (int dy = 4; dy >= -6; dy--) {
            BlockPos feet = column.offset(0, dy, 0);
            if (!level.isLoaded(feet)) {
                continue;
            }
            BlockState state = level.getBlockState(feet);
            BlockPos below = feet.below();
            if (state.isAir() && level.getBlockState(below).isFaceSturdy(level, below, Direction.UP)
                    && !level.getFluidState(feet).is(FluidTags.WATER)
                    && !level.structureManager().getStructureWithPieceAt(feet, h -> true).isValid()) {
                return feet;
            }
        }
        return null;
    }

    /**
     * Storage counts as guarded when it is within 8 blocks of a citizen post by nearPost's test,
     * or when a living guard is within 48 blocks horizontally and 16 vertically.
     */
    private static boolean watched(ServerLevel level, BlockPos pos, BlockState state) {
        if (!vault(state)) {
            return false;
        }
        if (CitizenPosts.nearPost(level, pos, 8)) {
            return true;
        }
        for (AdvancedCitizen guard : level.getEntitiesOfClass(AdvancedCitizen.class,
                new AABB(pos).inflate(48.0, 16.0, 48.0), LivingEntity::isAlive)) {
            if (guard.role() == AdvancedCitizen.ROLE_GUARD) {
                return true;
            }
        }
        return false;
    }

    /**
     * Only chests, barrels, trapped chests and SteelBlocks chests are protected.
     */
    private static boolean vault(BlockState state) {
        return state.is(Blocks.CHEST) || state.is(Blocks.BARREL) || state.is(Blocks.TRAPPED_CHEST)
                || SteelBlocks.isChest(state.getBlock());
    }

    private static boolean wanted(Player player) {
        return player.hasEffect(ModEffects.WANTED);
    }

    /**
     * Reach is 40 plus 10 per amplifier level, giving 40 at level 0 and 80 at level 4.
     */
    private static double reach(ServerPlayer player) {
        MobEffectInstance effect = player.getEffect(ModEffects.WANTED);
        int amp = effect == null ? 0 : effect.getAmplifier();
        return BASE_RANGE + amp * 10.0;
    }

    /**
     * Totals stack sizes over all slots regardless of item type.
     */
    private static int count(Container container) {
        int total = 0;
        for (int slot = 0; slot < container.getContainerSize(); slot++) {
            total += container.getItem(slot).getCount();
        }
        return total;
    }

    /**
     * Per-player watch record; tickLevel updates count, while dimension, pos and the player-tick
     * deadline stay fixed.
     */
    private static final class Watch {
        private final String dimension;
        private final BlockPos pos;
        private int count;
        private final int until;

        private Watch(String dimension, BlockPos pos, int count, int until) {
            this.dimension = dimension;
            this.pos = pos;
            this.count = count;
            this.until = until;
        }
    }
}

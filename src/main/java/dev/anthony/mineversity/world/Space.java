/*
 * Moves players between the overworld, a custom space dimension and the End by height, and applies
 * survival effects while they are in space. tickPlayer branches on the player's current dimension:
 * flying at or above ENTRY_Y in the overworld enters space, dropping below the End's floor lands
 * near the top of space, and in space the bottom edge leads to the overworld while the top edge
 * leads to the End. redirectVoid covers the same End and space cases once a player is deep in the
 * void. Every teleport goes through move, which records the arrival tick in ARRIVED so that
 * cooling blocks another transfer for COOLDOWN ticks, and findAir picks a two-block air gap in the
 * destination column. In space, air drains unless a station, a CraftedUfo or the helmet protects
 * the player, and the helmet loses durability instead.
 */
package dev.anthony.mineversity.world;

import dev.anthony.mineversity.Mineversity;
import dev.anthony.mineversity.entity.CraftedUfo;
import dev.anthony.mineversity.item.EquipSlots;
import dev.anthony.mineversity.item.ModItems;
import dev.anthony.mineversity.item.SpaceItems;
import dev.anthony.mineversity.station.StationPlay;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.biome.Biome;
import net.minecraft.world.level.dimension.DimensionType;
import net.minecraft.world.level.portal.TeleportTransition;
import net.minecraft.world.phys.Vec3;

public final class Space {

    public static final ResourceKey<Level> LEVEL =
            ResourceKey.create(Registries.DIMENSION, Mineversity.id("space"));

    public static final ResourceKey<DimensionType> TYPE =
            ResourceKey.create(Registries.DIMENSION_TYPE, Mineversity.id("space"));

    public static final ResourceKey<Biome> DEEP =
            ResourceKey.create(Registries.BIOME, Mineversity.id("deep_space"));

    public static final ResourceKey<Biome> FIELDS =
            ResourceKey.create(Registries.BIOME, Mineversity.id("asteroid_fields"));

    public static final ResourceKey<Biome> STARRY =
            ResourceKey.create(Registries.BIOME, Mineversity.id("starry_fields"));

    public static final int MIN_Y = 0;
    public static final int HEIGHT = 384;
    /**
     * Overworld height a flying player must reach before tryEnter moves them into space.
     */
    public static final int ENTRY_Y = 320;

    /**
     * Ticks after a move during which cooling is true, so an arrival near an exit edge is not sent
     * straight back. For example, arriving at tick 1000 blocks exits through tick 1039.
     */
    private static final int COOLDOWN = 40;
    /**
     * Ticks between each point of durability the space helmet loses while worn in space.
     */
    private static final int HELMET_WEAR_INTERVAL = 20;

    /**
     * Depth below the level's minimum Y before redirectVoid claims the player. With a minimum of
     * 0, y = -65 is redirected and y = -64 is not.
     */
    private static final int VOID_REDIRECT_MARGIN = 64;

    /**
     * Player UUID mapped to the entity tickCount at their last move; keyed by UUID so the entry is
     * still found after the teleport.
     */
    private static final Map<UUID, Integer> ARRIVED = new HashMap<>();

    /**
     * Player UUID mapped to the tick the helmet last lost durability. It is cleared whenever the
     * player leaves space, removes the helmet or becomes a spectator or invulnerable, so the
     * interval restarts from zero.
     */
    private static final Map<UUID, Integer> HELMET_WORN = new HashMap<>();

    private Space() {
    }

    public static boolean isSpace(Level level) {
        // Reference comparison works because ResourceKey.create returns shared instances.
        return level.dimension() == LEVEL;
    }

    public static void tickPlayer(ServerPlayer player) {
        // Only server-side players that are still in the world are handled; on client levels this
        // returns without doing anything.
        if (!(player.level() instanceof ServerLevel from) || player.isRemoved()) {
            return;
        }
        if (from.dimension() == Level.OVERWORLD) {
            tryEnter(player, from);
            return;
        }
        if (from.dimension() == Level.END) {
            tryLeaveEnd(player, from);
            return;
        }
        // In any other dimension the helmet timer is dropped so the next visit to space starts a
        // fresh interval.
        if (from.dimension() != LEVEL) {
            HELMET_WORN.remove(player.getUUID());
            return;
        }
        // Oxygen, particles and stations run on every tick; only the exit checks below are skipped
        // during the cooldown.
        tickOxygen(player, from);
        tickStars(player, from);
        SpaceStations.ensure(player, from);
        if (cooling(player)) {
            return;
        }
        // Errors are logged rather than rethrown so a failed teleport does not escape the player
        // tick.
        try {
            if (player.getY() <= from.getMinY()) {
                arriveOverworld(player, from);
            } else if (player.getY() >= from.getMaxY() - 1.0) {
                arriveEnd(player, from);
            }
        } catch (RuntimeException error) {
            Mineversity.LOGGER.error("Space exit failed", error);
        }
    }

    /**
     * Returns true when the void fall has been handled for this player, including during the
     * cooldown when no teleport happens; false leaves the entity to the caller.
     */
    public static boolean redirectVoid(Entity entity) {
        if (!(entity instanceof ServerPlayer player) || !(player.level() instanceof ServerLevel from) || player.isRemoved()) {
            return false;
        }
        if (from.dimension() != Level.END && from.dimension() != LEVEL) {
            return false;
        }
        if (player.getY() >= from.getMinY() - VOID_REDIRECT_MARGIN) {
            return false;
        }
        // Still claims the player during the cooldown so the caller does not apply its own void
        // handling right after an arrival.
        if (cooling(player)) {
            return true;
        }
        try {
            if (from.dimension() == Level.END) {
                arriveSpaceTop(player, from);
            } else {
                arriveOverworld(player, from);
            }
        } catch (RuntimeException error) {
            Mineversity.LOGGER.error("Space void teleport failed", error);
        }
        return true;
    }

    private static void tryEnter(ServerPlayer player, ServerLevel overworld) {
        // Both the height and the flight checks must pass; a player who merely jumps or climbs
        // above ENTRY_Y stays in the overworld.
        if (player.getY() < ENTRY_Y || cooling(player)) {
            return;
        }
        if (!flying(player)) {
            return;
        }
        ServerLevel space = overworld.getServer().getLevel(LEVEL);
        if (space == null) {
            return;
        }
        try {
            // Prefers y = 12 in space and searches upward first, checking 13, then 11, then 14,
            // and so on.
            int y = findAir(space, player.getX(), player.getZ(), 12, 1);
            move(player, space, player.getX(), y, player.getZ(), true);
        } catch (RuntimeException error) {
            Mineversity.LOGGER.error("Space entry failed", error);
        }
    }

    private static void tryLeaveEnd(ServerPlayer player, ServerLevel end) {
        // Triggers as soon as the player is below the End's minimum Y, without the
        // VOID_REDIRECT_MARGIN that redirectVoid uses.
        if (player.getY() >= end.getMinY() || cooling(player)) {
            return;
        }
        try {
            arriveSpaceTop(player, end);
        } catch (RuntimeException error) {
            Mineversity.LOGGER.error("End void return failed", error);
        }
    }

    private static void arriveOverworld(ServerPlayer player, ServerLevel from) {
        ServerLevel overworld = from.getServer().getLevel(Level.OVERWORLD);
        if (overworld == null) {
            return;
        }
        // Lands near y = 300, below ENTRY_Y, searching upward first. Gliding is kept (stopGlide
        // false), so an elytra flight continues after the drop.
        int y = findAir(overworld, player.getX(), player.getZ(), 300, 1);
        move(player, overworld, player.getX(), y, player.getZ(), false);
    }

    private static void arriveEnd(ServerPlayer player, ServerLevel from) {
        ServerLevel end = from.getServer().getLevel(Level.END);
        if (end == null) {
            return;
        }
        // Starts two blocks under the End's top and searches downward first.
        int y = findAir(end, player.getX(), player.getZ(), end.getMaxY() - 2, -1);
        move(player, end, player.getX(), y, player.getZ(), false);
    }

    private static void arriveSpaceTop(ServerPlayer player, ServerLevel from) {
        ServerLevel space = from.getServer().getLevel(LEVEL);
        if (space == null) {
            return;
        }
        // Lands 24 blocks below the top of space so the player is not already past the maxY - 1
        // exit check that leads to the End.
        int y = findAir(space, player.getX(), player.getZ(), space.getMaxY() - 24, -1);
        move(player, space, player.getX(), y, player.getZ(), true);
    }

    private static boolean flying(ServerPlayer player) {
        // Elytra flight, ability flight or a flying vehicle count even when the player is on the
        // ground.
        if (player.isFallFlying() || player.getAbilities().flying) {
            return true;
        }
        Entity vehicle = player.getVehicle();
        if (vehicle != null && vehicle.isFlyingVehicle()) {
            return true;
        }
        // Past this point, only players who are airborne and not riding anything can qualify.
        if (player.onGround() || player.isPassenger()) {
            return false;
        }
        if (player.hasEffect(MobEffects.LEVITATION) || player.hasEffect(MobEffects.SLOW_FALLING)) {
            return true;
        }
        // Wearing any glide-capable item in any slot counts while airborne, even when the player
        // is not gliding at that moment.
        for (EquipmentSlot slot : EquipmentSlot.values()) {
            ItemStack stack = player.getItemBySlot(slot);
            if (LivingEntity.canGlideUsing(stack, slot)) {
                return true;
            }
        }
        return false;
    }

    private static boolean cooling(Entity entity) {
        Integer at = ARRIVED.get(entity.getUUID());
        // The at <= tickCount check ignores a stored tick that is ahead of the current counter.
        return at != null && entity.tickCount >= at && entity.tickCount - at < COOLDOWN;
    }

    private static void move(Entity entity, ServerLevel dest, double x, double y, double z, boolean stopGlide) {
        // Leaving space while wearing SPACE_MESH gives 80 ticks of Slow Falling for the descent.
        if (entity instanceof ServerPlayer player
                && entity.level() instanceof ServerLevel from
                && isSpace(from) && !isSpace(dest)
                && EquipSlots.wearing(player, ModItems.SPACE_MESH)) {
            player.addEffect(new MobEffectInstance(MobEffects.SLOW_FALLING, 80, 0));
        }
        // Records the tick before teleporting, so the cooldown counts from the moment of
        // departure.
        ARRIVED.put(entity.getUUID(), entity.tickCount);
        entity.teleport(new TeleportTransition(dest, new Vec3(x, y, z), Vec3.ZERO,
                entity.getYRot(), entity.getXRot(), TeleportTransition.DO_NOTHING));
        // Clears the fall distance and velocity gathered before the jump so nothing carries over
        // to the destination.
        entity.resetFallDistance();
        entity.setDeltaMovement(Vec3.ZERO);
        if (stopGlide && entity instanceof LivingEntity living) {
            living.stopFallFlying();
        }
    }

    private static int findAir(ServerLevel level, double x, double z, int preferred, int preferDir) {
        // Works on block coordinates; BlockPos.containing floors the doubles, so x = -0.5 maps to
        // column -1.
        int bx = BlockPos.containing(x, 0, z).getX();
        int bz = BlockPos.containing(x, 0, z).getZ();
        int min = level.getMinY();
        int max = level.getMaxY() - 2;
        // Clamps the starting height into [min, max]; max is two below getMaxY to leave room for
        // the head block.
        int start = Math.max(min, Math.min(preferred, max));
        BlockPos.MutableBlockPos cursor = new BlockPos.MutableBlockPos();
        if (open(level, cursor, bx, start, bz)) {
            return start;
        }
        int span = level.getHeight();
        // Alternates around start, trying the preferDir side first at each distance; the span of
        // the level height covers the whole range. If no gap is found, start is returned even if
        // it is solid.
        for (int step = 1; step < span; step++) {
            int first = start + step * preferDir;
            int second = start - step * preferDir;
            if (first >= min && first <= max && open(level, cursor, bx, first, bz)) {
                return first;
            }
            if (second >= min && second <= max && open(level, cursor, bx, second, bz)) {
                return second;
            }
        }
        return start;
    }

    private static boolean open(ServerLevel level, BlockPos.MutableBlockPos cursor, int x, int y, int z) {
        // Needs air at both y and y + 1 so a two-block-tall player fits; the cursor is reused
        // across checks.
        return level.getBlockState(cursor.set(x, y, z)).isAir()
                && level.getBlockState(cursor.set(x, y + 1, z)).isAir();
    }

    private static void tickOxygen(ServerPlayer player, ServerLevel level) {
        // Spectators and invulnerable players do not use air and their helmets do not wear down.
        if (player.isSpectator() || player.getAbilities().invulnerable) {
            HELMET_WORN.remove(player.getUUID());
            return;
        }
        if (StationPlay.breathing(player)) {
            if (player.getAirSupply() < player.getMaxAirSupply()) {
                player.setAirSupply(player.getMaxAirSupply());
            }
            return;
        }
        if (player.getVehicle() instanceof CraftedUfo) {
            if (player.getAirSupply() < player.getMaxAirSupply()) {
                player.setAirSupply(player.getMaxAirSupply());
            }
            return;
        }
        ItemStack head = player.getItemBySlot(EquipmentSlot.HEAD);
        // The helmet stops air loss entirely. The first tick it is seen only starts the timer, so
        // the first damage comes 20 ticks later; a stored tick ahead of now restarts the timer.
        if (!head.isEmpty() && head.is(SpaceItems.HELMET)) {
            int now = player.tickCount;
            Integer last = HELMET_WORN.get(player.getUUID());
            if (last == null || now < last) {
                HELMET_WORN.put(player.getUUID(), now);
            } else if (now - last >= HELMET_WEAR_INTERVAL) {
                HELMET_WORN.put(player.getUUID(), now);
                head.hurtAndBreak(1, player, EquipmentSlot.HEAD);
            }
            return;
        }
        HELMET_WORN.remove(player.getUUID());

        int air = player.getAirSupply();
        double bonus = player.getAttributeValue(Attributes.OXYGEN_BONUS);
        // OXYGEN_BONUS gives a chance of 1 - 1/(bonus + 1) to skip this tick's loss. A bonus of 1
        // skips half the time and a bonus of 3 skips three times in four.
        boolean keep = bonus > 0.0 && player.getRandom().nextDouble() >= 1.0 / (bonus + 1.0);
        if (!keep && air > 0) {
            player.setAirSupply(air - 1);
        }
        // Once air is gone, clearing the invulnerability time lets the 6 points of drowning damage
        // land on every tick instead of waiting out the usual hurt cooldown.
        if (player.getAirSupply() <= 0) {
            player.setAirSupply(0);
            player.setInvulnerableTime(0);
            player.hurtServer(level, level.damageSources().drown(), 6.0F);
        }
    }

    private static void tickStars(ServerPlayer player, ServerLevel level) {
        // On one tick in 30, with a 1 in 3 chance, a shooting star is spawned.
        if (player.tickCount % 30 != 0 || player.getRandom().nextInt(3) != 0) {
            return;
        }
        // The star starts within a 48 × 24 × 48 box around the player, and its 8 particles step
        // along a random direction to form a short streak.
        double x = player.getX() + (player.getRandom().nextDouble() - 0.5) * 48.0;
        double y = player.getY() + (player.getRandom().nextDouble() - 0.5) * 24.0;
        double z = player.getZ() + (player.getRandom().nextDouble() - 0.5) * 48.0;
        double dx = (player.getRandom().nextDouble() - 0.5) * 1.4;
        double dy = (player.getRandom().nextDouble() - 0.5) * 0.35;
        double dz = (player.getRandom().nextDouble() - 0.5) * 1.4;
        for (int i = 0; i < 8; i++) {
            level.sendParticles(ParticleTypes.END_ROD,
                    x + dx * i, y + dy * i, z + dz * i, 1, 0.0, 0.0, 0.0, 0.0);
        }
    }
}

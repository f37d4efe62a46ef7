/*
 * Holds the server-side play state and effects for Loamreach: poison clouds and the zones they
 * leave, basins, glowing trails, queued pod bursts, grapple rides, death points and relic calm
 * counters, all kept in static collections that every level shares. tick is called once per
 * player; it ends grapple rides, pulses the rootline beam, runs slower checks every 40 ticks and,
 * once per dimension per game tick, sweeps the shared trail, burst and zone lists. onDeath stores
 * a player's death point or spawns a child puff when a mob dies inside a parent zone. onRespawn
 * uses up that death point and may teleport the player to their shrine.
 */
package dev.anthony.mineversity.loam;

import dev.anthony.mineversity.Mineversity;
import dev.anthony.mineversity.lore.ModAttachments;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.core.particles.BlockParticleOption;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.core.registries.Registries;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.Identifier;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.AreaEffectCloud;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityTypes;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.levelgen.structure.StructureStart;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

/**
 * Server-side play helpers for Loamreach: clouds, basins, trails, bursts, grapples and respawn returns.
 *
 * All state is in-memory. It resets on server restart.
 */
public final class LoamPlay {

    /**
     * Zones made by puffCloud and read by onDeath; tick prunes a dimension's zones 20 ticks after
     * they end.
     */
    private static final List<Zone> ZONES = new ArrayList<>();
    /**
     * At most one basin per dimension and position, because basin() removes any match before
     * adding.
     */
    private static final List<Basin> BASINS = new ArrayList<>();
    /**
     * Expired trails are removed in glowTrails, and that removal covers every dimension.
     */
    private static final List<Trail> TRAILS = new ArrayList<>();
    private static final List<Burst> BURSTS = new ArrayList<>();
    /**
     * One ride per player; a new pull replaces the old entry.
     */
    private static final Map<UUID, Grapple> GRAPPLES = new HashMap<>();
    /**
     * Last death point per player, written by onDeath and removed by onRespawn, so each point is
     * used at most once.
     */
    private static final Map<UUID, Death> DEATHS = new HashMap<>();
    /**
     * Game time of the last shared sweep per dimension; the -1 default means the first tick seen
     * for a dimension always sweeps.
     */
    private static final Map<ResourceKey<Level>, Long> SHARED = new HashMap<>();
    /**
     * Calm ticks per player for relic, which adds 40 on each call.
     */
    private static final Map<UUID, Integer> CALM = new HashMap<>();

    private LoamPlay() {}

    // --- Area effects ---

    public static void sporeCloud(ServerLevel level, Vec3 pos, float radius, int ticks) {
        // Duration is clamped to at least 10 ticks and poison to at least 20, so ticks = 5 gives a
        // 10-tick cloud with 20 ticks of poison; the negative radiusOnUse shrinks the cloud each
        // time it applies its effect.
        AreaEffectCloud cloud = new AreaEffectCloud(EntityTypes.AREA_EFFECT_CLOUD, level);
        cloud.setPos(pos);
        cloud.setRadius(radius);
        cloud.setDuration(Math.max(10, ticks));
        cloud.setWaitTime(8);
        cloud.setRadiusOnUse(-0.02F);
        cloud.addEffect(new MobEffectInstance(MobEffects.POISON, Math.max(20, ticks), 0));
        level.addFreshEntity(cloud);
    }

    /** Poison and slowness cloud. Also records a zone so mobs dying inside it release a child puff. */
    public static void puffCloud(ServerLevel level, Vec3 pos, float radius, int ticks, boolean child) {
        AreaEffectCloud cloud = new AreaEffectCloud(EntityTypes.AREA_EFFECT_CLOUD, level);
        cloud.setPos(pos);
        cloud.setRadius(radius);
        cloud.setDuration(Math.max(10, ticks));
        cloud.setWaitTime(8);
        cloud.setRadiusOnUse(-0.02F);
        cloud.addEffect(new MobEffectInstance(MobEffects.POISON, Math.max(20, ticks), 0));
        cloud.addEffect(new MobEffectInstance(MobEffects.SLOWNESS, Math.max(20, ticks), 0));
        level.addFreshEntity(cloud);
        // The zone's end time uses ticks as given, not the clamped duration; the child flag marks
        // puffs that onDeath will not spawn from again.
        ZONES.add(new Zone(level.dimension(), pos, radius, level.getGameTime() + ticks, child));
    }

    /** Adds or removes the basin at the given position. */
    public static void basin(ServerLevel level, BlockPos pos, double radius, boolean on) {
        // Removing first makes a repeated call replace the basin; with on = false the call only
        // removes.
        BASINS.removeIf(b -> b.dimension.equals(level.dimension()) && b.pos.equals(pos));
        if (on) {
            // immutable() stores a copy that cannot change if the caller passes a mutable
            // position.
            BASINS.add(new Basin(level.dimension(), pos.immutable(), radius));
        }
    }

    /** True when the player stands on a rot vein close to a basin. */
    public static boolean basinFog(ServerPlayer player) {
        // onVein accepts a rot vein at the player's block or at the block below it.
        if (!(player.level() instanceof ServerLevel server) || !onVein(server, player.blockPosition())) {
            return false;
        }
        for (Basin basin : BASINS) {
            if (!basin.dimension.equals(server.dimension())) continue;
            double dx = player.getX() - (basin.pos.getX() + 0.5);
            double dz = player.getZ() - (basin.pos.getZ() + 0.5);
            // Horizontal reach is the basin radius plus 4 around the block centre, with 20 blocks
            // of vertical reach; a radius of 6 reaches 10 blocks out.
            if (dx * dx + dz * dz <= (basin.radius + 4) * (basin.radius + 4)
                    && Math.abs(player.getY() - basin.pos.getY()) <= 20) return true;
        }
        return false;
    }

    /** Draws a glowing trail; for 80 ticks, living entities near it are given glowing. */
    public static void trail(ServerLevel level, Vec3 a, Vec3 b) {
        // The trail lives for 80 game ticks; glowTrails applies its effect every 10 ticks.
        TRAILS.add(new Trail(level.dimension(), a, b, level.getGameTime() + 80));
        Vec3 step = b.subtract(a);
        // About one point every 2 blocks, at least 1, and the inclusive loop draws both ends: a
        // 9-block trail gives paint = 4 and points at 0, 2.25, 4.5, 6.75 and 9.
        int paint = Math.max(1, (int) (step.length() / 2));
        for (int i = 0; i <= paint; i++) {
            Vec3 p = a.add(step.scale(i / (double) paint));
            level.sendParticles(ParticleTypes.GLOW, p.x, p.y, p.z, 1, 0.05, 0.05, 0.05, 0);
            level.sendParticles(ParticleTypes.SPORE_BLOSSOM_AIR, p.x, p.y, p.z, 1, 0.05, 0.05, 0.05, 0);
        }
    }

    /** Queues a three-pod burst along the look direction. */
    public static void burst(ServerPlayer player, Vec3 look) {
        // Three pods, no initial wait; the look is normalized so fireBursts controls the speed.
        BURSTS.add(new Burst(player.getUUID(), player.level().dimension(), look.normalize(), 3, 0));
    }

    /** Grapple pull. Clears fall distance while the pull lasts. */
    public static void pull(ServerPlayer player, Vec3 target) {
        Vec3 diff = target.subtract(player.position());
        // Caps speed at 1.6 blocks per tick: a target 4 blocks away gets a 1.6 push toward it,
        // while a target 1 block away gets the exact difference.
        if (diff.lengthSqr() > 1.6 * 1.6) {
            diff = diff.normalize().scale(1.6);   // cap the burst
        }
        player.setDeltaMovement(diff);
        player.syncVelocity = true;   // send the new velocity to the client
        player.fallDistance = 0;
        // The ride ends after 40 ticks or once the player is within 1.5 blocks of the target, as
        // checked in tick.
        GRAPPLES.put(player.getUUID(), new Grapple(target, player.level().getGameTime() + 40));
    }

    /** Removes root gates within the radius and returns how many were removed. */
    public static int clearGates(ServerLevel level, Vec3 center, double radius) {
        // Scans a cube of side 2r + 1 around the containing block and keeps only block centres
        // inside the sphere; radius 2.5 gives r = 3 and 343 positions.
        int r = (int) Math.ceil(radius);
        BlockPos origin = BlockPos.containing(center);
        int opened = 0;
        for (BlockPos near : BlockPos.betweenClosed(origin.offset(-r, -r, -r), origin.offset(r, r, r))) {
            if (near.distToCenterSqr(center) > radius * radius) continue;
            if (!level.getBlockState(near).is(LoamBlocks.ROOT_GATE)) continue;
            level.setBlock(near, Blocks.AIR.defaultBlockState(), Block.UPDATE_ALL);
            level.sendParticles(new BlockParticleOption(ParticleTypes.BLOCK, Blocks.MUDDY_MANGROVE_ROOTS.defaultBlockState()),
                    near.getX() + 0.5, near.getY() + 0.5, near.getZ() + 0.5, 8, 0.3, 0.3, 0.3, 0.02);
            opened++;
        }
        if (opened > 0) {
            // A single sound at the origin for the whole clear, and only when something opened.
            tone(level, origin, "block.roots.break");
        }
        return opened;
    }

    /** Adds the stack to the inventory; whatever does not fit is dropped at the player. */
    public static void give(ServerPlayer player, ItemStack stack) {
        if (stack.isEmpty()) return;
        // When add reports that the stack did not fully fit, what is left in it is spawned as an
        // item at the player.
        if (!player.getInventory().add(stack)) {
            player.spawnAtLocation(player.level(), stack);
        }
    }

    public static void tell(ServerPlayer player, String key, Object... args) {
        // The true flag shows the message as an action-bar overlay rather than in chat.
        player.sendSystemMessage(Component.translatable(key, args), true);
    }

    // =======================================================================
    //  Per-player tick
    // =======================================================================

    public static void tick(ServerPlayer player) {
        // Only server levels carry this state; game time below drives every expiry check.
        if (!(player.level() instanceof ServerLevel level)) return;
        long now = level.getGameTime();

        Grapple grapple = GRAPPLES.get(player.getUUID());
        if (grapple != null) {
            // Clearing fall distance on every tick of the ride keeps the pull's motion from
            // building it up.
            player.fallDistance = 0;   // cleared until the ride ends
            // The ride ends on timeout or on arrival within 1.5 blocks.
            if (now > grapple.until || player.position().distanceToSqr(grapple.target) < 1.5 * 1.5) {
                GRAPPLES.remove(player.getUUID());
                player.fallDistance = 0;
            }
        }

        if (player.isUsingItem() && player.getUseItem().getItem() instanceof LoamItems.Rootline) {
            LoamItems.pulseBeam(player);   // one pulse per tick
        }

        // Uses each player's own tickCount, so players run these checks on different game ticks.
        if (player.tickCount % 40 == 0) {
            LoamItems.regen(player);
            mendArmor(player, level);
            relic(player, level);
            keepFragment(level, player);
        }

        // Shared world data is swept once per level/tick, not once per player.
        if (SHARED.getOrDefault(level.dimension(), -1L) != now) {
            SHARED.put(level.dimension(), now);
            // Every 10 ticks is enough, because the 100-tick glowing outlasts the gap.
            if (now % 10 == 0) glowTrails(level);
            fireBursts(level);
            if (now % 40 == 0) {
                ZONES.removeIf(span -> span.dimension.equals(level.dimension()) && now > span.until + 20);
            }
        }
    }

    public static void onDeath(LivingEntity slain, DamageSource why) {
        // Every server player's death is stored and replaces any earlier one.
        if (slain instanceof ServerPlayer player && player.level() instanceof ServerLevel) {
            DEATHS.put(player.getUUID(), new Death(player.level().dimension(), player.getX(), player.getY(), player.getZ()));
        }
        // Players never release puffs; only non-player deaths in server levels go on.
        if (slain instanceof Player || !(slain.level() instanceof ServerLevel level)) return;
        long now = level.getGameTime();
        for (Zone span : ZONES) {
            // Child and expired zones are skipped, so puffs never chain, and the return below lets
            // only the first matching zone spawn one.
            if (span.child || now > span.until || !span.dimension.equals(level.dimension())) continue;
            // A 0.6 margin beyond the zone radius counts as inside.
            if (slain.position().distanceTo(span.at) <= span.radius + 0.6) {
                puffCloud(level, slain.position(), 1.5F, 40, true);
                return;
            }
        }
    }

    /** Sends an attuned player who died near their shrine back to it on respawn. */
    public static void onRespawn(ServerPlayer oldPlayer, ServerPlayer fresh) {
        Death died = DEATHS.remove(fresh.getUUID());
        // Falls back to the old player's UUID when the fresh one has no entry.
        if (died == null) died = DEATHS.remove(oldPlayer.getUUID());
        if (died == null) return;
        LoamMarks marks = fresh.getAttached(ModAttachments.LOAM);
        if (marks == null || !marks.attuned()) return;
        // A null or empty shrine dimension falls back to "loamreach".
        String shrineDim = marks.shrineDim() == null || marks.shrineDim().isEmpty()
                ? "loamreach" : marks.shrineDim();
        // The match is a path substring, so "loamreach" matches any level whose path contains it.
        if (!died.dimension.identifier().getPath().contains(shrineDim)) return;
        double dx = died.x - (marks.shrineX() + 0.5);
        // x and z are measured from the block centre, y from the block's base.
        double dy = died.y - marks.shrineY();
        double dz = died.z - (marks.shrineZ() + 0.5);
        // The death must lie within a 128-block sphere of the shrine.
        if (dx * dx + dy * dy + dz * dz > 128 * 128) return; // too far from the shrine
        double gx = fresh.getX() - died.x;
        double gy = fresh.getY() - died.y;
        double gz = fresh.getZ() - died.z;
        // Already respawned close to the death point.
        if (fresh.level().dimension().equals(died.dimension) && gx * gx + gy * gy + gz * gz <= 64 * 64) {
            return;
        }
        // The attunement stores the shrine dimension as a path substring; scan loaded levels.
        ServerLevel target = null;
        // Takes the first loaded level whose path contains the shrine dimension, so the order of
        // getAllLevels decides when several match.
        for (ServerLevel candidate : fresh.level().getServer().getAllLevels()) {
            if (candidate.dimension().identifier().getPath().contains(shrineDim)) {
                target = candidate;
                break;
            }
        }
        if (target == null) return;
        // Lands one block above the shrine block's centre with the player's facing kept; the empty
        // set makes all coordinates absolute.
        fresh.teleportTo(target, marks.shrineX() + 0.5, marks.shrineY() + 1, marks.shrineZ() + 0.5,
                Set.of(), fresh.getYRot(), fresh.getXRot(), true);
    }

    /** Plays a registered sound; ids without a namespace use the default namespace. */
    public static void tone(Level level, BlockPos pos, String id) {
        // Ids with a colon are parsed whole; others take the default namespace.
        Identifier loc = id.indexOf(':') >= 0 ? Identifier.parse(id) : Identifier.withDefaultNamespace(id);
        // Unregistered ids play nothing.
        if (BuiltInRegistries.SOUND_EVENT.containsKey(loc)) {
            // No player is excluded, so every nearby listener hears it.
            level.playSound(null, pos, BuiltInRegistries.SOUND_EVENT.getValue(loc),
                    SoundSource.PLAYERS, 0.8F, 1.0F);
        }
    }

    // =======================================================================

    /** Spread three thrown growth pods with slight direction drift. */
    private static void fireBursts(ServerLevel level) {
        // An explicit iterator lets finished or orphaned bursts be removed during the loop.
        Iterator<Burst> queued = BURSTS.iterator();
        while (queued.hasNext()) {
            Burst burst = queued.next();
            if (!burst.dimension.equals(level.dimension())) continue;
            // Each sweep lowers wait by one, so the pause is counted in sweeps.
            if (burst.wait > 0) { burst.wait--; continue; }

            ServerPlayer caster = null;
            for (ServerPlayer candidate : level.players()) {
                if (candidate.getUUID().equals(burst.player)) { caster = candidate; break; }
            }
            // The burst is dropped when the caster is not in this level.
            if (caster == null || burst.left <= 0) { queued.remove(); continue; }

            // index runs 0, 1, 2, which gives sideways offsets of -0.08, 0 and +0.08.
            int index = 3 - burst.left;
            // (-z, 0, x) is horizontal and at right angles to the look, so the pods fan left to
            // right.
            Vec3 lateral = new Vec3(-burst.look.z, 0, burst.look.x).normalize().scale((index - 1) * 0.08);
            // A 0.04 upward tilt, renormalized to a speed of 1.15; each pod spawns 0.6 blocks
            // ahead of the eyes.
            Vec3 aim = burst.look.add(lateral).add(0, 0.04, 0).normalize().scale(1.15);
            LoamShot.pod(level, caster, caster.getEyePosition().add(burst.look.scale(0.6)), aim,
                    7.0F);
            burst.left--;
            // With wait 2 the next pod fires on the third sweep after this one, so pods go out 3
            // ticks apart when sweeps run every tick.
            burst.wait = 2;
            if (burst.left <= 0) queued.remove();
        }
    }

    /** Gives glowing to living entities near active trails. */
    private static void glowTrails(ServerLevel level) {
        long now = level.getGameTime();
        TRAILS.removeIf(t -> now > t.until);
        for (Trail trail : TRAILS) {
            if (!trail.dimension.equals(level.dimension())) continue;
            // The box grown by 1.2 is a coarse filter; segmentDistance and its 1.3 limit decide
            // who glows.
            AABB box = new AABB(trail.a, trail.b).inflate(1.2);
            for (LivingEntity living : level.getEntitiesOfClass(LivingEntity.class, box, Entity::isAlive)) {
                if (segmentDistance(trail.a, trail.b, living.position()) <= 1.3) {
                    living.addEffect(new MobEffectInstance(MobEffects.GLOWING, 100, 0));
                }
            }
        }
    }

    private static double segmentDistance(Vec3 a, Vec3 b, Vec3 point) {
        Vec3 ab = b.subtract(a);
        double l2 = ab.lengthSqr();
        // A near-zero length means the segment is a point, so the distance to a is used.
        if (l2 < 1e-4) return point.distanceTo(a);
        // Projects the point onto the segment and clamps t to [0, 1]: with a = (0,0,0), b =
        // (10,0,0) and point (12,1,0), t = 1.2 clamps to 1 and the distance is about 2.24.
        double t = Math.max(0, Math.min(1, point.subtract(a).dot(ab) / l2));
        return point.distanceTo(a.add(ab.scale(t)));
    }

    /** Slowly mend mycoweave armor in the dark or on natural ground. */
    private static void mendArmor(ServerPlayer player, ServerLevel level) {
        // A light level of 4 or less counts as dark.
        boolean sheltered = level.getMaxLocalRawBrightness(player.blockPosition()) <= 4;
        BlockState under = level.getBlockState(player.blockPosition().below());
        boolean rooted = under.is(LoamMobs.NATURAL) || under.is(Blocks.MYCELIUM);
        if (!sheltered && !rooted) return;
        for (EquipmentSlot slot : List.of(EquipmentSlot.HEAD, EquipmentSlot.CHEST, EquipmentSlot.LEGS, EquipmentSlot.FEET)) {
            ItemStack worn = player.getItemBySlot(slot);
            Identifier id = BuiltInRegistries.ITEM.getKey(worn.getItem());
            // Matches any item whose registry path contains "mycoweave" and repairs one point per
            // damaged piece on each call, so every 40 ticks.
            if (id != null && id.getPath().contains("mycoweave") && worn.getDamageValue() > 0) {
                worn.setDamageValue(worn.getDamageValue() - 1);
            }
        }
    }

    /** With the relic, staying unhurt on natural ground for a while grants regeneration. */
    private static void relic(ServerPlayer player, ServerLevel level) {
        LoamMarks marks = player.getAttached(ModAttachments.LOAM);
        // Without the relic the counter is dropped, so picking it up later starts from zero.
        if (marks == null || !marks.relic()) {
            CALM.remove(player.getUUID());
            return;
        }
        // A hurt animation or a remembered damage source resets the counter to 0.
        if (player.hurtTime > 0 || player.getLastDamageSource() != null) {
            CALM.put(player.getUUID(), 0);
            return;
        }
        // Grows 40 per call: 40, 80, then 120, so the third calm call in a row passes 100.
        int calm = CALM.getOrDefault(player.getUUID(), 0) + 40;
        CALM.put(player.getUUID(), calm);
        BlockState under = level.getBlockState(player.blockPosition().below());
        // Ground is checked only for the grant; the counter keeps growing off natural ground. The
        // regeneration is ambient and has no particles.
        if (calm >= 100 && under.is(LoamMobs.NATURAL)) {
            player.addEffect(new MobEffectInstance(MobEffects.REGENERATION, 60, 0, true, false));
        }
    }

    /** Keeps nearby rootcore fragments from despawning. */
    private static void keepFragment(ServerLevel level, ServerPlayer player) {
        // Checks items within 24 blocks of the player, matched below by path in any namespace.
        for (ItemEntity drop : level.getEntitiesOfClass(ItemEntity.class, player.getBoundingBox().inflate(24))) {
            Identifier id = BuiltInRegistries.ITEM.getKey(drop.getItem().getItem());
            if (id != null && "rootcore_fragment".equals(id.getPath())) {
                drop.setUnlimitedLifetime();
            }
        }
    }

    // =======================================================================
    //  Helpers
    // =======================================================================

    private static boolean onVein(ServerLevel level, BlockPos pos) {
        // True for a rot vein at the position or one block below it.
        return vein(level.getBlockState(pos)) || vein(level.getBlockState(pos.below()));
    }

    private static boolean vein(BlockState state) {
        Identifier id = BuiltInRegistries.BLOCK.getKey(state.getBlock());
        return id != null && "rot_vein".equals(id.getPath());
    }

    /** Tells nearby players that the spore silo at this position has been cleared. */
    public static void siloCleared(ServerLevel level, BlockPos pos) {
        var structures = level.registryAccess().lookupOrThrow(Registries.STRUCTURE);
        var silo = structures.get(ResourceKey.create(Registries.STRUCTURE, Mineversity.id("loamreach/spore_silo")));
        // When the structure is not registered, nobody is told.
        if (silo.isEmpty()) return;
        StructureStart start = level.structureManager().getStructureAt(pos, silo.get().value());
        // A null or invalid start means the position is not inside a spore silo.
        if (start == null || !start.isValid()) return; // Not inside a spore silo.
        for (ServerPlayer nearby : level.players()) {
            // Only players in this level within 32 blocks of the block centre are told.
            if (nearby.distanceToSqr(pos.getX() + 0.5, pos.getY(), pos.getZ() + 0.5) <= 32 * 32) {
                tell(nearby, "mineversity.loamreach.silo.cleared");
            }
        }
    }

    // --- State records ---------------------------------

    private static final class Zone {
        private final ResourceKey<Level> dimension;
        private final Vec3 at;
        private final float radius;
        /**
         * Game time at which the zone stops counting for onDeath.
         */
        private final long until;
        /**
         * Set for puffs spawned by onDeath, which never spawn puffs of their own.
         */
        private final boolean child;

        private Zone(ResourceKey<Level> dimension, Vec3 at, float radius, long until, boolean child) {
            this.dimension = dimension; this.at = at; this.radius = radius; this.until = until; this.child = child;
        }
    }

    private static final class Basin {
        private final ResourceKey<Level> dimension;
        private final BlockPos pos;
        /**
         * Basin radius; basinFog adds 4 to it.
         */
        private final double radius;

        private Basin(ResourceKey<Level> dimension, BlockPos pos, double radius) {
            this.dimension = dimension; this.pos = pos; this.radius = radius;
        }
    }

    private static final class Trail {
        private final ResourceKey<Level> dimension;
        private final Vec3 a, b;
        private final long until;

        private Trail(ResourceKey<Level> dimension, Vec3 a, Vec3 b, long until) {
            this.dimension = dimension; this.a = a; this.b = b; this.until = until;
        }
    }

    private static final class Burst {
        private final UUID player;
        private final ResourceKey<Level> dimension;
        private final Vec3 look;
        /**
         * Pods still to fire; counts down from 3.
         */
        private int left;
        /**
         * Sweeps left before the next pod fires.
         */
        private int wait;
        private Burst(UUID player, ResourceKey<Level> dimension, Vec3 look, int left, int wait) {
            this.player = player; this.dimension = dimension; this.look = look; this.left = left; this.wait = wait;
        }
    }

    private static final class Grapple {
        private final Vec3 target;
        /**
         * Game time after which tick ends the ride.
         */
        private final long until;
        private Grapple(Vec3 target, long until) { this.target = target; this.until = until; }
    }

    private static final class Death {
        private final ResourceKey<Level> dimension;
        /**
         * Exact death coordinates, compared with the shrine and the respawn point.
         */
        private final double x, y, z;
        private Death(ResourceKey<Level> dimension, double x, double y, double z) {
            this.dimension = dimension; this.x = x; this.y = y; this.z = z;
        }
    }
}

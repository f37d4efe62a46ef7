/*
 * Runs each boss lair's controller as a state machine driven by repeated calls to step, which
 * reads the arena's stored fight state and per-arena tune. Gate arenas wait for enough filled
 * sockets, play an opening window, then clear their gate blocks and stay "gate_open". Boss arenas
 * go from dormant to active when players are present, run the boss mechanics for each kind while
 * the fight lasts, record a victory when the tracked boss is found dead, and may re-arm after a
 * cooldown. The static controller set lets one arena find another's open gate, and arenas that
 * have not been stepped since loading cannot be found.
 */
package dev.anthony.mineversity.tickfall;

import dev.anthony.mineversity.Mineversity;
import dev.anthony.mineversity.effect.ModEffects;
import dev.anthony.mineversity.loam.LoamArena;
import dev.anthony.mineversity.loam.LoamBlocks;
import dev.anthony.mineversity.loam.LoamPlay;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.BossEvent;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityTypes;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

/** Tickfall controller logic: gear gates and the fights of every lair boss. */
public final class TickfallArena {
    /**
     * Controller positions of every arena stepped since load, across all levels; gateReady scans
     * it for open gear gates, and unload removes an arena's entry.
     */
    private static final Set<BlockPos> CONTROLLERS = new HashSet<>();
    /**
     * Per-player game tick until which the pendulum fall warning stays silent, shared by all
     * arenas; entries are overwritten but never removed.
     */
    private static final Map<UUID, Long> FALLS = new HashMap<>();

    private TickfallArena() {
    }

    /**
     * Branch order matters: gate mode is checked first, then "gate_open", then "defeated", then
     * any state other than "active", so each call runs exactly one of these paths. Present players
     * gain 10 presence per call before the defeated check, so that credit also builds between
     * fights.
     */
    public static void step(ServerLevel level, LoamArena arena) {
        CONTROLLERS.add(arena.controllerPos().immutable());
        TickfallTune tune = arena.tickfallTune();
        long now = level.getGameTime();
        String state = arena.fightState();

        if ("gate".equals(tune.mode) && !"gate_open".equals(state)) {
            gate(level, arena, tune, now);
            return;
        }
        if ("gate_open".equals(state)) {
            arena.cantaraHide();
            return;
        }

        List<ServerPlayer> here = present(level, arena, tune);
        for (ServerPlayer player : here) {
            arena.presence().merge(player.getUUID(), 10, Integer::sum);
        }

        if ("defeated".equals(state)) {
            arena.cantaraHide();
            // Re-arming needs both the cooldown and at least one present player who still lacks
            // the lair advancement; if everyone present already has it, the arena stays defeated.
            if (now - arena.defeatedTick() >= tune.rearmTicks) {
                for (ServerPlayer player : here) {
                    if (!LoamArena.has(player, arena.advancementId())) {
                        reset(level, arena, tune);
                        return;
                    }
                }
            }
            return;
        }

        if (!"active".equals(state)) {
            if (tune.requiresGate && !gateReady(level, arena, tune)) {
                return;
            }
            if (here.isEmpty()) {
                return;
            }
            activate(level, arena, tune, here);
            return;
        }

        if (here.isEmpty()) {
            // The away counter grows by 10 per call with nobody present, so 60 empty calls in a
            // row reach 600 and reset the fight; any call with a player sets it back to zero.
            tune.away += 10;
            if (tune.away >= 600) {
                reset(level, arena, tune);
            }
            arena.touch();
            return;
        }
        tune.away = 0;
        fight(level, arena, tune, here, now);
        arena.touch();
    }

    public static void unload(LoamArena arena) {
        CONTROLLERS.remove(arena.controllerPos());
    }

    /**
     * When the kind cannot be resolved or the spawn fails, the method returns before changing any
     * state, so the arena stays dormant and the next call tries again.
     */
    private static void activate(ServerLevel level, LoamArena arena, TickfallTune tune, List<ServerPlayer> here) {
        TickfallMobs.Kind kind = boss(arena);
        if (kind == null) {
            return;
        }
        // A missing or untagged spawn marker falls back to the top centre of the controller block,
        // e.g. controller at (10, 64, -3) spawns at (10.5, 65.0, -2.5).
        Entity marker = tune.spawnMarker.isEmpty() ? null : marker(level, arena, tune, tune.spawnMarker);
        double x = marker == null ? arena.controllerPos().getX() + 0.5 : marker.getX();
        double y = marker == null ? arena.controllerPos().getY() + 1.0 : marker.getY();
        double z = marker == null ? arena.controllerPos().getZ() + 0.5 : marker.getZ();
        TickfallMob mob = TickfallMobs.spawn(kind, level, x, y, z);
        if (mob == null) {
            return;
        }
        // Presence is reset so that only players who took part in this fight count toward victory;
        // the players present at the start begin with 10.
        arena.presence().clear();
        for (ServerPlayer player : here) {
            arena.presence().put(player.getUUID(), 10);
        }
        arena.trackedBoss(mob.getUUID());
        arena.fightState("active");
        arena.fightAge(0);
        tune.clearRuntime();
        if (kind == TickfallMobs.Kind.OSTRUM) {
            mob.phase(1);
        }
        bar(level, arena, tune, mob, here);
        arena.touch();
    }

    /**
     * A boss that is no longer loaded gives null and does nothing, so the fight stays active until
     * it reloads or the away counter resets it; victory needs the entity to still be found while
     * dead or no longer a TickfallMob.
     */
    private static void fight(ServerLevel level, LoamArena arena, TickfallTune tune, List<ServerPlayer> here, long now) {
        if (arena.trackedBoss() == null) {
            return;
        }
        Entity boss = level.getEntity(arena.trackedBoss());
        if (!(boss instanceof TickfallMob mob) || !mob.isAlive()) {
            if (boss != null) {
                victory(level, arena, tune, here);
            }
            return;
        }
        bar(level, arena, tune, mob, here);
        TickfallMobs.Kind kind = mob.kind();
        if (kind == TickfallMobs.Kind.PENDULUM) {
            pendulum(level, arena, tune, mob, here, now);
        } else if (kind == TickfallMobs.Kind.CHRONOPHAGE) {
            chronophage(level, arena, tune, mob, here, now);
        } else if (kind == TickfallMobs.Kind.OSTRUM) {
            ostrum(level, arena, tune, mob, here, now);
        }
    }

    private static void pendulum(ServerLevel level, LoamArena arena, TickfallTune tune, TickfallMob mob, List<ServerPlayer> here, long now) {
        // The angle follows a sine over a period of at least 20 ticks; with swingDeg 60 and period
        // 80, tick 20 gives sin(pi/2) = 1 and angle 60, while tick 40 gives angle 0.
        double angle = tune.swingDeg * Math.sin(Math.TAU * now / Math.max(20, tune.period));
        // The core is open while the angle is within 5 degrees of either extreme, so with swingDeg
        // 60 any angle from 55 to 60 or from -60 to -55 counts.
        boolean open = Math.abs(Math.abs(angle) - tune.swingDeg) <= 5.0;
        mob.coreOpen(open);
        // swingTold limits the voice line and chat message to one per open window; it clears as
        // soon as the core closes.
        if (open && !tune.swingTold) {
            tune.swingTold = true;
            mob.voice("swing");
            for (ServerPlayer player : here) {
                LoamPlay.tell(player, "mineversity.tickfall.pendulum.swing_top");
            }
        } else if (!open) {
            tune.swingTold = false;
        }
        // Players falling 6 or more blocks get the warning at most once per 40 ticks, timed
        // through FALLS.
        for (ServerPlayer player : here) {
            if (player.fallDistance < 6.0) {
                continue;
            }
            Long until = FALLS.get(player.getUUID());
            if (until != null && now < until) {
                continue;
            }
            FALLS.put(player.getUUID(), now + 40L);
            LoamPlay.tell(player, "mineversity.tickfall.pendulum.fall");
        }
    }

    private static void chronophage(ServerLevel level, LoamArena arena, TickfallTune tune, TickfallMob mob, List<ServerPlayer> here, long now) {
        // If the block is not registered the boss can never feed, so this fight skips healing
        // entirely.
        Block sand = BuiltInRegistries.BLOCK.getValue(Mineversity.id("stopped_sand"));
        boolean feeding = false;
        if (sand != null) {
            for (Entity glass : markers(level, arena, tune, tune.hourglassMarker)) {
                // An hourglass feeds only if stopped sand still stands near its marker and the
                // boss is within 12 blocks of it (144 = 12 squared); one such hourglass is enough.
                if (intact(level, glass.blockPosition(), sand) && mob.distanceToSqr(glass) <= 144.0) {
                    feeding = true;
                    break;
                }
            }
        }
        if (!feeding) {
            return;
        }
        // Half of healPerSecond is applied per call while feeding, e.g. healPerSecond 20 heals 10
        // per call.
        mob.heal((float) (tune.healPerSecond * 0.5));
        // The voice and chat line fire only when a call lands exactly on a multiple of 40 ticks.
        if (now % 40L == 0L) {
            mob.voice("heal");
            for (ServerPlayer player : here) {
                LoamPlay.tell(player, "mineversity.tickfall.chronophage.heal");
            }
        }
    }

    /**
     * Phases are keyed on health: above 1200 phase 1 (clock hands), from 1200 down to just above
     * 450 phase 2 (rewind), and 450 or below phase 3 (time stop). A hit taking health from above
     * 1200 straight to 450 or less skips phase 2 and its springs.
     */
    private static void ostrum(ServerLevel level, LoamArena arena, TickfallTune tune, TickfallMob mob, List<ServerPlayer> here, long now) {
        if (mob.phase() < 2 && mob.getHealth() <= 1_200.0F && mob.getHealth() > 450.0F) {
            enterRewind(level, arena, tune, mob);
        }
        if (mob.phase() == 2) {
            rewind(level, tune, mob, here, now);
        }
        if (mob.getHealth() <= 450.0F && mob.phase() < 3) {
            mob.phase(3);
            mob.skin(0);
            // The first time stop is scheduled 400 ticks after phase 3 begins; stopLeft -1 marks
            // that no countdown is running.
            tune.nextStop = now + 400L;
            tune.stopUntil = 0L;
            tune.stopLeft = -1;
        }
        if (mob.phase() <= 1) {
            hands(level, arena, tune, mob, here, now);
        }
        if (mob.phase() == 3) {
            stop(level, tune, mob, here, now);
        }
    }

    /**
     * Exactly three spring parts are attempted, one per spring marker in the order found; missing
     * markers fall back to points 2 blocks left of, at, and right of the boss on the x axis. Only
     * springs that actually spawned are recorded, as UUID strings.
     */
    private static void enterRewind(ServerLevel level, LoamArena arena, TickfallTune tune, TickfallMob mob) {
        mob.phase(2);
        mob.skin(0);
        tune.rewindUsed = false;
        tune.rewindBlocked = false;
        tune.springs.clear();
        List<Entity> spots = markers(level, arena, tune, tune.springMarker);
        for (int i = 0; i < 3; i++) {
            Entity spot = i < spots.size() ? spots.get(i) : null;
            double x = spot == null ? mob.getX() + (i - 1) * 2.0 : spot.getX();
            double y = spot == null ? mob.getY() : spot.getY();
            double z = spot == null ? mob.getZ() : spot.getZ();
            TickfallMob part = TickfallMobs.spawn(TickfallMobs.Kind.SPRING, level, x, y, z);
            if (part != null) {
                tune.springs.add(part.getUUID().toString());
            }
        }
    }

    private static void rewind(ServerLevel level, TickfallTune tune, TickfallMob mob, List<ServerPlayer> here, long now) {
        // The rewind is decided once, at the first call with health at or below 720: if every
        // spring is dead the rewind is blocked, otherwise a 40-tick healing window opens.
        if (!tune.rewindUsed && mob.getHealth() <= 720.0F) {
            if (springsDead(level, tune)) {
                tune.rewindUsed = true;
                tune.rewindBlocked = true;
                mob.skin(0);
                mob.voice("rewind");
                for (ServerPlayer player : here) {
                    LoamPlay.tell(player, "mineversity.tickfall.ostrum.rewind_blocked");
                }
            } else {
                tune.rewindUsed = true;
                tune.rewindUntil = now + 40L;
                mob.skin(4);
                mob.voice("rewind");
                TickfallBlocks.play(level, mob.blockPosition(), "event.tickfall.rewind");
                for (ServerPlayer player : here) {
                    LoamPlay.tell(player, "mineversity.tickfall.ostrum.rewind");
                }
            }
        }
        if (tune.rewindUsed && !tune.rewindBlocked && now < tune.rewindUntil) {
            mob.skin(4);
            // Each call inside the window heals a sixteenth of max health, e.g. max 2000 heals 125
            // per call.
            mob.heal(mob.getMaxHealth() * 0.25F / 4.0F);
        } else if (tune.rewindUsed && !tune.rewindBlocked && tune.rewindUntil > 0L && now >= tune.rewindUntil) {
            mob.skin(0);
            tune.rewindUntil = 0L;
        }
    }

    /**
     * A stop runs as a 60-tick countdown, and the next one is scheduled 400 ticks after the
     * countdown ends, so stops start 460 ticks apart.
     */
    private static void stop(ServerLevel level, TickfallTune tune, TickfallMob mob, List<ServerPlayer> here, long now) {
        if (tune.stopLeft < 0 && now >= tune.nextStop) {
            tune.stopUntil = now + 60L;
            tune.stopLeft = 3;
            tune.nextStop = tune.stopUntil + 400L;
            mob.skin(5);
            mob.voice("stop");
        }
        if (tune.stopUntil > now && tune.stopLeft > 0) {
            // Seconds left are rounded up, e.g. 45 ticks left gives ceil(2.25) = 3; since stopLeft
            // starts at 3, the first message shown is 2, followed by 1, and 0 when the stop lands.
            int left = (int) Math.ceil((tune.stopUntil - now) / 20.0);
            mob.skin(5);
            if (left != tune.stopLeft) {
                tune.stopLeft = left;
                for (ServerPlayer player : here) {
                    LoamPlay.tell(player, "mineversity.tickfall.ostrum.stop", left);
                }
            }
            return;
        }
        // When the countdown ends, only players with line of sight to the boss are time-stopped
        // for 60 ticks and take 12 damage; then the state returns to idle until nextStop.
        if (tune.stopUntil > 0L && now >= tune.stopUntil && tune.stopLeft >= 0) {
            for (ServerPlayer player : here) {
                if (!player.hasLineOfSight(mob)) {
                    continue;
                }
                player.addEffect(new MobEffectInstance(ModEffects.TIME_STOPPED, 60, 0));
                player.hurtServer(level, mob.damageSources().mobAttack(mob), 12.0F);
                LoamPlay.tell(player, "mineversity.tickfall.ostrum.stop", 0);
            }
            tune.stopLeft = -1;
            tune.stopUntil = 0L;
            mob.skin(0);
        }
    }

    /**
     * Hand markers are sorted by angle around the controller centre to form a clock ring. The
     * minute hand moves one marker every 20 ticks and the hour hand every 100 ticks, e.g. 12
     * markers at tick 2460 put minute at 123 % 12 = 3 and hour at 24 % 12 = 0.
     */
    private static void hands(ServerLevel level, LoamArena arena, TickfallTune tune, TickfallMob mob, List<ServerPlayer> here, long now) {
        List<Entity> ticks = markers(level, arena, tune, tune.handMarker);
        if (ticks.isEmpty()) {
            return;
        }
        Vec3 centre = Vec3.atCenterOf(arena.controllerPos());
        List<Entity> ring = new ArrayList<>(ticks);
        ring.sort(Comparator.comparingDouble(mark -> Math.atan2(
                mark.getZ() - centre.z,
                mark.getX() - centre.x
        )));
        int minute = (int) ((now / 20L) % ring.size());
        int hour = (int) ((now / 100L) % ring.size());
        if (minute != tune.handMinute) {
            tune.handMinute = minute;
            mob.voice("tick");
            for (ServerPlayer player : here) {
                LoamPlay.tell(player, "mineversity.tickfall.ostrum.tick");
            }
        }
        tune.handHour = hour;
        sweep(level, mob, centre, ring.get(minute).position());
        // When both hands point at the same marker, only one sweep is made, so that segment does
        // not hit twice.
        if (hour != minute) {
            sweep(level, mob, centre, ring.get(hour).position());
        }
        if (now % 40L == 0L) {
            mob.voice("sweep");
        }
    }

    private static void sweep(ServerLevel level, TickfallMob boss, Vec3 from, Vec3 to) {
        // The inflated box is only a broad pass; the exact distance of each body's mid-height
        // point to the hand segment decides the hit, and 14 damage lands within 1.6 blocks. The
        // boss and spring parts are excluded.
        AABB box = new AABB(from, to).inflate(1.6);
        for (LivingEntity entity : level.getEntitiesOfClass(LivingEntity.class, box, living ->
                living != boss && !(living instanceof TickfallMob part
                        && part.kind() == TickfallMobs.Kind.SPRING))) {
            Vec3 point = entity.position().add(0.0, entity.getBbHeight() * 0.5, 0.0);
            if (segment(point, from, to) <= 1.6) {
                entity.hurtServer(level, boss.damageSources().mobAttack(boss), 14.0F);
            }
        }
    }

    /**
     * Returns the distance from the point to the closest spot on the segment, with the projection
     * clamped to its ends. For example, from (0,0,0) to (10,0,0) and point (12,1,0), along =
     * 120/100 clamps to 1, giving distance sqrt(5), about 2.24. Segments shorter than 0.1 block
     * are treated as a single point.
     */
    private static double segment(Vec3 point, Vec3 from, Vec3 to) {
        Vec3 line = to.subtract(from);
        double length = line.lengthSqr();
        if (length < 0.01) {
            return point.distanceTo(from);
        }
        double along = Math.max(0.0, Math.min(1.0, point.subtract(from).dot(line) / length));
        return point.distanceTo(from.add(line.scale(along)));
    }

    private static boolean springsDead(ServerLevel level, TickfallTune tune) {
        // An empty list counts as not dead, so if no spring spawned the rewind goes ahead rather
        // than being blocked.
        if (tune.springs.isEmpty()) {
            return false;
        }
        for (String id : tune.springs) {
            Entity part = entity(level, id);
            if (part != null && part.isAlive()) {
                return false;
            }
        }
        return true;
    }

    /**
     * Searches a 5 by 7 by 5 box (175 positions) reaching 2 blocks below and 4 above the marker,
     * and stops at the first stopped sand found.
     */
    private static boolean intact(ServerLevel level, BlockPos origin, Block sand) {
        for (BlockPos pos : BlockPos.betweenClosed(origin.offset(-2, -2, -2), origin.offset(2, 4, 2))) {
            if (level.getBlockState(pos).is(sand)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Two stages: once the filled sockets reach tune.sockets, an opening window of partTicks
     * starts with particles; when it ends, the gate blocks are removed, the gate is marked open
     * for the level, and the state becomes "gate_open", which step never leaves.
     */
    private static void gate(ServerLevel level, LoamArena arena, TickfallTune tune, long now) {
        if (tune.partUntil > 0L) {
            if (now < tune.partUntil) {
                level.sendParticles(
                        ParticleTypes.END_ROD,
                        arena.controllerPos().getX() + 0.5,
                        arena.controllerPos().getY() + 2.0,
                        arena.controllerPos().getZ() + 0.5,
                        8,
                        1.2,
                        0.4,
                        1.2,
                        0.01
                );
                return;
            }
            removeGates(level, arena, tune);
            TickfallPlay.markGate(level);
            arena.fightState("gate_open");
            TickfallBlocks.play(level, arena.controllerPos(), "event.tickfall.gear_gate_open");
            for (ServerPlayer player : level.players()) {
                // Players within 16 blocks of the controller centre (256 = 16 squared) get the
                // lair's advancement, or the default gear gate advancement when the arena has
                // none.
                if (player.distanceToSqr(Vec3.atCenterOf(arena.controllerPos())) <= 256.0) {
                    LoamArena.grant(player, arena.advancementId().isBlank()
                            ? "mineversity:tickfall/gear_gate"
                            : arena.advancementId());
                    LoamPlay.tell(player, "mineversity.tickfall.gate.open");
                }
            }
            arena.touch();
            return;
        }
        if (filled(level, arena) >= tune.sockets) {
            tune.partUntil = now + tune.partTicks;
            TickfallBlocks.play(level, arena.controllerPos(), "event.tickfall.gear_gate_open");
            arena.touch();
        }
    }

    private static int filled(ServerLevel level, LoamArena arena) {
        if (TickfallBlocks.SOCKET == null) {
            return 0;
        }
        int count = 0;
        BlockPos origin = arena.controllerPos();
        // Scans a 49 by 17 by 49 box (40,817 positions) on every call made while the gate waits,
        // counting sockets whose FILLED property is true.
        for (BlockPos pos : BlockPos.betweenClosed(origin.offset(-24, -8, -24), origin.offset(24, 8, 24))) {
            BlockState state = level.getBlockState(pos);
            if (state.is(TickfallBlocks.SOCKET) && state.getValue(LoamBlocks.FILLED)) {
                count++;
            }
        }
        return count;
    }

    /**
     * Winners are the players present now plus any player in the level who has presence from this
     * fight, so those who left the arena mid-fight still get credit. "fresh" is taken before the
     * grant, so the sigil, relic, and reliquary ejection go only to first-time winners.
     */
    private static void victory(ServerLevel level, LoamArena arena, TickfallTune tune, List<ServerPlayer> here) {
        Set<ServerPlayer> winners = new HashSet<>(here);
        for (ServerPlayer player : level.players()) {
            if (arena.presence().getOrDefault(player.getUUID(), 0) > 0) {
                winners.add(player);
            }
        }
        String advancement = arena.advancementId();
        String sigil = sigil(arena);
        boolean citadel = arena.lairId().contains("grand_orrery") || arena.lairId().contains("citadel");
        for (ServerPlayer player : winners) {
            boolean fresh = !LoamArena.has(player, advancement);
            if (fresh && sigil != null) {
                Item item = BuiltInRegistries.ITEM.getValue(Mineversity.id(sigil));
                if (item != null) {
                    LoamPlay.give(player, new ItemStack(item));
                }
            }
            LoamArena.grant(player, advancement);
            if (fresh && citadel) {
                TickfallPlay.giveRelic(player);
                // Reliquaries are searched in a wide box reaching 120 blocks below and 24 above
                // the controller, and each one found ejects for this player.
                eject(level, arena, player);
            }
        }
        removeGates(level, arena, tune);
        discardParts(level, tune);
        arena.fightState("defeated");
        arena.defeatedTick(level.getGameTime());
        arena.cantaraHide();
        arena.touch();
    }

    /**
     * Beyond the tracked boss and recorded springs, every lair boss kind and spring inside the
     * arena box is discarded too, clearing copies that are no longer tracked, before the arena
     * returns to dormant.
     */
    private static void reset(ServerLevel level, LoamArena arena, TickfallTune tune) {
        Entity boss = arena.trackedBoss() == null ? null : level.getEntity(arena.trackedBoss());
        if (boss != null) {
            boss.discard();
        }
        discardParts(level, tune);
        for (TickfallMob mob : level.getEntitiesOfClass(TickfallMob.class, box(arena, tune), entity -> {
            TickfallMobs.Kind kind = entity.kind();
            return kind == TickfallMobs.Kind.PENDULUM
                    || kind == TickfallMobs.Kind.CHRONOPHAGE
                    || kind == TickfallMobs.Kind.KNIGHT
                    || kind == TickfallMobs.Kind.OSTRUM
                    || kind == TickfallMobs.Kind.SPRING;
        })) {
            mob.discard();
        }
        tune.clearRuntime();
        arena.trackedBoss(null);
        arena.presence().clear();
        arena.fightState("dormant");
        arena.cantaraHide();
        arena.touch();
    }

    private static void discardParts(ServerLevel level, TickfallTune tune) {
        for (String id : tune.springs) {
            Entity part = entity(level, id);
            if (part != null) {
                part.discard();
            }
        }
        tune.springs.clear();
    }

    private static void eject(ServerLevel level, LoamArena arena, ServerPlayer player) {
        BlockPos origin = arena.controllerPos();
        for (BlockPos pos : BlockPos.betweenClosed(origin.offset(-48, -120, -48), origin.offset(48, 24, 48))) {
            if (level.getBlockEntity(pos) instanceof LoamBlocks.Reliquary reliquary) {
                reliquary.eject(player, level.getBlockState(pos));
            }
        }
    }

    /**
     * Gate positions are collected as immutable copies first and removed afterwards, because the
     * scan reuses one mutable position; removing during the scan would also change the blocks
     * still to be read. The reach is at least 1.
     */
    private static void removeGates(ServerLevel level, LoamArena arena, TickfallTune tune) {
        if (TickfallBlocks.GATE == null) {
            return;
        }
        int reach = Math.max(1, tune.gateRadius);
        BlockPos origin = arena.controllerPos();
        List<BlockPos> found = new ArrayList<>();
        for (BlockPos pos : BlockPos.betweenClosed(
                origin.offset(-reach, -reach, -reach),
                origin.offset(reach, reach, reach)
        )) {
            if (level.getBlockState(pos).is(TickfallBlocks.GATE)) {
                found.add(pos.immutable());
            }
        }
        for (BlockPos pos : found) {
            level.removeBlock(pos, false);
        }
    }

    private static void bar(ServerLevel level, LoamArena arena, TickfallTune tune, TickfallMob mob, List<ServerPlayer> here) {
        // A non-positive max health shows an empty bar instead of dividing by zero, and the ratio
        // is clamped to 0 to 1 before it is sent.
        float progress = mob.getMaxHealth() <= 0.0F ? 0.0F : mob.getHealth() / mob.getMaxHealth();
        BossEvent.BossBarColor color = switch (mob.kind()) {
            case PENDULUM, OSTRUM -> BossEvent.BossBarColor.YELLOW;
            case CHRONOPHAGE -> BossEvent.BossBarColor.PURPLE;
            case KNIGHT -> BossEvent.BossBarColor.BLUE;
            default -> BossEvent.BossBarColor.YELLOW;
        };
        // The bar reaches a wider crowd than the presence check (16 more blocks out and up),
        // falling back to the present players if that crowd is empty.
        List<ServerPlayer> watch = new ArrayList<>(arena.crowd(level, arena.arenaRadius() + 16.0, tune.yAbove + 16.0));
        if (watch.isEmpty()) {
            watch.addAll(here);
        }
        arena.cantaraBar(
                Component.translatable(mob.getType().getDescriptionId()),
                color,
                Math.clamp(progress, 0.0F, 1.0F),
                watch
        );
    }

    /**
     * The gate counts as ready if the level-wide gate flag is set, or if a registered controller
     * within gateSearch blocks hosts an arena whose lair id contains the gate name (default
     * "gear_gate") and whose state is "gate_open".
     */
    private static boolean gateReady(ServerLevel level, LoamArena arena, TickfallTune tune) {
        if (TickfallPlay.gateOpen(level)) {
            return true;
        }
        String gate = tune.gateLair.isEmpty() ? "gear_gate" : tune.gateLair;
        for (BlockPos pos : CONTROLLERS) {
            // Casting to double before multiplying keeps gateSearch squared from overflowing an
            // int.
            if (pos.distSqr(arena.controllerPos()) > (double) tune.gateSearch * tune.gateSearch) {
                continue;
            }
            if (level.getBlockEntity(pos) instanceof LoamArena other
                    && other.lairId().contains(gate)
                    && "gate_open".equals(other.fightState())) {
                return true;
            }
        }
        return false;
    }

    /**
     * The crowd query uses yAbove + 4, and then each player's height relative to the controller is
     * checked with one block of slack, e.g. with yBelow 8 and yAbove 12, dy -9 is kept and -9.5 is
     * dropped.
     */
    private static List<ServerPlayer> present(ServerLevel level, LoamArena arena, TickfallTune tune) {
        List<ServerPlayer> here = new ArrayList<>();
        for (ServerPlayer player : arena.crowd(level, arena.arenaRadius(), tune.yAbove + 4.0)) {
            double dy = player.getY() - arena.controllerPos().getY();
            if (dy < -tune.yBelow - 1.0 || dy > tune.yAbove + 1.0) {
                continue;
            }
            here.add(player);
        }
        return here;
    }

    /**
     * The boss key is matched by its path after any namespace against each Kind id; if none
     * matches, substrings of the lair id decide, checked in the order shown, and an unknown lair
     * gives null so nothing spawns.
     */
    private static TickfallMobs.Kind boss(LoamArena arena) {
        String key = arena.bossKey();
        int cut = key.indexOf(':');
        if (cut >= 0) {
            key = key.substring(cut + 1);
        }
        for (TickfallMobs.Kind kind : TickfallMobs.Kind.values()) {
            if (kind.id.equals(key)) {
                return kind;
            }
        }
        String lair = arena.lairId();
        if (lair.contains("lair_1") || lair.contains("pendulum")) {
            return TickfallMobs.Kind.PENDULUM;
        }
        if (lair.contains("lair_2") || lair.contains("library")) {
            return TickfallMobs.Kind.CHRONOPHAGE;
        }
        if (lair.contains("lair_3") || lair.contains("cloister")) {
            return TickfallMobs.Kind.KNIGHT;
        }
        if (lair.contains("grand_orrery") || lair.contains("citadel")) {
            return TickfallMobs.Kind.OSTRUM;
        }
        return null;
    }

    /**
     * The grand orrery and citadel lairs get no sigil here and return null; their winners get the
     * relic instead.
     */
    private static String sigil(LoamArena arena) {
        String lair = arena.lairId();
        if (lair.contains("lair_1") || lair.contains("pendulum")) {
            return "sigil_pendulum";
        }
        if (lair.contains("lair_2") || lair.contains("library")) {
            return "sigil_chronophage";
        }
        if (lair.contains("lair_3") || lair.contains("cloister")) {
            return "sigil_echo_knight";
        }
        return null;
    }

    private static Entity marker(ServerLevel level, LoamArena arena, TickfallTune tune, String tag) {
        for (Entity entity : markers(level, arena, tune, tag)) {
            return entity;
        }
        return null;
    }

    /**
     * Finds marker entities carrying the tag inside the arena box; a null or empty tag gives an
     * empty list without a search.
     */
    private static List<Entity> markers(ServerLevel level, LoamArena arena, TickfallTune tune, String tag) {
        List<Entity> found = new ArrayList<>();
        if (tag == null || tag.isEmpty()) {
            return found;
        }
        for (Entity entity : level.getEntitiesOfClass(Entity.class, box(arena, tune), candidate ->
                candidate.getType() == EntityTypes.MARKER && candidate.entityTags().contains(tag))) {
            found.add(entity);
        }
        return found;
    }

    /**
     * The box extends 8 blocks past the arena radius horizontally and at least 48 blocks
     * vertically each way, or yAbove + 16 when that is larger.
     */
    private static AABB box(LoamArena arena, TickfallTune tune) {
        double y = Math.max(48.0, tune.yAbove + 16.0);
        return new AABB(arena.controllerPos()).inflate(arena.arenaRadius() + 8.0, y, arena.arenaRadius() + 8.0);
    }

    /**
     * Stored spring ids are parsed back to UUIDs; an empty or malformed string gives null instead
     * of throwing.
     */
    private static Entity entity(ServerLevel level, String id) {
        if (id == null || id.isEmpty()) {
            return null;
        }
        try {
            return level.getEntity(UUID.fromString(id));
        } catch (IllegalArgumentException ignored) {
            return null;
        }
    }
}

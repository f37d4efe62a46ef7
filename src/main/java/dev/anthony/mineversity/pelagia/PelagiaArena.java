/*
 * Runs the server-side boss encounters of underwater arenas, advanced by one call to step per
 * arena update, and also runs a separate tide gate mode that opens once enough sockets are filled.
 * step reads the arena's fight state string and routes it: gate handling, activation of a waiting
 * arena once players are present, per-kind fight logic, victory when the tracked boss is dead or
 * replaced, and rearming after a defeat. Per-fight timers, ids and flags live in the arena's
 * PelagiaTune, while the fight state, tracked boss UUID and a per-player presence map live on the
 * LoamArena. Spawn points, lamps, stomach nodes and hiding spots come from marker entities
 * carrying configured tags inside a box around the controller. Controller positions are gathered
 * in a static set so that an arena can tell whether a nearby gate arena has opened.
 */
package dev.anthony.mineversity.pelagia;

import dev.anthony.mineversity.Mineversity;
import dev.anthony.mineversity.block.PlanetForms;
import dev.anthony.mineversity.loam.LoamArena;
import dev.anthony.mineversity.loam.LoamBlocks;
import dev.anthony.mineversity.loam.LoamPlay;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.BossEvent;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityTypes;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.attributes.AttributeInstance;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.ClipContext;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;

public final class PelagiaArena {

    /**
     * Shared by every arena in every level; step adds a position on each call and unload removes
     * it. Only gateReady reads the set.
     */
    private static final Set<BlockPos> CONTROLLERS = new HashSet<>();

    private PelagiaArena() {
    }

    /** Advances the state of one Pelagia arena. */
    public static void step(ServerLevel level, LoamArena arena) {
        // An immutable copy is stored so the set key cannot change later if controllerPos hands
        // back a mutable position.
        CONTROLLERS.add(arena.controllerPos().immutable());
        PelagiaTune tune = arena.pelagiaTune();
        long now = level.getGameTime();
        String state = arena.fightState();

        // Gate-mode arenas never reach the fight logic. Once the state is gate_open, the next
        // branch keeps them idle with the bar hidden.
        if ("gate".equals(tune.mode) && !"gate_open".equals(state)) {
            PelagiaArena.gate(level, arena, tune, now);
            return;
        }
        if ("gate_open".equals(state)) {
            arena.cantaraHide();
            return;
        }

        List<ServerPlayer> here = PelagiaArena.present(level, arena, tune);
        for (ServerPlayer p : here) {
            // Presence adds 10 for each step a player is inside the bounds. victory counts anyone
            // with a positive total, so players who left before the kill are still rewarded.
            arena.presence().merge(p.getUUID(), 10, Integer::sum);
        }

        if ("defeated".equals(state)) {
            arena.cantaraHide();
            // The arena rearms only after rearmTicks have passed since the defeat, and only when
            // at least one present player lacks the advancement. Players who already have it can
            // stand in the arena without resetting it.
            if (now - arena.defeatedTick() >= tune.rearmTicks) {
                for (ServerPlayer p : here) {
                    if (!LoamArena.has(p, arena.advancementId())) {
                        PelagiaArena.reset(level, arena, tune);
                        return;
                    }
                }
            }
            return;
        }

        // Any state other than active, defeated or gate_open, such as dormant after reset, is
        // treated as waiting to start.
        if (!"active".equals(state)) {
            if (tune.requiresGate && !PelagiaArena.gateReady(level, arena, tune)) {
                return; // the Tide Gate is still shut
            }
            if (here.isEmpty()) {
                return;
            }
            PelagiaArena.activate(level, arena, tune, here, now);
            return;
        }

        if (here.isEmpty()) {
            // The counter grows by 10 per empty step, so reaching 600 takes 60 empty steps in a
            // row. Any step with a player present sets it back to 0 below.
            tune.away += 10;
            if (tune.away >= 600) {
                PelagiaArena.reset(level, arena, tune);
            }
            arena.touch();
            return;
        }
        tune.away = 0;
        PelagiaArena.fight(level, arena, tune, here, now);
        arena.touch();
    }

    /** Forgets a controller. */
    public static void unload(LoamArena arena) {
        // BlockPos equality is by coordinates, so this removes the immutable copy stored by step.
        CONTROLLERS.remove(arena.controllerPos());
    }

    // --- Activation --------------------------------------------------

    private static void activate(ServerLevel level, LoamArena arena, PelagiaTune tune,
                                 List<ServerPlayer> here, long now) {
        // A null kind means neither the boss key nor the lair id matched. The arena stays waiting
        // and activation is tried again on the next step.
        PelagiaMobs.Kind boss = PelagiaArena.boss(arena);
        if (boss == null) {
            return;
        }
        // With no spawn marker tag, or no marker found, the boss appears at the centre of the
        // controller block, one block above it.
        Entity place = tune.spawnMarker.isEmpty() ? null
                : PelagiaArena.marker(level, arena, tune, tune.spawnMarker);
        double x = place == null ? arena.controllerPos().getX() + 0.5 : place.getX();
        double y = place == null ? arena.controllerPos().getY() + 1 : place.getY();
        double z = place == null ? arena.controllerPos().getZ() + 0.5 : place.getZ();

        PelagiaMob mob = PelagiaMobs.spawn(boss, level, x, y, z);
        // A failed spawn leaves every state untouched, so the next step with players present
        // retries.
        if (mob == null) {
            return;
        }
        // Presence restarts at 10 for each player present at activation, so only this fight's
        // participants count toward victory.
        arena.presence().clear();
        for (ServerPlayer p : here) {
            arena.presence().put(p.getUUID(), 10);
        }
        arena.trackedBoss(mob.getUUID());
        arena.fightState("active");
        arena.fightAge(0);
        // clearRuntime runs before the timers are set so it cannot wipe them. For example, with
        // now = 1000 and swallowEvery = 300, the first gape starts at tick 1300. The wraith hide
        // move and the angler stare both wait 200 ticks.
        tune.clearRuntime();
        tune.fightStart = now;
        tune.nextSwallow = now + tune.swallowEvery;
        tune.nextRelight = now + tune.relightEvery;
        tune.nextHide = now + 200L;
        tune.nextStare = now + 200L;
        // The wraith starts hidden at a random hide marker rather than at the spawn point.
        if (boss == PelagiaMobs.Kind.WRAITH) {
            PelagiaArena.park(level, arena, tune, mob, true);
        }
        PelagiaArena.bar(level, arena, tune, mob, here);
        arena.touch();
    }

    // --- Fight loop --------------------------------------------------

    private static void fight(ServerLevel level, LoamArena arena, PelagiaTune tune,
                              List<ServerPlayer> here, long now) {
        if (arena.trackedBoss() == null) {
            return;
        }
        Entity raw = level.getEntity(arena.trackedBoss());
        // An id that resolves to nothing in this level makes the fight wait. Only a found entity
        // that is not a PelagiaMob, or is dead, counts as a kill.
        if (raw == null) {
            return;
        }
        if (!(raw instanceof PelagiaMob mob) || !mob.isAlive()) {
            PelagiaArena.victory(level, arena, tune, here);
            return;
        }

        PelagiaArena.bar(level, arena, tune, mob, here);
        PelagiaMobs.Kind kind = mob.kind();
        // Kinds without a branch here, such as NODE, only get the boss bar update.
        if (kind == PelagiaMobs.Kind.GULP) {
            PelagiaArena.gulp(level, arena, tune, mob, here, now);
        } else if (kind == PelagiaMobs.Kind.ABBOT) {
            PelagiaArena.abbot(level, arena, tune, mob, here, now);
        } else if (kind == PelagiaMobs.Kind.WRAITH) {
            PelagiaArena.wraith(level, arena, tune, mob, here, now);
        } else if (kind == PelagiaMobs.Kind.NHAL || kind == PelagiaMobs.Kind.ANGLER) {
            PelagiaArena.nhal(level, arena, tune, mob, here, now);
        }
    }

    // --- Gulpmaw: gape and swallow -----------------------------------

    private static void gulp(ServerLevel level, LoamArena arena, PelagiaTune tune,
                             PelagiaMob mob, List<ServerPlayer> here, long now) {
        // A negative pitch tilts the look upward. cone uses this look vector, so the gulp cone
        // points steeply up from the mob's eyes.
        mob.setXRot(-70.0F);
        // While a player is swallowed, the stomach phase overrides the gape cycle.
        if (!tune.swallowed.isEmpty()) {
            PelagiaArena.stomach(level, arena, tune, mob, now);
            return;
        }
        if (tune.gapeUntil > now) {
            mob.gape(true);
            return;
        }
        // A gapeUntil of 0 means no gape is pending. A positive value that has passed means the
        // mouth has just closed, so prey is picked now.
        if (tune.gapeUntil > 0 && now >= tune.gapeUntil) {
            tune.gapeUntil = 0;
            mob.gape(false);
            ServerPlayer prey = PelagiaArena.cone(mob, here);
            if (prey != null) {
                PelagiaArena.swallow(level, arena, tune, mob, prey, now);
            }
            return;
        }
        // Cycle: at nextSwallow the mouth opens for swallowTell ticks as a warning, then closes
        // and takes whoever is in the cone. stomach reschedules nextSwallow after each swallow
        // ends.
        if (now >= tune.nextSwallow) {
            tune.nextSwallow = now + tune.swallowEvery;
            tune.gapeUntil = now + tune.swallowTell;
            mob.gape(true);
            mob.voice("gape");
            for (ServerPlayer p : here) {
                LoamPlay.tell(p, "mineversity.pelagia_nox.gulpmaw.gape");
            }
        }
    }

    /**
     * Picks the closest present player within 6 blocks (36 is 6 squared) whose eyes lie within 20
     * degrees of the look vector. For example, a player 4 blocks straight ahead (d = 16, dot = 1)
     * is chosen, while one 3 blocks away at 30 degrees (dot about 0.87) is not.
     */
    private static ServerPlayer cone(PelagiaMob mob, List<ServerPlayer> here) {
        Vec3 look = mob.getLookAngle();
        ServerPlayer best = null;
        double bestD = 36.0;
        for (ServerPlayer p : here) {
            Vec3 to = p.getEyePosition().subtract(mob.getEyePosition());
            double d = to.lengthSqr();
            // Squared distances under 0.01 are skipped so a near-zero vector is never normalized.
            if (d > bestD || d < 0.01) {
                continue;
            }
            if (to.normalize().dot(look) >= Math.cos(Math.toRadians(20))) { // within 20° of the look direction
                best = p;
                bestD = d;
            }
        }
        return best;
    }

    private static void swallow(ServerLevel level, LoamArena arena, PelagiaTune tune,
                                PelagiaMob mob, ServerPlayer prey, long now) {
        // The prey is moved to the gut marker, or to the controller centre if there is none. An
        // empty relative set makes the coordinates absolute, and the prey keeps its rotation.
        Entity gut = PelagiaArena.marker(level, arena, tune, tune.gutMarker);
        double x = gut == null ? arena.controllerPos().getX() + 0.5 : gut.getX();
        double y = gut == null ? arena.controllerPos().getY() + 1 : gut.getY();
        double z = gut == null ? arena.controllerPos().getZ() + 0.5 : gut.getZ();
        prey.teleportTo(level, x, y, z, Set.of(), prey.getYRot(), prey.getXRot(), true);
        // The swallowed and node ids are stored as UUID strings. An empty string means nobody is
        // swallowed.
        tune.swallowed = prey.getUUID().toString();
        tune.swallowUntil = now + tune.nodeWindow;

        tune.nodes.clear();
        List<Entity> nmarks = PelagiaArena.markers(level, arena, tune, tune.nodeMarker);
        // At least one node is spawned even if nodeCount is 0 or negative. Nodes without a marker
        // are placed along x at offsets i - 1 from the gut, so three fallback nodes sit at -1, 0
        // and +1. A failed spawn is skipped, so the list can be shorter than count.
        int count = Math.max(1, tune.nodeCount);
        for (int i = 0; i < count; i++) {
            Entity spot = i < nmarks.size() ? nmarks.get(i) : null;
            double nx = spot == null ? x + (i - 1) : spot.getX();
            double ny = spot == null ? y : spot.getY();
            double nz = spot == null ? z : spot.getZ();
            PelagiaMob node = PelagiaMobs.spawn(PelagiaMobs.Kind.NODE, level, nx, ny, nz);
            if (node != null) {
                tune.nodes.add(node.getUUID().toString());
            }
        }
        mob.voice("swallow");
        LoamPlay.tell(prey, "mineversity.pelagia_nox.gulpmaw.swallowed");
    }

    private static void stomach(ServerLevel level, LoamArena arena, PelagiaTune tune,
                                PelagiaMob mob, long now) {
        // The prey may be null when its stored id does not resolve to a player in this level. The
        // steps below handle that case.
        ServerPlayer prey = PelagiaArena.player(level, tune.swallowed);
        // cleared starts true only if nodes exist. A node id that no longer resolves counts as
        // destroyed. If every node spawn failed, only the timer can release the prey.
        boolean cleared = !tune.nodes.isEmpty();
        for (String id : tune.nodes) {
            Entity gone = PelagiaArena.entity(level, id);
            if (gone != null && gone.isAlive()) {
                cleared = false;
            }
        }
        // When both the nodes are cleared and the time is up, the cleared outcome wins.
        boolean spit = now >= tune.swallowUntil;
        if (!cleared && !spit) {
            return;
        }

        if (cleared) {
            // Destroying the nodes costs the boss spitFraction of its maximum health, but health
            // never drops below 1. For example, with max 200 and fraction 0.25, health 60 becomes
            // 10, and health 40 becomes 1 instead of -10.
            float hp = mob.getHealth() - mob.getMaxHealth() * (float) tune.spitFraction;
            mob.setHealth(Math.max(1.0F, hp));
            mob.voice("spit");
            if (prey != null) {
                LoamPlay.tell(prey, "mineversity.pelagia_nox.gulpmaw.spat");
            }
        } else if (prey != null) {
            // If the window runs out instead, the prey takes 6 damage from the boss before being
            // released.
            prey.hurtServer(level, level.damageSources().mobAttack(mob), 6.0F);
        }

        // Any nodes still standing are discarded in both outcomes, and the list is emptied.
        for (String id : tune.nodes) {
            Entity gone = PelagiaArena.entity(level, id);
            if (gone != null) {
                gone.discard();
            }
        }
        tune.nodes.clear();

        Entity spawn = PelagiaArena.marker(level, arena, tune, tune.spawnMarker);
        // A surviving prey is returned to the spawn marker, or to the boss if there is no marker.
        // The next gape is then scheduled a full swallowEvery from now.
        if (prey != null && prey.isAlive()) {
            double x = spawn == null ? mob.getX() : spawn.getX();
            double y = spawn == null ? mob.getY() : spawn.getY();
            double z = spawn == null ? mob.getZ() : spawn.getZ();
            prey.teleportTo(level, x, y, z, Set.of(), prey.getYRot(), prey.getXRot(), true);
        }
        tune.swallowed = "";
        tune.swallowUntil = 0;
        tune.nextSwallow = now + tune.swallowEvery;
    }

    // --- Abbot: lamps ------------------------------------------------

    private static void abbot(ServerLevel level, LoamArena arena, PelagiaTune tune,
                              PelagiaMob mob, List<ServerPlayer> here, long now) {
        // Lamps are found again from markers on every step, so a lamp broken or replaced between
        // steps is picked up.
        List<BlockPos> lamps = PelagiaArena.lamps(level, arena, tune);
        int lit = 0;
        int mask = 0;
        for (int i = 0; i < lamps.size(); i++) {
            BlockState state = level.getBlockState(lamps.get(i));
            if (state.getValue(PlanetForms.LIT)) {
                lit++;
            } else if (i < 8) {
                // Bit i of the mask marks lamp i as unlit, for the first 8 lamps only. Lamps after
                // the eighth still count toward lit and unlit totals.
                mask |= 1 << i;
            }
        }
        mob.lamps(lit, lamps.size() - lit);
        mob.lampMask(mask);

        // When every lamp is out, the snuffed voice and message fire only on the step the abbot
        // turns dim. Relighting is then locked for 200 ticks from the first dark step; a
        // relightLock of 0 means no lock is set.
        if (lit == 0 && !lamps.isEmpty()) {
            if (!mob.dim()) {
                mob.voice("snuffed");
                for (ServerPlayer p : here) {
                    LoamPlay.tell(p, "mineversity.pelagia_nox.abbot.dark");
                }
            }
            mob.dim(true);
            if (tune.relightLock == 0) {
                tune.relightLock = now + 200L;
            }
        } else if (lit > 0) {
            // Any lit lamp ends the dim state and clears the lock.
            mob.dim(false);
            tune.relightLock = 0;
        }

        if (now < tune.relightLock || now < tune.nextRelight) {
            return;
        }
        // With no lamps, or with every lamp lit, there is nothing to relight.
        BlockPos dark = PelagiaArena.nearestDark(level, mob, lamps);
        if (dark == null) {
            return;
        }
        // Beyond 3 blocks (9 is 3 squared) the abbot walks toward the lamp and tries again next
        // step. nextRelight is advanced only once a lamp is actually lit.
        if (mob.distanceToSqr(Vec3.atCenterOf(dark)) > 9.0) {
            mob.getNavigation().moveTo(dark.getX() + 0.5, dark.getY(), dark.getZ() + 0.5, 1.1);
            return;
        }
        BlockState state = level.getBlockState(dark);
        level.setBlock(dark, state.setValue(PlanetForms.LIT, true), Block.UPDATE_ALL);
        tune.nextRelight = now + tune.relightEvery;
        mob.voice("relight");
        for (ServerPlayer p : here) {
            LoamPlay.tell(p, "mineversity.pelagia_nox.abbot.relight");
        }
    }

    // --- Kelp wraith: hide and grab ----------------------------------

    private static void wraith(ServerLevel level, LoamArena arena, PelagiaTune tune,
                               PelagiaMob mob, List<ServerPlayer> here, long now) {
        // The wraith is revealed when PelagiaPlay.shown reports it for this tick. When revealed it
        // is unhidden and glowing. When it is hidden and nextHide is due, it moves to a new hide
        // spot every 200 ticks. When it is holding a player, it is unhidden.
        boolean lit = PelagiaPlay.shown(mob.getUUID(), now);
        if (lit) {
            mob.hidden(false);
            mob.setGlowingTag(true);
        } else if (mob.hidden() && now >= tune.nextHide) {
            PelagiaArena.park(level, arena, tune, mob, true);
            tune.nextHide = now + 200L;
        } else if (!lit && !tune.grabbed.isEmpty()) {
            mob.hidden(false);
        }

        // While a player is held, each step moves both the prey and the wraith down by half of
        // dragSpeed; a dragSpeed of 0.4 gives 0.2 blocks per step. The hold ends when the prey is
        // gone or dead, or is in or just above a bubble column. This returns before the hide and
        // grab checks, so the wraith does not re-hide while dragging.
        if (!tune.grabbed.isEmpty()) {
            ServerPlayer prey = PelagiaArena.player(level, tune.grabbed);
            if (prey == null || !prey.isAlive()) {
                tune.grabbed = "";
            } else if (PelagiaArena.bubble(level, prey.blockPosition())) {
                tune.grabbed = "";
            } else {
                double pull = tune.dragSpeed * 0.5;
                prey.teleportTo(level, prey.getX(), prey.getY() - pull, prey.getZ(), Set.of(),
                        prey.getYRot(), prey.getXRot(), true);
                mob.teleportTo(mob.getX(), mob.getY() - pull, mob.getZ());
            }
            return;
        }

        // A hidden wraith does nothing more until it is revealed.
        if (mob.hidden()) {
            return;
        }
        // An unrevealed wraith that is visible hides in place without moving, and its next hide
        // spot move is scheduled 200 ticks out.
        if (!lit) {
            mob.setGlowingTag(false);
            mob.hidden(true);
            tune.nextHide = now + 200L;
            return;
        }
        // A revealed wraith grabs the first present player within 3 blocks. Only one player is
        // held at a time.
        for (ServerPlayer p : here) {
            if (mob.distanceToSqr(p) <= 9.0) {
                tune.grabbed = p.getUUID().toString();
                mob.voice("grab");
                LoamPlay.tell(p, "mineversity.pelagia_nox.kelpwraith.grab");
                break;
            }
        }
    }

    // --- Nhal / Angler -----------------------------------------------

    private static void nhal(ServerLevel level, LoamArena arena, PelagiaTune tune,
                             PelagiaMob mob, List<ServerPlayer> here, long now) {
        List<BlockPos> lamps = PelagiaArena.lamps(level, arena, tune);
        int lit = 0;
        for (BlockPos pos : lamps) {
            if (level.getBlockState(pos).getValue(PlanetForms.LIT)) {
                lit++;
            }
        }
        mob.lamps(lit, lamps.size() - lit);

        // Phase two starts once the NHAL's health is at or below phase2At. The crack lasts
        // crackTicks, during which nothing else in this method runs. If the angler spawn in swap
        // fails, swap is retried every step, because crackUntil stays in the past and phase2 stays
        // false.
        if (mob.kind() == PelagiaMobs.Kind.NHAL && !tune.phase2 && mob.getHealth() <= tune.phase2At) {
            if (tune.crackUntil == 0) {
                tune.crackUntil = now + tune.crackTicks;
                mob.cracked(true);
                mob.voice("crack");
                for (ServerPlayer p : here) {
                    LoamPlay.tell(p, "mineversity.pelagia_nox.nhal.crack");
                }
            } else if (now >= tune.crackUntil) {
                PelagiaArena.swap(level, arena, tune, mob);
            }
            return;
        }

        // The nextRelight field doubles as the NHAL's ink timer, firing every 80 ticks. The angler
        // neither inks nor dashes.
        if (mob.kind() == PelagiaMobs.Kind.NHAL && now >= tune.nextRelight) {
            tune.nextRelight = now + 80L;
            PelagiaArena.ink(level, arena, tune, mob, here, lamps);
        }
        if (mob.kind() == PelagiaMobs.Kind.ANGLER) {
            PelagiaArena.stare(level, tune, mob, here, now);
        }
        LivingEntity target = mob.getTarget();
        // A dash starts when the target is more than 8 blocks away. The propeller voice plays only
        // on the step spinning begins.
        boolean dash = mob.kind() == PelagiaMobs.Kind.NHAL && target != null
                && mob.distanceTo(target) > 8.0F;
        if (dash && !mob.spinning()) {
            mob.voice("propeller");
        }
        mob.spin(dash);
    }

    private static void swap(ServerLevel level, LoamArena arena, PelagiaTune tune, PelagiaMob suit) {
        // The suit's health carries over, with a floor of 1. The tracked boss is switched to the
        // angler before the suit is discarded, so the next fight step follows the angler instead
        // of seeing the suit's death as a victory.
        float health = suit.getHealth();
        double x = suit.getX();
        double y = suit.getY();
        double z = suit.getZ();
        PelagiaMob angler = PelagiaMobs.spawn(PelagiaMobs.Kind.ANGLER, level, x, y, z);
        if (angler == null) {
            return;
        }
        angler.setHealth(Math.max(1.0F, health));
        angler.setYRot(suit.getYRot());
        arena.trackedBoss(angler.getUUID());
        tune.phase2 = true;
        // The first stare comes 200 ticks after the swap.
        tune.nextStare = level.getGameTime() + 200L;
        level.sendParticles(ParticleTypes.POOF, x, y + 1.5, z, 24, 0.6, 0.8, 0.6, 0.02);
        suit.discard();
    }

    private static void ink(ServerLevel level, LoamArena arena, PelagiaTune tune,
                            PelagiaMob mob, List<ServerPlayer> here, List<BlockPos> lamps) {
        // The shot starts at the ink marker (default tag mv_nhal_ink) or at the boss's eyes. It
        // aims at the nearest lit lamp, else at a random present player's eyes. With neither, no
        // shot is fired.
        Vec3 from = mob.getEyePosition();
        Entity post = PelagiaArena.marker(level, arena, tune,
                tune.inkMarker.isEmpty() ? "mv_nhal_ink" : tune.inkMarker);
        if (post != null) {
            from = post.position();
        }
        BlockPos lamp = PelagiaArena.nearestLit(level, mob, lamps);
        Vec3 to;
        if (lamp != null) {
            to = Vec3.atCenterOf(lamp);
        } else if (!here.isEmpty()) {
            to = here.get(level.getRandom().nextInt(here.size())).getEyePosition();
        } else {
            return;
        }
        PelagiaShot.ink(level, mob, from, to);
        mob.voice("ink");
    }

    /**
     * Cycle: at nextStare the stare is armed and shown for stareTell ticks. When that ends, it
     * takes effect once on each present player who meets the conditions below.
     */
    private static void stare(ServerLevel level, PelagiaTune tune, PelagiaMob mob,
                              List<ServerPlayer> here, long now) {
        if (tune.stareUntil > now) {
            mob.stare(true);
            return;
        }
        if (tune.stareArmed) {
            tune.stareArmed = false;
            mob.stare(false);
            for (ServerPlayer p : here) {
                Vec3 eye = p.getEyePosition();
                Vec3 view = mob.getEyePosition().subtract(eye);
                // A player is affected only when their look direction is within about 41 degrees
                // of the angler (dot at least 0.75) and the block line from their eyes to its eyes
                // is clear. Fluids do not block the line.
                if (view.lengthSqr() < 0.01 || p.getLookAngle().dot(view.normalize()) < 0.75) {
                    continue;
                }
                HitResult hit = level.clip(new ClipContext(eye, mob.getEyePosition(),
                        ClipContext.Block.COLLIDER, ClipContext.Fluid.NONE, p));
                if (hit.getType() != HitResult.Type.MISS) {
                    continue;
                }
                PelagiaPlay.hypnotize(p, mob, tune.stareHypnotize);
                // The pull moves the player up to 3 blocks toward the angler, counting only x and
                // z; pulls shorter than 0.2 blocks are skipped. For example, an angler 5 blocks
                // due east at the same height moves the player 3 blocks east. A height difference
                // shortens the horizontal part of the pull.
                Vec3 pull = mob.position().subtract(p.position());
                if (pull.lengthSqr() > 0.04) {
                    Vec3 drift = pull.normalize().scale(Math.min(3.0, pull.length()));
                    p.teleportTo(level, p.getX() + drift.x, p.getY(), p.getZ() + drift.z,
                            Set.of(), p.getYRot(), p.getXRot(), true);
                }
            }
        }
        // This runs on the same step that resolves a stare. nextStare counts from the start of
        // each stare, 200 ticks apart.
        if (now >= tune.nextStare) {
            tune.nextStare = now + 200L;
            tune.stareUntil = now + tune.stareTell;
            tune.stareArmed = true;
            mob.stare(true);
            mob.voice("stare");
            for (ServerPlayer p : here) {
                LoamPlay.tell(p, "mineversity.pelagia_nox.nhal.stare");
            }
        }
    }

    // --- The Tide Gate -----------------------------------------------

    private static void gate(ServerLevel level, LoamArena arena, PelagiaTune tune, long now) {
        // Two stages. Once enough sockets are filled, partUntil is set and the opening sound
        // plays. Bubbles then show until partUntil, when the seals are removed and the state
        // becomes gate_open.
        if (tune.partUntil > 0) {
            if (now < tune.partUntil) {
                level.sendParticles(ParticleTypes.BUBBLE, arena.controllerPos().getX() + 0.5,
                        arena.controllerPos().getY() + 2.0, arena.controllerPos().getZ() + 0.5,
                        12, 2.0, 0.4, 2.0, 0.02);
                return;
            }
            PelagiaArena.removeSeals(level, arena, tune);
            PelagiaPlay.markGate(level);
            arena.fightState("gate_open");
            PelagiaArena.play(level, arena.controllerPos(), "event.pelagia_nox.tide_gate_open");
            for (ServerPlayer p : level.players()) {
                // Players within 16 blocks of the controller (256 is 16 squared) get the arena's
                // advancement, or the default tide gate advancement when the id is blank.
                if (p.distanceToSqr(Vec3.atCenterOf(arena.controllerPos())) <= 256.0) {
                    LoamArena.grant(p, arena.advancementId().isBlank()
                            ? "mineversity:pelagia_nox/tide_gate" : arena.advancementId());
                    LoamPlay.tell(p, "mineversity.pelagia_nox.gate.open");
                }
            }
            arena.touch();
            return;
        }
        // If sockets is 0 or less, the gate starts parting on the first step it runs.
        if (PelagiaArena.filled(level, arena) >= tune.sockets) {
            tune.partUntil = now + tune.partTicks;
            PelagiaArena.play(level, arena.controllerPos(), "event.pelagia_nox.tide_gate_open");
            arena.touch();
        }
    }

    /**
     * When the socket block is not registered, no sockets count. Otherwise every position in a 49
     * by 17 by 49 box is checked, 40,817 blocks on each gate step.
     */
    private static int filled(ServerLevel level, LoamArena arena) {
        if (PelagiaBlocks.SOCKET == null) {
            return 0;
        }
        int count = 0;
        BlockPos o = arena.controllerPos();
        for (BlockPos pos : BlockPos.betweenClosed(o.offset(-24, -8, -24), o.offset(24, 8, 24))) {
            BlockState state = level.getBlockState(pos);
            if (state.is(PelagiaBlocks.SOCKET) && state.getValue(LoamBlocks.FILLED)) {
                count++;
            }
        }
        return count;
    }

    // --- Victory / reset ---------------------------------------------

    private static void victory(ServerLevel level, LoamArena arena, PelagiaTune tune,
                                List<ServerPlayer> here) {
        // The set merges present players with everyone in the level who has positive presence, so
        // a player who is both is counted once.
        Set<ServerPlayer> winners = new HashSet<>(here);
        for (ServerPlayer p : level.players()) {
            if (arena.presence().getOrDefault(p.getUUID(), 0) > 0) {
                winners.add(p);
            }
        }
        String adv = arena.advancementId();
        String sigil = PelagiaArena.sigil(arena);
        boolean relic = arena.lairId().contains("lowlight") || arena.lairId().contains("citadel");
        for (ServerPlayer p : winners) {
            // firstKill is read before the grant, so the sigil and relic are given only on a
            // player's first kill. The advancement is granted on every kill.
            boolean firstKill = !LoamArena.has(p, adv);
            if (firstKill && sigil != null) {
                // sigil returns null for relic lairs, so those give no sigil. The item is looked
                // up by name in this mod's namespace.
                Item item = BuiltInRegistries.ITEM.getValue(Mineversity.id(sigil));
                if (item != null) {
                    LoamPlay.give(p, new ItemStack(item));
                }
            }
            if (firstKill && relic) {
                PelagiaArena.giveRelic(p);
            }
            LoamArena.grant(p, adv);
            // The reliquary eject runs only for relic lairs on a first kill, after the advancement
            // is granted.
            if (relic && firstKill) {
                PelagiaArena.eject(level, arena, tune, p);
            }
        }

        // Cleanup opens the seals, removes leftover nodes and relights the lamps. The defeat tick
        // is recorded for the rearm delay in step.
        PelagiaArena.removeSeals(level, arena, tune);
        for (String id : tune.nodes) {
            Entity node = PelagiaArena.entity(level, id);
            if (node != null) {
                node.discard();
            }
        }
        tune.nodes.clear();
        PelagiaArena.relight(level, arena, tune);
        arena.fightState("defeated");
        arena.defeatedTick(level.getGameTime());
        arena.cantaraHide();
        arena.touch();
    }

    private static void giveRelic(ServerPlayer player) {
        // No relic is given when the item is not registered, when the player's attack damage
        // already has the perk/lowlight modifier, or when any inventory slot already holds one.
        if (PelagiaItems.RELIC == null) {
            return;
        }
        AttributeInstance attack = player.getAttribute(Attributes.ATTACK_DAMAGE);
        if (attack != null && attack.hasModifier(Mineversity.id("perk/lowlight"))) {
            return;
        }
        for (int i = 0; i < player.getInventory().getContainerSize(); i++) {
            if (player.getInventory().getItem(i).is(PelagiaItems.RELIC)) {
                return;
            }
        }
        LoamPlay.give(player, new ItemStack(PelagiaItems.RELIC));
    }

    private static void reset(ServerLevel level, LoamArena arena, PelagiaTune tune) {
        // Unlike victory, reset leaves seals in place. It returns the arena to dormant with a
        // fresh presence map, so the next group starts a new fight.
        PelagiaArena.discardBoss(level, arena, tune);
        PelagiaArena.relight(level, arena, tune);
        tune.clearRuntime();
        arena.trackedBoss(null);
        arena.presence().clear();
        arena.fightState("dormant");
        arena.cantaraHide();
        arena.touch();
    }

    private static void discardBoss(ServerLevel level, LoamArena arena, PelagiaTune tune) {
        Entity raw = arena.trackedBoss() == null ? null : level.getEntity(arena.trackedBoss());
        if (raw != null) {
            raw.discard();
        }
        for (String id : tune.nodes) {
            Entity node = PelagiaArena.entity(level, id);
            if (node != null) {
                node.discard();
            }
        }
        // Beyond the tracked ids, this sweeps the arena box for every boss and node kind and for
        // ink shots. It catches mobs whose ids were never tracked or were replaced.
        for (PelagiaMob mob : level.getEntitiesOfClass(PelagiaMob.class,
                PelagiaArena.box(arena, tune), m -> {
                    PelagiaMobs.Kind k = m.kind();
                    return k == PelagiaMobs.Kind.NODE || k == PelagiaMobs.Kind.NHAL
                            || k == PelagiaMobs.Kind.ANGLER || k == PelagiaMobs.Kind.GULP
                            || k == PelagiaMobs.Kind.ABBOT || k == PelagiaMobs.Kind.WRAITH;
                })) {
            mob.discard();
        }
        for (PelagiaShot shot : level.getEntitiesOfClass(PelagiaShot.class,
                PelagiaArena.box(arena, tune), s -> s.form() == PelagiaShot.INK)) {
            shot.discard();
        }
    }

    private static void eject(ServerLevel level, LoamArena arena, PelagiaTune tune, ServerPlayer player) {
        // The search radius is at least 8, spanning 16 blocks below to 90 above the controller.
        // Every reliquary found in that box ejects for the player.
        int radius = Math.max(8, tune.gateRadius);
        BlockPos o = arena.controllerPos();
        for (BlockPos pos : BlockPos.betweenClosed(o.offset(-radius, -16, -radius),
                o.offset(radius, 90, radius))) {
            if (level.getBlockEntity(pos) instanceof LoamBlocks.Reliquary reliquary) {
                reliquary.eject(player, level.getBlockState(pos));
            }
        }
    }

    private static void removeSeals(ServerLevel level, LoamArena arena, PelagiaTune tune) {
        if (PelagiaBlocks.SEAL == null) {
            return;
        }
        // Positions are copied and collected first, then removed. betweenClosed reuses one mutable
        // position, and removing blocks during the scan is avoided. The top of the box is at least
        // 90 blocks up.
        int radius = Math.max(1, tune.gateRadius);
        BlockPos o = arena.controllerPos();
        List<BlockPos> seals = new ArrayList<>();
        for (BlockPos pos : BlockPos.betweenClosed(o.offset(-radius, -16, -radius),
                o.offset(radius, Math.max(radius, 90), radius))) {
            if (level.getBlockState(pos).is(PelagiaBlocks.SEAL)) {
                seals.add(pos.immutable());
            }
        }
        for (BlockPos pos : seals) {
            level.removeBlock(pos, false);
        }
    }

    private static void relight(ServerLevel level, LoamArena arena, PelagiaTune tune) {
        // Without a lamp marker tag there are no lamps to relight.
        if (tune.lampMarker.isEmpty()) {
            return;
        }
        for (BlockPos pos : PelagiaArena.lamps(level, arena, tune)) {
            BlockState state = level.getBlockState(pos);
            if (state.hasProperty(PlanetForms.LIT) && !state.getValue(PlanetForms.LIT)) {
                level.setBlock(pos, state.setValue(PlanetForms.LIT, true), Block.UPDATE_ALL);
            }
        }
    }

    // --- Shared helpers ----------------------------------------------

    private static void bar(ServerLevel level, LoamArena arena, PelagiaTune tune,
                            PelagiaMob mob, List<ServerPlayer> here) {
        // A zero or negative maximum health yields an empty bar instead of dividing by zero.
        float pct = mob.getMaxHealth() <= 0 ? 0.0F : mob.getHealth() / mob.getMaxHealth();
        BossEvent.BossBarColor colour = switch (mob.kind()) {
            case GULP -> BossEvent.BossBarColor.RED;
            case ABBOT -> BossEvent.BossBarColor.YELLOW;
            case WRAITH -> BossEvent.BossBarColor.GREEN;
            default -> BossEvent.BossBarColor.BLUE;
        };
        // The bar is shown to a wider crowd than present uses, 16 blocks further out and higher.
        // If that crowd is empty, it falls back to the present players.
        List<ServerPlayer> watch = new ArrayList<>(arena.crowd(level,
                arena.arenaRadius() + 16.0, tune.yAbove + 16.0));
        if (watch.isEmpty()) {
            watch.addAll(here);
        }
        arena.cantaraBar(Component.translatable(mob.getType().getDescriptionId()), colour,
                Math.clamp(pct, 0.0F, 1.0F), watch);
    }

    private static boolean gateReady(ServerLevel level, LoamArena arena, PelagiaTune tune) {
        // A global gate flag unlocks every gated arena. Otherwise some known controller within
        // gateSearch blocks must belong to a lair id containing gateLair (default tide_gate) and
        // be in gate_open.
        if (PelagiaPlay.gateOpen(level)) {
            return true;
        }
        String want = tune.gateLair.isEmpty() ? "tide_gate" : tune.gateLair;
        for (BlockPos pos : PelagiaArena.CONTROLLERS) {
            // Casting to double before multiplying keeps a large gateSearch from overflowing int.
            if (pos.distSqr(arena.controllerPos()) > (double) tune.gateSearch * tune.gateSearch) {
                continue;
            }
            if (level.getBlockEntity(pos) instanceof LoamArena other
                    && other.lairId().contains(want) && "gate_open".equals(other.fightState())) {
                return true;
            }
        }
        return false;
    }

    /**
     * The crowd is narrowed vertically to between yBelow + 1 below and yAbove + 1 above the
     * controller. For example, with the controller at y 40, yBelow 5 and yAbove 10, players from y
     * 34 to 51 count.
     */
    private static List<ServerPlayer> present(ServerLevel level, LoamArena arena, PelagiaTune t) {
        List<ServerPlayer> here = new ArrayList<>();
        for (ServerPlayer p : arena.crowd(level, arena.arenaRadius(), t.yAbove + 4.0)) {
            double dy = p.getY() - arena.controllerPos().getY();
            if (dy < -t.yBelow - 1.0 || dy > t.yAbove + 1.0) {
                continue;
            }
            here.add(p);
        }
        return here;
    }

    private static PelagiaMobs.Kind boss(LoamArena arena) {
        String key = arena.bossKey();
        // A namespaced key such as ns:name is compared by the part after the first colon only.
        int colon = key.indexOf(':');
        if (colon >= 0) {
            key = key.substring(colon + 1);
        }
        for (PelagiaMobs.Kind kind : PelagiaMobs.Kind.values()) {
            if (kind.id.equals(key)) {
                return kind;
            }
        }
        // When the boss key matches no kind, the lair id picks one by substring, and the first
        // matching test wins.
        String lair = arena.lairId();
        if (lair.contains("lair_1") || lair.contains("trench")) {
            return PelagiaMobs.Kind.GULP;
        }
        if (lair.contains("lair_2") || lair.contains("abbey")) {
            return PelagiaMobs.Kind.ABBOT;
        }
        if (lair.contains("lair_3") || lair.contains("kelp_cathedral")) {
            return PelagiaMobs.Kind.WRAITH;
        }
        if (lair.contains("lowlight") || lair.contains("citadel")) {
            return PelagiaMobs.Kind.NHAL;
        }
        return null;
    }

    /**
     * Substrings are checked in order and the first match wins. Lairs matching none of them give
     * no sigil.
     */
    private static String sigil(LoamArena arena) {
        String lair = arena.lairId();
        if (lair.contains("lair_1") || lair.contains("trench")) {
            return "sigil_gulpmaw";
        }
        if (lair.contains("lair_2") || lair.contains("abbey")) {
            return "sigil_lamplighter_abbot";
        }
        if (lair.contains("lair_3") || lair.contains("kelp")) {
            return "sigil_kelpwraith";
        }
        return null;
    }

    private static void park(ServerLevel level, LoamArena arena, PelagiaTune tune,
                             PelagiaMob mob, boolean hide) {
        // A random hide marker is chosen. With no marker, the mob stays where it is, but the
        // hidden flag is still set.
        List<Entity> hides = markers(level, arena, tune,
                tune.hideMarker.isEmpty() ? "mv_kelp_hide" : tune.hideMarker);
        if (!hides.isEmpty()) {
            Entity spot = hides.get(level.getRandom().nextInt(hides.size()));
            mob.teleportTo(spot.getX(), spot.getY(), spot.getZ());
        }
        mob.hidden(hide);
        if (hide) {
            mob.setGlowingTag(false);
        }
    }

    private static List<BlockPos> lamps(ServerLevel level, LoamArena arena, PelagiaTune tune) {
        List<BlockPos> lamps = new ArrayList<>();
        if (tune.lampMarker.isEmpty()) {
            return lamps;
        }
        for (Entity mark : PelagiaArena.markers(level, arena, tune, tune.lampMarker)) {
            BlockPos lamp = PelagiaArena.lampAt(level, mark.blockPosition());
            if (lamp != null) {
                lamps.add(lamp);
            }
        }
        return lamps;
    }

    /**
     * Returns the first lure block with a LIT property in the 5 by 5 by 5 cube around the marker,
     * as an immutable copy. Iteration order decides which one when there are several.
     */
    private static BlockPos lampAt(ServerLevel level, BlockPos pos) {
        for (BlockPos near : BlockPos.betweenClosed(pos.offset(-2, -2, -2), pos.offset(2, 2, 2))) {
            BlockState state = level.getBlockState(near);
            if (state.getBlock() instanceof PlanetForms.Lure && state.hasProperty(PlanetForms.LIT)) {
                return near.immutable();
            }
        }
        return null;
    }

    /**
     * Compares squared distances from the mob to each lamp centre. On a tie the earlier lamp in
     * the list is kept.
     */
    private static BlockPos nearestDark(ServerLevel level, PelagiaMob mob, List<BlockPos> lamps) {
        BlockPos best = null;
        double bestD = Double.MAX_VALUE;
        for (BlockPos pos : lamps) {
            BlockState state = level.getBlockState(pos);
            if (!state.hasProperty(PlanetForms.LIT) || state.getValue(PlanetForms.LIT)) {
                continue;
            }
            double d = mob.distanceToSqr(Vec3.atCenterOf(pos));
            if (d < bestD) {
                bestD = d;
                best = pos;
            }
        }
        return best;
    }

    /**
     * Same search as nearestDark, but over lit lamps.
     */
    private static BlockPos nearestLit(ServerLevel level, PelagiaMob mob, List<BlockPos> lamps) {
        BlockPos best = null;
        double bestD = Double.MAX_VALUE;
        for (BlockPos pos : lamps) {
            BlockState state = level.getBlockState(pos);
            if (!state.hasProperty(PlanetForms.LIT) || !state.getValue(PlanetForms.LIT)) {
                continue;
            }
            double d = mob.distanceToSqr(Vec3.atCenterOf(pos));
            if (d < bestD) {
                bestD = d;
                best = pos;
            }
        }
        return best;
    }

    /**
     * True when the position, or the block directly below it, is a bubble column.
     */
    private static boolean bubble(ServerLevel level, BlockPos pos) {
        return level.getBlockState(pos).is(Blocks.BUBBLE_COLUMN)
                || level.getBlockState(pos.below()).is(Blocks.BUBBLE_COLUMN);
    }

    /**
     * Returns the first tagged marker in the list order from markers, or null when there is none.
     */
    private static Entity marker(ServerLevel level, LoamArena arena, PelagiaTune tune, String tag) {
        for (Entity entity : PelagiaArena.markers(level, arena, tune, tag)) {
            return entity;
        }
        return null;
    }

    /**
     * A null or empty tag matches nothing. Only vanilla marker entities carrying the tag inside
     * the arena box are returned.
     */
    private static List<Entity> markers(ServerLevel level, LoamArena arena, PelagiaTune tune, String tag) {
        List<Entity> all = new ArrayList<>();
        if (tag == null || tag.isEmpty()) {
            return all;
        }
        for (Entity entity : level.getEntitiesOfClass(Entity.class, PelagiaArena.box(arena, tune),
                e -> e.getType() == EntityTypes.MARKER && e.entityTags().contains(tag))) {
            all.add(entity);
        }
        return all;
    }

    /**
     * The controller block is expanded by arenaRadius + 8 horizontally and by max(48, yAbove + 16)
     * both up and down. For example, radius 24 and yAbove 20 give 32 blocks sideways and 48
     * vertically.
     */
    private static AABB box(LoamArena arena, PelagiaTune tune) {
        double up = Math.max(48.0, tune.yAbove + 16.0);
        return new AABB(arena.controllerPos()).inflate(arena.arenaRadius() + 8.0, up,
                arena.arenaRadius() + 8.0);
    }

    private static ServerPlayer player(ServerLevel level, String uuid) {
        Entity entity = PelagiaArena.entity(level, uuid);
        return entity instanceof ServerPlayer p ? p : null;
    }

    /**
     * An empty or malformed id yields null instead of throwing.
     */
    private static Entity entity(ServerLevel level, String uuid) {
        if (uuid == null || uuid.isEmpty()) {
            return null;
        }
        try {
            return level.getEntity(UUID.fromString(uuid));
        } catch (IllegalArgumentException malformed) {
            return null;
        }
    }

    private static void play(ServerLevel level, BlockPos pos, String path) {
        // If the sound id resolves to nothing, no sound plays. A null player argument lets every
        // nearby player hear it.
        SoundEvent sound = BuiltInRegistries.SOUND_EVENT.getValue(Mineversity.id(path));
        if (sound != null) {
            level.playSound(null, pos, sound, SoundSource.HOSTILE, 1.0F, 1.0F);
        }
    }
}

package dev.anthony.mineversity.cantara;

import dev.anthony.mineversity.block.PlanetForms;
import dev.anthony.mineversity.loam.LoamArena;
import dev.anthony.mineversity.loam.LoamPlay;
import dev.anthony.mineversity.planet.ChoirglassListener;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.Identifier;
import net.minecraft.server.level.ServerBossEvent;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.util.Mth;
import net.minecraft.world.BossEvent;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

/**
 * Per-tick behaviour for the Cantara boss arenas and their note gates.
 * {@link #step} dispatches on the tune's mode and the lair: a gate listens for
 * its phrase, a puzzle listens until solved, and a boss arena runs its fight.
 */
public final class CantaraArena {
    /** Three sub-bars (Soprano, Alto, Bass) on the choir controller, by index. */
    private static final Map<BlockPos, ServerBossEvent[]> BARS = new HashMap<>();

    private CantaraArena() {
    }

    // ---- public hooks ----------------------------------------------------------

    public static void step(ServerLevel level, LoamArena arena) {
        CantaraTune tune = arena.cantaraTune();
        long now = level.getGameTime();
        String lair = arena.lairId();

        if ("gate".equals(tune.mode)) {
            listen(level, arena, tune, now, false);
            return;
        }
        if ("puzzle".equals(tune.mode)) {
            if (!"defeated".equals(arena.fightState())) {
                listen(level, arena, tune, now, true);
            }
            return;
        }

        List<ServerPlayer> here = arena.crowd(level, arena.arenaRadius(), tune.yRange);

        // Defeated: after a day, the fight re-arms as soon as a nearby player
        // is missing its advancement.
        if ("defeated".equals(arena.fightState())) {
            arena.cantaraHide();
            unload(arena);
            // The amphitheater puzzle never re-arms. Other lairs re-arm after 24000 ticks, one
            // in-game day, once a nearby player lacks the advancement.
            if (!lair.endsWith("amphitheater_puzzle")
                    && now - arena.defeatedTick() >= 24000L) {
                for (ServerPlayer p : here) {
                    if (!LoamArena.has(p, arena.advancementId())) {
                        rearm(level, arena, tune);
                        return;
                    }
                }
            }
            return;
        }
        // An opened gate drives no boss.
        if ("gate_open".equals(arena.fightState())) return;

        // Every state other than active, defeated or gate_open is treated as waiting here.
        if (!"active".equals(arena.fightState())) {
            // Waiting: the required gate must be open, then a player must be near.
            if (tune.requiresGate && !gateOpen(level, arena, tune)) return;
            if (here.isEmpty()) return;
            activate(level, arena, tune, now);
            return;
        }

        // Active: if every player is away long enough, the fight resets.
        if (here.isEmpty()) {
            // Each call counts as 10 ticks, so 600 resets the fight after 60 calls in a row with
            // nobody in range.
            arena.awayTicks(arena.awayTicks() + 10);
            if (arena.awayTicks() >= 600) rearm(level, arena, tune);
            return;
        }
        arena.awayTicks(0);
        // Presence is counted over a wider box (radius + 16, height + 12) than the one that keeps
        // the fight alive.
        for (ServerPlayer p : arena.crowd(level, arena.arenaRadius() + 16, tune.yRange + 12)) {
            arena.presence().merge(p.getUUID(), 10, Integer::sum);
        }
        arena.fightAge(arena.fightAge() + 10);

        if (lair.endsWith("lair_2")) choir(level, arena, tune, now);
        else if (lair.endsWith("citadel_hall")) hall(level, arena, tune, now);
        else {
            CantaraMob boss = find(level, arena, arena.trackedBoss());
            if (boss == null || !boss.isAlive()) {
                // fightAge starts at 0 on activation and grows by 10 per call, so a missing boss
                // only settles the fight from the third active call on.
                if (arena.fightAge() > 20) victory(level, arena, tune, now, boss);
                return;
            }
            bar(arena, boss.getType().getDescriptionId(), color(boss.kind()),
                    boss.getHealth() / Math.max(1.0f, boss.getMaxHealth()),
                    arena.crowd(level, arena.arenaRadius() + 16, tune.yRange + 12));
            if (lair.endsWith("lair_1")) colossus(level, arena, tune, boss, now);
            else if (lair.endsWith("lair_3")) wing(level, arena, tune, boss, now);
        }
        arena.touch();
    }

    /** Tear down a controller's boss bars. */
    public static void unload(LoamArena arena) {
        // Removing the entry before clearing players means a later sub() call builds new bars
        // rather than reusing these.
        ServerBossEvent[] bars = BARS.remove(arena.controllerPos());
        if (bars == null) return;
        for (ServerBossEvent bar : bars) if (bar != null) bar.removeAllPlayers();
    }

    // ---- Shatterwing hooks -----------------------------------------------------

    /** A player hit one of the Shatterwing's knuckles (by index). Breaking the
     *  last knuckle on a wing briefly grounds the boss. */
    public static boolean knuckle(ServerLevel level, LoamArena arena, CantaraMob boss,
            int index, float damage) {
        CantaraTune tune = arena.cantaraTune();
        // Returns false for an index out of range or a knuckle already broken. Only an unbroken
        // knuckle accepts a hit.
        if (index < 0 || index >= tune.knuckles.length || tune.knuckles[index] <= 0) return false;
        int before = tune.knuckles[index];
        // Damage is rounded, so a hit under 0.5 leaves the knuckle unchanged yet still returns
        // true.
        tune.knuckles[index] = Math.max(0, before - Math.round(damage));
        boss.setKnuckles(tune.knuckles);
        if (before > 0 && tune.knuckles[index] == 0) {
            boss.playVoice("joint_break");
            // A broken knuckle throws two shards at the nearest player.
            Player aim = level.getNearestPlayer(boss, 32.0);
            for (int i = 0; i < 2; i++) {
                CantaraMob shard = CantaraMobs.spawn(CantaraMobs.Kind.SHARD, level,
                        boss.getX(), boss.getY() + 1.0, boss.getZ());
                if (shard != null && aim != null) {
                    shard.aimShard(aim.getUUID());
                    shard.setDeltaMovement(aim.position().subtract(shard.position())
                            .normalize().scale(0.9));
                }
            }
            int leftCracked = 0;
            int rightCracked = 0;
            // Indices 0 to 2 are the left wing and 3 to 5 the right, so knuckles needs at least
            // six entries.
            for (int i = 0; i < 3; i++) {
                if (tune.knuckles[i] <= 0) leftCracked++;
                if (tune.knuckles[i + 3] <= 0) rightCracked++;
            }
            // All three knuckles broken on one wing grounds the boss for a while.
            if (leftCracked >= 3 || rightCracked >= 3) {
                tune.groundedUntil = level.getGameTime() + tune.groundedTicks;
                boss.markGrounded(true);
                boss.playVoice("roar");
            }
        }
        arena.touch();
        return true;
    }

    // ---- fight lifecycle -------------------------------------------------------

    private static void activate(ServerLevel level, LoamArena arena, CantaraTune tune, long now) {
        arena.fightState("active");
        arena.fightAge(0);
        arena.awayTicks(0);
        arena.presence().clear();

        if (arena.lairId().endsWith("lair_2")) {
            tune.soprano = summon(level, arena, CantaraMobs.Kind.SOPRANO, "mv_choir_soprano");
            tune.alto = summon(level, arena, CantaraMobs.Kind.ALTO, "mv_choir_alto");
            tune.bass = summon(level, arena, CantaraMobs.Kind.BASS, "mv_choir_bass");
            tune.linking = false;
        } else if (arena.lairId().endsWith("citadel_hall")) {
            // The hall floor is painted first; the Ilune spawns at the controller.
            paint(level, arena, tune);
            CantaraMob ilune = place(level, arena, CantaraMobs.Kind.ILUNE,
                    arena.controllerPos().getX() + 0.5, arena.controllerPos().getY()
                            + arena.spawnOffset(), arena.controllerPos().getZ() + 0.5);
            if (ilune != null) arena.trackedBoss(ilune.getUUID());
        } else {
            CantaraMobs.Kind kind = kind(arena.bossKey());
            if (kind != null) {
                CantaraMob boss = place(level, arena, kind, arena.controllerPos().getX() + 0.5,
                        arena.controllerPos().getY() + arena.spawnOffset(),
                        arena.controllerPos().getZ() + 0.5);
                if (boss != null) arena.trackedBoss(boss.getUUID());
            }
        }
        tune.nextStrike = now + tune.strikeEvery;
        arena.touch();
    }

    /** Colossus — strike on a held cadence, each wave followed by a
     *  choirglass-resonance pulse across its arena. */
    private static void colossus(ServerLevel level, LoamArena arena, CantaraTune tune,
            CantaraMob boss, long now) {
        boolean stuck = now < tune.stuckUntil;
        boss.markStuck(stuck);
        // The prongs stay in the strike pose for 16 ticks after each strike,
        // and for as long as the boss is stuck.
        boss.prongPose(stuck || now < tune.nextStrike - tune.strikeEvery + 16L);
        if (now < tune.nextStrike) return;
        tune.strikes++;
        boss.playVoice("strike");
        boss.prongPose(true);
        // With triple set, every third strike sends three rings, 15 ticks apart,
        // and leaves the boss stuck afterwards.
        int waves = tune.triple && tune.strikes % 3 == 0 ? 3 : 1;
        for (int i = 0; i < waves; i++) {
            CantaraPlay.ring(level, boss.position(), i * 15L, tune.shockwaveSpeed,
                    tune.shockwaveHeight, 10.0f, arena.arenaRadius() + 8.0);
            resonate(level, arena, tune);
        }
        // The 30 extra ticks cover the last ring's 30-tick delay, so stuckTicks counts from when
        // the third ring starts.
        if (waves == 3) tune.stuckUntil = now + 30L + tune.stuckTicks;
        tune.nextStrike = now + tune.strikeEvery;

    }

    /** Glass Choir — once one singer falls, the others must fall within the
     *  link window, or the fallen ones revive. */
    private static void choir(ServerLevel level, LoamArena arena, CantaraTune tune, long now) {
        CantaraMob soprano = find(level, arena, tune.soprano);
        CantaraMob alto = find(level, arena, tune.alto);
        CantaraMob bass = find(level, arena, tune.bass);
        boolean deadS = soprano == null || !soprano.isAlive();
        boolean deadA = alto == null || !alto.isAlive();
        boolean deadB = bass == null || !bass.isAlive();

        float hp = (deadS ? 0 : soprano.getHealth()) + (deadA ? 0 : alto.getHealth()) + (deadB ? 0 : bass.getHealth());
        // A singer that cannot be found adds 100 to the total maximum, while one found dead still
        // adds its own maximum health.
        float max = (soprano == null ? 100 : soprano.getMaxHealth()) + (alto == null ? 100 : alto.getMaxHealth())
                + (bass == null ? 100 : bass.getMaxHealth());
        List<ServerPlayer> crowd = arena.crowd(level, arena.arenaRadius() + 16, tune.yRange + 12);
        // The main bar is titled with the soprano's key but shows the combined health of all three
        // singers. The three sub-bars hold the per-singer detail.
        bar(arena, "entity.mineversity.glass_choir_soprano", BossEvent.BossBarColor.WHITE, hp / Math.max(1f, max), crowd);
        sub(arena, 0, soprano, CantaraMobs.Kind.SOPRANO, BossEvent.BossBarColor.WHITE, crowd);
        sub(arena, 1, alto, CantaraMobs.Kind.ALTO, BossEvent.BossBarColor.PINK, crowd);
        sub(arena, 2, bass, CantaraMobs.Kind.BASS, BossEvent.BossBarColor.PURPLE, crowd);

        if (deadS && deadA && deadB) {
            if (!tune.linking) { tune.linking = true; tune.linkUntil = now + tune.linkWindow; }
            // All three down settles the fight only within the link window plus a 10-tick grace. A
            // window that starts here is always within it.
            if (now <= tune.linkUntil + 10) victory(level, arena, tune, now, soprano);
            return;
        }
        // The first death starts the link window. Later deaths inside the same window do not
        // extend it.
        if ((deadS || deadA || deadB) && !tune.linking) {
            tune.linking = true;
            tune.linkUntil = now + tune.linkWindow;
        }
        // When the window runs out with a singer alive, only the dead singers return, at
        // reviveFraction of their maximum health. The next death then starts a fresh window.
        if (tune.linking && now > tune.linkUntil) {
            tune.linking = false;
            if (deadS) tune.soprano = revive(level, arena, CantaraMobs.Kind.SOPRANO, "mv_choir_soprano", tune.reviveFraction);
            if (deadA) tune.alto = revive(level, arena, CantaraMobs.Kind.ALTO, "mv_choir_alto", tune.reviveFraction);
            if (deadB) tune.bass = revive(level, arena, CantaraMobs.Kind.BASS, "mv_choir_bass", tune.reviveFraction);
            for (ServerPlayer p : crowd) LoamPlay.tell(p, "mineversity.cantara.choir.revive");
            CantaraMob voice = soprano != null ? soprano : alto != null ? alto : bass;
            if (voice != null) voice.playVoice("revive");
        }
    }

    /** Shatterwing — keeps the knuckle state on the boss, lifts the grounding
     *  when it runs out (restoring the knuckles), and clears roost pads that
     *  took enough hits, queueing them to regrow. */
    private static void wing(ServerLevel level, LoamArena arena, CantaraTune tune,
            CantaraMob boss, long now) {
        boss.setKnuckles(tune.knuckles);
        if (tune.groundedUntil > now) {
            boss.markGrounded(true);
        } else if (tune.groundedUntil > 0) {
            tune.knuckles = new int[] { 20, 20, 20, 20, 20, 20 };
            tune.groundedUntil = 0;
            boss.setKnuckles(tune.knuckles);
            boss.markGrounded(false);
        }
        // Each roost pad is a tagged marker entity at its centre.
        AABB zone = new AABB(arena.controllerPos())
                .inflate(arena.arenaRadius() + 8, tune.yRange, arena.arenaRadius() + 8);
        for (Entity pad : level.getEntitiesOfClass(Entity.class, zone,
                e -> e.getType() == net.minecraft.world.entity.EntityTypes.MARKER
                        && e.entityTags().contains("mv_roost_platform"))) {
            CantaraPlay.watchPad(level, pad.blockPosition(), arena.controllerPos());
            // A pad that reaches crackHits is cleared and queued as "x,y,z,dueTick|" in tune.pads.
            // For example, regrowTicks 200 at tick 5000 queues a due tick of 5200.
            if (CantaraPlay.padHits(level, pad.blockPosition()) >= tune.crackHits) {
                clearPad(level, pad.blockPosition());
                CantaraPlay.clearPad(level, pad.blockPosition());
                tune.pads = tune.pads + pad.blockPosition().getX()
                        + "," + pad.blockPosition().getY()
                        + "," + pad.blockPosition().getZ()
                        + "," + (now + tune.regrowTicks) + "|";
            }
        }
        regrow(level, tune, now);
    }

    /** Ilune — a metronome on the beat-tile floor: each measure the lit cells
     *  erupt, the next measure is shown in advance, a note is fired at the
     *  nearest player each beat, and in the finale a ceiling crystal falls. */
    private static void hall(ServerLevel level, LoamArena arena, CantaraTune tune, long now) {
        CantaraMob ilune = find(level, arena, arena.trackedBoss());
        if (ilune == null || !ilune.isAlive()) {
            if (arena.fightAge() > 20) victory(level, arena, tune, now, ilune);
            return;
        }
        List<ServerPlayer> crowd = arena.crowd(level, arena.arenaRadius() + 16, tune.yRange + 12);
        // Phase thresholds are compared with absolute health, not a fraction of maximum health.
        // With bpm 100 a beat is 1200 / 100 = 12 ticks and a measure (4 beats) is 48 ticks; with
        // bpm2 120 it is 10 and 40.
        bar(arena, ilune.getType().getDescriptionId(), BossEvent.BossBarColor.YELLOW,
                ilune.getHealth() / Math.max(1.0f, ilune.getMaxHealth()), crowd);
        boolean scena2 = ilune.getHealth() <= tune.phase2At;
        boolean scena3 = ilune.getHealth() <= tune.phase3At;
        // Ticks per beat: 1200 / bpm, switching to bpm2 in the allegro.
        int period = scena2 ? Math.max(1, tune.bpm2 <= 0 ? 10 : (1200 / tune.bpm2)) : Math.max(1, tune.bpm <= 0 ? 12 : 1200 / tune.bpm);
        if (tune.bpm2 == 120) period = scena2 ? 10 : (tune.bpm == 100 ? 12 : period);
        // Beats count from the level's game time, not from the fight's start, so measure
        // boundaries fall on multiples of 4 * period ticks of world time.
        int beat = (int) (now / period);
        int measure = beat / 4;
        int beatIn = beat % 4;

        if (scena2 && !tune.toldAllegro) {
            tune.toldAllegro = true;
            // The allegro drops the outer ring of the floor.
            dropRing(level, arena, tune);
            for (ServerPlayer p : crowd) LoamPlay.tell(p, "mineversity.cantara.ilune.allegro");
        }
        if (scena3 && !tune.toldFinale) {
            tune.toldFinale = true;
            for (ServerPlayer p : crowd) LoamPlay.tell(p, "mineversity.cantara.ilune.finale");
        }

        // Runs once per measure: erupted holds the last measure that erupted, so the floor hurts
        // at most once per 4 beats.
        if (tune.erupted != measure) {
            // The cells lit during the previous measure erupt now.
            erupt(level, arena, tune, measure, 8.0f);
            tune.erupted = measure;
            // The ceiling crystal only falls in the finale.
            if (scena3) fallCrystal(level, arena, tune, now);
        }
        // The floor previews the next measure; in the finale the preview only
        // appears on the last two beats of a measure.
        int shown = measure + 1;
        // In the finale, beats 0 and 1 show the measure that just erupted, and the next one
        // appears on beats 2 and 3. For example, measure 7 shows 7, then 8.
        if (scena3 && beatIn < 2) shown = measure;
        if (tune.shown != shown) {
            light(level, arena, tune, shown, true);
            tune.shown = shown;
        }
        // In the finale, smoke marks the crystal's shadow for one beat.
        if (scena3 && tune.shadowAt >= 0 && now >= tune.shadowAt && now < tune.shadowAt + period) {
            level.sendParticles(net.minecraft.core.particles.ParticleTypes.SMOKE,
                    tune.shadowX + 0.5, arena.controllerPos().getY() + 1.0, tune.shadowZ + 0.5,
                    4, 0.4, 0.1, 0.4, 0.0);
        }

        // One note shot at the nearest player per beat.
        if (beat != tune.phraseAt) {
            tune.phraseAt = beat;
            Player target = level.getNearestPlayer(ilune, 32.0);
            if (target != null) {
                int note = scena3 ? 2 : (scena2 ? 0 : 1);
                Vec3 velocity = target.getEyePosition().subtract(ilune.getEyePosition())
                        .normalize().scale(0.75);
                CantaraShot.note(level, ilune, ilune.getEyePosition(), velocity, note, 7.0f, false, false, true);
                ilune.playVoice("note");
            }
        }
    }

    // ---- gates -----------------------------------------------------------------

    /**
     * Watch for the phrase within plinth range. A wrong note resets the run; on
     * completion the gate opens. Puzzle gates set the fight to defeated instead.
     * {@code westward} adds an ordering rule — each note must lie at a greater x
     * than the last.
     */
    private static void listen(ServerLevel level, LoamArena arena, CantaraTune tune, long now, boolean westward) {
        // A run that has started times out windowTicks after its last matched note. A run at
        // position 0 never times out.
        if (tune.phraseAt > 0 && now - tune.phraseTime > tune.windowTicks) {
            tune.phraseAt = 0;
            tune.lastNoteX = Integer.MIN_VALUE;
        }
        Vec3 plinth = Vec3.atCenterOf(arena.controllerPos());
        for (CantaraPlay.Heard note : CantaraPlay.notesNear(level, plinth, tune.plinthRadius, tune.phraseTime)) {
            // -1 never matches a note, so any note heard while phraseAt is out of range resets the
            // run.
            int expected = tune.phraseAt >= 0 && tune.phraseAt < tune.phrase.length ? tune.phrase[tune.phraseAt] : -1;
            // The first note of a run has no direction rule. Each later note needs a strictly
            // greater block x than the previous one.
            boolean directionOk = !westward || tune.phraseAt == 0 || note.pos().getX() > tune.lastNoteX;
            if (note.note() == expected && directionOk) {
                tune.phraseAt++;
                tune.phraseTime = note.time();
                tune.lastNoteX = note.pos().getX();
                if (tune.phraseAt >= tune.phrase.length) {
                    solved(level, arena, tune);
                    return;
                }
            } else {
                tune.phraseAt = 0;
                tune.lastNoteX = Integer.MIN_VALUE;
                // The reset restarts the listening point at the wrong note's time, so later notes
                // are read from there.
                tune.phraseTime = note.time();
                for (ServerPlayer p : arena.crowd(level, tune.plinthRadius + 4, 8)) {
                    LoamPlay.tell(p, "mineversity.cantara.gate.wrong_note");
                }
            }
        }
        arena.touch();
    }

    private static void solved(ServerLevel level, LoamArena arena, CantaraTune tune) {
        // Break the gate blocks around the plinth.
        clearGates(level, Vec3.atCenterOf(arena.controllerPos()), arena.gateReach());
        if ("puzzle".equals(tune.mode)) {
            // Puzzles have no boss; solving one counts as defeated.
            arena.fightState("defeated");
            arena.defeatedTick(level.getGameTime());
            for (ServerPlayer p : arena.crowd(level, tune.plinthRadius + 6, 8)) {
                LoamPlay.tell(p, "mineversity.cantara.puzzle.solved");
            }
        } else {
            // A fight gate opens and grants its advancement to players nearby.
            arena.fightState("gate_open");
            // The advancement goes to players within 16 blocks, a fixed radius not tied to the
            // arena or plinth.
            for (ServerPlayer p : arena.crowd(level, 16, 12)) {
                LoamArena.grant(p, arena.advancementId());
                LoamPlay.tell(p, "mineversity.cantara.gate.open");
            }
        }
        tune.phraseAt = 0;
        arena.touch();
    }

    /** Breaks the chord gates within radius of center. */
    private static void clearGates(ServerLevel level, Vec3 center, double radius) {
        int reach = (int) Math.ceil(radius);
        BlockPos origin = BlockPos.containing(center);
        for (BlockPos pos : BlockPos.betweenClosed(origin.offset(-reach, -reach, -reach), origin.offset(reach, reach, reach))) {
            if (pos.distToCenterSqr(center) <= radius * radius) {
                CantaraBlocks.breakGate(level, pos.immutable());
            }
        }
    }

    // ---- settlement ------------------------------------------------------------

    private static void victory(ServerLevel level, LoamArena arena, CantaraTune tune, long now, CantaraMob boss) {
        // The state changes first, so any later call while defeated returns here and settlement
        // happens at most once per fight.
        if (!"active".equals(arena.fightState())) return; // already settled
        arena.fightState("defeated");
        arena.defeatedTick(now);
        arena.cantaraHide();
        unload(arena);
        // Open the gates around the arena.
        clearGates(level, Vec3.atCenterOf(arena.controllerPos()), arena.gateReach());
        // Credit goes to anyone who damaged the boss or a singer, or who was
        // present for at least 200 ticks of the fight.
        Set<UUID> attackers = new HashSet<>();
        if (boss != null) attackers.addAll(boss.damagers());
        for (UUID v : new UUID[] { tune.soprano, tune.alto, tune.bass }) {
            if (v == null) continue;
            CantaraMob voice = find(level, arena, v);
            if (voice != null) attackers.addAll(voice.damagers());
        }

        for (ServerPlayer p : arena.crowd(level, arena.arenaRadius() + 16, tune.yRange + 16)) {
            int present = arena.presence().getOrDefault(p.getUUID(), 0);
            // Presence grows by 10 per active call, so 200 means at least 20 calls with the player
            // in the wider crowd.
            boolean defender = present >= 200;
            if (defender || attackers.contains(p.getUUID())) {
                // Checked before granting, so the item reward is given only the first time a
                // player earns the advancement.
                boolean hadIt = LoamArena.has(p, arena.advancementId());
                LoamArena.grant(p, arena.advancementId());
                if (!hadIt) reward(p, arena.advancementId());
            }
        }
        // The floor is rebuilt from tune.saved before the runtime fields are reset.
        restore(level, tune);
        tune.resetRuntime();
        arena.trackedBoss(null);
        arena.touch();
    }

    /** Put the fight back to dormant: remove its mobs and restore the floor. */
    private static void rearm(ServerLevel level, LoamArena arena, CantaraTune tune) {
        discard(level, arena, arena.trackedBoss());
        discard(level, arena, tune.soprano);
        discard(level, arena, tune.alto);
        discard(level, arena, tune.bass);
        restore(level, tune);
        tune.resetRuntime();
        tune.ringDropped = false;
        // Dormant lets step activate the fight again as soon as a player comes near and any
        // required gate is open.
        arena.fightState("dormant");
        arena.trackedBoss(null);
        arena.fightAge(0);
        arena.awayTicks(0);
        arena.cantaraHide();
        unload(arena);
        arena.touch();
    }

    // ---- helpers ---------------------------------------------------------------

    private static void reward(ServerPlayer player, String advancement) {
        String item = switch (advancement) {
            case "mineversity:cantara/sigil_colossus" -> "sigil_tuning_fork_colossus";
            case "mineversity:cantara/sigil_glass_choir" -> "sigil_glass_choir";
            case "mineversity:cantara/sigil_shatterwing" -> "sigil_shatterwing";
            case "mineversity:cantara/ilune" -> "perk_relic_perfect_pitch";
            default -> "";
        };
        // Only the four listed advancements carry an item; any other gives nothing.
        if (item.isEmpty()) return;
        var it = net.minecraft.core.registries.BuiltInRegistries.ITEM
                .getValue(dev.anthony.mineversity.Mineversity.id(item));
        if (it != null) LoamPlay.give(player, new net.minecraft.world.item.ItemStack(it));
    }

    /** Whether the overture gate, found by scanning along z from the controller, is open. */
    private static boolean gateOpen(ServerLevel level, LoamArena arena, CantaraTune tune) {
        // An overtureDz of 0 means the gate is not found yet, so the scan over dz -180 to 40
        // repeats on each call until a gate is found.
        if (tune.overtureDz == 0) {
            for (int dz = -180; dz <= 40; dz++) {
                BlockPos candidate = arena.controllerPos().offset(0, 0, dz);
                if (level.getBlockEntity(candidate) instanceof LoamArena other
                        && other.lairId().endsWith("overture_gate")) {
                    tune.overtureDz = dz;
                    break;
                }
            }
        }
        BlockPos gate = arena.controllerPos().offset(0, 0, tune.overtureDz);
        // If no gate was found, this checks the controller itself, whose state here is never
        // gate_open, so the fight stays closed.
        return level.getBlockEntity(gate) instanceof LoamArena o && "gate_open".equals(o.fightState());
    }

    /** Pulse every choirglass listener within the arena radius (colossus). */
    private static void resonate(ServerLevel level, LoamArena arena, CantaraTune tune) {
        int radius = (int) Math.ceil(arena.arenaRadius());
        BlockPos c = arena.controllerPos();
        for (BlockPos pos : BlockPos.betweenClosed(
                c.offset(-radius, -8, -radius), c.offset(radius, 12, radius))) {
            // The box is trimmed to a sphere of the arena radius around the controller's centre,
            // including height, so corners of the box get no pulse.
            if (pos.distToCenterSqr(Vec3.atCenterOf(c)) > arena.arenaRadius() * arena.arenaRadius()) continue;
            if (level.getBlockEntity(pos) instanceof ChoirglassListener listener) {
                listener.addResonance(level, Math.max(1, tune.resonancePerWave), 2);
            }
        }

    }

    // ---- beat tiles ------------------------------------------------------------
    // The hall floor is a grid of beat tiles. A tile's grid cell is its offset
    // from the lowest tile x/z divided by the step (the smallest x gap between
    // tiles).

    /** Every beat_tile within the arena radius, from 6 below to 8 above the controller. */
    private static List<BlockPos> tiles(ServerLevel level, LoamArena arena) {
        List<BlockPos> out = new ArrayList<>();
        Block tile = dev.anthony.mineversity.block.PlanetBlocks.get("beat_tile");
        if (tile == null) return out;
        int radius = (int) Math.ceil(arena.arenaRadius());
        BlockPos c = arena.controllerPos();
        for (BlockPos pos : BlockPos.betweenClosed(
                c.offset(-radius, -6, -radius), c.offset(radius, 8, radius))) {
            // immutable() is needed because betweenClosed reuses one mutable position while
            // iterating.
            if (level.getBlockState(pos).is(tile)) out.add(pos.immutable());
        }
        return out;
    }

    /** The smallest positive x gap from {@code minX}, or the fallback when there is none. */
    private static int step(List<BlockPos> tiles, int minX, int fallback) {
        int step = Integer.MAX_VALUE;
        for (BlockPos pos : tiles) {
            int delta = pos.getX() - minX;
            if (delta > 0 && delta < step) step = delta;
        }
        return step == Integer.MAX_VALUE ? Math.max(1, fallback) : step;
    }

    /** Set each tile's part from its grid cell and switch it off when the hall fight opens. */
    private static void paint(ServerLevel level, LoamArena arena, CantaraTune tune) {
        List<BlockPos> tiles = tiles(level, arena);
        if (tiles.isEmpty()) return;
        int minX = Integer.MAX_VALUE;
        int minZ = Integer.MAX_VALUE;
        for (BlockPos pos : tiles) {
            minX = Math.min(minX, pos.getX());
            minZ = Math.min(minZ, pos.getZ());
        }
        int step = step(tiles, minX, tune.tile);
        for (BlockPos pos : tiles) {
            int dx = step <= 0 ? 0 : (pos.getX() - minX) / step;
            int dz = step <= 0 ? 0 : (pos.getZ() - minZ) / step;
            // For grid 5 the cell (dx 2, dz 1) gets part (1 * 5 + 2) mod 9 = 7. floorMod keeps the
            // part within 0 to 8.
            int part = Math.floorMod(dz * Math.max(1, tune.grid) + dx, 9);
            BlockState state = level.getBlockState(pos);
            if (state.hasProperty(PlanetForms.PART)) {
                // Flag 3 updates neighbours and sends the change to clients.
                level.setBlock(pos, state.setValue(PlanetForms.PART, part)
                        .setValue(PlanetForms.LIT, false), Block.UPDATE_ALL);
            }
        }
    }

    /** Light exactly the tiles whose cells erupt on the given measure. */
    private static void light(ServerLevel level, LoamArena arena, CantaraTune tune, int measure,
            boolean preview) {
        List<BlockPos> tiles = tiles(level, arena);
        if (tiles.isEmpty()) return;
        int minX = Integer.MAX_VALUE;
        int minZ = Integer.MAX_VALUE;
        for (BlockPos pos : tiles) {
            minX = Math.min(minX, pos.getX());
            minZ = Math.min(minZ, pos.getZ());
        }
        int step = step(tiles, minX, tune.tile);
        for (BlockPos pos : tiles) {
            int dx = step <= 0 ? 0 : (pos.getX() - minX) / step;
            int dz = step <= 0 ? 0 : (pos.getZ() - minZ) / step;
            BlockState state = level.getBlockState(pos);
            if (state.hasProperty(PlanetForms.LIT)) {
                level.setBlock(pos, state.setValue(PlanetForms.LIT, lit(dx, dz, measure, tune)), Block.UPDATE_ALL);
            }
        }

    }

    /** Hurt and launch every player near the arena who stands on a cell lit for
     *  this measure. */
    private static void erupt(ServerLevel level, LoamArena arena, CantaraTune tune, int measure,
            float damage) {
        List<BlockPos> tiles = tiles(level, arena);
        if (tiles.isEmpty()) return;
        int minX = Integer.MAX_VALUE;
        int minZ = Integer.MAX_VALUE;
        for (BlockPos pos : tiles) {
            minX = Math.min(minX, pos.getX());
            minZ = Math.min(minZ, pos.getZ());
        }
        int step = step(tiles, minX, tune.tile);
        for (ServerPlayer player : level.players()) {
            // The cell comes from the player's own block position, so only the distance check
            // below limits eruptions to the arena.
            int dx = step <= 0 ? 0 : (player.blockPosition().getX() - minX) / step;
            int dz = step <= 0 ? 0 : (player.blockPosition().getZ() - minZ) / step;
            if (!lit(dx, dz, measure, tune)
                    || player.distanceToSqr(Vec3.atCenterOf(arena.controllerPos()))
                    > (arena.arenaRadius() + 4.0) * (arena.arenaRadius() + 4.0)) continue;
            player.hurtServer(level, level.damageSources().magic(), damage);
            player.setDeltaMovement(player.getDeltaMovement().x, 0.7,
                    player.getDeltaMovement().z);
            player.syncVelocity = true;
        }

    }

    /** Does grid cell (dx,dz) light on this measure? */
    private static boolean lit(int dx, int dz, int measure, CantaraTune tune) {
        int grid = Math.max(1, tune.grid);
        int cx = grid / 2;
        // Chebyshev distance from the centre cell, so ring 0 is the middle cell and ring cx is the
        // edge for an odd grid.
        int ring = Math.max(Math.abs(dx - cx), Math.abs(dz - cx));
        return switch (Math.floorMod(measure, 4)) {
            case 0 -> dz == Math.floorMod(measure, grid); // row
            case 1 -> dx == Math.floorMod(measure, grid); // column
            // Diagonal cells satisfy dx - dz == (measure mod grid) - cx. For grid 5 (cx 2) and
            // measure 6 this is dx - dz == -1.
            case 2 -> dx - dz == Math.floorMod(measure, grid) - cx; // diagonal
            // For grid 5 and measure 7 this lights the Chebyshev ring 7 mod 3 = 1 around the
            // centre, plus row dz == 7 mod 5 = 2.
            default -> ring == Math.floorMod(measure, cx + 1) || dz == Math.floorMod(measure, grid);
        };
    }

    // ---- floor surgery ---------------------------------------------------------
    // The allegro removes the outer ring of the floor. Removed blocks are
    // recorded (pos + registry id) so victory and rearm can put them back.

    private static void dropRing(ServerLevel level, LoamArena arena, CantaraTune tune) {
        // Sets the flag before touching blocks, so the ring is removed and recorded at most once
        // until restore or rearm clear it.
        if (tune.ringDropped || !tune.outerRing) return;
        tune.ringDropped = true;
        List<BlockPos> tiles = tiles(level, arena);
        int minX = Integer.MAX_VALUE;
        int minZ = Integer.MAX_VALUE;
        for (BlockPos pos : tiles) {
            minX = Math.min(minX, pos.getX());
            minZ = Math.min(minZ, pos.getZ());
        }
        int step = step(tiles, minX, tune.tile);
        int half = Math.max(1, tune.grid) / 2;
        StringBuilder out = new StringBuilder(tune.saved);
        for (BlockPos pos : tiles) {
            int dx = step <= 0 ? 0 : (pos.getX() - minX) / step;
            int dz = step <= 0 ? 0 : (pos.getZ() - minZ) / step;
            // Only cells whose Chebyshev distance from the centre is at least half are removed.
            // For grid 5 (half 2) that is the outermost ring of cells.
            if (Math.max(Math.abs(dx - half), Math.abs(dz - half)) < half) continue;
            // Removes the tile and up to three blocks under it, skipping air, so the whole column
            // is saved and can be rebuilt.
            for (int dy = 0; dy >= -3; dy--) {
                BlockPos at = pos.offset(0, dy, 0);
                BlockState state = level.getBlockState(at);
                if (state.isAir()) continue;
                Identifier id = BuiltInRegistries.BLOCK.getKey(state.getBlock());
                if (id != null) {
                    if (!out.isEmpty()) out.append('|');
                    // Each record is "x,y,z,namespace:path". The id has no commas, so restore's
                    // split(",") gives exactly four parts. Records are joined with '|'.
                    out.append(at.getX()).append(',').append(at.getY()).append(',').append(at.getZ())
                            .append(',').append(id);
                }
                level.setBlock(at, net.minecraft.world.level.block.Blocks.AIR.defaultBlockState(), Block.UPDATE_ALL);
            }
        }
        tune.saved = out.toString();
    }

    /**
     * The ceiling crystal: mark a random column near the controller, and once
     * 12 ticks have passed since the mark, hurt whoever stands in it, then
     * mark a new column.
     */
    private static void fallCrystal(ServerLevel level, LoamArena arena, CantaraTune tune, long now) {
        // This is only called on a measure change, so a mark set at one measure's start lands at
        // the next measure boundary that is at least 12 ticks later. With a 40-tick measure that
        // is 40 ticks after the mark.
        if (tune.shadowAt >= 0 && now >= tune.shadowAt + 12) {
            for (ServerPlayer player : level.players()) {
                if (player.blockPosition().getX() == tune.shadowX
                        && player.blockPosition().getZ() == tune.shadowZ
                        && Math.abs(player.getY() - arena.controllerPos().getY()) < tune.yRange) {
                    player.hurtServer(level, level.damageSources().magic(), 10.0f);
                }
            }
            // A ceilingY of 0 means the particles start 40 blocks above the controller. The damage
            // check above does not depend on this height.
            int dropY = tune.ceilingY == 0
                    ? arena.controllerPos().getY() + 40 : tune.ceilingY;
            level.sendParticles(net.minecraft.core.particles.ParticleTypes.END_ROD,
                    tune.shadowX + 0.5, dropY, tune.shadowZ + 0.5, 12, 0.2, 0.4, 0.2, 0.02);
            tune.shadowAt = -1;
        }
        if (tune.shadowAt < 0) {
            // The column is picked from offsets -6 to 6 on x and z around the controller, which is
            // a 13 by 13 square.
            tune.shadowX = arena.controllerPos().getX() + level.getRandom().nextInt(13) - 6;
            tune.shadowZ = arena.controllerPos().getZ() + level.getRandom().nextInt(13) - 6;
            tune.shadowAt = now; // the shadow is marked now
        }
    }

    /** Rebuild the recorded floor blocks (called at settle/rearm). */
    private static void restore(ServerLevel level, CantaraTune tune) {
        if (tune.saved == null || tune.saved.isBlank()) {
            tune.ringDropped = false;
            return;
        }
        for (String entry : tune.saved.split("\\|")) {
            String[] parts = entry.split(",");
            if (parts.length < 4) continue;
            Block block = net.minecraft.core.registries.BuiltInRegistries.BLOCK
                    .getValue(Identifier.parse(parts[3]));
            if (block == null) continue;
            BlockPos at = new BlockPos(Integer.parseInt(parts[0]),
                    Integer.parseInt(parts[1]), Integer.parseInt(parts[2]));
            level.setBlock(at, block.defaultBlockState(), Block.UPDATE_ALL);
        }
        tune.saved = "";
        tune.ringDropped = false;
    }

    // ---- Shatterwing roost pads ------------------------------------------------
    // A pad is the 5×5 square around its marker. A cracked pad is cleared and
    // queued in tune.pads with the time it regrows as choirglass.

    /** Clear a cracked pad, with crit particles at each removed block. */
    private static void clearPad(ServerLevel level, BlockPos center) {
        net.minecraft.core.BlockPos.betweenClosed(
                center.offset(-2, 0, -2), center.offset(2, 0, 2)).forEach(c -> {
            if (!level.getBlockState(c).isAir()) {
                level.setBlock(c, net.minecraft.world.level.block.Blocks.AIR.defaultBlockState(), Block.UPDATE_ALL);
                level.sendParticles(net.minecraft.core.particles.ParticleTypes.CRIT,
                        c.getX() + 0.5, c.getY() + 0.5, c.getZ() + 0.5, 4, 0.2, 0.1, 0.2, 0.02);
            }
        });

    }

    /** Fill the air in pads whose regrow time has come with choirglass; the rest stay queued. */
    private static void regrow(ServerLevel level, CantaraTune tune, long now) {
        if (tune.pads == null || tune.pads.isBlank()) return;
        net.minecraft.world.level.block.Block glass = net.minecraft.core.registries.BuiltInRegistries.BLOCK
                .getValue(dev.anthony.mineversity.Mineversity.id("choirglass"));
        if (glass == null) return;
        StringBuilder keep = new StringBuilder();
        for (String entry : tune.pads.split("\\|")) {
            String[] p = entry.split(",");
            if (p.length < 4) continue;
            long due = Long.parseLong(p[3]);
            // Entries not yet due are copied back into the queue unchanged. Entries with fewer
            // than four fields are dropped.
            if (now < due) {
                if (!keep.isEmpty()) keep.append('|');
                keep.append(entry); // not yet due
                continue;
            }
            net.minecraft.core.BlockPos center = new net.minecraft.core.BlockPos(
                    Integer.parseInt(p[0]), Integer.parseInt(p[1]), Integer.parseInt(p[2]));
            net.minecraft.core.BlockPos.betweenClosed(
                    center.offset(-2, 0, -2), center.offset(2, 0, 2)).forEach(c -> {
                // Only air is refilled, so blocks placed on the pad in the meantime stay.
                if (level.getBlockState(c).isAir()) {
                    level.setBlock(c, glass.defaultBlockState(), Block.UPDATE_ALL);
                }
            });
        }
        tune.pads = keep.toString();

    }

    private static UUID summon(ServerLevel level, LoamArena arena, CantaraMobs.Kind kind, String tag) {
        AABB box = new AABB(arena.controllerPos()).inflate(arena.arenaRadius() + 8, 40, arena.arenaRadius() + 8);
        // Only the first marker with the tag is used; null comes back when there is none or the
        // spawn fails.
        for (Entity marker : level.getEntitiesOfClass(Entity.class, box,
                e -> e.getType() == net.minecraft.world.entity.EntityTypes.MARKER
                        && e.entityTags().contains(tag))) {
            CantaraMob boss = place(level, arena, kind, marker.getX(), marker.getY(), marker.getZ());
            return boss == null ? null : boss.getUUID();
        }
        return null;
    }

    /** Respawn a fallen singer at its marker with a fraction of its maximum health. */
    private static UUID revive(ServerLevel level, LoamArena arena, CantaraMobs.Kind kind,
            String tag, double healthFraction) {
        discard(level, arena, null);
        UUID id = summon(level, arena, kind, tag);
        CantaraMob singer = find(level, arena, id);
        if (singer != null) {
            singer.setHealth((float) (singer.getMaxHealth() * healthFraction));
            singer.playVoice("revive");
        }

        return id;
    }

    private static CantaraMob place(ServerLevel level, LoamArena arena, CantaraMobs.Kind kind, double x, double y, double z) {
        CantaraMob boss = CantaraMobs.spawn(kind, level, x, y, z);
        if (boss != null) {
            // Spawned mobs face yaw 180 and are bound to this controller's position.
            boss.snapTo(x, y, z, 180.0f, 0.0f);
            boss.setArena(arena.controllerPos());
        }
        return boss;
    }

    private static void discard(ServerLevel level, LoamArena arena, UUID id) {
        CantaraMob mob = find(level, arena, id);
        if (mob != null) mob.discard();
    }

    private static CantaraMob find(ServerLevel level, LoamArena arena, UUID id) {
        if (id == null) return null;
        // A mob outside this box is not found, and callers treat that as dead.
        AABB box = new AABB(arena.controllerPos()).inflate(arena.arenaRadius() + 24, 48, arena.arenaRadius() + 24);
        for (CantaraMob mob : level.getEntitiesOfClass(CantaraMob.class, box)) {
            if (mob.getUUID().equals(id)) return mob;
        }
        return null;
    }

    private static CantaraMobs.Kind kind(String bossKey) {
        if (bossKey == null || bossKey.isBlank()) return null;
        // "ns:path" is matched by its path alone against each kind's id; a key without a colon is
        // used whole.
        String path = bossKey.contains(":") ? bossKey.substring(bossKey.indexOf(':') + 1) : bossKey;
        for (CantaraMobs.Kind k : CantaraMobs.Kind.values()) if (k.id.equals(path)) return k;
        return null;
    }

    private static BossEvent.BossBarColor color(CantaraMobs.Kind kind) {
        return switch (kind) {
            case COLOSSUS -> BossEvent.BossBarColor.PURPLE;
            case SHATTERWING -> BossEvent.BossBarColor.WHITE;
            case ILUNE -> BossEvent.BossBarColor.YELLOW;
            default -> BossEvent.BossBarColor.WHITE;
        };
    }

    private static void bar(LoamArena arena, String key, BossEvent.BossBarColor color, float pct, List<ServerPlayer> viewers) {
        arena.cantaraBar(Component.translatable(key), color, Mth.clamp(pct, 0.0f, 1.0f), viewers);
    }

    private static void sub(LoamArena arena, int index, CantaraMob mob, CantaraMobs.Kind kind,
            BossEvent.BossBarColor color, List<ServerPlayer> viewers) {
        // Sub-bars are made lazily, three per controller, and kept in BARS until unload removes
        // them.
        ServerBossEvent[] subs = BARS.computeIfAbsent(arena.controllerPos(), k -> new ServerBossEvent[3]);
        if (subs[index] == null) {
            subs[index] = new ServerBossEvent(UUID.randomUUID(),
                    Component.translatable("entity.mineversity." + kind.id), color, BossEvent.BossBarOverlay.PROGRESS);
        }
        float pct = mob == null || !mob.isAlive() ? 0.0f : mob.getHealth() / Math.max(1.0f, mob.getMaxHealth());
        subs[index].setProgress(Mth.clamp(pct, 0.0f, 1.0f));
        // A copy is iterated because removePlayer changes the bar's player set.
        for (ServerPlayer player : List.copyOf(subs[index].getPlayers())) {
            if (!viewers.contains(player)) subs[index].removePlayer(player);
        }
        for (ServerPlayer player : viewers) subs[index].addPlayer(player);
    }
}

/*
 * Runs the Nimbrel boss arenas and the storm gate from a per-controller step that reads the
 * arena's fight state and its tune, the mutable per-arena settings and timers. A step either
 * drives the gate (curtain, socket count, parting, opening), holds an opened gate, waits out a
 * defeat, starts a fight, or runs the live boss's mechanics. The static CONTROLLERS set is shared
 * by every arena and lets cellHit find the nearest arena and gateReady find an opened storm wall.
 * Victory and reset hand the arena back and forth between "defeated" and "dormant", so a new fight
 * can begin.
 */
package dev.anthony.mineversity.nimbrel;

import dev.anthony.mineversity.Mineversity;
import dev.anthony.mineversity.loam.LoamArena;
import dev.anthony.mineversity.loam.LoamBlocks;
import dev.anthony.mineversity.loam.LoamMarks;
import dev.anthony.mineversity.loam.LoamPlay;
import dev.anthony.mineversity.lore.ModAttachments;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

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
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

/// The Nimbrel fights and the storm gate, driven by each arena controller's step: the whale, the
/// siren, the shepherd and the court, one step for all four.
public final class NimbrelArena {
    /**
     * Positions of every controller stepped since its last unload; filled by step and emptied by
     * unload, so only arenas that have stepped once can be found by nearest or gateReady.
     */
    private static final Set<BlockPos> CONTROLLERS = new HashSet<>();

    private NimbrelArena() {
    }

    /**
     * Dispatches on the tune mode and fight state. Timers here count 10 per step: presence gains
     * 10 per player and away gains 10 per empty step, so 60 empty steps in a row (600) reset an
     * active fight.
     */
    public static void step(final ServerLevel level, final LoamArena arena) {
        // Stored immutable because the set outlives this call and a mutable position changing
        // later would break its hashing.
        CONTROLLERS.add(arena.controllerPos().immutable());
        final NimbrelTune tune = arena.nimbrelTune();
        final long now = level.getGameTime();
        final String state = arena.fightState();

        // A gate arena stays in gate handling until it reaches "gate_open"; it never enters the
        // fight branches below.
        if ("gate".equals(tune.mode) && !"gate_open".equals(state)) {
            NimbrelArena.curtain(level, arena, tune);
            NimbrelArena.gate(level, arena, tune, now);
            return;
        }
        if ("gate_open".equals(state)) {
            // An opened gate has no fight: keep the Cantara hidden.
            arena.cantaraHide();
            return;
        }

        // Players within the arena radius and height band, and not far below it; used both to
        // award presence and to decide whether a fight may start or continue.
        final List<ServerPlayer> here = NimbrelArena.present(level, arena, tune);
        for (final ServerPlayer p : here) {
            arena.presence().merge(p.getUUID(), 10, Integer::sum);
        }

        // After a defeat the boss bar stays hidden; once rearmTicks have passed, the arena resets
        // only when some present player still lacks the advancement, so a room of players who all
        // have it leaves it defeated.
        if ("defeated".equals(state)) {
            arena.cantaraHide();
            if (now - arena.defeatedTick() < tune.rearmTicks) {
                return;
            }
            for (final ServerPlayer p : here) {
                if (!LoamArena.has(p, arena.advancementId())) {
                    NimbrelArena.reset(level, arena, tune);
                    return;
                }
            }
            return;
        }

        // Any state other than active, defeated or gate_open counts as idle: a fight starts only
        // when the gate condition holds (if required) and someone is present.
        if (!"active".equals(state)) {
            if (tune.requiresGate && !NimbrelArena.gateReady(level, arena, tune)) {
                return;
            }
            if (here.isEmpty()) {
                return;
            }
            NimbrelArena.activate(level, arena, tune, here);
            return;
        }

        // Nobody present: the fight keeps running until away reaches 600, then the arena resets
        // and the boss is discarded.
        if (here.isEmpty()) {
            tune.away += 10;
            if (tune.away >= 600) {
                NimbrelArena.reset(level, arena, tune);
            }
            arena.touch();
            return;
        }
        // Any presence clears the away count, so only an unbroken empty stretch causes a reset.
        tune.away = 0;
        NimbrelArena.fight(level, arena, tune, here, now);
        arena.touch();
    }

    /**
     * Drops the controller from the shared set; uses the stored position as given, which relies on
     * BlockPos equality rather than identity.
     */
    public static void unload(final LoamArena arena) {
        CONTROLLERS.remove(arena.controllerPos());
    }

    /// A cell is struck. Discharge into the shepherd, expose it once enough cells have been hit,
    /// and remove the cell. The count is kept on the nearest Nimbrel arena when there is one.
    public static void cellHit(final ServerLevel level, final NimbrelMob shepherd, final NimbrelMob cell) {
        // The arena search uses a 48-block radius, and the broadcast below uses 2304.0, which is
        // 48 squared, so both reach the same distance.
        final LoamArena arena = NimbrelArena.nearest(level, shepherd.blockPosition(), 48.0);
        // Without an arena, struck is 2 if the shepherd is already exposed and 1 otherwise, and
        // the threshold below is 2, so the first cell of an unexposed shepherd never exposes it in
        // that case.
        int struck = shepherd.exposed() ? 2 : 1;
        int damage = 40;
        // Only arenas whose lair id starts with "nimbrel/" keep the count; the tune's cell total
        // then decides exposure and its cellDamage replaces the default 40.
        if (arena != null && arena.lairId().startsWith("nimbrel/")) {
            final NimbrelTune tune = arena.nimbrelTune();
            tune.cells++;
            struck = tune.cells;
            damage = tune.cellDamage;
            arena.touch();
        }
        shepherd.discharge(level, damage);
        // Exposure happens at most once per shepherd: the !exposed check stops the sound and
        // message from repeating on later cells.
        if (struck >= (arena == null ? 2 : arena.nimbrelTune().cellsToExpose) && !shepherd.exposed()) {
            shepherd.markExposed(true);
            final SoundEvent expose = BuiltInRegistries.SOUND_EVENT.getValue(
                    Mineversity.id("entity.lightning_shepherd.exposed"));
            if (expose != null) {
                level.playSound(null, shepherd.blockPosition(), expose, SoundSource.HOSTILE, 1.0F, 1.0F);
            }
            for (final ServerPlayer p : level.players()) {
                if (p.distanceToSqr(shepherd) < 2304.0) {
                    LoamPlay.tell(p, "mineversity.nimbrel.shepherd.exposed");
                }
            }
        }
        // The cell is always removed, whether or not it exposed the shepherd.
        cell.discard();
    }

    private static void activate(final ServerLevel level, final LoamArena arena, final NimbrelTune tune,
            final List<ServerPlayer> here) {
        // No matching boss kind means the arena stays idle; step will retry activation next time.
        final NimbrelMobs.Kind kind = NimbrelArena.boss(arena);
        if (kind == null) {
            return;
        }
        // With a marker, the boss spawns at it; the siren alone is lifted by tune.hover. Without
        // one it spawns at the controller's centre, spawnDy above.
        final Entity hover = tune.marker.isEmpty() ? null : NimbrelArena.marker(level, arena, tune.marker);
        final double x = hover == null ? arena.controllerPos().getX() + 0.5 : hover.getX();
        final double y = hover == null
                ? arena.controllerPos().getY() + tune.spawnDy
                : hover.getY() + (kind == NimbrelMobs.Kind.SIREN ? tune.hover : 0);
        final double z = hover == null ? arena.controllerPos().getZ() + 0.5 : hover.getZ();

        final NimbrelMob mob = NimbrelMobs.spawn(kind, level, x, y, z);
        if (mob == null) {
            return;
        }
        // Only a whale placed at a marker is set to orbit it; a whale spawned at the controller
        // has no orbit.
        if (kind == NimbrelMobs.Kind.WHALE && hover != null) {
            mob.orbit(hover.blockPosition(), tune.orbitRadius, tune.period, true, tune.deckY);
        }
        arena.trackedBoss(mob.getUUID());
        arena.fightState("active");
        arena.fightAge(0);
        tune.away = 0;
        // Timers are set relative to now so each fight starts fresh: the first song and gust come
        // one full interval in, the first cell after 40 ticks.
        tune.nextSong = level.getGameTime() + tune.songEvery;
        tune.nextGust = level.getGameTime() + tune.gustEvery;
        tune.nextCell = level.getGameTime() + 40L;
        NimbrelArena.bar(level, arena, tune, mob, here);
        arena.touch();
    }

    private static void fight(final ServerLevel level, final LoamArena arena, final NimbrelTune tune,
            final List<ServerPlayer> here, final long now) {
        // Resolves the tracked boss by UUID each step rather than holding a reference, so chunk
        // unloads and reloads are tolerated.
        final Entity entity = arena.trackedBoss() == null ? null : level.getEntity(arena.trackedBoss());
        // While the arena's entities are still loading, a missing boss is waited for. Otherwise,
        // if the tracked boss cannot be found in the level or is dead, the fight counts as won.
        // This includes a null tracked id.
        if (entity == null && arena.trackedBoss() != null
                && !level.areEntitiesLoaded(ChunkPos.containing(arena.controllerPos()).pack())) {
            return;
        }
        // A pattern match also rejects an entity of another type under the same UUID, treating it
        // like a missing boss.
        if (!(entity instanceof final NimbrelMob mob) || !mob.isAlive()) {
            NimbrelArena.victory(level, arena, tune, here);
            return;
        }
        NimbrelArena.bar(level, arena, tune, mob, here);

        final NimbrelMobs.Kind kind = mob.kind();
        // The whale's health is ignored while holes remain; when none are left it takes damage
        // equal to its current health.
        if (kind == NimbrelMobs.Kind.WHALE && mob.holesLeft() <= 0) {
            // No holes left: finish the whale off.
            mob.hurtServer(level, level.damageSources().magic(), mob.getHealth());
            return;
        }
        if (kind == NimbrelMobs.Kind.SIREN) {
            NimbrelArena.song(level, arena, tune, here, now);
            NimbrelArena.gust(level, tune, here, now);
        } else if (kind == NimbrelMobs.Kind.SHEPHERD) {
            NimbrelArena.storm(level, arena, tune);
            NimbrelArena.cells(level, arena, tune, now);
        } else if (kind == NimbrelMobs.Kind.AURELLE) {
            NimbrelArena.court(level, arena, tune, mob, here, now);
        }
    }

    /**
     * Two phases driven by tune.telling: when nextSong passes, the tell starts and lasts songTell
     * ticks with petals each step; when tellUntil passes, every present player is reversed for
     * reverseTicks and the next song is scheduled songEvery later.
     */
    private static void song(final ServerLevel level, final LoamArena arena, final NimbrelTune tune,
            final List<ServerPlayer> here, final long now) {
        // The reversal: a tell with petals over the arena, then the inversion.
        if (!tune.telling && now >= tune.nextSong) {
            tune.telling = true;
            tune.tellUntil = now + tune.songTell;
            for (final ServerPlayer p : here) {
                LoamPlay.tell(p, "mineversity.nimbrel.siren.tell");
            }
            final SoundEvent tell = BuiltInRegistries.SOUND_EVENT.getValue(
                    Mineversity.id("entity.galeblossom_siren.song_tell"));
            if (tell != null) {
                level.playSound(null, arena.controllerPos(), tell, SoundSource.HOSTILE, 1.0F, 1.0F);
            }
        }
        if (tune.telling) {
            level.sendParticles(ParticleTypes.CHERRY_LEAVES,
                    arena.controllerPos().getX() + 0.5, arena.controllerPos().getY() + 2.0,
                    arena.controllerPos().getZ() + 0.5, 6, 1.5, 0.4, 1.5, 0.02);
            if (now >= tune.tellUntil) {
                tune.telling = false;
                tune.nextSong = now + tune.songEvery;
                for (final ServerPlayer p : here) {
                    NimbrelPlay.reverse(p, tune.reverseTicks);
                    LoamPlay.tell(p, "mineversity.nimbrel.siren.song");
                }
                final SoundEvent song = BuiltInRegistries.SOUND_EVENT.getValue(
                        Mineversity.id("entity.galeblossom_siren.song"));
                if (song != null) {
                    level.playSound(null, arena.controllerPos(), song, SoundSource.HOSTILE, 1.0F, 1.0F);
                }
            }
        }
    }

    /**
     * Fires at most once per gustEvery ticks; each present player is pushed toward the nearest
     * unsupported block found by edge, with a small fixed lift of 0.15.
     */
    private static void gust(final ServerLevel level, final NimbrelTune tune, final List<ServerPlayer> here,
            final long now) {
        if (now < tune.nextGust) {
            return;
        }
        tune.nextGust = now + tune.gustEvery;
        for (final ServerPlayer p : here) {
            final Vec3 out = NimbrelArena.edge(level, p.blockPosition());
            p.push(out.x * tune.gustPush, 0.15, out.z * tune.gustPush);
            // Flags the player's velocity for sending so the push reaches the client.
            p.syncVelocity = true;
            level.sendParticles(ParticleTypes.CLOUD, p.getX(), p.getY() + 0.5, p.getZ(), 6, 0.3, 0.2, 0.3, 0.02);
        }
        final SoundEvent gust = BuiltInRegistries.SOUND_EVENT.getValue(
                Mineversity.id("entity.galeblossom_siren.gust"));
        if (gust != null && !here.isEmpty()) {
            level.playSound(null, here.getFirst().blockPosition(), gust, SoundSource.HOSTILE, 0.7F, 1.0F);
        }
    }

    /**
     * Spawns at most one cell per cellEvery ticks, only while fewer than maxCells cells are inside
     * the arena box, at a random "mv_storm_cell" marker; without markers no cell appears, but the
     * timer still advances.
     */
    private static void cells(final ServerLevel level, final LoamArena arena, final NimbrelTune tune,
            final long now) {
        if (now < tune.nextCell) {
            return;
        }
        tune.nextCell = now + tune.cellEvery;
        final int live = level.getEntitiesOfClass(NimbrelMob.class,
                NimbrelArena.box(arena, tune), e -> e.kind() == NimbrelMobs.Kind.CELL).size();
        if (live >= tune.maxCells) {
            return;
        }
        final List<Entity> marks = NimbrelArena.markers(level, arena, "mv_storm_cell");
        if (marks.isEmpty()) {
            return;
        }
        final Entity mark = marks.get(level.getRandom().nextInt(marks.size()));
        NimbrelMobs.spawn(NimbrelMobs.Kind.CELL, level, mark.getX(), mark.getY(), mark.getZ());
        // Recomputes the present players rather than taking them as a parameter.
        for (final ServerPlayer p : NimbrelArena.present(level, arena, tune)) {
            LoamPlay.tell(p, "mineversity.nimbrel.shepherd.cell");
        }
    }

    /**
     * Visual only: rain spread over the box top and sparks four blocks above the controller.
     */
    private static void storm(final ServerLevel level, final LoamArena arena, final NimbrelTune tune) {
        final AABB box = NimbrelArena.box(arena, tune);
        level.sendParticles(ParticleTypes.RAIN,
                (box.minX + box.maxX) * 0.5, box.maxY, (box.minZ + box.maxZ) * 0.5,
                24, tune.yRange, 4.0, tune.yRange, 0.0);
        level.sendParticles(ParticleTypes.ELECTRIC_SPARK,
                (box.minX + box.maxX) * 0.5, arena.controllerPos().getY() + 4.0,
                (box.minZ + box.maxZ) * 0.5, 8, 6.0, 2.0, 6.0, 0.01);
    }

    /**
     * The queen's step: cycle the platforms, gust the players, and split once when health falls to
     * phase2At; tune.split stops the split from repeating.
     */
    private static void court(final ServerLevel level, final LoamArena arena, final NimbrelTune tune,
            final NimbrelMob aurelle, final List<ServerPlayer> here, final long now) {
        NimbrelArena.plates(level, arena, tune, aurelle, now);
        NimbrelArena.gust(level, tune, here, now);
        if (!tune.split && aurelle.getHealth() <= tune.phase2At) {
            NimbrelArena.split(level, arena, tune, aurelle, here);
        }
    }

    private static void plates(final ServerLevel level, final LoamArena arena, final NimbrelTune tune,
            final NimbrelMob aurelle, final long now) {
        // Platform markers are read once and cached in the tune; later steps reuse the cached
        // positions.
        if (!tune.scanned) {
            tune.platforms.clear();
            for (final Entity m : NimbrelArena.markers(level, arena, "mv_court_platform")) {
                tune.platforms.add(m.blockPosition());
            }
            tune.scanned = true;
        }
        // The platform nearest the queen always stays solid.
        BlockPos safe = null;
        double near = Double.MAX_VALUE;
        for (final BlockPos p : tune.platforms) {
            // Distance is horizontal only, since the queen's own Y is used for the platform.
            final double d = aurelle.distanceToSqr(p.getX(), aurelle.getY(), p.getZ());
            if (d < near) {
                near = d;
                safe = p;
            }
        }
        // Each platform runs a 190-tick cycle, offset by 100 ticks per index: at now 1000 the
        // first platform is at (1000+100)%190 = 150 and the second at (1000+200)%190 = 60. Phases
        // below plateSolid are solid, then plateFade ticks fading, then cloud.
        final int period = 90 + 100;
        int gone = 0;
        int index = 0;
        for (final BlockPos p : tune.platforms) {
            index++;
            final int phase = (int) ((now + index * 100L) % period);
            NimbrelBlocks.Phase want = phase < tune.plateSolid
                    ? NimbrelBlocks.Phase.SOLID
                    : phase < tune.plateSolid + tune.plateFade
                            ? NimbrelBlocks.Phase.FADING
                            : NimbrelBlocks.Phase.CLOUD;
            // At most three platforms may be non-solid at once; the fourth and later ones in
            // iteration order are forced solid, and so is the safe platform regardless of its
            // phase.
            if (p.equals(safe) || (want != NimbrelBlocks.Phase.SOLID && gone >= 3)) {
                want = NimbrelBlocks.Phase.SOLID;
            }
            if (want != NimbrelBlocks.Phase.SOLID) {
                gone++;
            }
            NimbrelArena.paint(level, p, want);

            // The fade sound plays only in the first 10 ticks of the fading window, and the plates
            // warning is given once per fight until reset clears toldPlates.
            if (want == NimbrelBlocks.Phase.FADING && phase < tune.plateSolid + 10) {
                NimbrelBlocks.play(level, p, "event.nimbrel.gale_plate_fade");
                if (!tune.toldPlates) {
                    tune.toldPlates = true;
                    for (final ServerPlayer nearby : level.players()) {
                        // 4096.0 is 64 squared, so players within 64 blocks of the fading platform
                        // are warned.
                        if (nearby.distanceToSqr(Vec3.atCenterOf(p)) < 4096.0) {
                            LoamPlay.tell(nearby, "mineversity.nimbrel.aurelle.plates");
                        }
                    }
                    final SoundEvent line = BuiltInRegistries.SOUND_EVENT.getValue(
                            Mineversity.id("entity.drift_queen_aurelle.plates"));
                    if (line != null) {
                        level.playSound(null, p, line, SoundSource.HOSTILE, 1.0F, 1.0F);
                    }
                }
            }
            if (want == NimbrelBlocks.Phase.SOLID && phase < 10) {
                NimbrelBlocks.play(level, p, "event.nimbrel.gale_plate_solid");
            }
        }
    }

    /**
     * Sets the phase on every plate block in a 17x5x17 box around the platform position, skipping
     * blocks already in that phase to avoid needless updates; nothing happens when the plate block
     * is not registered.
     */
    private static void paint(final ServerLevel level, final BlockPos at, final NimbrelBlocks.Phase phase) {
        if (NimbrelBlocks.PLATE == null) {
            return;
        }
        for (final BlockPos p : BlockPos.betweenClosed(at.offset(-8, -2, -8), at.offset(8, 2, 8))) {
            final BlockState state = level.getBlockState(p);
            if (state.is(NimbrelBlocks.PLATE) && state.getValue(NimbrelBlocks.PHASE) != phase) {
                level.setBlock(p, state.setValue(NimbrelBlocks.PHASE, phase), Block.UPDATE_ALL);
            }
        }
    }

    /**
     * Hides the queen's body and spawns seven bells evenly round a 10-block ring about the
     * controller, one of which is randomly marked as the core; each bell records the queen's UUID
     * as its owner.
     */
    private static void split(final ServerLevel level, final LoamArena arena, final NimbrelTune tune,
            final NimbrelMob aurelle, final List<ServerPlayer> here) {
        tune.split = true;
        aurelle.hideBody(true);
        final int core = level.getRandom().nextInt(7);
        final BlockPos at = arena.controllerPos();
        for (int i = 0; i < 7; i++) {
            // Angles step by 2π/7: bell 0 sits at +x, bell 1 about 51 degrees round, and so on.
            final double a = (i / 7.0) * Math.PI * 2.0;
            final NimbrelMob bell = NimbrelMobs.spawn(NimbrelMobs.Kind.BELL, level,
                    at.getX() + 0.5 + Math.cos(a) * 10.0, at.getY() + tune.spawnDy,
                    at.getZ() + 0.5 + Math.sin(a) * 10.0);
            if (bell != null) {
                bell.ownQueen(aurelle.getUUID());
                bell.markCore(i == core);
            }
        }
        for (final ServerPlayer p : here) {
            LoamPlay.tell(p, "mineversity.nimbrel.aurelle.split");
        }
        final SoundEvent split = BuiltInRegistries.SOUND_EVENT.getValue(
                Mineversity.id("entity.drift_queen_aurelle.split"));
        if (split != null) {
            level.playSound(null, at, split, SoundSource.HOSTILE, 1.0F, 1.0F);
        }
    }

    /**
     * partUntil 0 means the gate has not started parting. While parting, particles show in
     * alternating 10-tick windows; when it ends, walls go, the gate is marked open level-wide, and
     * players within 16 blocks (256 squared) are granted the advancement.
     */
    private static void gate(final ServerLevel level, final LoamArena arena, final NimbrelTune tune, final long now) {
        if (tune.partUntil > 0L) {
            if (now < tune.partUntil) {
                if ((now / 10) % 2 == 0) {
                    NimbrelBlocks.part(level, arena.controllerPos());
                }
                return;
            }
            NimbrelArena.removeWalls(level, arena, tune);
            NimbrelPlay.markGate(level);
            arena.fightState("gate_open");
            for (final ServerPlayer p : level.players()) {
                if (p.distanceToSqr(Vec3.atCenterOf(arena.controllerPos())) <= 256.0) {
                    // A blank arena advancement id falls back to the storm wall advancement.
                    LoamArena.grant(p, arena.advancementId().isBlank()
                            ? "mineversity:nimbrel/storm_wall" : arena.advancementId());
                    LoamPlay.tell(p, "mineversity.nimbrel.gate.open");
                }
            }
            arena.touch();
            return;
        }
        final int lit = NimbrelArena.filled(level, arena);
        // Parting starts once the filled socket count reaches tune.sockets; until then this runs
        // every step.
        if (lit >= tune.sockets) {
            tune.partUntil = now + tune.partTicks;
            arena.touch();
        }
    }

    /**
     * Counts filled sockets in a 49x17x49 box around the controller; returns 0 when the socket
     * block is not registered.
     */
    private static int filled(final ServerLevel level, final LoamArena arena) {
        if (NimbrelBlocks.SOCKET == null) {
            return 0;
        }
        int n = 0;
        final BlockPos at = arena.controllerPos();
        for (final BlockPos p : BlockPos.betweenClosed(at.offset(-24, -8, -24), at.offset(24, 8, 24))) {
            final BlockState state = level.getBlockState(p);
            if (state.is(NimbrelBlocks.SOCKET) && state.getValue(LoamBlocks.FILLED)) {
                n++;
            }
        }
        return n;
    }

    /// The storm wall ring around its marker: players on or above its floor who touch the ring are
    /// pushed outward and hurt.
    private static void curtain(final ServerLevel level, final LoamArena arena, final NimbrelTune tune) {
        // The ring centres on the "mv_storm_wall" marker, or on the controller when there is none,
        // and its floor is the centre's Y.
        final Entity anchor = NimbrelArena.marker(level, arena, "mv_storm_wall");
        final double cx = anchor == null ? arena.controllerPos().getX() + 0.5 : anchor.getX();
        final double cz = anchor == null ? arena.controllerPos().getZ() + 0.5 : anchor.getZ();
        final double floor = anchor == null ? arena.controllerPos().getY() : anchor.getY();
        for (final ServerPlayer p : level.players()) {
            if (p.getY() < floor) {
                continue;
            }
            final double dx = p.getX() - cx;
            final double dz = p.getZ() - cz;
            final double d = Math.sqrt(dx * dx + dz * dz);
            // Players whose horizontal distance differs from wallRadius by more than wallThickness
            // plus 0.8 are left alone; the d < 0.2 test also keeps the division below away from a
            // near-zero length.
            if (Math.abs(d - tune.wallRadius) > tune.wallThickness + 0.8 || d < 0.2) {
                continue;
            }
            // Pushes 0.8 along the outward unit vector from the centre and deals 2 magic damage
            // per step while the player stays in the band.
            p.push(dx / d * 0.8, 0.05, dz / d * 0.8);
            p.hurtServer(level, level.damageSources().magic(), 2.0F);
            level.sendParticles(ParticleTypes.ELECTRIC_SPARK, p.getX(), p.getY() + 1.0, p.getZ(), 6, 0.2, 0.4, 0.2, 0.02);
        }
    }

    private static void victory(final ServerLevel level, final LoamArena arena, final NimbrelTune tune,
            final List<ServerPlayer> here) {
        // Rewards go to everyone present now plus any online player with earned presence,
        // collected in a set so no one is counted twice.
        final Set<ServerPlayer> crowd = new HashSet<>(here);
        for (final ServerPlayer p : level.players()) {
            if (arena.presence().getOrDefault(p.getUUID(), 0) > 0) {
                crowd.add(p);
            }
        }
        final String advancement = arena.advancementId();
        final String sigil = NimbrelArena.sigil(arena);
        final boolean flies = arena.lairId().contains("court") || arena.lairId().contains("citadel");
        for (final ServerPlayer player : crowd) {
            // First-time winners only get the sigil and, for court or citadel lairs, the relic
            // unless their attachment already has the sky mark; the advancement is granted to
            // everyone in the crowd.
            if (!LoamArena.has(player, advancement)) {
                if (sigil != null) {
                    final Item drop = BuiltInRegistries.ITEM.getValue(Mineversity.id(sigil));
                    if (drop != null) {
                        LoamPlay.give(player, new ItemStack(drop));
                    }
                }
                if (flies && NimbrelItems.RELIC != null) {
                    final LoamMarks marks = player.getAttached(ModAttachments.LOAM);
                    if (marks == null || !marks.sky()) {
                        LoamPlay.give(player, new ItemStack(NimbrelItems.RELIC));
                    }
                }
            }
            LoamArena.grant(player, advancement);
            if (flies) {
                NimbrelArena.eject(level, arena, player);
            }
        }
        // Cleanup runs after rewards: walls, bells and decks go, the state becomes defeated with
        // its tick recorded, and the boss bar is hidden.
        NimbrelArena.removeWalls(level, arena, tune);
        NimbrelArena.clearBells(level, arena, tune);
        arena.fightState("defeated");
        arena.defeatedTick(level.getGameTime());
        tune.defeatedAt = level.getGameTime();
        arena.cantaraHide();
        arena.touch();
    }

    /**
     * Returns the arena to "dormant": discards the tracked boss if it is loaded, clears bells and
     * decks, repaints cached platforms solid, and clears the per-fight flags so the next
     * activation starts over.
     */
    private static void reset(final ServerLevel level, final LoamArena arena, final NimbrelTune tune) {
        final Entity old = arena.trackedBoss() == null ? null : level.getEntity(arena.trackedBoss());
        if (old != null) {
            old.discard();
        }
        NimbrelArena.clearBells(level, arena, tune);
        for (final BlockPos p : tune.platforms) {
            NimbrelArena.paint(level, p, NimbrelBlocks.Phase.SOLID);
        }
        tune.split = false;
        tune.cells = 0;
        tune.away = 0;
        tune.toldPlates = false;
        tune.telling = false;
        arena.trackedBoss(null);
        arena.fightState("dormant");
        arena.cantaraHide();
        arena.touch();
    }

    /**
     * Calls every reliquary block entity within 24 blocks horizontally, 16 below and 48 above the
     * controller, so the eject applies to each reliquary in that region.
     */
    private static void eject(final ServerLevel level, final LoamArena arena, final ServerPlayer player) {
        final BlockPos at = arena.controllerPos();
        for (final BlockPos p : BlockPos.betweenClosed(at.offset(-24, -16, -24), at.offset(24, 48, 24))) {
            if (level.getBlockEntity(p) instanceof final LoamBlocks.Reliquary reliquary) {
                reliquary.eject(player, level.getBlockState(p));
            }
        }
    }

    /**
     * Positions are copied out first and removed in a second pass; betweenClosed hands back one
     * reused mutable position, hence immutable(), and the scan is not disturbed by removals.
     */
    private static void removeWalls(final ServerLevel level, final LoamArena arena, final NimbrelTune tune) {
        if (NimbrelBlocks.WALL == null) {
            return;
        }
        // The scan is a cube of side 2r+1 with r at least 1; a gateRadius of 0 still checks a
        // 3x3x3 cube.
        final int radius = Math.max(1, tune.gateRadius);
        final BlockPos controller = arena.controllerPos();
        final List<BlockPos> walls = new ArrayList<>();
        for (final BlockPos p : BlockPos.betweenClosed(controller.offset(-radius, -radius, -radius),
                controller.offset(radius, radius, radius))) {
            if (level.getBlockState(p).is(NimbrelBlocks.WALL)) {
                walls.add(p.immutable());
            }
        }
        for (final BlockPos p : walls) {
            NimbrelBlocks.part(level, p);
            level.removeBlock(p, false);
        }
    }

    /**
     * Removes both bells and deck mobs inside the arena box.
     */
    private static void clearBells(final ServerLevel level, final LoamArena arena, final NimbrelTune tune) {
        for (final NimbrelMob bell : level.getEntitiesOfClass(NimbrelMob.class,
                NimbrelArena.box(arena, tune),
                e -> e.kind() == NimbrelMobs.Kind.BELL || e.kind() == NimbrelMobs.Kind.DECK)) {
            bell.discard();
        }
    }

    private static void bar(final ServerLevel level, final LoamArena arena, final NimbrelTune tune,
            final NimbrelMob mob, final List<ServerPlayer> here) {
        // Health fraction, guarded against a zero max; the whale instead shows holes left out of
        // 180, clamped to 0..1 below.
        float fraction = mob.getMaxHealth() <= 0.0F ? 0.0F : mob.getHealth() / mob.getMaxHealth();
        if (mob.kind() == NimbrelMobs.Kind.WHALE) {
            fraction = mob.holesLeft() / 180.0F;
        }
        final BossEvent.BossBarColor color = switch (mob.kind()) {
            case WHALE -> BossEvent.BossBarColor.WHITE;
            case SIREN, AURELLE -> BossEvent.BossBarColor.PINK;
            case SHEPHERD -> BossEvent.BossBarColor.BLUE;
            default -> BossEvent.BossBarColor.WHITE;
        };
        // The bar reaches a wider crowd, 16 blocks beyond both radius and height band, falling
        // back to the present players when that crowd is empty.
        final List<ServerPlayer> watch = new ArrayList<>(
                arena.crowd(level, arena.arenaRadius() + 16.0, tune.yRange + 16.0));
        if (watch.isEmpty()) {
            watch.addAll(here);
        }
        arena.cantaraBar(Component.translatable(mob.getType().getDescriptionId()),
                color, Math.clamp(fraction, 0.0F, 1.0F), watch);
    }

    /**
     * True if the gate is open level-wide, or if a registered controller within gateSearch blocks
     * belongs to a storm wall lair in state "gate_open".
     */
    private static boolean gateReady(final ServerLevel level, final LoamArena arena, final NimbrelTune tune) {
        if (NimbrelPlay.gateOpen(level)) {
            return true;
        }
        for (final BlockPos pos : CONTROLLERS) {
            if (pos.distSqr(arena.controllerPos()) > (double) tune.gateSearch * tune.gateSearch) {
                continue;
            }
            if (level.getBlockEntity(pos) instanceof final LoamArena other
                    && other.lairId().contains("storm_wall") && "gate_open".equals(other.fightState())) {
                return true;
            }
        }
        return false;
    }

    private static List<ServerPlayer> present(final ServerLevel level, final LoamArena arena, final NimbrelTune tune) {
        final List<ServerPlayer> out = new ArrayList<>();
        // Players from the crowd lower than yRange plus 16 below the controller are excluded.
        final double floor = arena.controllerPos().getY() - tune.yRange - 16.0;
        for (final ServerPlayer p : arena.crowd(level, arena.arenaRadius(), tune.yRange)) {
            if (p.getY() >= floor) {
                out.add(p);
            }
        }
        return out;
    }

    /**
     * An exact match on the boss key wins; otherwise the lair id picks the kind by substring or
     * "lair_N" suffix, checked in order, and an unmatched lair gives null so no fight starts.
     */
    private static NimbrelMobs.Kind boss(final LoamArena arena) {
        final String key = arena.bossKey();
        for (final NimbrelMobs.Kind kind : NimbrelMobs.Kind.values()) {
            if (kind.id.equals(key)) {
                return kind;
            }
        }
        final String lair = arena.lairId();
        if (lair.contains("whale") || lair.endsWith("lair_1")) {
            return NimbrelMobs.Kind.WHALE;
        }
        if (lair.contains("siren") || lair.endsWith("lair_2")) {
            return NimbrelMobs.Kind.SIREN;
        }
        if (lair.contains("stormfold") || lair.endsWith("lair_3")) {
            return NimbrelMobs.Kind.SHEPHERD;
        }
        if (lair.contains("court") || lair.contains("citadel")) {
            return NimbrelMobs.Kind.AURELLE;
        }
        return null;
    }

    /**
     * Court and citadel lairs, and any unmatched lair, get no sigil.
     */
    private static String sigil(final LoamArena arena) {
        final String lair = arena.lairId();
        if (lair.contains("whale") || lair.endsWith("lair_1")) {
            return "sigil_cumulith";
        }
        if (lair.contains("siren") || lair.endsWith("lair_2")) {
            return "sigil_galeblossom_siren";
        }
        if (lair.contains("stormfold") || lair.endsWith("lair_3")) {
            return "sigil_lightning_shepherd";
        }
        return null;
    }

    /**
     * Returns the first marker with the tag, or null when there is none.
     */
    private static Entity marker(final ServerLevel level, final LoamArena arena, final String tag) {
        for (final Entity e : NimbrelArena.markers(level, arena, tag)) {
            return e;
        }
        return null;
    }

    /**
     * Searches the arena box for marker entities carrying the given tag.
     */
    private static List<Entity> markers(final ServerLevel level, final LoamArena arena, final String tag) {
        final List<Entity> out = new ArrayList<>();
        for (final Entity e : level.getEntitiesOfClass(Entity.class, NimbrelArena.box(arena, arena.nimbrelTune()),
                e -> e.getType() == EntityTypes.MARKER && e.entityTags().contains(tag))) {
            out.add(e);
        }
        return out;
    }

    /**
     * A box around the controller, widened 8 beyond the arena radius horizontally and at least 32
     * vertically.
     */
    private static AABB box(final LoamArena arena, final NimbrelTune tune) {
        return new AABB(arena.controllerPos()).inflate(
                arena.arenaRadius() + 8.0, Math.max(32.0, tune.yRange + 16.0), arena.arenaRadius() + 8.0);
    }

    private static LoamArena nearest(final ServerLevel level, final BlockPos at, final double within) {
        LoamArena best = null;
        // Starts at within squared so only controllers strictly closer than within count, and each
        // must still hold a LoamArena block entity.
        double bestD = within * within;
        for (final BlockPos pos : CONTROLLERS) {
            final double d = pos.distSqr(at);
            if (d < bestD && level.getBlockEntity(pos) instanceof final LoamArena arena) {
                bestD = d;
                best = arena;
            }
        }
        return best;
    }

    /// Unit direction from `at` toward the nearest block within eight with nothing solid beneath it;
    /// zero if there is none. Gusts push players that way.
    private static Vec3 edge(final ServerLevel level, final BlockPos at) {
        // Scans a 17x17 square one block below; bestD starts at 64 and d must exceed 0.1, so the
        // player's own column and anything 8 or more away are ignored. A hole at (3,4) gives d 25
        // and the vector (3,-1,4), about (0.59,-0.20,0.78) once normalized; gust uses only its x
        // and z.
        BlockPos best = at;
        double bestD = 64.0;
        for (int dx = -8; dx <= 8; dx++) {
            for (int dz = -8; dz <= 8; dz++) {
                final BlockPos p = at.offset(dx, -1, dz);
                if (level.getBlockState(p).getCollisionShape(level, p).isEmpty()) {
                    final double d = dx * dx + dz * dz;
                    if (d < bestD && d > 0.1) {
                        bestD = d;
                        best = p;
                    }
                }
            }
        }
        final Vec3 out = Vec3.atCenterOf(best).subtract(Vec3.atCenterOf(at));
        if (out.lengthSqr() < 1.0e-2) {
            return new Vec3(0.0, 0.0, 0.0);
        }
        return out.normalize();
    }
}

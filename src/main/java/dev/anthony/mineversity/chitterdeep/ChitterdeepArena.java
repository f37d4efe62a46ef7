/*
 * Runs one server-side step of a Chitterdeep arena controller as a state machine keyed by the
 * arena's fight state string. A gate-mode controller counts filled sockets, waits out a parting
 * delay, removes seals and records "gate_open". Other controllers go from dormant to "active" once
 * players are present (and, if required, a spire gate is open). They then run a per-boss routine
 * on every step, move to "defeated" when the boss dies, and drop back to "dormant" after everyone
 * leaves or after the re-arm delay. Per-fight runtime lives in the arena's ChitterdeepTune, and
 * arena features are found as tagged marker entities inside a box around the controller. A static
 * set of controller positions lets one arena read another's gate state.
 */
package dev.anthony.mineversity.chitterdeep;

import dev.anthony.mineversity.Mineversity;
import dev.anthony.mineversity.block.PlanetBlocks;
import dev.anthony.mineversity.block.PlanetForms;
import dev.anthony.mineversity.loam.LoamArena;
import dev.anthony.mineversity.loam.LoamBlocks;
import dev.anthony.mineversity.loam.LoamPlay;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Vec3i;
import net.minecraft.core.particles.BlockParticleOption;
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
import net.minecraft.world.entity.ai.attributes.AttributeInstance;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.LadderBlock;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

/**
 * Drives the Chitterdeep arena controllers: the spire gate, the four boss fights,
 * victory rewards and resets. Positions come from marker entities tagged in the
 * arena rather than from fixed coordinates.
 */
public final class ChitterdeepArena {

    /**
     * Positions only, with no level attached, so gateReady reads each entry against whichever
     * level it is given; step adds an entry each call and unload removes it.
     */
    private static final Set<BlockPos> CONTROLLERS = new HashSet<>();

    private ChitterdeepArena() {
    }

    /**
     * Order matters: the gate-mode check comes first, "gate_open" short-circuits before presence
     * is credited, and "defeated" is handled before the dormant and active branches, so each state
     * reaches exactly one branch per call.
     */
    public static void step(ServerLevel level, LoamArena arena) {
        // Re-adding on every step is harmless for a HashSet; immutable() keeps the stored key from
        // changing if the position handed back is a mutable one.
        CONTROLLERS.add(arena.controllerPos().immutable());
        ChitterdeepTune tune = arena.chitterTune();
        long now = level.getGameTime();
        String state = arena.fightState();

        // A gate controller keeps running gate() until it records "gate_open"; from then on it
        // falls to the next test and only hides its bar.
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
            // Each present player gains 10 presence per step, so three steps in the arena give 30;
            // victory credits anyone whose total is above zero.
            arena.presence().merge(player.getUUID(), 10, Integer::sum);
        }

        if ("defeated".equals(state)) {
            arena.cantaraHide();
            // Nothing re-arms until rearmTicks game ticks have passed since defeatedTick.
            if (now - arena.defeatedTick() < tune.rearmTicks) {
                return;
            }
            // Re-arm only when someone present has not yet earned the advancement.
            for (ServerPlayer player : here) {
                if (!LoamArena.has(player, arena.advancementId())) {
                    reset(level, arena, tune);
                    return;
                }
            }
            // When nobody is present, or every present player already has the advancement, the
            // arena stays defeated.
            return;
        }
        // Covers "dormant", which reset writes, and any other state string.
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
        // Empty steps add 10 to away, so 60 consecutive empty steps reach 600 and reset the fight;
        // one present player zeroes the count below.
        if (here.isEmpty()) {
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
     * Resolves which boss to run, picks a spawn point, spawns the boss and only then records the
     * fight state, timers and presence, and finally spawns any kind-specific followers or swarm.
     */
    private static void activate(ServerLevel level, LoamArena arena, ChitterdeepTune tune,
                                 List<ServerPlayer> here) {
        ChitterdeepMobs.Kind kind = boss(arena);
        if (kind == null) {
            return;
        }
        // With no spawn marker tag, or no marker found with that tag, the boss spawns relative to
        // the controller block instead.
        Entity chamber = tune.spawnMarker.isEmpty()
                ? null : marker(level, arena, tune, tune.spawnMarker);
        // The controller fallback centres the spawn on the block in X and Z and raises it by
        // spawnDy.
        double x = chamber == null ? arena.controllerPos().getX() + 0.5 : chamber.getX();
        double y = chamber == null ? arena.controllerPos().getY() + tune.spawnDy : chamber.getY();
        double z = chamber == null ? arena.controllerPos().getZ() + 0.5 : chamber.getZ();

        // Spawn the boss before committing fight state, so a failed spawn leaves the
        // fight state untouched.
        ChitterdeepMob boss = ChitterdeepMobs.spawn(kind, level, x, y, z);
        if (boss == null) {
            return;
        }
        // Presence from earlier fights is dropped; everyone present at the start begins with 10.
        arena.presence().clear();
        for (ServerPlayer player : here) {
            arena.presence().put(player.getUUID(), 10);
        }
        arena.trackedBoss(boss.getUUID());
        arena.fightState("active");
        arena.fightAge(0);
        tune.fightStart = level.getGameTime();
        tune.away = 0;
        // Egg and dive timers are scheduled from the fight start; only the empress routine reads
        // them.
        tune.nextEgg = tune.fightStart + tune.eggEvery;
        tune.nextDive = tune.fightStart + tune.diveEvery;

        // The excavator gets ten segments with follow indices 0 to 9 and a tail at index 10, all
        // spawned at the boss point; a segment that fails to spawn still uses up its index.
        if (kind == ChitterdeepMobs.Kind.EXCAVATOR) {
            arm(level, arena, tune, boss);
            for (int i = 0; i < 10; i++) {
                ChitterdeepMob segment = ChitterdeepMobs.spawn(ChitterdeepMobs.Kind.SEGMENT, level,
                        x, y, z);
                if (segment != null) {
                    segment.follow(boss.getUUID(), i);
                }
            }
            ChitterdeepMob tail =
                    ChitterdeepMobs.spawn(ChitterdeepMobs.Kind.TAIL, level, x, y, z);
            if (tail != null) {
                tail.follow(boss.getUUID(), 10);
            }
            play(level, boss.blockPosition(), "entity.hollow_excavator.burrow");
        } else if (kind == ChitterdeepMobs.Kind.VESPER) {
            // Sends the Vesper swarm at once; sendSwarm sets swarmSent so the per-step vesper
            // routine does not repeat it.
            sendSwarm(level, arena, tune, boss);
        }
        // Shows the boss bar on the activation step as well, rather than waiting for the first
        // fight step.
        bar(level, arena, tune, boss, here);
        arena.touch();
    }

    /** One tick of an active fight, looked up by the tracked boss UUID. */
    private static void fight(ServerLevel level, LoamArena arena, ChitterdeepTune tune,
                              List<ServerPlayer> here, long now) {
        // With no tracked boss UUID there is nothing to look up, so the step does nothing.
        if (arena.trackedBoss() == null) {
            return;
        }
        // A null result means the entity is not loaded in this level; the fight simply waits
        // rather than being counted as won.
        Entity body = level.getEntity(arena.trackedBoss());
        if (body == null) {
            return;
        }
        // A tracked entity that is no longer a ChitterdeepMob or is dead ends the fight as a
        // victory.
        if (!(body instanceof ChitterdeepMob boss) || !boss.isAlive()) {
            victory(level, arena, tune, here);
            return;
        }
        bar(level, arena, tune, boss, here);
        // Dispatches on the live boss's kind; a kind outside these four only gets the bar update
        // above.
        ChitterdeepMobs.Kind kind = boss.kind();
        if (kind == ChitterdeepMobs.Kind.EXCAVATOR) {
            excavator(level, arena, tune, boss, here, now);
        } else if (kind == ChitterdeepMobs.Kind.THRAX) {
            thrax(level, arena, tune, here, now);
        } else if (kind == ChitterdeepMobs.Kind.VESPER) {
            vesper(level, arena, tune, boss);
        } else if (kind == ChitterdeepMobs.Kind.XYRRHIX) {
            empress(level, arena, tune, boss, here, now);
        }
    }

    // -- Hollow Excavator -------------------------------------------------------

    private static void excavator(ServerLevel level, LoamArena arena, ChitterdeepTune tune,
                                  ChitterdeepMob boss, List<ServerPlayer> here, long now) {
        // Once a player reaches the chamber marker, move the excavator there and open
        // its plates.
        if (!tune.platesOpened) {
            // The route and alcoves are re-armed on every step until the plates open, so markers
            // that load in later still reach the boss.
            arm(level, arena, tune, boss);
            // An empty phaseMarker falls back to the "mv_excavator_chamber" tag.
            Entity plates = marker(level, arena, tune, tune.phaseMarker.isEmpty()
                    ? "mv_excavator_chamber" : tune.phaseMarker);
            if (plates != null) {
                for (ServerPlayer player : here) {
                    // 14 * 14 = 196, so the first player within 14 blocks of the chamber marker
                    // triggers the move; later players in the list are not checked.
                    if (player.distanceToSqr(plates) <= 14 * 14) {
                        boss.setPos(plates.getX(), plates.getY(), plates.getZ());
                        boss.openPlatesPhase();
                        tune.platesOpened = true;
                        break;
                    }
                }
            }
        }
        // Collapse runs on every excavator step, whether or not the plates have opened.
        collapse(level, arena, tune, here, now);
    }

    /**
     * Hand the excavator its route markers, ordered by descending Z, and the alcove
     * positions.
     */
    private static void arm(ServerLevel level, LoamArena arena, ChitterdeepTune tune,
                            ChitterdeepMob boss) {
        // Markers are sorted by descending Z, so path markers at Z 40, 10 and 25 become waypoints
        // at 40, 25, 10.
        List<Entity> route = markers(level, arena, tune, "mv_excavator_path");
        route.sort((first, second) -> Double.compare(second.getZ(), first.getZ()));
        List<Vec3> waypoints = new ArrayList<>();
        for (Entity marker : route) {
            waypoints.add(marker.position());
        }
        List<Vec3> alcoves = new ArrayList<>();
        for (Entity alcove : markers(level, arena, tune, "mv_alcove")) {
            alcoves.add(alcove.position());
        }
        boss.armExcavator(waypoints, alcoves);
    }

    /** Collapse every section that has telegraphed, and start new ones. */
    private static void collapse(ServerLevel level, LoamArena arena, ChitterdeepTune tune,
                                 List<ServerPlayer> here, long now) {
        // Sections whose tell has run out are filled; the rest keep dropping dust.
        BlockState rubble = collapseState(tune);
        // telling and tellUntil are parallel lists keyed by index; walking backwards lets entries
        // be removed by index without shifting those not yet visited.
        for (int i = tune.telling.size() - 1; i >= 0; i--) {
            long key = tune.telling.get(i);
            // When no deadline exists at this index, the section's deadline is treated as now and
            // it fills on this step.
            long at = i < tune.tellUntil.size() ? tune.tellUntil.get(i) : now;
            BlockPos marker = BlockPos.of(key);
            // If no rubble block resolved, no dust is shown and fillSection returns without
            // placing anything.
            if (rubble != null) {
                level.sendParticles(new BlockParticleOption(
                                ParticleTypes.FALLING_DUST, rubble), marker.getX() + 0.5,
                        marker.getY() + 1.0, marker.getZ() + 0.5, 8, 2.0, 1.0, 2.0, 0.02);
            }
            if (now >= at) {
                fillSection(level, tune, marker, rubble, here);
                // Adding the key to done keeps the same marker from being started again in this
                // fight.
                tune.done.add(key);
                tune.telling.remove(i);
                if (i < tune.tellUntil.size()) {
                    tune.tellUntil.remove(i);
                }
                play(level, marker, "event.chitterdeep.tunnel_collapse");
            }
        }
        // Filled sections above are processed even with nobody present, but new sections only
        // start with players present.
        if (here.isEmpty()) {
            return;
        }
        // Start a section once every player is more than seven blocks past its marker on Z.
        for (Entity section : markers(level, arena, tune, "mv_collapse_section")) {
            long key = section.blockPosition().asLong();
            if (tune.done.contains(key) || tune.telling.contains(key)) {
                continue;
            }
            boolean beyond = true;
            for (ServerPlayer player : here) {
                // A section starts only when every player's Z is below the section's Z minus 7;
                // with a section at Z 100, a player at 92.5 qualifies and one at 93 holds it back.
                if (player.getZ() >= section.getZ() - 7) {
                    beyond = false;
                    break;
                }
            }
            if (beyond) {
                tune.telling.add(key);
                // The section fills collapseTell ticks from now, when the loop above reaches its
                // deadline.
                tune.tellUntil.add(now + tune.collapseTell);
                LoamPlay.tone(level, section.blockPosition(), "block.pointed_dripstone.land");
                play(level, section.blockPosition(), "event.chitterdeep.collapse_tell");
                for (ServerPlayer player : here) {
                    LoamPlay.tell(player, "mineversity.chitterdeep.excavator.tell");
                }
            }
        }
    }

    /** Fill one section with rubble; anyone caught inside is hurt and moved to the nearest alcove. */
    private static void fillSection(ServerLevel level, ChitterdeepTune tune, BlockPos marker,
                                    BlockState rubble, List<ServerPlayer> here) {
        if (rubble == null) {
            return;
        }
        // The section spans 9 blocks in X and Y (±4) and 15 in Z (±7) around the marker.
        int minX = marker.getX() - 4;
        int maxX = marker.getX() + 4;
        int minY = marker.getY() - 4;
        int maxY = marker.getY() + 4;
        int minZ = marker.getZ() - 7;
        int maxZ = marker.getZ() + 7;
        // The box maxima get +1.0 so the AABB covers the full volume of the last block in each
        // direction.
        AABB sectionBox = new AABB(minX, minY, minZ, maxX + 1.0, maxY + 1.0, maxZ + 1.0);
        for (BlockPos at : BlockPos.betweenClosed(minX, minY, minZ, maxX, maxY, maxZ)) {
            // Only air is replaced, and each replaced position is recorded in collapsed so
            // restoreCollapses turns back only these blocks.
            if (level.getBlockState(at).isAir()) {
                level.setBlock(at, rubble, Block.UPDATE_ALL);
                tune.collapsed.add(at.asLong());
            }
        }
        Entity shelter = nearestAlcove(level, marker, here);
        for (ServerPlayer player : here) {
            if (!sectionBox.contains(player.position())) {
                continue;
            }
            // Players inside the box take 20 falling-block damage, then move to the shelter with
            // their rotation kept, if an alcove was found.
            player.hurtServer(level, level.damageSources().fallingBlock(player), 20.0f);
            if (shelter != null) {
                player.teleportTo(level, shelter.getX(), shelter.getY(), shelter.getZ(), Set.of(),
                        player.getYRot(), player.getXRot(), true);
            }
        }
    }

    /** The nearest alcove marker within 64 blocks of the section, or null. */
    private static Entity nearestAlcove(ServerLevel level, BlockPos section,
                                        List<ServerPlayer> here) {
        Entity best = null;
        // 4096 is 64 squared, so only markers closer than 64 blocks are chosen, and those must
        // also lie in the ±48 horizontal, ±16 vertical search box.
        double bestSq = 4096.0;
        AABB around = new AABB(section).inflate(48, 16, 48);
        for (Entity entity : level.getEntitiesOfClass(Entity.class, around,
                candidate -> candidate.getType() == EntityTypes.MARKER
                        && candidate.entityTags().contains("mv_alcove"))) {
            // Distance is measured to the section block's corner coordinates, not its centre.
            double distance = entity.distanceToSqr(section.getX(), section.getY(), section.getZ());
            if (distance < bestSq) {
                bestSq = distance;
                best = entity;
            }
        }
        return best;
    }

    private static BlockState collapseState(ChitterdeepTune tune) {
        // An unknown collapseBlock name falls back to cobbled_hivestone; if neither is registered
        // the result is null and collapses place and restore nothing.
        Block block = PlanetBlocks.get(tune.collapseBlock);
        if (block == null) {
            block = PlanetBlocks.get("cobbled_hivestone");
        }
        return block == null ? null : block.defaultBlockState();
    }

    // -- Nest-Sentinel Thrax ----------------------------------------------------

    /**
     * Once eggHatchAfter ticks have passed in the fight, set every brood egg around the
     * ring markers hatching. Happens once per fight.
     */
    private static void thrax(ServerLevel level, LoamArena arena, ChitterdeepTune tune,
                              List<ServerPlayer> here, long now) {
        if (tune.eggsTold) {
            return;
        }
        // fightStart of zero or less means no fight start was recorded; otherwise hatching waits
        // until eggHatchAfter ticks after it.
        if (tune.fightStart <= 0L || now - tune.fightStart < tune.eggHatchAfter) {
            return;
        }
        // The flag is set before the block check, so a missing BROOD_EGG block is not retried
        // later in the fight.
        tune.eggsTold = true;
        if (PlanetBlocks.BROOD_EGG == null) {
            return;
        }
        for (Entity ring : markers(level, arena, tune, "mv_thrax_egg_ring")) {
            BlockPos centre = ring.blockPosition();
            // Scans a 31 by 31 box from the ring marker's level to one block above it.
            for (BlockPos pos : BlockPos.betweenClosed(centre.offset(-15, 0, -15),
                    centre.offset(15, 1, 15))) {
                // A disc, not the box.
                int dx = pos.getX() - centre.getX();
                int dz = pos.getZ() - centre.getZ();
                // Keeps a disc of radius 15: dx 10 and dz 12 give 244, above 225, so that corner
                // position is skipped.
                if (dx * dx + dz * dz > 15 * 15) {
                    continue;
                }
                BlockState state = level.getBlockState(pos);
                if (state.is(PlanetBlocks.BROOD_EGG)
                        && !state.getValue(PlanetForms.HATCHING)) {
                    // Only eggs not already hatching are changed, and each gets a block tick
                    // scheduled on its block 200 ticks later.
                    level.setBlock(pos,
                            state.setValue(PlanetForms.HATCHING, true), Block.UPDATE_ALL);
                    level.scheduleTick(pos, state.getBlock(), 200);
                }
            }
        }
        for (ServerPlayer player : here) {
            LoamPlay.tell(player, "mineversity.chitterdeep.thrax.eggs");
        }
    }

    // -- Vesper the Pheromancer -------------------------------------------------

    /** Send the swarm if it has not been sent yet this fight. */
    private static void vesper(ServerLevel level, LoamArena arena, ChitterdeepTune tune,
                               ChitterdeepMob boss) {
        // swarmSent stays false if sendSwarm found no burrow markers, so this retries every step
        // until burrows are found.
        if (tune.swarmSent) {
            return;
        }
        sendSwarm(level, arena, tune, boss);
    }

    private static void sendSwarm(ServerLevel level, LoamArena arena, ChitterdeepTune tune,
                                  ChitterdeepMob boss) {
        List<Entity> burrows = markers(level, arena, tune, "mv_vesper_swarm");
        if (burrows.isEmpty()) {
            return;
        }
        // Skitterlings already in the arena box count toward the target, which is the smaller of
        // swarmCount and swarmMax.
        int alive = level.getEntitiesOfClass(ChitterdeepMob.class, box(arena, tune),
                mob -> mob.kind() == ChitterdeepMobs.Kind.SKITTERLING).size();
        int need = Math.min(tune.swarmCount, tune.swarmMax);
        // The count is topped up round-robin over burrows: alive 2 and need 6 with three burrows
        // spawn at burrows 2, 0, 1, 2.
        for (int i = alive; i < need; i++) {
            Entity burrow = burrows.get(i % burrows.size());
            ChitterdeepMob swarmling = ChitterdeepMobs.spawn(ChitterdeepMobs.Kind.SKITTERLING,
                    level, burrow.getX(), burrow.getY(), burrow.getZ());
            if (swarmling != null) {
                swarmling.millAround(boss.getUUID());
            }
        }
        tune.swarmSent = true;
        play(level, boss.blockPosition(), "entity.vesper_the_pheromancer.swarm");
    }

    // -- Brood Empress Xyrrhix --------------------------------------------------

    private static void empress(ServerLevel level, LoamArena arena, ChitterdeepTune tune,
                                ChitterdeepMob boss, List<ServerPlayer> here, long now) {
        // Crack the dome as she sheds.
        if (!tune.phase2 && boss.getHealth() <= tune.phase2At) {
            shed(level, arena, tune, boss, here, now);
        }
        // Open the dome once the crack delay has passed.
        if (tune.domeUntil > 0L && now >= tune.domeUntil) {
            openDome(level, arena, tune);
        }
        // A lay every so often, phase 1 only.
        if (!tune.phase2 && now >= tune.nextEgg) {
            tune.nextEgg = now + tune.eggEvery;
            lay(level, arena, tune, boss, here);
        }
        // Dives in phase 2.
        if (tune.phase2) {
            dive(level, arena, tune, boss, here, now);
        }
    }

    /** Lay one or two eggs around the empress, keeping at most eggMax alive. */
    private static void lay(ServerLevel level, LoamArena arena, ChitterdeepTune tune,
                            ChitterdeepMob boss, List<ServerPlayer> here) {
        // Lays one or two eggs, stopping at eggMax: with eggMax 4 and 3 eggs alive, a roll of two
        // lays only one.
        int alive = level.getEntitiesOfClass(ChitterdeepMob.class, box(arena, tune),
                mob -> mob.kind() == ChitterdeepMobs.Kind.EGG).size();
        int count = 1 + level.getRandom().nextInt(2);
        for (int i = 0; i < count && alive < tune.eggMax; i++, alive++) {
            double angle = level.getRandom().nextDouble() * Math.PI * 2.0;
            // Each egg lands at a random angle, 2 to 6 blocks from the empress, at her height.
            double dist = 2.0 + level.getRandom().nextDouble() * 4.0;
            double x = boss.getX() + Math.cos(angle) * dist;
            double z = boss.getZ() + Math.sin(angle) * dist;
            ChitterdeepMobs.spawn(ChitterdeepMobs.Kind.EGG, level, x, boss.getY(), z);
        }
        // The pulse, sound and message happen even when the cap allowed no eggs.
        boss.layPulse();
        play(level, boss.blockPosition(), "entity.brood_empress_xyrrhix.lay");
        for (ServerPlayer player : here) {
            LoamPlay.tell(player, "mineversity.chitterdeep.xyrrhix.laying");
        }
    }

    /** Enter phase 2: fling shards outward and crack the dome. */
    private static void shed(ServerLevel level, LoamArena arena, ChitterdeepTune tune,
                             ChitterdeepMob boss, List<ServerPlayer> here, long now) {
        // phase2 is set first, so this runs once per fight even if health stays below phase2At.
        tune.phase2 = true;
        boss.startPhase2();
        for (int i = 0; i < tune.shardCount; i++) {
            // Shards are evenly spaced around a circle; shardCount 4 gives angles 0, 90, 180 and
            // 270 degrees, and Math.max keeps the divisor from being zero.
            double angle = (double) i / Math.max(1, tune.shardCount) * Math.PI * 2.0;
            ChitterdeepMob shard = ChitterdeepMobs.spawn(ChitterdeepMobs.Kind.SHARD, level,
                    boss.getX() + Math.cos(angle) * 2.0, boss.getY() + 3.0,
                    boss.getZ() + Math.sin(angle) * 2.0);
            if (shard != null) {
                // Each shard is launched outward along its own angle and upward.
                shard.setDeltaMovement(Math.cos(angle) * 0.35, 0.4, Math.sin(angle) * 0.35);
            }
        }
        crackDome(level, arena, tune, now);
        play(level, boss.blockPosition(), "entity.brood_empress_xyrrhix.shed");
        for (ServerPlayer player : here) {
            LoamPlay.tell(player, "mineversity.chitterdeep.xyrrhix.shed");
        }
    }

    private static void crackDome(ServerLevel level, LoamArena arena, ChitterdeepTune tune,
                                  long now) {
        // A non-zero domeUntil means this fight already cracked or opened the dome.
        if (ChitterdeepBlocks.DOME == null || tune.domeUntil != 0L) {
            return;
        }
        BlockPos origin = arena.controllerPos();
        int reach = Math.max(1, tune.domeRadius);
        // Scans a cylinder of radius domeRadius (at least 1) from 2 blocks below the controller to
        // 90 above.
        for (BlockPos at : BlockPos.betweenClosed(
                origin.offset(-reach, -2, -reach), origin.offset(reach, 90, reach))) {
            int dx = at.getX() - origin.getX();
            int dz = at.getZ() - origin.getZ();
            if (dx * dx + dz * dz > reach * reach) {
                continue;
            }
            BlockState state = level.getBlockState(at);
            if (state.is(ChitterdeepBlocks.DOME)) {
                // Every dome block is recorded, cracked or not, so openDome and restoreDome handle
                // the whole dome.
                tune.domes.add(at.asLong());
                if (!state.getValue(ChitterdeepBlocks.CRACKED)) {
                    level.setBlock(at, state.setValue(ChitterdeepBlocks.CRACKED, true), Block.UPDATE_ALL);
                }
            }
        }
        tune.domeUntil = now + 40L;
        play(level, origin, "event.chitterdeep.dome_crack");
    }

    /**
     * Removes the dome blocks recorded by crackDome and extends ladders up through the opened
     * cells, then marks the dome as opened for the rest of the fight.
     */
    private static void openDome(ServerLevel level, LoamArena arena, ChitterdeepTune tune) {
        // Remove the dome blocks, then continue ladders up through the opened cells,
        // lowest cells first.
        List<BlockPos> cells = new ArrayList<>();
        // Cells are kept even where the dome block is already gone, so ladders can still be
        // bridged through them.
        for (Long key : tune.domes) {
            BlockPos at = BlockPos.of(key);
            if (level.getBlockState(at).is(ChitterdeepBlocks.DOME)) {
                level.removeBlock(at, false);
            }
            cells.add(at.immutable());
        }
        // Sorting by Y lets a ladder placed in a low cell serve as the ladder below the next cell
        // in the same pass.
        cells.sort(Comparator.comparingInt(Vec3i::getY));
        // Two passes, so a ladder placed in one cell can extend into the cell above.
        for (int pass = 0; pass < 2; pass++) {
            for (BlockPos at : cells) {
                BlockState below = level.getBlockState(at.below());
                if (below.is(Blocks.LADDER) && level.getBlockState(at).isAir()) {
                    // Only bridge a gap that has more ladder within six blocks above.
                    boolean runs = false;
                    // A cell is bridged only if ladder exists 1 to 6 blocks above it, so ladders
                    // are not extended into open space.
                    for (int dy = 1; dy <= 6; dy++) {
                        if (level.getBlockState(at.above(dy)).is(Blocks.LADDER)) {
                            runs = true;
                            break;
                        }
                    }
                    if (runs) {
                        level.setBlock(at, Blocks.LADDER.defaultBlockState()
                                .setValue(LadderBlock.FACING, below.getValue(LadderBlock.FACING)), Block.UPDATE_ALL);
                        long key = at.asLong();
                        // The key is added only once, so restoreDome sees each added ladder a
                        // single time.
                        if (!tune.ladders.contains(key)) {
                            tune.ladders.add(key);
                        }
                    }
                }
            }
        }
        // -1 marks the dome as opened: it blocks crackDome's zero check and fails the domeUntil >
        // 0 test in empress.
        tune.domeUntil = -1L;
        play(level, arena.controllerPos(), "event.chitterdeep.dome_shatter");
    }

    private static void dive(ServerLevel level, LoamArena arena, ChitterdeepTune tune,
                             ChitterdeepMob boss, List<ServerPlayer> here, long now) {
        // While diving, the tell smoke shows at the ledge until diveUntil, then the empress lands
        // and the next dive is scheduled diveEvery ticks later.
        if (tune.diving) {
            // Hold the tell on a ledge, then land and hit anyone near it.
            level.sendParticles(ParticleTypes.LARGE_SMOKE, tune.diveX + 0.5, tune.diveY + 0.2,
                    tune.diveZ + 0.5, 10, 1.2, 0.2, 1.2, 0.01);
            if (now < tune.diveUntil) {
                return;
            }
            tune.diving = false;
            tune.nextDive = now + tune.diveEvery;
            // She lands centred on the ledge block, one block above it, with her motion cleared.
            boss.setPos(tune.diveX + 0.5, tune.diveY + 1.0, tune.diveZ + 0.5);
            boss.setDeltaMovement(Vec3.ZERO);
            for (ServerPlayer player : here) {
                double dx = player.getX() - (tune.diveX + 0.5);
                double dz = player.getZ() - (tune.diveZ + 0.5);
                // Hits players within 3 blocks horizontally and 4 vertically of the ledge: a
                // player 2 blocks east and 1.5 north gives 6.25, within 9.
                if (dx * dx + dz * dz <= 3 * 3 && Math.abs(player.getY() - tune.diveY) <= 4) {
                    player.hurtServer(level, level.damageSources().mobAttack(boss), 18.0f);
                    // Knockback is horizontal and away from the landing point; a player almost
                    // exactly at the centre is pushed straight up instead.
                    double len = Math.sqrt(dx * dx + dz * dz);
                    if (len > 0.05) {
                        player.push(dx / len * 1.1, 0.45, dz / len * 1.1);
                    } else {
                        player.push(0.0, 0.5, 0.0);
                    }
                    player.syncVelocity = true;
                }
            }
            play(level, boss.blockPosition(), "entity.brood_empress_xyrrhix.dive");
            return;
        }
        if (now < tune.nextDive) {
            return;
        }
        // Dive at the ledge with the most players near it; no players near any ledge
        // means no dive this time.
        Entity ledge = busiestLedge(level, arena, tune, here);
        if (ledge == null) {
            tune.nextDive = now + tune.diveEvery;
            return;
        }
        tune.diving = true;
        tune.diveUntil = now + tune.diveTell;
        // Block coordinates are stored so the tell and landing use the ledge block's position.
        tune.diveX = ledge.getBlockX();
        tune.diveY = ledge.getBlockY();
        tune.diveZ = ledge.getBlockZ();
        play(level, ledge.blockPosition(), "entity.brood_empress_xyrrhix.wings");
        for (ServerPlayer player : here) {
            LoamPlay.tell(player, "mineversity.chitterdeep.xyrrhix.dive");
        }
    }

    private static Entity busiestLedge(ServerLevel level, LoamArena arena, ChitterdeepTune tune,
                                       List<ServerPlayer> here) {
        Entity best = null;
        int bestCount = 0;
        for (Entity ledge : markers(level, arena, tune, "mv_throne_ledge")) {
            int count = 0;
            for (ServerPlayer player : here) {
                // 16.0 is 4 squared, so a player counts toward a ledge within 4 blocks.
                if (player.distanceToSqr(ledge) <= 16.0) {
                    count++;
                }
            }
            // The first ledge is always taken with count 0, and only a strictly higher count
            // replaces it, so ties go to the earlier marker.
            if (best == null || count > bestCount) {
                best = ledge;
                bestCount = count;
            }
        }
        // The result is null when no ledge had any player near it.
        return bestCount > 0 ? best : null;
    }

    // -- Spire gate -------------------------------------------------------------

    private static void gate(ServerLevel level, LoamArena arena, ChitterdeepTune tune, long now) {
        // A positive partUntil means the gate is already parting; slime particles show until the
        // deadline passes.
        if (tune.partUntil > 0L) {
            if (now < tune.partUntil) {
                level.sendParticles(ParticleTypes.ITEM_SLIME,
                        arena.controllerPos().getX() + 0.5, arena.controllerPos().getY() + 2.0,
                        arena.controllerPos().getZ() + 0.5, 8, 1.5, 1.0, 0.4, 0.02);
                return;
            }
            // After parting, seals are removed, the gate is marked open for the level and the
            // controller moves to "gate_open".
            removeSeals(level, arena, tune);
            ChitterdeepPlay.markGate(level);
            arena.fightState("gate_open");
            play(level, arena.controllerPos(), "event.chitterdeep.spire_gate_part");
            // The reward goes to every player in the level within 16 blocks of the controller's
            // centre, not to the present list.
            for (ServerPlayer player : level.players()) {
                if (player.distanceToSqr(Vec3.atCenterOf(arena.controllerPos())) <= 16 * 16) {
                    // A blank advancement id falls back to the spire gate advancement.
                    LoamArena.grant(player, arena.advancementId().isBlank()
                            ? "mineversity:chitterdeep/spire_gate" : arena.advancementId());
                    LoamPlay.tell(player, "mineversity.chitterdeep.gate.open");
                }
            }
            arena.touch();
            return;
        }
        int filled = filled(level, arena);
        // Parting starts once at least tune.sockets filled sockets are found; the part sound plays
        // now and again when the gate opens.
        if (filled >= tune.sockets) {
            tune.partUntil = now + tune.partTicks;
            play(level, arena.controllerPos(), "event.chitterdeep.spire_gate_part");
            arena.touch();
        }
    }

    /**
     * Counts filled socket blocks in a 33 by 17 by 33 box around the controller, or 0 if no socket
     * block is registered.
     */
    private static int filled(ServerLevel level, LoamArena arena) {
        if (ChitterdeepBlocks.SOCKET == null) {
            return 0;
        }
        int filled = 0;
        BlockPos origin = arena.controllerPos();
        for (BlockPos at : BlockPos.betweenClosed(
                origin.offset(-16, -8, -16), origin.offset(16, 8, 16))) {
            BlockState state = level.getBlockState(at);
            if (state.is(ChitterdeepBlocks.SOCKET) && state.getValue(LoamBlocks.FILLED)) {
                filled++;
            }
        }
        return filled;
    }

    // -- Victory, reset ---------------------------------------------------------

    private static void victory(ServerLevel level, LoamArena arena, ChitterdeepTune tune,
                                List<ServerPlayer> here) {
        // Credit goes to everyone present now plus any player in the level with positive presence;
        // the set keeps each player once.
        Set<ServerPlayer> credited = new HashSet<>(here);
        for (ServerPlayer player : level.players()) {
            if (arena.presence().getOrDefault(player.getUUID(), 0) > 0) {
                credited.add(player);
            }
        }
        String advancement = arena.advancementId();
        String sigil = sigil(arena);
        // Throne and citadel lairs get the relic, the throne flag and the reliquary eject instead
        // of a sigil.
        boolean throne = arena.lairId().contains("brood_throne")
                || arena.lairId().contains("citadel");
        for (ServerPlayer player : credited) {
            // first is read before the grant below, so only players new to the advancement get
            // items and ejects.
            boolean first = !LoamArena.has(player, advancement);
            if (first && sigil != null) {
                // A sigil name not in the item registry gives nothing.
                Item token = BuiltInRegistries.ITEM.getValue(Mineversity.id(sigil));
                if (token != null) {
                    LoamPlay.give(player, new ItemStack(token));
                }
            }
            if (first && throne) {
                giveRelic(player);
            }
            LoamArena.grant(player, advancement);
            if (throne && first) {
                eject(level, arena, tune, player);
            }
        }
        // Seals and collapses are restored at once; the dome and adds are left until a reset.
        removeSeals(level, arena, tune);
        restoreCollapses(level, tune);
        if (throne) {
            ChitterdeepPlay.setThrone(level, true);
        }
        arena.fightState("defeated");
        // defeatedTick starts the rearmTicks wait checked in step.
        arena.defeatedTick(level.getGameTime());
        arena.cantaraHide();
        arena.touch();
    }

    /**
     * Give the throne relic, unless the player already has the swarmsense perk or
     * carries a relic.
     */
    private static void giveRelic(ServerPlayer player) {
        if (ChitterdeepItems.RELIC == null) {
            return;
        }
        // A player whose attack damage attribute carries the swarmsense modifier gets nothing.
        AttributeInstance strike = player.getAttribute(Attributes.ATTACK_DAMAGE);
        if (strike != null && strike.hasModifier(Mineversity.id("perk/swarmsense"))) {
            return;
        }
        // Any relic already in any inventory slot also blocks the gift.
        for (int i = 0; i < player.getInventory().getContainerSize(); i++) {
            if (player.getInventory().getItem(i).is(ChitterdeepItems.RELIC)) {
                return;
            }
        }
        LoamPlay.give(player, new ItemStack(ChitterdeepItems.RELIC));
    }

    /**
     * Clears the boss and adds, undoes collapses, the dome and the throne flag, clears per-fight
     * runtime and presence, and leaves the arena "dormant" for step to re-activate.
     */
    private static void reset(ServerLevel level, LoamArena arena, ChitterdeepTune tune) {
        discardAdds(level, arena, tune);
        restoreCollapses(level, tune);
        restoreDome(level, tune);
        if (arena.lairId().contains("brood_throne") || arena.lairId().contains("citadel")) {
            ChitterdeepPlay.setThrone(level, false);
        }
        tune.clearRuntime();
        arena.trackedBoss(null);
        arena.presence().clear();
        arena.fightState("dormant");
        arena.cantaraHide();
        arena.touch();
    }

    /** Discard the tracked boss and every add inside the arena box. */
    private static void discardAdds(ServerLevel level, LoamArena arena, ChitterdeepTune tune) {
        // The tracked boss is discarded wherever it is loaded; adds are only found inside the
        // arena box.
        Entity boss = arena.trackedBoss() == null ? null : level.getEntity(arena.trackedBoss());
        if (boss != null) {
            boss.discard();
        }
        // Only these five add kinds are removed; other ChitterdeepMob kinds in the box stay.
        List<ChitterdeepMob> adds = level.getEntitiesOfClass(ChitterdeepMob.class, box(arena, tune),
                mob -> mob.kind() == ChitterdeepMobs.Kind.SEGMENT
                        || mob.kind() == ChitterdeepMobs.Kind.TAIL
                        || mob.kind() == ChitterdeepMobs.Kind.EGG
                        || mob.kind() == ChitterdeepMobs.Kind.SHARD
                        || mob.kind() == ChitterdeepMobs.Kind.SKITTERLING);
        for (ChitterdeepMob add : adds) {
            add.discard();
        }
    }

    /** Turn every collapsed block back into cave air and forget the collapse progress. */
    private static void restoreCollapses(ServerLevel level, ChitterdeepTune tune) {
        BlockState rubble = collapseState(tune);
        for (Long key : tune.collapsed) {
            BlockPos at = BlockPos.of(key);
            BlockState state = level.getBlockState(at);
            // Only positions still holding the rubble block go back to cave air; anything changed
            // since the collapse is left.
            if (rubble != null && state.is(rubble.getBlock())) {
                level.setBlock(at, Blocks.CAVE_AIR.defaultBlockState(), Block.UPDATE_ALL);
            }
        }
        tune.collapsed.clear();
        tune.done.clear();
        tune.telling.clear();
        tune.tellUntil.clear();
    }

    /** Put the dome back and remove the ladders added while it was open. */
    private static void restoreDome(ServerLevel level, ChitterdeepTune tune) {
        // Without a dome block registered, only the recorded positions are forgotten.
        if (ChitterdeepBlocks.DOME == null) {
            tune.domes.clear();
            tune.ladders.clear();
            return;
        }
        BlockState dome = ChitterdeepBlocks.DOME.defaultBlockState();
        // Ladders in dome cells are left alone; the dome is placed over them below.
        Set<Long> occupied = new HashSet<>(tune.domes);
        for (Long key : tune.ladders) {
            if (occupied.contains(key)) {
                continue;
            }
            BlockPos at = BlockPos.of(key);
            if (level.getBlockState(at).is(Blocks.LADDER)) {
                level.setBlock(at, Blocks.CAVE_AIR.defaultBlockState(), Block.UPDATE_ALL);
            }
        }
        // Each recorded cell gets the dome's default state, replacing whatever is there, including
        // ladders.
        for (Long key : tune.domes) {
            level.setBlock(BlockPos.of(key), dome, Block.UPDATE_ALL);
        }
        tune.domes.clear();
        tune.ladders.clear();
        // Zero lets crackDome run again in the next fight.
        tune.domeUntil = 0L;
    }

    private static void eject(ServerLevel level, LoamArena arena, ChitterdeepTune tune,
                              ServerPlayer player) {
        // Scans at least 8 blocks out, 16 below and 90 above the controller for reliquary block
        // entities; each ejects for this player.
        int reach = Math.max(8, tune.gateRadius);
        BlockPos origin = arena.controllerPos();
        for (BlockPos at : BlockPos.betweenClosed(
                origin.offset(-reach, -16, -reach), origin.offset(reach, 90, reach))) {
            if (level.getBlockEntity(at) instanceof LoamBlocks.Reliquary reliquary) {
                reliquary.eject(player, level.getBlockState(at));
            }
        }
    }

    private static void removeSeals(ServerLevel level, LoamArena arena, ChitterdeepTune tune) {
        if (ChitterdeepBlocks.SEAL == null) {
            return;
        }
        // Positions are gathered first with immutable() before any removal, so the scan's reused
        // position object is not stored.
        int reach = Math.max(1, tune.gateRadius);
        BlockPos origin = arena.controllerPos();
        List<BlockPos> seals = new ArrayList<>();
        for (BlockPos at : BlockPos.betweenClosed(origin.offset(-reach, -16, -reach),
                origin.offset(reach, Math.max(reach, 90), reach))) {
            if (level.getBlockState(at).is(ChitterdeepBlocks.SEAL)) {
                seals.add(at.immutable());
            }
        }
        for (BlockPos at : seals) {
            level.removeBlock(at, false);
        }
    }

    // -- Helpers ----------------------------------------------------------------

    private static void bar(ServerLevel level, LoamArena arena, ChitterdeepTune tune,
                            ChitterdeepMob boss, List<ServerPlayer> here) {
        // A max health of zero or less shows an empty bar instead of dividing by zero.
        float progress = boss.getMaxHealth() <= 0.0f ? 0.0f : boss.getHealth() / boss.getMaxHealth();
        BossEvent.BossBarColor color;
        switch (boss.kind()) {
            case EXCAVATOR -> color = BossEvent.BossBarColor.YELLOW;
            case VESPER -> color = BossEvent.BossBarColor.PURPLE;
            case THRAX, XYRRHIX -> color = BossEvent.BossBarColor.GREEN;
            default -> color = BossEvent.BossBarColor.GREEN;
        }
        // Show the bar to everyone a little beyond the arena, falling back to the
        // players present.
        double yRange = tune.yAbove > 0.0 ? tune.yAbove + 16.0 : tune.yRange + 16.0;
        List<ServerPlayer> watch =
                new ArrayList<>(arena.crowd(level, arena.arenaRadius() + 16.0, yRange));
        if (watch.isEmpty()) {
            watch.addAll(here);
        }
        arena.cantaraBar(Component.translatable(boss.getType().getDescriptionId()),
                color, Math.clamp(progress, 0.0f, 1.0f), watch);
    }

    private static boolean gateReady(ServerLevel level, LoamArena arena, ChitterdeepTune tune) {
        // A level-wide gate flag settles it at once; otherwise a known controller within
        // gateSearch blocks must be a spire gate arena in "gate_open".
        if (ChitterdeepPlay.gateOpen(level)) {
            return true;
        }
        for (BlockPos pos : CONTROLLERS) {
            // The cast to double keeps gateSearch squared from overflowing int; gateSearch 64
            // gives 4096.
            if (pos.distSqr(arena.controllerPos())
                    > (double) tune.gateSearch * tune.gateSearch) {
                continue;
            }
            if (!(level.getBlockEntity(pos) instanceof LoamArena other)) {
                continue;
            }
            if (other.lairId().contains("spire_gate") && "gate_open".equals(other.fightState())) {
                return true;
            }
        }
        return false;
    }

    private static List<ServerPlayer> present(ServerLevel level, LoamArena arena,
                                              ChitterdeepTune tune) {
        // With yAbove set, the band is asymmetric: yAbove 20 and yBelow 6 accept dy from -7 to 21;
        // otherwise dy must be within yRange plus 2.
        double yRange = tune.yAbove > 0.0 ? Math.max(tune.yRange, tune.yAbove) : tune.yRange;
        List<ServerPlayer> here = new ArrayList<>();
        // The crowd query uses a 4-block vertical margin as a rough pre-filter before the exact
        // band check below.
        for (ServerPlayer player : arena.crowd(level, arena.arenaRadius(), yRange + 4.0)) {
            double dy = player.getY() - arena.controllerPos().getY();
            if (tune.yAbove > 0.0) {
                if (dy < -tune.yBelow - 1.0 || dy > tune.yAbove + 1.0) {
                    continue;
                }
            } else if (Math.abs(dy) > tune.yRange + 2.0) {
                continue;
            }
            here.add(player);
        }
        return here;
    }

    /**
     * An exact bossKey match wins; otherwise lairId substrings are tested in this order, so a lair
     * matching several gets the first.
     */
    private static ChitterdeepMobs.Kind boss(LoamArena arena) {
        String key = arena.bossKey();
        for (ChitterdeepMobs.Kind kind : ChitterdeepMobs.Kind.values()) {
            if (kind.id.equals(key)) {
                return kind;
            }
        }
        String lair = arena.lairId();
        if (lair.contains("lair_1") || lair.contains("collapse")) {
            return ChitterdeepMobs.Kind.EXCAVATOR;
        }
        if (lair.contains("lair_2") || lair.contains("duelist")) {
            return ChitterdeepMobs.Kind.THRAX;
        }
        if (lair.contains("lair_3") || lair.contains("pheromone")) {
            return ChitterdeepMobs.Kind.VESPER;
        }
        if (lair.contains("brood_throne") || lair.contains("citadel")) {
            return ChitterdeepMobs.Kind.XYRRHIX;
        }
        return null;
    }

    /**
     * Throne and citadel lairs have no sigil and return null.
     */
    private static String sigil(LoamArena arena) {
        String lair = arena.lairId();
        if (lair.contains("lair_1") || lair.contains("collapse")) {
            return "sigil_hollow_excavator";
        }
        if (lair.contains("lair_2") || lair.contains("duelist")) {
            return "sigil_nest_sentinel_thrax";
        }
        if (lair.contains("lair_3") || lair.contains("pheromone")) {
            return "sigil_vesper_the_pheromancer";
        }
        return null;
    }

    /**
     * Returns the first tagged marker in the order getEntitiesOfClass yields them, or null if none
     * is in the box.
     */
    private static Entity marker(ServerLevel level, LoamArena arena, ChitterdeepTune tune,
                                 String tag) {
        for (Entity entity : markers(level, arena, tune, tag)) {
            return entity;
        }
        return null;
    }

    private static List<Entity> markers(ServerLevel level, LoamArena arena, ChitterdeepTune tune,
                                        String tag) {
        List<Entity> out = new ArrayList<>();
        for (Entity entity : level.getEntitiesOfClass(Entity.class, box(arena, tune),
                candidate -> candidate.getType() == EntityTypes.MARKER
                        && candidate.entityTags().contains(tag))) {
            out.add(entity);
        }
        return out;
    }

    /**
     * The box reaches the arena radius plus 8 horizontally and at least 48 (yAbove mode) or 32
     * blocks vertically; yRange 10 gives max(32, 26) = 32 each way.
     */
    private static AABB box(LoamArena arena, ChitterdeepTune tune) {
        double yReach = tune.yAbove > 0.0 ? Math.max(48.0, tune.yAbove + 16.0)
                : Math.max(32.0, tune.yRange + 16.0);
        return new AABB(arena.controllerPos())
                .inflate(arena.arenaRadius() + 8.0, yReach, arena.arenaRadius() + 8.0);
    }

    private static void play(ServerLevel level, BlockPos at, String id) {
        // An id with no registered sound is skipped silently; the null source means no player is
        // excluded from hearing it.
        SoundEvent sound = BuiltInRegistries.SOUND_EVENT.getValue(Mineversity.id(id));
        if (sound != null) {
            level.playSound(null, at, sound, SoundSource.HOSTILE, 1.0f, 1.0f);
        }
    }
}

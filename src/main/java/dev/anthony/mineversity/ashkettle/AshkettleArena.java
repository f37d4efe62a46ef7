/*
 * Drives boss arenas whose controller is a LoamArena block entity, with one AshkettleTune per
 * arena holding its timers, floods, pillars and challenger. step runs on each update as a state
 * machine over the arena's fight state: dormant, active, defeated, cooling, heaving and gate_open.
 * It hands off to per-lair routines picked by the suffix of the lair id: pours for lair_1, twin
 * bosses for lair_2, anvil pillars for citadel_anvil, a socket-fed gate for bellows_gate and a
 * single melee challenger for proving_ground. External hooks (struck, bell, hurtPillar) find their
 * arena through the static set of controller positions that step fills. win, foul and reset are
 * the only ways out of a fight, and each restores a known state.
 */
package dev.anthony.mineversity.ashkettle;

import dev.anthony.mineversity.Mineversity;
import dev.anthony.mineversity.block.PlanetBlocks;
import dev.anthony.mineversity.loam.LoamArena;
import dev.anthony.mineversity.loam.LoamBlocks;
import dev.anthony.mineversity.loam.LoamMarks;
import dev.anthony.mineversity.loam.LoamPlay;
import dev.anthony.mineversity.lore.ModAttachments;

import java.util.ArrayList;
import java.util.Collections;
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
import net.minecraft.resources.Identifier;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.tags.DamageTypeTags;
import net.minecraft.world.BossEvent;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityTypes;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

/**
 * Runs the Ashkettle arenas from their loam arena controllers: boss spawning, the pour floods, the anvil
 * pillars, the bellows gate and the proving ground.
 */
public final class AshkettleArena {
    /**
     * Every controller position seen by {@link #step}, so gates, bells and pillars can find their arena.
     */
    private static final Set<BlockPos> CONTROLLERS = new HashSet<>();

    /**
     * Static utility holder; all state lives in the static controller set and in each arena's
     * tune.
     */
    private AshkettleArena() {}

    /**
     * Advances one Ashkettle arena by a step.
     */
    public static void step(ServerLevel level, LoamArena arena) {
        // Registering on every step is what lets the position-based hooks and gateOpen reach this
        // arena. It is stored immutable so a mutable position passed in cannot change the set
        // entry later.
        CONTROLLERS.add(arena.controllerPos().immutable());
        AshkettleTune tune = arena.ashkettleTune();
        long now = level.getGameTime();
        String state = arena.fightState();
        // Cooling is entered only through foul, which shortens rearmTicks to 1200. Once that wait
        // is over, rearmTicks goes back to 24000 and the challenger is cleared, so the proving
        // ground needs a new bell ring.
        if ("cooling".equals(state)) {
            if (now - tune.defeatedAt >= tune.rearmTicks) {
                tune.rearmTicks = 24000;
                tune.challenger = null;
                arena.fightState("dormant");
                arena.touch();
            }
            return;
        }
        // While the gate is heaving, nothing else runs: no presence counting, no fight logic.
        if ("heaving".equals(state)) {
            heave(level, arena, tune, now);
            return;
        }
        // The gate is polled in every state except gate_open. A successful check switches the
        // state to heaving, but the rest of this step still runs with the old state string.
        if (arena.lairId().endsWith("bellows_gate") && !"gate_open".equals(state)) {
            watchGate(level, arena, tune, now);
        }
        // Presence grows by 10 per step, the same unit that away counts in. participants compares
        // it against 200, which is 20 steps spent in the arena.
        List<ServerPlayer> here = arena.crowd(level, arena.arenaRadius(), tune.yRange);
        for (ServerPlayer player : here) {
            arena.presence().merge(player.getUUID(), 10, Integer::sum);
        }
        if (!"defeated".equals(state) && !"gate_open".equals(state)) {
            // A dormant arena starts only when all three gates pass: a required bellows gate is
            // open nearby, a proving ground has a challenger from bell, and at least one player is
            // present.
            if (!"active".equals(state)) {
                if (tune.requiresGate && !gateOpen(level, arena, tune)) {
                    return;
                }
                if (arena.lairId().endsWith("proving_ground") && tune.challenger == null) {
                    return;
                }
                if (here.isEmpty()) {
                    return;
                }
                activate(level, arena, tune, here);
                return;
            }
            // An active fight with nobody present resets after 600 away, which is 60 empty steps
            // in a row. A single step with a player present sets the count back to zero.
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
            return;
        }
        // Defeated and gate_open arenas land here. Their boss bar stays hidden, and leftover
        // floods keep cooling and clearing on schedule.
        arena.cantaraHide();
        cool(level, tune, now);
        // defeatedTick is set by win. Once rearmTicks have passed since then, one present player
        // who lacks the advancement is enough to reset the stage. Players who already hold it
        // leave it defeated.
        if ("defeated".equals(state) && now - arena.defeatedTick() >= tune.rearmTicks) {
            // Once the rearm time has passed, the arena resets if a present player has not yet won it.
            for (ServerPlayer player : here) {
                if (!LoamArena.has(player, arena.advancementId())) {
                    reset(level, arena, tune);
                    return;
                }
            }
        }
    }

    /**
     * Clears the lava floods this arena left behind.
     */
    public static void unload(LoamArena arena) {
        // Nothing is cleared unless the arena sits in a server level, because setting blocks needs
        // the ServerLevel.
        if (arena.getLevel() instanceof ServerLevel level) {
            clearFloods(level, arena.ashkettleTune());
        }
    }

    // Shared pieces

    public static Entity marker(ServerLevel level, LoamArena arena, String tag) {
        // The search box extends the arena radius by 8 blocks horizontally. Vertically it uses
        // yRange + 8 but never less than 24. For example, with radius 20 and yRange 6 it spans 28
        // blocks each way horizontally and 24 each way vertically.
        AABB box = new AABB(arena.controllerPos()).inflate(arena.arenaRadius() + 8, Math.max(24, arena.ashkettleTune().yRange + 8), arena.arenaRadius() + 8);
        // Returns the first tagged marker the level query yields. If several markers share a tag,
        // the one chosen is not defined here.
        for (Entity marker : level.getEntitiesOfClass(Entity.class, box, marker -> marker.getType() == EntityTypes.MARKER && marker.entityTags().contains(tag))) {
            return marker;
        }
        return null;
    }

    /**
     * Records a player's hit on an arena boss. Returns false when the hit should not land: a second player in a
     * single-challenger fight, or a ranged hit by a melee-only challenger, which is a foul.
     */
    public static boolean struck(ServerLevel level, BlockPos pos, ServerPlayer player, DamageSource source, AshkettleMob boss) {
        // Hits on mobs whose arena position is not an Ashkettle controller are always allowed.
        if (!(level.getBlockEntity(pos) instanceof LoamArena arena) || !arena.lairId().startsWith("ashkettle/")) {
            return true;
        }
        AshkettleTune tune = arena.ashkettleTune();
        // The striker is recorded before either refusal, so a refused second player or a fouling
        // challenger still ends up in struck. participants later credits struck players on a win.
        if (!tune.struck.contains(player.getUUID())) {
            tune.struck.add(player.getUUID());
        }
        if (tune.singleChallenger && tune.challenger != null && !tune.challenger.equals(player.getUUID())) {
            return false;
        }
        // The foul check applies only to the challenger, since other players are already refused
        // by the check above.
        if (tune.meleeOnly && tune.challenger != null && tune.challenger.equals(player.getUUID()) && ranged(source, player)) {
            foul(level, arena, tune);
            return false;
        }
        arena.touch();
        return true;
    }

    /**
     * Rings the challenge at the nearest proving ground: the ringer becomes the sole challenger and must fight
     * in melee.
     */
    public static void bell(ServerLevel level, ServerPlayer player, BlockPos pos) {
        LoamArena arena = nearest(level, pos, "proving_ground", 16);
        // Ringing is ignored mid-fight, after a win and during the foul cooldown. It works when
        // the ground is dormant, and it also replaces an existing challenger with the new ringer.
        if (arena == null || "active".equals(arena.fightState()) || "defeated".equals(arena.fightState()) || "cooling".equals(arena.fightState())) {
            return;
        }
        AshkettleTune tune = arena.ashkettleTune();
        tune.challenger = player.getUUID();
        tune.meleeOnly = true;
        tune.singleChallenger = true;
        LoamPlay.tell(player, "mineversity.ashkettle.proving.challenge");
        arena.touch();
    }

    /**
     * Damages a hot anvil pillar, smashing it when its health runs out.
     */
    public static void hurtPillar(ServerLevel level, BlockPos pos, float amount) {
        // Zero or negative damage and a missing pillar block are ignored before any lookup.
        if (amount <= 0 || AshkettleBlocks.PILLAR == null) {
            return;
        }
        BlockState state = level.getBlockState(pos);
        if (!state.is(AshkettleBlocks.PILLAR) || !state.getValue(AshkettleBlocks.HOT)) {
            return;
        }
        long now = level.getGameTime();
        // Only citadel_anvil arenas own pillar columns. The first live, unsmashed column that
        // contains the position and is still within its hot window takes the damage. The method
        // then returns, so one hit never counts twice.
        for (BlockPos controller : CONTROLLERS) {
            if (!(level.getBlockEntity(controller) instanceof LoamArena arena) || !arena.lairId().endsWith("citadel_anvil")) {
                continue;
            }
            AshkettleTune tune = arena.ashkettleTune();
            for (AshkettleTune.Column column : tune.pillars) {
                if (column.smashed || !column.blocks.contains(pos) || column.hotUntil < now) {
                    continue;
                }
                // Damage rounds to the nearest whole number with a floor of 1. A 0.3 hit costs 1
                // hp, and a 2.6 hit costs 3.
                column.hp -= Math.max(1, Math.round(amount));
                if (column.hp <= 0) {
                    smash(level, tune, column);
                }
                arena.touch();
                return;
            }
        }
    }

    // The fight

    private static void activate(ServerLevel level, LoamArena arena, AshkettleTune tune, List<ServerPlayer> here) {
        String lair = arena.lairId();
        // A bellows gate arena has no boss. It never becomes active, and its progress runs through
        // watchGate and heave instead.
        if (lair.endsWith("bellows_gate")) {
            return;
        }
        if (lair.endsWith("lair_2")) {
            // Each twin spawns at its tagged marker, or else 6 blocks west or east of the
            // controller. The fire twin is the tracked boss and the steam twin's id is kept in the
            // tune. fight then treats the pair as one bar and wins only when both are gone.
            AshkettleMob fire = summon(level, arena, AshkettleMobs.Kind.FIRE, "mv_twin_fire", -6);
            AshkettleMob steam = summon(level, arena, AshkettleMobs.Kind.STEAM, "mv_twin_steam", 6);
            if (fire != null) {
                arena.trackedBoss(fire.getUUID());
            }
            if (steam != null) {
                tune.steam = steam.getUUID();
            }
        } else {
            AshkettleMobs.Kind kind = AshkettleArena.bossKind(arena.bossKey(), lair);
            if (kind == null) {
                // With neither a matching boss key nor a known lair suffix, the arena stays
                // dormant and activation is tried again on the next step.
                return;
            }
            Vec3 at = spawnAt(level, arena, tune, lair);
            AshkettleMob boss = AshkettleMobs.spawn(kind, level, at.x, at.y, at.z);
            if (boss == null) {
                return;
            }
            boss.setArena(arena.controllerPos());
            arena.trackedBoss(boss.getUUID());
        }
        // Non-challengers are pushed away on the first step too, not only during the fight.
        if (lair.endsWith("proving_ground")) {
            separate(level, arena, tune, here);
        }
        if (lair.endsWith("lair_1")) {
            scanChannels(level, arena, tune);
        }
        if (lair.endsWith("citadel_anvil")) {
            scanPillars(level, arena, tune);
        }
        // The first flood is due floodEvery ticks after activation, so players get a full interval
        // before the first pour warning.
        tune.activeAt = level.getGameTime();
        tune.nextFlood = tune.activeAt + tune.floodEvery;
        tune.away = 0;
        arena.fightState("active");
        arena.fightAge(0);
        arena.touch();
    }

    private static void fight(ServerLevel level, LoamArena arena, AshkettleTune tune, List<ServerPlayer> here, long now) {
        String lair = arena.lairId();
        // Throughout a proving fight, other players are pushed out and the tagged guards lose
        // their targets, so only the boss fights the challenger.
        if (lair.endsWith("proving_ground")) {
            separate(level, arena, tune, here);
            quietGuards(level, arena);
        }
        if (lair.endsWith("lair_1")) {
            pour(level, arena, tune, now);
        }
        AshkettleMob boss = living(level, arena.trackedBoss());
        AshkettleMob steam = living(level, tune.steam);
        if (lair.endsWith("lair_2")) {
            barTwins(arena, boss, steam, here);
            // A missing boss counts as a win only after more than 20 ticks of the fight. Before
            // that, a boss that is not yet found alive by id does not end the fight.
            if (boss == null && steam == null && now - tune.activeAt > 20) {
                win(level, arena, tune, here);
            }
            return;
        }
        if (boss == null) {
            if (now - tune.activeAt > 20) {
                win(level, arena, tune, here);
            }
            return;
        }
        if (lair.endsWith("citadel_anvil")) {
            forge(level, arena, tune, boss, here, now);
        }
        // A boss with no max health shows an empty bar instead of dividing by zero. The bar
        // reaches players up to 16 blocks beyond the arena radius and 8 beyond yRange, so watchers
        // at the edge see it too.
        float progress = boss.getMaxHealth() <= 0 ? 0 : boss.getHealth() / boss.getMaxHealth();
        arena.cantaraBar(boss.getName(), color(lair), progress, arena.crowd(level, arena.arenaRadius() + 16, tune.yRange + 8));
    }

    // Pourmaster

    private static void pour(ServerLevel level, LoamArena arena, AshkettleTune tune, long now) {
        // Channels are scanned lazily here, in case they were not filled at activation.
        if (!tune.scanned) {
            scanChannels(level, arena, tune);
        }
        cool(level, tune, now);
        AshkettleMob boss = living(level, arena.trackedBoss());
        // A pour runs in two phases. First the chosen cells smoke with flame particles and the
        // boss is marked as pouring until pourAt. Then every cell gets lava at once and the
        // warning list is emptied. No new pattern is chosen while a warning is pending.
        if (!tune.telling.isEmpty()) {
            for (BlockPos cell : tune.telling) {
                level.sendParticles(ParticleTypes.FLAME, cell.getX() + 0.5, cell.getY() + 0.2, cell.getZ() + 0.5, 2, 0.2, 0.1, 0.2, 0.01);
            }
            if (boss != null) {
                boss.markPour(true);
            }
            if (now >= tune.pourAt) {
                for (BlockPos cell : tune.telling) {
                    placeLava(level, tune, cell, now);
                }
                tune.telling.clear();
                if (boss != null) {
                    boss.markPour(false);
                }
            }
            return;
        }
        if (now < tune.nextFlood) {
            return;
        }
        // One pour in four floods the cross rows; the rest flood random channels. If the arena has
        // no cells at all, the schedule simply moves forward one interval.
        List<BlockPos> pick = pattern(tune, level.getRandom().nextInt(4) == 0);
        if (pick.isEmpty()) {
            tune.nextFlood = now + tune.floodEvery;
            return;
        }
        tune.telling.clear();
        tune.telling.addAll(pick);
        // The warning lasts tellTicks before the lava lands. The next flood is timed from the
        // warning, not from the landing.
        tune.pourAt = now + tune.tellTicks;
        tune.nextFlood = now + tune.floodEvery;
        SoundEvent tell = BuiltInRegistries.SOUND_EVENT.getValue(Mineversity.id("entity.pourmaster.tell"));
        if (tell != null) {
            level.playSound(null, arena.controllerPos(), tell, SoundSource.HOSTILE, 1, 1);
        }
        for (ServerPlayer player : arena.crowd(level, arena.arenaRadius(), tune.yRange)) {
            LoamPlay.tell(player, "mineversity.ashkettle.pour.tell");
        }
    }

    private static void placeLava(ServerLevel level, AshkettleTune tune, BlockPos cell, long now) {
        // Lava only goes into air directly above polished blackstone bricks, so a player or block
        // standing in a cell stops that cell. Every placed cell is logged with its time, so cool
        // and clearFloods can undo exactly what was placed.
        if (!level.getBlockState(cell).isAir()) {
            return;
        }
        if (!level.getBlockState(cell.below()).is(Blocks.POLISHED_BLACKSTONE_BRICKS)) {
            return;
        }
        level.setBlock(cell, Blocks.LAVA.defaultBlockState(), Block.UPDATE_ALL);
        tune.floods.add(new AshkettleTune.Flood(cell.immutable(), now));
    }

    /**
     * Crusts over lava that has sat long enough, and clears floods that have run their time.
     */
    private static void cool(ServerLevel level, AshkettleTune tune, long now) {
        Block crust = PlanetBlocks.get("slag_crust");
        List<AshkettleTune.Flood> done = new ArrayList<>();
        for (AshkettleTune.Flood flood : tune.floods) {
            BlockState state = level.getBlockState(flood.pos);
            // The clear check comes before the crust check. Once clearTicks have passed, the cell
            // is emptied whether it is lava or crust, and the flood is dropped. Before that, lava
            // that is at least coolTicks old becomes crust. Blocks that players have replaced with
            // something else are left alone.
            if (now - flood.at >= tune.clearTicks) {
                if (state.is(Blocks.LAVA) || (crust != null && state.is(crust))) {
                    level.setBlock(flood.pos, Blocks.AIR.defaultBlockState(), Block.UPDATE_ALL);
                }
                done.add(flood);
            } else if (crust != null && state.is(Blocks.LAVA) && now - flood.at >= tune.coolTicks) {
                level.setBlock(flood.pos, crust.defaultBlockState(), Block.UPDATE_ALL);
            }
        }
        // Finished floods are gathered first and removed after the loop, since removing while
        // iterating the list would fail.
        tune.floods.removeAll(done);
    }

    /**
     * Removes the lava or crust of every flood and drops any pending pour.
     */
    private static void clearFloods(ServerLevel level, AshkettleTune tune) {
        Block crust = PlanetBlocks.get("slag_crust");
        for (AshkettleTune.Flood flood : tune.floods) {
            BlockState state = level.getBlockState(flood.pos);
            if (state.is(Blocks.LAVA) || (crust != null && state.is(crust))) {
                level.setBlock(flood.pos, Blocks.AIR.defaultBlockState(), Block.UPDATE_ALL);
            }
        }
        tune.floods.clear();
        tune.telling.clear();
    }

    /**
     * Finds the open cells above polished blackstone bricks and splits them into the cross rows and the
     * channels of one or two adjacent columns.
     */
    private static void scanChannels(ServerLevel level, LoamArena arena, AshkettleTune tune) {
        // The scan replaces previous results instead of adding to them, so rescanning cannot
        // create duplicate cells.
        tune.cross.clear();
        tune.channels.clear();
        tune.scanned = true;
        int reach = (int) Math.ceil(arena.arenaRadius());
        int vertical = (int) Math.ceil(tune.yRange);
        BlockPos origin = arena.controllerPos();
        Block crust = PlanetBlocks.get("slag_crust");
        List<BlockPos> cells = new ArrayList<>();
        for (BlockPos pos : BlockPos.betweenClosed(origin.offset(-reach, -vertical, -reach), origin.offset(reach, vertical, reach))) {
            // The distance uses the cell's own Y for the centre, so the circle is horizontal.
            // Every layer within yRange gets the same round footprint.
            if (pos.distToCenterSqr(origin.getX() + 0.5, pos.getY() + 0.5, origin.getZ() + 0.5) > arena.arenaRadius() * arena.arenaRadius()) {
                continue;
            }
            BlockState state = level.getBlockState(pos);
            // Cells already holding lava or crust still count as open, so a rescan during a flood
            // finds the same layout.
            boolean open = state.isAir() || state.is(Blocks.LAVA) || (crust != null && state.is(crust));
            if (open && level.getBlockState(pos.below()).is(Blocks.POLISHED_BLACKSTONE_BRICKS)) {
                cells.add(pos.immutable());
            }
        }
        Map<Integer, Set<Integer>> xsAtZ = new HashMap<>();
        for (BlockPos cell : cells) {
            xsAtZ.computeIfAbsent(cell.getZ(), key -> new HashSet<>()).add(cell.getX());
        }
        Set<Integer> crossZ = new HashSet<>();
        for (Map.Entry<Integer, Set<Integer>> entry : xsAtZ.entrySet()) {
            // A Z row with more than four distinct open X values counts as a cross row. Narrower
            // rows are treated as parts of channels.
            if (entry.getValue().size() > 4) {
                crossZ.add(entry.getKey());
            }
        }
        List<BlockPos> rest = new ArrayList<>();
        for (BlockPos cell : cells) {
            if (crossZ.contains(cell.getZ())) {
                tune.cross.add(cell);
            } else {
                rest.add(cell);
            }
        }
        Set<Integer> used = new HashSet<>();
        List<Integer> xs = new ArrayList<>();
        for (BlockPos cell : rest) {
            if (used.add(cell.getX())) {
                xs.add(cell.getX());
            }
        }
        xs.sort(Integer::compareTo);
        Set<Integer> paired = new HashSet<>();
        // The remaining X values are walked in order, and each one is merged with the next when
        // they are adjacent. For X values 3, 4 and 7, the channels are the cells at X 3 and 4
        // together, then the cells at X 7 alone. Value 4 is skipped because it is already paired.
        for (int i = 0; i < xs.size(); i++) {
            int x = xs.get(i);
            if (paired.contains(x)) {
                continue;
            }
            int next = i + 1 < xs.size() ? xs.get(i + 1) : Integer.MIN_VALUE;
            List<BlockPos> channel = new ArrayList<>();
            for (BlockPos cell : rest) {
                if (cell.getX() == x || (cell.getX() == next && next == x + 1)) {
                    channel.add(cell);
                }
            }
            paired.add(x);
            if (next == x + 1) {
                paired.add(next);
            }
            if (!channel.isEmpty()) {
                tune.channels.add(channel);
            }
        }
    }

    /**
     * Picks the cells of the next pour: the cross rows when asked for, otherwise up to three random channels.
     */
    private static List<BlockPos> pattern(AshkettleTune tune, boolean cross) {
        List<BlockPos> pick = new ArrayList<>();
        // A cross pour falls back to channels when the arena has no cross rows.
        if (cross && !tune.cross.isEmpty()) {
            pick.addAll(tune.cross);
            return pick;
        }
        if (tune.channels.isEmpty()) {
            return pick;
        }
        // The count is 1 plus a random whole number below min(3, channel count). With five
        // channels that gives 1 to 3 channels; with a single channel it is always 1.
        int count = 1 + (int) (Math.random() * Math.min(3, tune.channels.size()));
        List<List<BlockPos>> copy = new ArrayList<>(tune.channels);
        Collections.shuffle(copy);
        for (int i = 0; i < count && i < copy.size(); i++) {
            pick.addAll(copy.get(i));
        }
        return pick;
    }

    // Forge Sovereign Ignavar

    private static void forge(ServerLevel level, LoamArena arena, AshkettleTune tune, AshkettleMob boss, List<ServerPlayer> here, long now) {
        // Pillars are rescanned only if the list is empty. Smashed columns stay in the list, so
        // they are never rescanned mid-fight.
        if (tune.pillars.isEmpty()) {
            scanPillars(level, arena, tune);
        }
        for (AshkettleTune.Column column : tune.pillars) {
            // A pillar whose hot window has passed is cooled and its timer zeroed. That makes it
            // eligible to heat again and stops hurtPillar from counting hits on it.
            if (!column.smashed && column.hotUntil > 0 && now >= column.hotUntil) {
                heat(level, column, false);
                column.hotUntil = 0;
            }
        }
        // Phase 2 covers health at or below phase2At but above phase3At; phase 3 is anything at or
        // below phase3At. A fight can skip straight to phase 3, and then the blade and forging
        // message never appear.
        boolean phase2 = boss.getHealth() <= tune.phase2At && boss.getHealth() > tune.phase3At;
        boolean phase3 = boss.getHealth() <= tune.phase3At;
        if (phase2 && !tune.toldForging) {
            tune.toldForging = true;
            tell(here, "mineversity.ashkettle.ignavar.forging");
            spawnBlade(level, arena, tune);
        }
        if (phase2 && now % 20 == 0) {
            SoundEvent forge = BuiltInRegistries.SOUND_EVENT.getValue(Mineversity.id("entity.forge_sovereign_ignavar.forge"));
            if (forge != null) {
                level.playSound(null, boss.blockPosition(), forge, SoundSource.HOSTILE, 0.8f, 1);
            }
        }
        // At most one pillar is hot at a time. A new one is chosen only when none is hot and the
        // pillarCool delay since the last choice has passed. Each pick heats the whole column for
        // pillarHot ticks.
        if (phase2 && now >= tune.pillarAt) {
            List<AshkettleTune.Column> intact = new ArrayList<>();
            boolean busy = false;
            for (AshkettleTune.Column column : tune.pillars) {
                if (!column.smashed && column.hotUntil > now) {
                    busy = true;
                }
                if (!column.smashed && column.hotUntil <= now) {
                    intact.add(column);
                }
            }
            if (!busy && !intact.isEmpty()) {
                AshkettleTune.Column pick = intact.get(level.getRandom().nextInt(intact.size()));
                heat(level, pick, true);
                pick.hotUntil = now + tune.pillarHot;
                tune.pillarAt = now + tune.pillarCool;
            }
        }
        if (phase3 && !tune.toldPhase3) {
            tune.toldPhase3 = true;
            // The forge counts as ruined only if pillars exist and every one is smashed. With no
            // pillars, the boss is marked finished.
            boolean ruined = !tune.pillars.isEmpty();
            for (AshkettleTune.Column column : tune.pillars) {
                if (!column.smashed) {
                    ruined = false;
                }
            }
            boss.markPhase(ruined, !ruined);
            tell(here, ruined ? "mineversity.ashkettle.ignavar.ruined" : "mineversity.ashkettle.ignavar.finished");
            // The blade spawned in phase 2 is removed when phase 3 starts.
            discard(level, tune.blade);
            tune.blade = null;
        }
    }

    private static void spawnBlade(ServerLevel level, LoamArena arena, AshkettleTune tune) {
        Entity horn = marker(level, arena, "mv_anvil_horn");
        // Without the horn marker, the blade appears spawnDy blocks above the controller.
        Vec3 at = horn == null ? Vec3.atCenterOf(arena.controllerPos().above(tune.spawnDy)) : horn.position();
        AshkettleMob blade = AshkettleMobs.spawn(AshkettleMobs.Kind.BLADE, level, at.x, at.y, at.z);
        if (blade != null) {
            blade.markUnfinished(true);
            blade.setArena(arena.controllerPos());
            tune.blade = blade.getUUID();
        }
    }

    /**
     * Builds the pillars from wherever the stage puts a marker.
     */
    private static void scanPillars(ServerLevel level, LoamArena arena, AshkettleTune tune) {
        tune.pillars.clear();
        // Markers up to 4 blocks past the arena radius and yRange + 8 vertically are used.
        AABB box = new AABB(arena.controllerPos()).inflate(arena.arenaRadius() + 4, tune.yRange + 8, arena.arenaRadius() + 4);
        List<Entity> marks = new ArrayList<>();
        for (Entity mark : level.getEntitiesOfClass(Entity.class, box, marker -> marker.getType() == EntityTypes.MARKER && marker.entityTags().contains("mv_bellows_pillar"))) {
            marks.add(mark);
        }
        // Markers are sorted by X, then Z, so each column gets the same index on every rescan,
        // counting from 1.
        marks.sort((a, b) -> {
            int dx = Double.compare(a.getX(), b.getX());
            return dx != 0 ? dx : Double.compare(a.getZ(), b.getZ());
        });
        int index = 1;
        for (Entity mark : marks) {
            AshkettleTune.Column column = new AshkettleTune.Column(index++, tune.pillarHp);
            BlockPos base = mark.blockPosition();
            // A column takes every pillar block from 2 below to 8 above its marker. A marker with
            // no pillar blocks there adds no column.
            for (int dy = -2; dy <= 8; dy++) {
                BlockPos pos = base.offset(0, dy, 0);
                if (AshkettleBlocks.PILLAR != null && level.getBlockState(pos).is(AshkettleBlocks.PILLAR)) {
                    column.blocks.add(pos.immutable());
                }
            }
            if (!column.blocks.isEmpty()) {
                tune.pillars.add(column);
            }
        }
    }

    private static void heat(ServerLevel level, AshkettleTune.Column column, boolean hot) {
        if (AshkettleBlocks.PILLAR == null) {
            return;
        }
        for (BlockPos pos : column.blocks) {
            BlockState state = level.getBlockState(pos);
            if (state.is(AshkettleBlocks.PILLAR)) {
                level.setBlock(pos, state.setValue(AshkettleBlocks.HOT, hot), Block.UPDATE_ALL);
            }
        }
    }

    private static void smash(ServerLevel level, AshkettleTune tune, AshkettleTune.Column column) {
        // The column is marked smashed before its blocks are replaced. If the cracked brick block
        // is missing, the pillar blocks stay in place but still count as smashed.
        column.smashed = true;
        column.hotUntil = 0;
        Block cracked = PlanetBlocks.get("cracked_kilnstone_bricks");
        for (BlockPos pos : column.blocks) {
            if (cracked != null) {
                level.setBlock(pos, cracked.defaultBlockState(), Block.UPDATE_ALL);
            }
        }
        SoundEvent sound = BuiltInRegistries.SOUND_EVENT.getValue(Mineversity.id("entity.forge_sovereign_ignavar.pillar_smash"));
        if (sound != null && !column.blocks.isEmpty()) {
            level.playSound(null, column.blocks.get(0), sound, SoundSource.HOSTILE, 1, 0.8f);
        }
        // The count covers every smashed column in this arena, including this one. Players within
        // 48 blocks of the column's first block are told the running total.
        int smashed = 0;
        for (AshkettleTune.Column other : tune.pillars) {
            if (other.smashed) {
                smashed++;
            }
        }
        for (ServerPlayer player : level.players()) {
            if (!column.blocks.isEmpty() && player.distanceToSqr(Vec3.atCenterOf(column.blocks.get(0))) < 48 * 48) {
                LoamPlay.tell(player, "mineversity.ashkettle.ignavar.pillar", smashed);
            }
        }
    }

    // The Bellows Gate

    /**
     * Checks whether enough sockets have been fed, and starts the heave when they have.
     */
    private static void watchGate(ServerLevel level, LoamArena arena, AshkettleTune tune, long now) {
        int filled = 0;
        int reach = 16;
        BlockPos origin = arena.controllerPos();
        // Sockets are counted in a fixed box 16 blocks out on each side, from 8 below the
        // controller to 12 above, regardless of arena radius. This is a full block scan on every
        // step until the gate opens.
        for (BlockPos pos : BlockPos.betweenClosed(origin.offset(-reach, -8, -reach), origin.offset(reach, 12, reach))) {
            BlockState state = level.getBlockState(pos);
            if (AshkettleBlocks.SOCKET != null && state.is(AshkettleBlocks.SOCKET) && state.getValue(LoamBlocks.FILLED)) {
                filled++;
            }
        }
        // Nothing is consumed; the heave starts as soon as the filled count reaches the tune's
        // sockets number.
        if (filled < tune.sockets) {
            return;
        }
        tune.heaveUntil = now + tune.heaveTicks;
        // Every pillar block within 18 blocks is switched to hot for the heave, and heave switches
        // the same box back when it ends.
        bellows(level, arena, true, 18);
        arena.fightState("heaving");
        arena.touch();
    }

    /**
     * Holds the heave, and opens the way through once it has blown out.
     */
    private static void heave(ServerLevel level, LoamArena arena, AshkettleTune tune, long now) {
        BlockPos origin = arena.controllerPos();
        level.sendParticles(ParticleTypes.LARGE_SMOKE, origin.getX() + 0.5, origin.getY() + 2.0, origin.getZ() + 0.5, 8, 1.5, 1.0, 1.5, 0.02);
        level.sendParticles(ParticleTypes.FLAME, origin.getX() + 0.5, origin.getY() + 1.5, origin.getZ() + 0.5, 6, 1.2, 0.6, 1.2, 0.01);
        // The extinguish sound plays on game ticks that divide evenly by 20. Steps that land on
        // other ticks play particles only.
        if (now % 20 == 0) {
            level.playSound(null, origin, SoundEvents.FIRE_EXTINGUISH, SoundSource.BLOCKS, 0.6f, 0.6f);
        }
        if (now < tune.heaveUntil) {
            return;
        }
        // Gate blocks within gateRadius of the controller centre are burst and removed. The
        // advancement goes to players crowd returns within 16 blocks and 12 vertically, not to the
        // whole arena radius.
        clearGates(level, Vec3.atCenterOf(origin), tune.gateRadius);
        bellows(level, arena, false, 18);
        for (ServerPlayer player : arena.crowd(level, 16, 12)) {
            LoamArena.grant(player, arena.advancementId());
            LoamPlay.tell(player, "mineversity.ashkettle.gate.open");
        }
        arena.fightState("gate_open");
        arena.cantaraHide();
        arena.touch();
    }

    private static void bellows(ServerLevel level, LoamArena arena, boolean hot, int reach) {
        if (AshkettleBlocks.PILLAR == null) {
            return;
        }
        BlockPos origin = arena.controllerPos();
        for (BlockPos pos : BlockPos.betweenClosed(origin.offset(-reach, -6, -reach), origin.offset(reach, 16, reach))) {
            BlockState state = level.getBlockState(pos);
            if (state.is(AshkettleBlocks.PILLAR)) {
                level.setBlock(pos, state.setValue(AshkettleBlocks.HOT, hot), Block.UPDATE_ALL);
            }
        }
    }

    // Outcomes

    private static void win(ServerLevel level, LoamArena arena, AshkettleTune tune, List<ServerPlayer> here) {
        // Floods, gates and a leftover blade are cleared before rewards are handed out, so the
        // stage is safe to walk through.
        clearFloods(level, tune);
        AshkettleArena.clearGates(level, Vec3.atCenterOf(arena.controllerPos()), tune.gateRadius);
        AshkettleArena.discard(level, tune.blade);
        tune.blade = null;
        String sigil = AshkettleArena.sigil(arena.lairId());
        boolean proving = arena.lairId().endsWith("proving_ground");
        boolean ignavar = arena.lairId().endsWith("citadel_anvil");
        for (ServerPlayer player : participants(arena, here)) {
            // fresh is computed before grant, so the sigil and the relic are given only the first
            // time a player earns this advancement.
            boolean fresh = !LoamArena.has(player, arena.advancementId());
            if (fresh && sigil != null) {
                Item item = BuiltInRegistries.ITEM.getValue(Mineversity.id(sigil));
                if (item != null) {
                    LoamPlay.give(player, new ItemStack(item));
                }
            }
            LoamArena.grant(player, arena.advancementId());
            if (proving) {
                LoamPlay.tell(player, "mineversity.ashkettle.proving.won");
            }
            if (ignavar) {
                // A player with no LOAM attachment is treated as having empty marks. The relic
                // goes only to fresh winners whose marks do not show forge.
                LoamMarks marks = player.getAttached(ModAttachments.LOAM);
                if (marks == null) {
                    marks = LoamMarks.EMPTY;
                }
                if (!marks.forge()) {
                    Item relic = BuiltInRegistries.ITEM.getValue(Mineversity.id("perk_relic_forgeheart"));
                    if (relic != null && fresh) {
                        LoamPlay.give(player, new ItemStack(relic));
                    }
                }
            }
            // Proving ground and citadel anvil winners also get the reliquary ejections, once per
            // credited player.
            if (proving || ignavar) {
                AshkettleArena.eject(level, arena, player);
            }
        }
        arena.fightState("defeated");
        // defeatedTick starts the rearm wait that step checks, and the tracked ids are cleared so
        // later steps cannot find the dead bosses.
        arena.defeatedTick(level.getGameTime());
        arena.cantaraHide();
        arena.trackedBoss(null);
        tune.steam = null;
        arena.touch();
    }

    /**
     * Ends a proving fight after a ranged hit by the challenger: the boss is removed and the ground cools for
     * 1200 ticks before it can be challenged again.
     */
    private static void foul(ServerLevel level, LoamArena arena, AshkettleTune tune) {
        AshkettleArena.discard(level, arena.trackedBoss());
        arena.trackedBoss(null);
        tune.challenger = null;
        tune.rearmTicks = 1200;
        tune.defeatedAt = level.getGameTime();
        arena.fightState("cooling");
        arena.cantaraHide();
        // Players up to 4 blocks past the arena radius are told about the foul.
        for (ServerPlayer player : arena.crowd(level, arena.arenaRadius() + 4, tune.yRange)) {
            LoamPlay.tell(player, "mineversity.ashkettle.proving.foul");
        }
        arena.touch();
    }

    /**
     * Strips a stage of every mob, flood, and smashed brick, for whoever stands here next.
     */
    private static void reset(ServerLevel level, LoamArena arena, AshkettleTune tune) {
        AshkettleArena.discard(level, arena.trackedBoss());
        AshkettleArena.discard(level, tune.steam);
        AshkettleArena.discard(level, tune.blade);
        clearFloods(level, tune);
        // Pillars go back to their default block state, which undoes both smashing and heating.
        // Their hp returns to pillarHp.
        for (AshkettleTune.Column column : tune.pillars) {
            column.smashed = false;
            column.hp = tune.pillarHp;
            column.hotUntil = 0;
            if (AshkettleBlocks.PILLAR != null) {
                for (BlockPos pos : column.blocks) {
                    level.setBlock(pos, AshkettleBlocks.PILLAR.defaultBlockState(), Block.UPDATE_ALL);
                }
            }
        }
        arena.trackedBoss(null);
        tune.steam = null;
        tune.blade = null;
        tune.challenger = null;
        tune.away = 0;
        tune.toldForging = false;
        tune.toldPhase3 = false;
        // Struck players and presence are wiped, so the next fight credits only the people who
        // take part in it.
        tune.struck.clear();
        arena.presence().clear();
        arena.fightState("dormant");
        arena.cantaraHide();
        arena.touch();
    }

    /**
     * Has every reliquary in the arena eject for the player.
     */
    private static void eject(ServerLevel level, LoamArena arena, ServerPlayer player) {
        // The box uses the arena radius horizontally and a fixed 8 below to 12 above vertically.
        // Every Reliquary block entity inside it ejects for the given player.
        int reach = (int) Math.ceil(arena.arenaRadius());
        BlockPos origin = arena.controllerPos();
        for (BlockPos pos : BlockPos.betweenClosed(origin.offset(-reach, -8, -reach), origin.offset(reach, 12, reach))) {
            if (level.getBlockEntity(pos) instanceof LoamBlocks.Reliquary reliquary) {
                reliquary.eject(player, level.getBlockState(pos));
            }
        }
    }

    // Helpers

    /**
     * The players a win credits: everyone in the arena, plus any online player who struck the boss.
     */
    private static List<ServerPlayer> participants(LoamArena arena, List<ServerPlayer> here) {
        List<ServerPlayer> found = new ArrayList<>();
        Set<UUID> seen = new HashSet<>();
        // Players in the arena come first, with duplicates removed by UUID.
        for (ServerPlayer player : here) {
            if (seen.add(player.getUUID())) {
                found.add(player);
            }
        }
        if (!(arena.getLevel() instanceof ServerLevel level)) {
            return found;
        }
        // Each struck player who is still online is added whatever their presence count, because
        // both branches add the same player. Players already in the arena are skipped by the seen
        // set.
        for (UUID id : arena.ashkettleTune().struck) {
            if (!seen.add(id)) {
                continue;
            }
            for (ServerPlayer player : level.players()) {
                if (player.getUUID().equals(id) && arena.presence().getOrDefault(id, 0) >= 200) {
                    found.add(player);
                } else if (player.getUUID().equals(id) && arena.presence().getOrDefault(id, 0) < 200 && arena.ashkettleTune().struck.contains(id)) {
                    found.add(player);
                }
            }
        }
        return found;
    }

    private static void separate(ServerLevel level, LoamArena arena, AshkettleTune tune, List<ServerPlayer> here) {
        // Only single-challenger fights with a challenger set push anyone.
        if (!tune.singleChallenger || tune.challenger == null) {
            return;
        }
        Vec3 center = Vec3.atCenterOf(arena.controllerPos());
        for (ServerPlayer player : here) {
            if (tune.challenger.equals(player.getUUID())) {
                continue;
            }
            // Each other player is pushed straight away from the controller centre, at 1.2
            // horizontally and 0.2 up. A player standing right on the centre would give a zero
            // vector that cannot be normalized, so they are pushed toward positive Z instead.
            Vec3 away = player.position().subtract(center);
            if (away.lengthSqr() < 0.01) {
                away = new Vec3(0, 0, 1);
            }
            Vec3 push = away.normalize().scale(1.2);
            player.push(push.x, 0.2, push.z);
        }
    }

    private static void quietGuards(ServerLevel level, LoamArena arena) {
        AABB box = new AABB(arena.controllerPos()).inflate(arena.arenaRadius(), 8, arena.arenaRadius());
        for (AshkettleMob mob : level.getEntitiesOfClass(AshkettleMob.class, box)) {
            // Only guards tagged mv_b6_guard are cleared, and only if they are not the tracked
            // boss. This runs every fight step, so guards that find a new target lose it again.
            if (mob.entityTags().contains("mv_b6_guard") && (arena.trackedBoss() == null || !mob.getUUID().equals(arena.trackedBoss()))) {
                mob.setTarget(null);
            }
        }
    }

    private static void barTwins(LoamArena arena, AshkettleMob fire, AshkettleMob steam, List<ServerPlayer> here) {
        // Health and max both come from the twins still alive, so a dead twin drops out of both
        // sums. With fire at 30/100 and steam at 50/100 the bar is 80/200 = 0.4. After steam dies
        // it is 30/100 = 0.3.
        float health = (fire == null ? 0 : fire.getHealth()) + (steam == null ? 0 : steam.getHealth());
        float max = (fire == null ? 0 : fire.getMaxHealth()) + (steam == null ? 0 : steam.getMaxHealth());
        Component name = fire != null ? fire.getName() : Component.translatable("entity.mineversity.quench_twin_fire");
        arena.cantaraBar(name, BossEvent.BossBarColor.RED, max <= 0 ? 0 : health / max, here);
    }

    private static AshkettleMob summon(ServerLevel level, LoamArena arena, AshkettleMobs.Kind kind, String tag, double fallback) {
        Entity mark = marker(level, arena, tag);
        // Without the marker, the mob stands at the controller's centre offset by fallback blocks
        // on X and one block up.
        double x = mark == null ? arena.controllerPos().getX() + 0.5 + fallback : mark.getX();
        double y = mark == null ? arena.controllerPos().getY() + 1 : mark.getY();
        double z = mark == null ? arena.controllerPos().getZ() + 0.5 : mark.getZ();
        AshkettleMob mob = AshkettleMobs.spawn(kind, level, x, y, z);
        if (mob != null) {
            mob.setArena(arena.controllerPos());
        }
        return mob;
    }

    private static Vec3 spawnAt(ServerLevel level, LoamArena arena, AshkettleTune tune, String lair) {
        if (lair.endsWith("lair_1")) {
            Entity gantry = marker(level, arena, "mv_pour_gantry");
            if (gantry != null) {
                // The Pourmaster spawns one block above its gantry marker when one exists.
                // Otherwise it, like every other boss, uses the controller centre raised by
                // spawnOffset.
                return new Vec3(gantry.getX(), gantry.getY() + 1, gantry.getZ());
            }
        }
        BlockPos pos = arena.controllerPos();
        return new Vec3(pos.getX() + 0.5, pos.getY() + arena.spawnOffset(), pos.getZ() + 0.5);
    }

    private static AshkettleMobs.Kind bossKind(String boss, String lair) {
        if (boss != null && !boss.isBlank()) {
            for (AshkettleMobs.Kind kind : AshkettleMobs.Kind.values()) {
                // A boss key matches a kind when it equals the kind's id or ends with it, so a
                // namespaced key still matches. Kinds are tried in declaration order, and the
                // first match wins.
                if (kind.id.equals(boss) || boss.endsWith(kind.id)) {
                    return kind;
                }
            }
        }
        // Without a usable key, the lair suffix picks the default kind. lair_2 and bellows_gate
        // have no default here.
        if (lair.endsWith("proving_ground")) {
            return AshkettleMobs.Kind.GUARD;
        }
        if (lair.endsWith("lair_1")) {
            return AshkettleMobs.Kind.POUR;
        }
        if (lair.endsWith("lair_3")) {
            return AshkettleMobs.Kind.BRANNOCH;
        }
        if (lair.endsWith("citadel_anvil")) {
            return AshkettleMobs.Kind.IGNAVAR;
        }
        return null;
    }

    private static AshkettleMob living(ServerLevel level, UUID id) {
        if (id == null) {
            return null;
        }
        Entity entity = level.getEntity(id);
        // An id that no longer resolves, belongs to another entity type, or points to a dead mob
        // gives null, which fight reads as the boss being gone.
        return entity instanceof AshkettleMob mob && mob.isAlive() ? mob : null;
    }

    /**
     * An id that is not loaded in this level is skipped.
     */
    private static void discard(ServerLevel level, UUID id) {
        if (id == null) {
            return;
        }
        Entity entity = level.getEntity(id);
        if (entity != null) {
            entity.discard();
        }
    }

    private static void clearGates(ServerLevel level, Vec3 center, double radius) {
        if (AshkettleBlocks.GATE == null) {
            return;
        }
        int reach = (int) Math.ceil(radius);
        BlockPos origin = BlockPos.containing(center);
        // Only blocks within the sphere of the given radius are removed, not every block in the
        // bounding cube. Each gate block bursts before it is set to air.
        for (BlockPos pos : BlockPos.betweenClosed(origin.offset(-reach, -reach, -reach), origin.offset(reach, reach, reach))) {
            if (pos.distToCenterSqr(center) > radius * radius || !level.getBlockState(pos).is(AshkettleBlocks.GATE)) {
                continue;
            }
            AshkettleBlocks.burst(level, pos.immutable());
            level.setBlock(pos, Blocks.AIR.defaultBlockState(), Block.UPDATE_ALL);
        }
    }

    private static boolean gateOpen(ServerLevel level, LoamArena arena, AshkettleTune tune) {
        BlockPos origin = arena.controllerPos();
        double reach = (double) tune.gateSearch * tune.gateSearch;
        // A gate counts only if its controller is in the controller set, which means it has been
        // stepped at least once. It must also lie within gateSearch blocks, since the squared
        // distance is compared against gateSearch squared.
        for (BlockPos pos : CONTROLLERS) {
            if (pos.distSqr(origin) > reach || !(level.getBlockEntity(pos) instanceof LoamArena other)) {
                continue;
            }
            if (other.lairId().endsWith("bellows_gate") && "gate_open".equals(other.fightState())) {
                return true;
            }
        }
        return false;
    }

    /**
     * Finds an arena with the given lair suffix near a point, from the known controllers or else by scanning
     * the blocks around it.
     */
    private static LoamArena nearest(ServerLevel level, BlockPos pos, String suffix, int reach) {
        LoamArena best = null;
        double distance = (double) reach * reach;
        // Among known controllers in range, the closest with the suffix wins, because the limit
        // shrinks to each match's distance.
        for (BlockPos controller : CONTROLLERS) {
            if (controller.distSqr(pos) > distance || !(level.getBlockEntity(controller) instanceof LoamArena arena)) {
                continue;
            }
            if (arena.lairId().endsWith(suffix)) {
                best = arena;
                distance = controller.distSqr(pos);
            }
        }
        if (best != null) {
            return best;
        }
        // The fallback scans 8 blocks up and down and returns the first match in scan order, not
        // the closest.
        for (BlockPos spot : BlockPos.betweenClosed(pos.offset(-reach, -8, -reach), pos.offset(reach, 8, reach))) {
            if (level.getBlockEntity(spot) instanceof LoamArena arena && arena.lairId().endsWith(suffix)) {
                return arena;
            }
        }
        return null;
    }

    private static boolean ranged(DamageSource source, ServerPlayer player) {
        // The checks run in order: projectile damage, a damage type whose path is beam, damage
        // delivered by another entity such as a thrown item, and then the held item. Any one of
        // them counts as ranged.
        if (source.is(DamageTypeTags.IS_PROJECTILE)) {
            return true;
        }
        Identifier type = source.typeHolder().unwrapKey().map(key -> key.identifier()).orElse(null);
        if (type != null && "beam".equals(type.getPath())) {
            return true;
        }
        Entity direct = source.getDirectEntity();
        if (direct != null && direct != player) {
            return true;
        }
        Identifier item = BuiltInRegistries.ITEM.getKey(player.getMainHandItem().getItem());
        if (item == null) {
            return false;
        }
        String path = item.getPath();
        // The held-item test is by registry path: any path containing bow, or one of the listed
        // item paths.
        return path.contains("bow") || path.contains("crossbow") || "slagcaster_blaster".equals(path) || "bellowsbreath_beam".equals(path) || "molten_javelin".equals(path) || "ignavars_brand_scepter".equals(path);
    }

    /**
     * Only the three numbered lairs give a sigil. The proving ground and the anvil rewards come
     * from the reliquaries and the relic instead.
     */
    private static String sigil(String lair) {
        if (lair.endsWith("lair_1")) {
            return "sigil_pourmaster";
        }
        if (lair.endsWith("lair_2")) {
            return "sigil_quench_twins";
        }
        if (lair.endsWith("lair_3")) {
            return "sigil_hammer_saint_brannoch";
        }
        return null;
    }

    /**
     * Lairs without a listed color, including lair_3, use white.
     */
    private static BossEvent.BossBarColor color(String lair) {
        if (lair.endsWith("lair_1")) {
            return BossEvent.BossBarColor.YELLOW;
        }
        if (lair.endsWith("citadel_anvil")) {
            return BossEvent.BossBarColor.RED;
        }
        if (lair.endsWith("lair_3")) {
            return BossEvent.BossBarColor.WHITE;
        }
        return BossEvent.BossBarColor.WHITE;
    }

    /**
     * Sends the message key to every player in the given list, with no distance check.
     */
    private static void tell(List<ServerPlayer> players, String key) {
        for (ServerPlayer player : players) {
            LoamPlay.tell(player, key);
        }
    }
}

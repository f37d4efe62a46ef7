/*
 * Drives one boss-room controller block. Every ten game ticks it does one of two things: it hands
 * the tick to a lair-specific arena class chosen by the lair prefix, or it runs its own state
 * machine of dormant, active, defeated and handed. Activation spawns the boss named by the boss
 * key, records its UUID and opens a boss bar. Each later step looks the boss up again by that
 * UUID, syncs the bar, runs per-kind mechanics and ends in victory once the boss is dead. A
 * phase-one controller that collapses its floor passes the living boss through accept to the
 * controller nextDy blocks away. Fight state and tuning fields round-trip through saveAdditional
 * and loadAdditional.
 */
package dev.anthony.mineversity.loam;

import dev.anthony.mineversity.Mineversity;
import dev.anthony.mineversity.ashkettle.AshkettleArena;
import dev.anthony.mineversity.ashkettle.AshkettleTune;
import dev.anthony.mineversity.cantara.CantaraArena;
import dev.anthony.mineversity.cantara.CantaraTune;
import dev.anthony.mineversity.chitterdeep.ChitterdeepArena;
import dev.anthony.mineversity.chitterdeep.ChitterdeepTune;
import dev.anthony.mineversity.lastlight.LastLightArena;
import dev.anthony.mineversity.lastlight.LastLightTune;
import dev.anthony.mineversity.nimbrel.NimbrelArena;
import dev.anthony.mineversity.nimbrel.NimbrelTune;
import dev.anthony.mineversity.pelagia.PelagiaArena;
import dev.anthony.mineversity.pelagia.PelagiaTune;
import dev.anthony.mineversity.tickfall.TickfallArena;
import dev.anthony.mineversity.tickfall.TickfallTune;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import net.minecraft.advancements.AdvancementHolder;
import net.minecraft.core.BlockPos;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.core.registries.Registries;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.Identifier;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.level.ServerBossEvent;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.BossEvent;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntitySpawnReason;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.ai.attributes.AttributeInstance;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.storage.ValueInput;
import net.minecraft.world.level.storage.ValueOutput;
import net.minecraft.world.level.storage.loot.LootParams;
import net.minecraft.world.level.storage.loot.LootTable;
import net.minecraft.world.level.storage.loot.parameters.LootContextParamSets;
import net.minecraft.world.level.storage.loot.parameters.LootContextParams;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

/**
 * Owns one placed boss-room controller block. Presence-gates a fight, binds the mob, opens the
 * boss bar, and closes (clears gates, stamps the achievement, rewards in-room players) when the
 * boss dies or is defeated.
 */
public class LoamArena extends BlockEntity {
    /**
     * Lair key whose prefix routes step, setRemoved, saving and loading to one of the
     * lair-specific arena and tune classes; any other value uses the generic fight in this class.
     */
    private String lair = "";
    /**
     * Entity type identifier parsed by spawnBoss; a value that is not a registered entity type, or
     * whose entity is not a LoamMob, means no boss spawns.
     */
    private String boss = "";
    /**
     * Horizontal reach of the presence check that starts and holds a fight; most other lookups
     * widen it by 8 or 16 blocks.
     */
    private double radius = 16;
    private String advancement = "";
    /**
     * Takes the values dormant, active, defeated or handed in this class; only active runs the
     * fight and only active can reach victory.
     */
    private String state = "dormant";

    private double spawnDy = 1;
    private double gateRadius = 12;
    private String props = "";
    private int propCount;
    /**
     * Compared with 1 and 2: phase 1 rooms run the node and collapse mechanics, and phase 2 rooms
     * never self-activate, waiting for accept or a rearm.
     */
    private int phase;
    private double floatMin = 12;
    private double floatMax = 18;
    private String adds = "";
    private int stunTicks = 160;
    /**
     * Cylinder removed by collapse: this radius in blocks, over collapseDepth layers starting one
     * block above the controller.
     */
    private int collapseRadius = 18;
    private int collapseDepth = 3;
    /**
     * Vertical offset from this controller to the controller that receives the boss after a
     * collapse.
     */
    private int nextDy;
    private int slowFall = 100;
    /**
     * When set, a dormant arena stays dormant until LoamGate.open reports true.
     */
    private boolean requiresGate;
    private double rerootAt = 0.25;
    private int rerootTicks = 200;

    /**
     * Only the UUID of the boss is kept, not the entity, so find re-resolves it on each step; it
     * is saved as a string.
     */
    private UUID bossId;
    /**
     * Game time of the last victory; a rearm becomes possible 24000 ticks later.
     */
    private long defeatedAt;
    /**
     * Game ticks the boss has been seen in this fight, advanced by ten per step; the timers in
     * ommu and phaseOne fire on multiples of it.
     */
    private int age;
    /**
     * Game ticks with no player in range; reaching 600 triggers softReset.
     */
    private int absent;
    private boolean collapsed;
    /**
     * Set by bossDied, queueCollapse or the half-health check; phaseOne consumes it on the next
     * step where the boss is still found.
     */
    private boolean collapseQueued;
    /**
     * Limits the all-nodes-dark stun to one per fight; cleared by rearm.
     */
    private boolean stunnedOnce;
    /**
     * Accumulated presence per player in game ticks; victory credits a player at 200 or more, or
     * on a recorded hit.
     */
    private final Map<UUID, Integer> inside = new HashMap<>();
    /**
     * Positions of phase-one nodes taken at activation, or from the first nodes seen. Each spot is
     * one slot in the hide mask and a respawn point for softReset.
     */
    private final List<BlockPos> spots = new ArrayList<>();
    /**
     * Not saved, so after a reload it is null until openBar or cantaraBar builds a new one.
     */
    private ServerBossEvent bar;
    /**
     * Per-lair tuning objects, created lazily by the getters below or eagerly by loadAdditional
     * for the matching lair.
     */
    private CantaraTune cantara;
    private AshkettleTune ash;
    private NimbrelTune nimb;
    private ChitterdeepTune chitter;
    private PelagiaTune pelagia;
    private TickfallTune tickfall;
    private LastLightTune lastLight;

    public LoamArena(BlockPos pos, BlockState state) {
        super(LoamBlocks.ARENA_BE, pos, state);
    }

    /**
     * Runs the step only on the server and only when game time is a multiple of ten, which is why
     * every counter here advances by ten per call.
     */
    public static void tick(Level level, BlockPos pos, BlockState state, LoamArena be) {
        if (level instanceof ServerLevel sl && sl.getGameTime() % 10 == 0) {
            be.step(sl);
        }
    }

    public void queueCollapse() {
        collapseQueued = true;
    }

    public void bossDied(LoamMob mob) {
        if (bossId == null || !bossId.equals(mob.getUUID()) || !(mob.level() instanceof ServerLevel sl)) {
            return;
        }
        // A tracked boss that dies in phase one before the collapse only queues the collapse, so
        // the hand-off still runs; otherwise an active fight ends in victory.
        if (phase == 1 && !collapsed) {
            collapseQueued = true;
        } else if ("active".equals(state)) {
            victory(sl, mob);
        }
    }

    /** Hand-off entry: takes over a boss that is already in its second phase. */
    public void accept(LoamMob mob) {
        // Unlike activate, this keeps the inside map and spot memory. The bar is built only if
        // none exists yet.
        state = "active";
        bossId = mob.getUUID();
        age = 0;
        absent = 0;
        collapsed = false;
        mob.setArena(worldPosition);
        mob.setPhase2(true);
        mob.releaseHome();
        openBar(mob);
        setChanged();
    }

    /**
     * A lair-prefixed controller is handled entirely by its own arena class; the first matching
     * prefix wins and the generic fight below is skipped.
     */
    private void step(ServerLevel level) {
        if (lair.startsWith("cantara/")) {
            CantaraArena.step(level, this);
            return;
        }
        if (lair.startsWith("ashkettle/")) {
            AshkettleArena.step(level, this);
            return;
        }
        if (lair.startsWith("nimbrel/")) {
            NimbrelArena.step(level, this);
            return;
        }
        if (lair.startsWith("chitterdeep/")) {
            ChitterdeepArena.step(level, this);
            return;
        }
        if (lair.startsWith("pelagia_nox/")) {
            PelagiaArena.step(level, this);
            return;
        }
        if (lair.startsWith("tickfall/")) {
            TickfallArena.step(level, this);
            return;
        }
        if (lair.startsWith("last_light/")) {
            LastLightArena.step(level, this);
            return;
        }
        // Presence uses the arena radius and 12 blocks up or down; the same list drives
        // activation, absence and rearm.
        List<ServerPlayer> here = players(level, radius, 12);
        if ("defeated".equals(state)) {
            closeBar();
            // After 24000 game ticks, one present player who lacks the advancement rearms the
            // fight. Players who already have it never trigger a rematch, and an empty room does
            // nothing.
            if (level.getGameTime() - defeatedAt >= 24000L) {
                for (ServerPlayer p : here) {
                    if (!has(p, advancement)) {
                        rearm(level);
                        return;
                    }
                }
            }
            return;
        }
        if ("handed".equals(state)) {
            closeBar();
            return;
        }
        if (!"active".equals(state)) {
            // A dormant arena starts only if it is not a phase-two room, its gate condition holds
            // and someone is present.
            if (phase == 2 || (requiresGate && !LoamGate.open(level)) || here.isEmpty()) {
                return;
            }
            activate(level);
            return;
        }
        // Sixty empty steps add up to 600 and soft-reset the boss; any present player zeroes the
        // count.
        if (here.isEmpty()) {
            absent += 10;
            if (absent >= 600) {
                softReset(level);
            }
        } else {
            absent = 0;
        }
        // Presence credit uses a wider cylinder than activation, radius plus 16 and 24 blocks
        // vertically, so players fighting near the edge still earn it.
        for (ServerPlayer p : players(level, radius + 16, 24)) {
            inside.merge(p.getUUID(), 10, Integer::sum);
        }
        LoamMob mob = find(level);
        if (mob == null) {
            // The id is dropped only after at least three successful lookups since activation or
            // the last soft reset (age 30 or more) and only with the controller's chunk loaded. A
            // miss right after spawning therefore keeps tracking.
            if (bossId != null && level.isLoaded(worldPosition) && age > 20) {
                bossId = null;
            }
            return;
        }
        age += 10;
        openBar(mob);
        // Progress is health over max health, with the divisor floored at 1 and the result at 0; a
        // boss at 150 of 300 shows 0.5.
        bar.setProgress(Math.max(0, mob.getHealth() / Math.max(1, mob.getMaxHealth())));
        syncBar(level);
        if (mob.kind() == LoamMobs.Kind.PUFF) {
            LoamPlay.basin(level, worldPosition, radius, true);
        }
        if (mob.kind() == LoamMobs.Kind.OMMU) {
            ommu(level, mob);
        }
        // VORR runs the node phase only in phase-one rooms, and the anchor check only once its own
        // phase-two and rerooting flags are both set.
        if (mob.kind() == LoamMobs.Kind.VORR && phase == 1) {
            phaseOne(level, mob);
        }
        if (mob.kind() == LoamMobs.Kind.VORR && mob.phase2() && mob.rerooting()) {
            anchors(level, mob);
        }
        // Catches a dead boss still returned by the lookup; the state guard in victory keeps this
        // and bossDied from paying out twice.
        if (!mob.isAlive()) {
            victory(level, mob);
        }
    }

    /**
     * Starts a fresh fight by clearing presence and spot memory and recording prop positions
     * before the spawn. If spawning fails, the state is still active with no tracked id, and later
     * steps find no boss and return early.
     */
    private void activate(ServerLevel level) {
        state = "active";
        age = 0;
        absent = 0;
        inside.clear();
        spots.clear();
        rememberProps(level);
        LoamMob mob = spawnBoss(level, false);
        if (mob != null) {
            bossId = mob.getUUID();
            mob.setArena(worldPosition);
            openBar(mob);
        }
        setChanged();
    }

    /**
     * Removes any leftover boss after restoring its scorch, unburns props and discards dead nodes.
     * It then clears the collapse and stun flags and reuses activate.
     */
    private void rearm(ServerLevel level) {
        LoamMob old = find(level);
        if (old != null) {
            old.restoreScorch(level);
            old.discard();
        }
        for (LoamMob prop : props(level)) {
            prop.unburn();
            if (prop.kind() == LoamMobs.Kind.NODE && !prop.isAlive()) {
                prop.discard();
            }
        }
        collapsed = false;
        collapseQueued = false;
        stunnedOnce = false;
        bossId = null;
        state = "dormant";
        activate(level);
        // activate always spawns with phase2 false, so a phase-two room flags the new boss
        // afterwards.
        if (phase == 2) {
            LoamMob mob = find(level);
            if (mob != null) {
                mob.setPhase2(true);
            }
        }
    }

    /**
     * Heals the tracked boss fully. For an uncollapsed phase-one room, it also rebinds the boss on
     * the controller's column with the arena radius and respawns missing nodes at the remembered
     * spots. Presence credit in inside is kept.
     */
    private void softReset(ServerLevel level) {
        LoamMob mob = find(level);
        if (mob != null) {
            mob.setHealth(mob.getMaxHealth());
            mob.resetSoft();
            mob.restoreScorch(level);
            if (phase == 1 && !collapsed) {
                mob.releaseHome();
                mob.bind(worldPosition.getX() + 0.5, mob.getY(), worldPosition.getZ() + 0.5,
                        worldPosition.getY(), 0, radius);
            }
        }
        if (phase == 1 && !collapsed) {
            respawnNodes(level);
        }
        absent = 0;
        age = 0;
        setChanged();
    }

    /**
     * Weakens the boss by the number of burned stumps and spawns rootlings from unburned ones on
     * fixed age timers.
     */
    private void ommu(ServerLevel level, LoamMob mob) {
        List<LoamMob> stumps = tagged(level, "mv_ommu_stump", LoamMobs.Kind.STUMP);
        int dead = 0;
        for (LoamMob s : stumps) {
            if (s.burned()) {
                dead++;
            }
        }
        AttributeInstance armor = mob.getAttribute(Attributes.ARMOR);
        if (armor != null) {
            // Armor drops by a tenth of 16 per burned stump: with 3 burned, 16 * (1 - 0.3) = 11.2.
            armor.setBaseValue(16 * (1 - 0.1 * dead));
        }
        mob.platesHidden(dead);
        // Every 200 ticks of age, one rootling per unburned stump.
        if (age > 0 && age % 200 == 0) {
            for (LoamMob s : stumps) {
                if (!s.burned()) {
                    rootling(level, mob, s.getX(), s.getY(), s.getZ());
                }
            }
        }
        // Every 300 ticks, two more per unburned stump, 0.6 blocks to either side in x; at age 600
        // both timers fire, giving three per stump.
        if (age > 0 && age % 300 == 0) {
            mob.playSummon();
            for (LoamMob s : stumps) {
                if (s.burned()) {
                    continue;
                }
                rootling(level, mob, s.getX() + 0.6, s.getY(), s.getZ());
                rootling(level, mob, s.getX() - 0.6, s.getY(), s.getZ());
            }
        }
    }

    private void phaseOne(ServerLevel level, LoamMob mob) {
        // A queued collapse pre-empts everything else in this step.
        if (collapseQueued && !collapsed) {
            collapse(level, mob);
            return;
        }
        List<LoamMob> nodes = tagged(level, "mv_vorr_node", LoamMobs.Kind.NODE);
        int mask = 0;
        int lit = 0;
        // If activation found no nodes, the first step that sees some records their positions
        // instead.
        if (spots.isEmpty()) {
            for (LoamMob node : nodes) {
                spots.add(node.blockPosition());
            }
        }
        for (int i = 0; i < spots.size(); i++) {
            BlockPos spot = spots.get(i);
            boolean alive = false;
            for (LoamMob node : nodes) {
                // A spot counts as lit while any living node stands within 3 blocks of it (squared
                // distance 9), so a node slightly off its spot still counts.
                if (node.isAlive() && node.blockPosition().distSqr(spot) <= 9) {
                    alive = true;
                    break;
                }
            }
            if (alive) {
                lit++;
            } else {
                // Each dark spot sets one of eight bits by its compass sector, so two dark spots
                // in the same sector share a bit.
                mask |= 1 << angle(spot);
            }
        }
        mob.hideMask(mask);
        // All spots dark stuns the boss once per fight; an empty spot list never stuns.
        if (lit == 0 && !spots.isEmpty() && !stunnedOnce) {
            mob.stun(stunTicks);
            stunnedOnce = true;
        }
        // Fires every 60 ticks of age while a spot is lit. A lit spot implies a living node, so
        // nodes is non-empty for the random pick. The picked node may itself be dead; the spikes
        // still start from its position.
        if (lit > 0 && age % 60 == 0) {
            LoamMob src = nodes.get(level.getRandom().nextInt(nodes.size()));
            ServerPlayer pick = nearest(level, src);
            if (pick != null) {
                Vec3 from = src.position();
                Vec3 delta = pick.position().subtract(from);
                // Skips a player standing on the node, where the direction vector would be near
                // zero.
                if (delta.lengthSqr() > 0.01) {
                    delta = delta.normalize();
                    // One spike per block along the line to the player, capped at 12: a player 7.6
                    // blocks away gets spikes at steps 1 through 7.
                    int len = Math.min(12, (int) from.distanceTo(pick.position()));
                    for (int step = 1; step <= len; step++) {
                        LoamShot.spike(level, mob, from.add(delta.scale(step)), 15);
                    }
                    LoamPlay.tone(level, src.blockPosition(), "mineversity:entity.archmycel_vorr.erupt");
                }
            }
        }
        // At or below half health the collapse is queued and runs on the next step.
        if (mob.getHealth() <= mob.getMaxHealth() * 0.5f) {
            collapseQueued = true;
        }
    }

    /**
     * Ends phase one in order: opens the floor, cushions players, frees the boss from its binding,
     * closes the bar and passes the boss to the next controller, leaving this one handed.
     */
    private void collapse(ServerLevel level, LoamMob mob) {
        collapsed = true;
        collapseQueued = false;
        int r = collapseRadius;
        BlockPos origin = worldPosition;
        for (BlockPos pos : BlockPos.betweenClosed(origin.offset(-r, 1, -r),
                origin.offset(r, collapseDepth, r))) {
            double dx = pos.getX() - origin.getX();
            double dz = pos.getZ() - origin.getZ();
            // Only CAP_FLOOR blocks inside the circle are removed; with radius 18, a column at dx
            // 10, dz 15 (100 + 225 = 325 > 324) survives.
            if (dx * dx + dz * dz <= r * r && level.getBlockState(pos).is(LoamMobs.CAP_FLOOR)) {
                level.setBlock(pos, Blocks.AIR.defaultBlockState(), Block.UPDATE_ALL);
            }
        }
        for (ServerPlayer p : players(level, radius + 8, 24)) {
            // Slow falling lasts slowFall ticks, 100 by default, for players within radius plus 8.
            p.addEffect(new MobEffectInstance(MobEffects.SLOW_FALLING, slowFall, 0));
            LoamPlay.tell(p, "mineversity.loamreach.vorr.floor");
        }
        mob.releaseHome();
        mob.setNoGravity(false);
        state = "handed";
        closeBar();
        BlockPos nextPos = worldPosition.offset(0, nextDy, 0);
        // Loads the target chunk first so the block entity lookup can reach a controller that is
        // not loaded yet.
        level.getChunkAt(nextPos);
        // If no LoamArena stands there, neither controller tracks the boss any more.
        if (level.getBlockEntity(nextPos) instanceof LoamArena next) {
            next.accept(mob);
        }
        setChanged();
    }

    /**
     * Fails the reroot once every anchor in range is burned; with no anchors in range nothing
     * happens.
     */
    private void anchors(ServerLevel level, LoamMob mob) {
        List<LoamMob> anchors = tagged(level, "mv_vorr_anchor", LoamMobs.Kind.ANCHOR);
        if (anchors.isEmpty()) {
            return;
        }
        int dead = 0;
        for (LoamMob a : anchors) {
            if (a.burned()) {
                dead++;
            }
        }
        if (dead >= anchors.size()) {
            mob.failReroot();
        }
    }

    private void victory(ServerLevel level, LoamMob mob) {
        // The active-state guard makes the payout run at most once per fight, although both step
        // and bossDied call this.
        if (!"active".equals(state)) {
            return;
        }
        state = "defeated";
        defeatedAt = level.getGameTime();
        closeBar();
        LoamPlay.basin(level, worldPosition, radius, false);
        Set<UUID> rewarded = new HashSet<>();
        for (ServerPlayer p : players(level, radius + 16, 24)) {
            // Credit needs either 200 ticks of presence, which is twenty steps in the wider
            // cylinder, or a hit recorded in damagers.
            boolean stayed = inside.getOrDefault(p.getUUID(), 0) >= 200;
            boolean struck = mob.damagers().contains(p.getUUID());
            if (!stayed && !struck) {
                continue;
            }
            // The advancement is granted every time, but the item goes only to players who lacked
            // it before this kill, so rematches after a rearm pay no second item.
            boolean had = has(p, advancement);
            grant(p, advancement);
            if (!had) {
                reward(p);
                rewarded.add(p.getUUID());
            }
        }
        // Gates are cleared around the controller's centre within gateRadius.
        LoamPlay.clearGates(level, Vec3.atCenterOf(worldPosition), gateRadius);
        bossId = null;
        setChanged();
    }

    /**
     * Unique drop per boss, picked by the arena's advancement.
     */
    private void reward(ServerPlayer p) {
        // Advancements not listed map to an empty id and give nothing; an id with no registered
        // item is skipped too.
        String id = switch (advancement) {
            case "mineversity:loamreach/sigil_ommu" -> "sigil_grovetender_ommu";
            case "mineversity:loamreach/sigil_puffmother" -> "sigil_puffmother";
            case "mineversity:loamreach/sigil_gnawroot" -> "sigil_gnawroot";
            case "mineversity:loamreach/vorr" -> "perk_relic_mycelial_mending";
            default -> "";
        };
        if (id.isEmpty()) {
            return;
        }
        Item item = BuiltInRegistries.ITEM.getValue(Mineversity.id(id));
        if (item != null) {
            LoamPlay.give(p, new ItemStack(item));
        }
    }

    /**
     * Returns null when the boss key is not a registered entity type or the created entity is not
     * a LoamMob; in both cases nothing is added to the world.
     */
    private LoamMob spawnBoss(ServerLevel level, boolean phase2) {
        Identifier id = Identifier.parse(boss);
        if (!BuiltInRegistries.ENTITY_TYPE.containsKey(id)) {
            return null;
        }
        EntityType<?> type = BuiltInRegistries.ENTITY_TYPE.getValue(id);
        Entity entity = type.create(level, EntitySpawnReason.TRIGGERED);
        if (!(entity instanceof LoamMob mob)) {
            return null;
        }
        double x = worldPosition.getX() + 0.5;
        double y = worldPosition.getY() + spawnDy;
        double z = worldPosition.getZ() + 0.5;
        // Spawns centred on the block column, spawnDy above the controller, facing yaw 180.
        mob.snapTo(x, y, z, 180, 0);
        mob.setPersistenceRequired();
        mob.addTag("mv_b4_guard");
        if (mob.kind() == LoamMobs.Kind.PUFF) {
            // PUFF bosses use the midpoint of the float band: with floatMin 12 and floatMax 18,
            // mid is 15, passed as an offset below the spawn height and again as its own argument.
            double mid = (floatMin + floatMax) / 2.0;
            mob.bind(x, y, z, y - mid, mid, radius);
        } else if (mob.kind() == LoamMobs.Kind.GNAW || mob.kind() == LoamMobs.Kind.VORR) {
            // GNAW and VORR bind at one block above the controller; other kinds are not bound
            // here.
            mob.bind(x, y, z, worldPosition.getY() + 1.0, 0, radius);
        }
        if (phase2) {
            mob.setPhase2(true);
        }
        level.addFreshEntity(mob);
        return mob;
    }

    /**
     * Appends positions of whichever prop kind the props string names; activate calls it right
     * after clearing spots.
     */
    private void rememberProps(ServerLevel level) {
        for (LoamMob mob : props(level)) {
            spots.add(mob.blockPosition());
        }
    }

    /**
     * For each remembered spot with no node within 3 blocks, spawns a tagged node and snaps it to
     * the spot's centre. Unlike phaseOne, this check does not test isAlive.
     */
    private void respawnNodes(ServerLevel level) {
        for (BlockPos spot : spots) {
            boolean alive = false;
            for (LoamMob node : tagged(level, "mv_vorr_node", LoamMobs.Kind.NODE)) {
                if (node.blockPosition().distSqr(spot) <= 9) {
                    alive = true;
                    break;
                }
            }
            if (!alive) {
                LoamMob mob = LoamMobs.spawn(LoamMobs.Kind.NODE, level,
                        spot.getX() + 0.5, spot.getY(), spot.getZ() + 0.5);
                if (mob != null) {
                    mob.addTag("mv_vorr_node");
                    mob.snapTo(spot.getX() + 0.5, spot.getY(), spot.getZ() + 0.5, 180, 0);
                }
            }
        }
    }

    /**
     * Spawns one rootling and, if the boss has a target, points it at the same one; a failed spawn
     * is ignored.
     */
    private void rootling(ServerLevel level, LoamMob boss, double x, double y, double z) {
        LoamMob mob = LoamMobs.spawn(LoamMobs.Kind.ROOTLING, level, x, y, z);
        if (mob == null) {
            return;
        }
        mob.scaleIn();
        if (boss.getTarget() != null) {
            mob.setTarget(boss.getTarget());
        }
    }

    /**
     * Picks the prop kind by the first matching substring of props, checked as stump, node, then
     * anchor; no match yields an empty list.
     */
    private List<LoamMob> props(ServerLevel level) {
        if (props.contains("living_stump")) {
            return tagged(level, "mv_ommu_stump", LoamMobs.Kind.STUMP);
        }
        if (props.contains("vorr_mushroom_node")) {
            return tagged(level, "mv_vorr_node", LoamMobs.Kind.NODE);
        }
        if (props.contains("vorr_root_anchor")) {
            return tagged(level, "mv_vorr_anchor", LoamMobs.Kind.ANCHOR);
        }
        return List.of();
    }

    /**
     * Searches a box of radius plus 8 horizontally and 24 blocks vertically for mobs of one kind
     * that carry one tag.
     */
    private List<LoamMob> tagged(ServerLevel level, String tag, LoamMobs.Kind kind) {
        AABB box = new AABB(worldPosition).inflate(radius + 8, 24, radius + 8);
        List<LoamMob> mobs = new ArrayList<>();
        for (LoamMob mob : level.getEntitiesOfClass(LoamMob.class, box,
                e -> e.kind() == kind && e.entityTags().contains(tag))) {
            mobs.add(mob);
        }
        return mobs;
    }

    /**
     * Resolves the tracked boss by UUID within radius plus 16 horizontally and 32 vertically; a
     * boss outside that box counts as missing.
     */
    private LoamMob find(ServerLevel level) {
        if (bossId == null) {
            return null;
        }
        AABB box = new AABB(worldPosition).inflate(radius + 16, 32, radius + 16);
        for (LoamMob mob : level.getEntitiesOfClass(LoamMob.class, box)) {
            if (mob.getUUID().equals(bossId)) {
                return mob;
            }
        }
        return null;
    }

    /**
     * Vertical cylinder test around the controller block's centre that skips spectators. With rr
     * 16, a player at dx 9, dz 13 (81 + 169 = 250 <= 256) is inside if also within hh blocks of
     * the controller's y.
     */
    private List<ServerPlayer> players(ServerLevel level, double rr, double hh) {
        List<ServerPlayer> out = new ArrayList<>();
        double cx = worldPosition.getX() + 0.5;
        double cz = worldPosition.getZ() + 0.5;
        for (ServerPlayer p : level.players()) {
            if (!p.isSpectator() && (p.getX() - cx) * (p.getX() - cx) + (p.getZ() - cz) * (p.getZ() - cz) <= rr * rr
                    && Math.abs(p.getY() - worldPosition.getY()) <= hh) {
                out.add(p);
            }
        }
        return out;
    }

    /**
     * Closest non-spectator in the whole level, limited to 48 blocks because the best squared
     * distance starts at 2304; null when nobody is that close.
     */
    private ServerPlayer nearest(ServerLevel level, LoamMob mob) {
        ServerPlayer best = null;
        double dd = 48 * 48;
        for (ServerPlayer p : level.players()) {
            if (p.isSpectator()) {
                continue;
            }
            double d = p.distanceToSqr(mob);
            if (d < dd) {
                dd = d;
                best = p;
            }
        }
        return best;
    }

    /**
     * Maps a spot to one of eight 45-degree sectors, with 0 toward negative z, counting toward
     * positive x. For example, dx 0, dz -5 gives index 0, and dx 5, dz 0 gives 90 degrees and
     * index 2. A bearing of 350 degrees rounds to 8, which floorMod folds back to 0.
     */
    private int angle(BlockPos pos) {
        double dx = pos.getX() + 0.5 - (worldPosition.getX() + 0.5);
        double dz = pos.getZ() + 0.5 - (worldPosition.getZ() + 0.5);
        int index = (int) Math.round((Math.toDegrees(Math.atan2(dx, -dz)) + 360) % 360 / 45.0);
        return Math.floorMod(index, 8);
    }

    /**
     * Builds the bar once per fight, with its colour taken from the first mob passed; syncBar adds
     * the viewers later.
     */
    private void openBar(LoamMob mob) {
        if (bar != null) {
            return;
        }
        BossEvent.BossBarColor color = switch (mob.kind()) {
            case PUFF -> BossEvent.BossBarColor.YELLOW;
            case GNAW -> BossEvent.BossBarColor.RED;
            case VORR -> BossEvent.BossBarColor.PURPLE;
            default -> BossEvent.BossBarColor.GREEN;
        };
        bar = new ServerBossEvent(UUID.randomUUID(),
                Component.translatable(mob.getType().getDescriptionId()),
                color, BossEvent.BossBarOverlay.PROGRESS);
    }

    /**
     * Makes the viewers exactly the players within radius plus 16 and 24 vertically. It loops over
     * a copy because removePlayer changes the set being read.
     */
    private void syncBar(ServerLevel level) {
        if (bar == null) {
            return;
        }
        Set<ServerPlayer> near = new HashSet<>(players(level, radius + 16, 24));
        for (ServerPlayer p : List.copyOf(bar.getPlayers())) {
            if (!near.contains(p)) {
                bar.removePlayer(p);
            }
        }
        for (ServerPlayer p : near) {
            bar.addPlayer(p);
        }
    }

    /**
     * Stops the music and detaches every viewer before dropping the bar, so the next openBar or
     * cantaraBar starts a new one with a new UUID.
     */
    private void closeBar() {
        if (bar != null) {
            bar.setPlayBossMusic(false);
            bar.removeAllPlayers();
            bar = null;
        }
    }

    /**
     * Only affects an open bar; with none, the request is dropped.
     */
    public void bossMusic(boolean on) {
        if (bar != null) {
            bar.setPlayBossMusic(on);
        }
    }

    @Override
    public void setRemoved() {
        // Closes the bar and lets the matching lair class release what it holds for this
        // controller.
        super.setRemoved();
        closeBar();
        if (lair.startsWith("cantara/")) {
            CantaraArena.unload(this);
        }
        if (lair.startsWith("ashkettle/")) {
            AshkettleArena.unload(this);
        }
        if (lair.startsWith("nimbrel/")) {
            NimbrelArena.unload(this);
        }
        if (lair.startsWith("chitterdeep/")) {
            ChitterdeepArena.unload(this);
        }
        if (lair.startsWith("pelagia_nox/")) {
            PelagiaArena.unload(this);
        }
        if (lair.startsWith("tickfall/")) {
            TickfallArena.unload(this);
        }
        if (lair.startsWith("last_light/")) {
            LastLightArena.unload(this);
        }
    }

    // === Kit accessors ===
    public String lairId() {
        return lair;
    }

    public String bossKey() {
        return boss;
    }

    public double arenaRadius() {
        return radius;
    }

    public String advancementId() {
        return advancement;
    }

    public String fightState() {
        return state;
    }

    /**
     * These setters write the field directly without setChanged; touch is the method that marks
     * the block entity dirty.
     */
    public void fightState(String value) {
        state = value;
    }

    public double spawnOffset() {
        return spawnDy;
    }

    public double gateReach() {
        return gateRadius;
    }

    public UUID trackedBoss() {
        return bossId;
    }

    public void trackedBoss(UUID id) {
        bossId = id;
    }

    public int fightAge() {
        return age;
    }

    public void fightAge(int value) {
        age = value;
    }

    public int awayTicks() {
        return absent;
    }

    public void awayTicks(int value) {
        absent = value;
    }

    public long defeatedTick() {
        return defeatedAt;
    }

    public void defeatedTick(long value) {
        defeatedAt = value;
    }

    public BlockPos controllerPos() {
        return worldPosition;
    }

    public void touch() {
        setChanged();
    }

    /**
     * Exposes the players cylinder test unchanged.
     */
    public List<ServerPlayer> crowd(ServerLevel level, double rr, double hh) {
        return players(level, rr, hh);
    }

    /**
     * Returns the live map itself, so a caller's changes alter victory credit.
     */
    public Map<UUID, Integer> presence() {
        return inside;
    }

    /**
     * Lazy creation seeds from the lair key alone; only loadAdditional seeds a tune from stored
     * fields. The same holds for every tune getter below.
     */
    public AshkettleTune ashkettleTune() {
        if (ash == null) {
            ash = new AshkettleTune();
            ash.seed(lair, null);
        }
        return ash;
    }

    public NimbrelTune nimbrelTune() {
        if (nimb == null) {
            nimb = new NimbrelTune();
            nimb.seed(lair, null);
        }
        return nimb;
    }

    public ChitterdeepTune chitterTune() {
        if (chitter == null) {
            chitter = new ChitterdeepTune();
            chitter.seed(lair, null);
        }
        return chitter;
    }

    public PelagiaTune pelagiaTune() {
        if (pelagia == null) {
            pelagia = new PelagiaTune();
            pelagia.seed(lair, null);
        }
        return pelagia;
    }

    public TickfallTune tickfallTune() {
        if (tickfall == null) {
            tickfall = new TickfallTune();
            tickfall.seed(lair, null);
        }
        return tickfall;
    }

    public LastLightTune lastLightTune() {
        if (lastLight == null) {
            lastLight = new LastLightTune();
            lastLight.seed(lair, null);
        }
        return lastLight;
    }

    public CantaraTune cantaraTune() {
        if (cantara == null) {
            cantara = new CantaraTune();
            cantara.seed(lair, null);
        }
        return cantara;
    }

    /**
     * Creates a bar on demand, then on every call overwrites name, colour and progress and makes
     * the viewers exactly the given list.
     */
    public void cantaraBar(Component name, BossEvent.BossBarColor color, float pct, List<ServerPlayer> show) {
        if (bar == null) {
            bar = new ServerBossEvent(UUID.randomUUID(), name, color, BossEvent.BossBarOverlay.PROGRESS);
        }
        bar.setName(name);
        bar.setColor(color);
        bar.setProgress(pct);
        Set<ServerPlayer> want = new HashSet<>(show);
        for (ServerPlayer p : List.copyOf(bar.getPlayers())) {
            if (!want.contains(p)) {
                bar.removePlayer(p);
            }
        }
        for (ServerPlayer p : want) {
            bar.addPlayer(p);
        }
    }

    public void cantaraHide() {
        closeBar();
    }

    /**
     * Returns false for a null or blank id, a missing server, or an id with no loaded advancement.
     */
    public static boolean has(ServerPlayer player, String advancement) {
        if (advancement == null || advancement.isBlank() || player.level().getServer() == null) {
            return false;
        }
        AdvancementHolder holder = player.level().getServer().getAdvancements().get(Identifier.parse(advancement));
        return holder != null && player.getAdvancements().getOrStartProgress(holder).isDone();
    }

    /**
     * Awards the criterion named granted; blank ids, a missing server or unknown advancements do
     * nothing.
     */
    public static void grant(ServerPlayer player, String advancement) {
        if (advancement == null || advancement.isBlank() || player.level().getServer() == null) {
            return;
        }
        AdvancementHolder holder = player.level().getServer().getAdvancements().get(Identifier.parse(advancement));
        if (holder != null) {
            player.getAdvancements().award(holder, "granted");
        }
    }

    /**
     * Rolls the named loot table with chest parameters, with the block centre as origin and the
     * player as this entity with their luck, and hands each stack to LoamPlay.give.
     */
    public static void pay(ServerLevel level, ServerPlayer player, BlockPos pos, String loot) {
        ResourceKey<LootTable> key = ResourceKey.create(Registries.LOOT_TABLE, Identifier.parse(loot));
        LootTable table = level.getServer().reloadableRegistries().getLootTable(key);
        LootParams ctx = new LootParams.Builder(level)
                .withParameter(LootContextParams.ORIGIN, Vec3.atCenterOf(pos))
                .withParameter(LootContextParams.THIS_ENTITY, player)
                .withLuck(player.getLuck())
                .create(LootContextParamSets.CHEST);
        for (ItemStack stack : table.getRandomItems(ctx)) {
            LoamPlay.give(player, stack);
        }
    }

    @Override
    protected void saveAdditional(ValueOutput output) {
        super.saveAdditional(output);
        output.putString("lair", lair);
        output.putString("boss", boss);
        output.putDouble("radius", radius);
        output.putString("advancement", advancement);
        output.putString("state", state);
        output.putDouble("spawn_dy", spawnDy);
        output.putDouble("gate_radius", gateRadius);
        output.putString("props", props);
        output.putInt("prop_count", propCount);
        output.putInt("phase", phase);
        output.putDouble("float_min", floatMin);
        output.putDouble("float_max", floatMax);
        output.putString("adds", adds);
        output.putInt("stun_ticks", stunTicks);
        output.putInt("collapse_radius", collapseRadius);
        output.putInt("collapse_depth", collapseDepth);
        output.putInt("next_controller_dy", nextDy);
        output.putInt("slow_fall_ticks", slowFall);
        output.putBoolean("requires_gate", requiresGate);
        output.putDouble("reroot_at", rerootAt);
        output.putInt("reroot_ticks", rerootTicks);
        // A null boss id is written as an empty string, which loadAdditional reads back as null.
        output.putString("boss_id", bossId == null ? "" : bossId.toString());
        output.putLong("defeated_at", defeatedAt);
        output.putBoolean("collapsed", collapsed);
        output.putBoolean("stunned_once", stunnedOnce);
        // Spots are stored as text built by spotText.
        output.putString("spots", spotText());
        // Tune blobs are written only for the matching lair and only once that tune exists.
        if (lair.startsWith("cantara/") && cantara != null) {
            output.putString("cantara", cantara.write());
        }
        if (lair.startsWith("ashkettle/") && ash != null) {
            output.putString("ashkettle", ash.write());
        }
        if (lair.startsWith("nimbrel/") && nimb != null) {
            output.putString("nimbrel", nimb.write());
        }
        if (lair.startsWith("chitterdeep/") && chitter != null) {
            output.putString("chitterdeep", chitter.write());
        }
        if (lair.startsWith("pelagia_nox/") && pelagia != null) {
            output.putString("pelagia", pelagia.write());
        }
        if (lair.startsWith("tickfall/") && tickfall != null) {
            output.putString("tickfall", tickfall.write());
        }
        if (lair.startsWith("last_light/") && lastLight != null) {
            output.putString("last_light", lastLight.write());
        }
    }

    @Override
    protected void loadAdditional(ValueInput input) {
        super.loadAdditional(input);
        lair = input.getStringOr("lair", "");
        boss = input.getStringOr("boss", "");
        // Numbers go through num so values stored as int, float or double all load; integer fields
        // are then cut by the cast.
        radius = num(input, "radius", 16);
        advancement = input.getStringOr("advancement", "");
        state = input.getStringOr("state", "dormant");
        spawnDy = num(input, "spawn_dy", 1);
        gateRadius = num(input, "gate_radius", 12);
        props = input.getStringOr("props", "");
        propCount = (int) num(input, "prop_count", 0);
        phase = (int) num(input, "phase", 0);
        floatMin = num(input, "float_min", 12);
        floatMax = num(input, "float_max", 18);
        adds = input.getStringOr("adds", "");
        stunTicks = (int) num(input, "stun_ticks", 160);
        collapseRadius = (int) num(input, "collapse_radius", 18);
        collapseDepth = (int) num(input, "collapse_depth", 3);
        nextDy = (int) num(input, "next_controller_dy", 0);
        slowFall = (int) num(input, "slow_fall_ticks", 100);
        String legacyRequires = input.getStringOr("requires", "");
        // A saved boolean wins; data without it falls back to whether the requires string contains
        // gate_open.
        requiresGate = input.getBooleanOr("requires_gate", legacyRequires.contains("gate_open"));
        rerootAt = num(input, "reroot_at", 0.25);
        rerootTicks = (int) num(input, "reroot_ticks", 200);
        String id = input.getStringOr("boss_id", "");
        bossId = id.isBlank() ? null : UUID.fromString(id);
        defeatedAt = input.getLongOr("defeated_at", 0L);
        collapsed = input.getBooleanOr("collapsed", false);
        stunnedOnce = input.getBooleanOr("stunned_once", false);
        spots.clear();
        // Entries that do not split into exactly three comma-separated parts are skipped.
        for (String part : input.getStringOr("spots", "").split(";")) {
            String[] bits = part.split(",");
            if (bits.length == 3) {
                spots.add(new BlockPos(Integer.parseInt(bits[0]), Integer.parseInt(bits[1]),
                        Integer.parseInt(bits[2])));
            }
        }
        // The tune for the matching lair is always rebuilt here, replacing any lazily created one;
        // a saved blob is read over a lair-only seed.
        if (lair.startsWith("cantara/")) {
            cantara = new CantaraTune();
            String blob = input.getStringOr("cantara", "");
            if (blob.isBlank()) {
                cantara.seed(lair, input); // no saved blob: seed from the per-field values
            } else {
                cantara.seed(lair, null);
                cantara.readBlob(blob);
            }
        }
        if (lair.startsWith("ashkettle/")) {
            ash = new AshkettleTune();
            String blob = input.getStringOr("ashkettle", "");
            if (blob.isBlank()) {
                ash.seed(lair, input);
            } else {
                ash.seed(lair, null);
                ash.readBlob(blob);
            }
        }
        if (lair.startsWith("nimbrel/")) {
            nimb = new NimbrelTune();
            String blob = input.getStringOr("nimbrel", "");
            if (blob.isBlank()) {
                nimb.seed(lair, input);
            } else {
                nimb.seed(lair, null);
                nimb.readBlob(blob);
            }
        }
        if (lair.startsWith("chitterdeep/")) {
            chitter = new ChitterdeepTune();
            String blob = input.getStringOr("chitterdeep", "");
            if (blob.isBlank()) {
                chitter.seed(lair, input);
            } else {
                chitter.seed(lair, null);
                chitter.readBlob(blob);
            }
        }
        if (lair.startsWith("pelagia_nox/")) {
            pelagia = new PelagiaTune();
            String blob = input.getStringOr("pelagia", "");
            if (blob.isBlank()) {
                pelagia.seed(lair, input);
            } else {
                pelagia.seed(lair, null);
                pelagia.readBlob(blob);
            }
        }
        if (lair.startsWith("tickfall/")) {
            tickfall = new TickfallTune();
            String blob = input.getStringOr("tickfall", "");
            if (blob.isBlank()) {
                tickfall.seed(lair, input);
            } else {
                tickfall.seed(lair, null);
                tickfall.readBlob(blob);
            }
        }
        if (lair.startsWith("last_light/")) {
            lastLight = new LastLightTune();
            String blob = input.getStringOr("last_light", "");
            if (blob.isBlank()) {
                lastLight.seed(lair, input);
            } else {
                lastLight.seed(lair, null);
                lastLight.readBlob(blob);
            }
        }
    }

    /**
     * Writes x,y,z for each spot with semicolons between, such as 3,64,-7;5,64,-2, the format
     * loadAdditional splits back.
     */
    private String spotText() {
        StringBuilder out = new StringBuilder();
        for (BlockPos spot : spots) {
            if (!out.isEmpty()) {
                out.append(';');
            }
            out.append(spot.getX()).append(',').append(spot.getY()).append(',').append(spot.getZ());
        }
        return out.toString();
    }

    /**
     * Reads a number whatever type it was stored as, trying double, then int, then float; the
     * int read would cut a fraction off, so it is not first. NaN and Integer.MIN_VALUE mark "not
     * found".
     */
    private static double num(ValueInput input, String key, double fallback) {
        double d = input.getDoubleOr(key, Double.NaN);
        if (!Double.isNaN(d)) {
            return d;
        }
        int i = input.getIntOr(key, Integer.MIN_VALUE);
        if (i != Integer.MIN_VALUE) {
            return i;
        }
        float f = input.getFloatOr(key, Float.NaN);
        return Float.isNaN(f) ? fallback : f;
    }
}

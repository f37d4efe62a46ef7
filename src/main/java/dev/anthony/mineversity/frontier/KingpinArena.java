/*
 * Runs a staged boss fight inside a structure arena, one fight at a time per ledger id, with each
 * live fight held in the static FIGHTS map under "arena:" plus the ledger id. begin resolves the
 * arena's template points into world positions, snapshots the blocks, reads tuning from JSON data
 * files and stores a Fight. tick then drives each fight of the current dimension through roulette,
 * bells, the boss rising on the elevator and combat. Combat covers slams, add waves and hazards
 * from dropped lights, shredded cover and broken barrels. onDeath and the combat check end the
 * fight through win, and an empty arena ends it through end; both restore blocks, remove the
 * fight's mobs and set the ledger's cooldown. Fights noted in FrontierPopulation that have no
 * entry in FIGHTS are refunded and cleared by recover.
 */
package dev.anthony.mineversity.frontier;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import dev.anthony.mineversity.effect.ModEffects;
import dev.anthony.mineversity.loam.LoamPlay;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Set;
import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.core.registries.Registries;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.Identifier;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.tags.TagKey;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.ai.attributes.AttributeInstance;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.entity.projectile.arrow.AbstractArrow;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.Rotation;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.properties.BlockStateProperties;
import net.minecraft.world.level.levelgen.structure.templatesystem.StructurePlaceSettings;
import net.minecraft.world.level.levelgen.structure.templatesystem.StructureTemplate;
import net.minecraft.world.level.storage.loot.LootParams;
import net.minecraft.world.level.storage.loot.LootTable;
import net.minecraft.world.level.storage.loot.parameters.LootContextParamSets;
import net.minecraft.world.level.storage.loot.parameters.LootContextParams;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

public final class KingpinArena {
    /**
     * Template-space origin for every local coordinate given to worldPoint; subtracting it turns
     * arena-template positions into offsets from the controller block.
     */
    private static final BlockPos ANCHOR = new BlockPos(20, 13, 72);
    /**
     * Blocks in this tag count as cover that grounded arrows wear down in hazards.
     */
    private static final TagKey<Block> SHRED = TagKey.create(Registries.BLOCK,
            Identifier.parse("mineversity:kingpin_shreddable"));
    /**
     * Live fights keyed by "arena:" plus the ledger id; kept in memory only, so recover works from
     * the records in FrontierPopulation.
     */
    private static final Map<String, Fight> FIGHTS = new HashMap<>();

    private KingpinArena() {}

    /**
     * True only while the mob's fight is at stage 2 (rising) or later, still open, and lists the
     * player among those caught inside the box when the boss rose.
     */
    public static boolean isFightParticipant(Mob mob, Player player) {
        FrontierState.FrontierMob data = FrontierState.mob(mob);
        if (data == null || !"ARENA".equals(data.origin()) || player == null) {
            return false;
        }

        Fight fight = FIGHTS.get(data.homeKey());
        return fight != null && fight.stage >= 2 && !fight.closed && fight.participants.contains(player.getUUID());
    }

    /**
     * Blocks a hire when the mob's stored employer UUID belongs to a participant of any open fight
     * at stage 2 or later; a missing, empty or malformed employer string never blocks.
     */
    public static boolean blocksHire(Mob mob) {
        FrontierState.FrontierMob data = FrontierState.mob(mob);
        if (data == null || data.employer() == null || data.employer().isEmpty()) {
            return false;
        }

        UUID employer;
        try {
            employer = UUID.fromString(data.employer());
        } catch (IllegalArgumentException exception) {
            return false;
        }

        for (Fight fight : FIGHTS.values()) {
            if (fight.stage >= 2 && !fight.closed && fight.participants.contains(employer)) {
                return true;
            }
        }

        return false;
    }

    /**
     * Grudges are flushed and noted fights recovered before fights advance, so a refund from
     * recover is not held up by a fight that ticks this same call.
     */
    public static void tick(ServerLevel level) {
        FrontierPopulation population = FrontierPopulation.get(level.getServer());
        long now = level.getGameTime();
        population.flushGrudges(level.getServer(), now);
        recover(level, population);
        // Iterates a copy because tickFight can reach win or end, which remove the fight from
        // FIGHTS during the loop.
        for (Fight fight : new ArrayList<>(FIGHTS.values())) {
            // Fights are matched to this level by the dimension identifier string saved in begin,
            // so each level only advances its own fights.
            if (!fight.dimension.equals(level.dimension().identifier().toString())) {
                continue;
            }
            tickFight(level, population, fight, now);
        }
    }

    /**
     * Ignores anything other than a server-side Mob whose data marks it as spawned for an arena.
     */
    public static void onDeath(Entity entity, DamageSource source) {
        if (!(entity instanceof Mob mob) || !(entity.level() instanceof ServerLevel level)) {
            return;
        }

        FrontierState.FrontierMob data = FrontierState.mob(mob);
        if (data == null || !"ARENA".equals(data.origin())) {
            return;
        }

        // A closed or unknown fight means its mobs are leftovers being discarded, so they give
        // neither rewards nor drops.
        Fight fight = FIGHTS.get(data.homeKey());
        if (fight == null || fight.closed) {
            return;
        }

        // The boss's death settles the fight; the killer gets all the rewards only when the damage
        // came from a player, otherwise win pays every online participant.
        if (fight.boss != null && fight.boss.equals(mob.getUUID())) {
            ServerPlayer killer = source != null && source.getEntity() instanceof ServerPlayer player ? player : null;
            win(level, FrontierPopulation.get(level.getServer()), fight, killer, level.getGameTime());
            return;
        }

        // Any other arena mob counts as an add and drops the add loot table at its position.
        dropTable(level, mob, fight.addDrop);
    }

    /**
     * Returns FAIL while the ledger is cooling down or already has a live fight, and PASS when the
     * mark lacks any of the four coordinate tokens, so nothing is consumed in those cases.
     */
    static InteractionResult begin(ServerLevel level, ServerPlayer player, ItemStack stack,
            FrontierPopulation population, FrontierPopulation.Ledger ledger, FrontierPopulation.ArenaMark mark,
            Rotation rotation) {
        long now = level.getGameTime();
        if (population.cooling(ledger.id(), now)) {
            player.sendSystemMessage(Component.translatable("frontier.mineversity.kingpin.cooldown"));
            return InteractionResult.FAIL;
        }

        String key = "arena:" + ledger.id();
        if (FIGHTS.containsKey(key)) {
            return InteractionResult.FAIL;
        }

        // Each token comes from the mark's space-separated key=value extra text; a missing token
        // gives "", which six and triplet turn into null.
        int[] box = six(token(mark.extra(), "bbox"));
        int[] spawn = triplet(token(mark.extra(), "spawn"));
        int[] elevator = triplet(token(mark.extra(), "elevator"));
        int[] summon = triplet(token(mark.extra(), "summon"));
        if (box == null || spawn == null || elevator == null || summon == null) {
            return InteractionResult.PASS;
        }

        BlockPos controller = new BlockPos(mark.x(), mark.y(), mark.z());
        Fight fight = new Fight(key, ledger.id(), level.dimension().identifier().toString(), controller, rotation);
        fight.summoner = player.getUUID();

        BlockPos min = worldPoint(controller, rotation, box[0], box[1], box[2]);
        BlockPos max = worldPoint(controller, rotation, box[3], box[4], box[5]);
        // Rotation can swap which corner is smaller, so the two corners are sorted per axis; the
        // +1.0 makes the box include the max blocks, e.g. corners x=5 and x=2 give an AABB from 2
        // to 6.
        int minX = Math.min(min.getX(), max.getX());
        int minY = Math.min(min.getY(), max.getY());
        int minZ = Math.min(min.getZ(), max.getZ());
        int maxX = Math.max(min.getX(), max.getX());
        int maxY = Math.max(min.getY(), max.getY());
        int maxZ = Math.max(min.getZ(), max.getZ());
        fight.box = new AABB(minX, minY, minZ, maxX + 1.0, maxY + 1.0, maxZ + 1.0);
        fight.spawn = worldPoint(controller, rotation, spawn[0], spawn[1], spawn[2]);
        fight.elevator = worldPoint(controller, rotation, elevator[0], elevator[1], elevator[2]);
        fight.summon = worldPoint(controller, rotation, summon[0], summon[1], summon[2]);

        // The portcullis is the template column at x 38, y 13 to 16, z 59 to 61, giving 4 by 3, or
        // 12, cells that rise closes with iron bars.
        for (int y = 13; y <= 16; y++) {
            for (int z = 59; z <= 61; z++) {
                fight.portcullis.add(worldPoint(controller, rotation, 38, y, z));
            }
        }

        // Only template light spots that hold a light block right now are tracked, so hazards
        // later reacts to those spots becoming air.
        for (int[] light : new int[][] {{10, 23, 50}, {20, 23, 54}, {30, 23, 50}}) {
            BlockPos at = worldPoint(controller, rotation, light[0], light[1], light[2]);
            if (lightBlock(level.getBlockState(at))) {
                fight.lights.add(at.immutable());
            }
        }

        // Add spawn spots come from other marks of the same ledger whose kind starts with add_side
        // or add_balcony; positions are taken as stored, with no rotation applied.
        for (FrontierPopulation.ArenaMark other : population.arenaMarks()) {
            if (!ledger.id().equals(other.ledgerId())) {
                continue;
            }

            BlockPos at = new BlockPos(other.x(), other.y(), other.z());
            if (other.kind().startsWith("add_side")) {
                fight.side.add(at);
            } else if (other.kind().startsWith("add_balcony")) {
                fight.balcony.add(at);
            }
        }

        // The snapshot is taken before anything changes the arena, so restore and bulbs see the
        // original blocks; readRules then overwrites the field defaults.
        snapshot(level, fight, minX, minY, minZ, maxX, maxY, maxZ);
        readRules(fight);

        // One medallion is consumed from the held stack and a single-item copy is kept, so end can
        // refund exactly one.
        ItemStack refund = stack.copy();
        refund.setCount(1);
        stack.shrink(1);
        fight.medallion = refund;
        FIGHTS.put(key, fight);
        // The fight is noted with empty portcullis cells at first; rise notes it again with the
        // cells once the bars are placed, which lets recover reopen them.
        population.noteFight(ledger.id(), player.getUUID(), BuiltInRegistries.ITEM.getKey(refund.getItem()).toString(),
                "");
        tell(level, fight, "frontier.mineversity.kingpin.summon");
        return InteractionResult.SUCCESS;
    }

    /**
     * Stages run in order: 0 roulette wait, 1 bells, 2 boss rising, 3 combat. Several stage blocks
     * can run in one tick when a stage ends, because each check reads the stage just set.
     */
    private static void tickFight(ServerLevel level, FrontierPopulation population, Fight fight, long now) {
        if (fight.closed) {
            return;
        }

        fight.stageTicks++;
        // empty counts consecutive ticks with no player in the box; with the default 600 (30
        // seconds times 20) the fight ends with a refund and a cooldown after 30 seconds of no one
        // inside.
        if (occupied(level, fight)) {
            fight.empty = 0;
        } else if (++fight.empty >= fight.resetTicks) {
            end(level, population, fight, true, true, now);
            return;
        }

        if (fight.stage == 0 && fight.stageTicks >= fight.rouletteTicks) {
            fight.stage = 1;
            fight.stageTicks = 0;
            fight.bells = 0;
        }

        if (fight.stage == 1) {
            // Bells due so far: at interval 20, stageTicks 0 gives 1, 20 gives 2, 40 gives 3, so
            // with 3 bells they ring on the first stage-1 tick and then every 20 ticks.
            int due = 1 + (fight.bellInterval <= 0 ? fight.bells : fight.stageTicks / fight.bellInterval);
            while (fight.bells < fight.bellCount && fight.bells < due) {
                level.playSound(null, fight.summon, SoundEvents.BELL_BLOCK, SoundSource.BLOCKS, 1.0F, fight.pitch);
                fight.bells++;
            }

            // The rise waits for the last bell's slot, interval times (count - 1): 20 times 2 = 40
            // ticks into stage 1 with the defaults.
            if (fight.bells >= fight.bellCount
                    && fight.stageTicks >= fight.bellInterval * Math.max(0, fight.bellCount - 1)) {
                // A failed rise has already ended the fight, so the tick stops there.
                if (!rise(level, population, fight)) {
                    return;
                }
            }
        }

        if (fight.stage == 2) {
            Entity boss = fight.boss == null ? null : level.getEntity(fight.boss);
            if (boss instanceof Mob mob) {
                // Holds the boss on a straight vertical line from the elevator to the spawn point;
                // with riseTicks 60, elevator y 10 and spawn y 16, stageTicks 30 gives t 0.5 and y
                // 13. Zero motion and fall distance keep physics from pulling it off the path.
                double t = Math.min(1.0, (double) fight.stageTicks / Math.max(1, fight.riseTicks));
                double y = fight.elevator.getY() + (fight.spawn.getY() - fight.elevator.getY()) * t;
                mob.snapTo(fight.spawn.getX() + 0.5, y, fight.spawn.getZ() + 0.5, mob.getYRot(), 0.0F);
                mob.setDeltaMovement(Vec3.ZERO);
                mob.fallDistance = 0.0;
            }

            if (fight.stageTicks >= fight.riseTicks) {
                fight.stage = 3;
                fight.stageTicks = 0;
            }
        }

        if (fight.stage == 3) {
            Entity boss = fight.boss == null ? null : level.getEntity(fight.boss);
            // A boss that is missing from the level or dead is treated as defeated, with no single
            // killer, so every online participant is paid.
            if (!(boss instanceof Mob mob) || !mob.isAlive()) {
                win(level, population, fight, null, now);
                return;
            }

            combat(level, fight, mob);
        }
    }

    /**
     * Turns off lit copper bulbs, drops the bars and clears the elevator shaft before spawning,
     * then locks in the participant list from players inside the box at this moment.
     */
    private static boolean rise(ServerLevel level, FrontierPopulation population, Fight fight) {
        bulbs(level, fight);
        for (BlockPos cell : fight.portcullis) {
            level.setBlock(cell, Blocks.IRON_BARS.defaultBlockState(), Block.UPDATE_ALL);
        }

        clearHatch(level, fight);
        for (ServerPlayer player : level.players()) {
            if (player.getBoundingBox().intersects(fight.box)) {
                fight.participants.add(player.getUUID());
            }
        }

        population.noteFight(fight.ledgerId, fight.summoner, itemId(fight.medallion), cells(fight));
        Mob boss = spawnBoss(level, fight);
        // If the boss entity type or spawn is unavailable, the fight ends with the medallion
        // refunded but no cooldown set.
        if (boss == null) {
            end(level, population, fight, true, false, level.getGameTime());
            return false;
        }

        fight.boss = boss.getUUID();
        fight.stage = 2;
        fight.stageTicks = 0;
        return true;
    }

    private static void combat(ServerLevel level, Fight fight, Mob boss) {
        // Health fraction of the boss; a non-positive max health is read as full health so no wave
        // fires.
        double fraction = boss.getMaxHealth() <= 0.0F ? 1.0 : boss.getHealth() / boss.getMaxHealth();
        if (fight.slamLock > 0) {
            fight.slamLock--;
        }

        // When a queued second slam comes due, slam sees pendingDouble at 0 and queues yet another
        // one; zeroing it right after stops the double slam from chaining.
        if (fight.pendingDouble > 0 && --fight.pendingDouble == 0) {
            slam(level, fight, boss);
            fight.pendingDouble = 0;
        }

        ServerPlayer nearest = nearest(level, boss, fight.triggerRange);
        // With the slam off lock and a player within triggerRange, a player within instantRange
        // causes an immediate slam; otherwise closeTicks must reach triggerTicks, 10 by default,
        // of lock-free ticks in range.
        if (fight.slamLock == 0 && nearest != null) {
            if (nearest.distanceTo(boss) <= fight.instantRange) {
                slam(level, fight, boss);
            } else if (++fight.closeTicks >= fight.triggerTicks) {
                slam(level, fight, boss);
            }
        } else if (nearest == null) {
            fight.closeTicks = 0;
        }

        // For 10 ticks after each slam, players in the box who are pressed against a wall within
        // splatRange of the boss get the dizzy effect for 60 ticks.
        if (fight.splatTicks > 0) {
            fight.splatTicks--;
            for (ServerPlayer player : inside(level, fight)) {
                if (player.horizontalCollision && player.distanceTo(boss) <= fight.splatRange) {
                    player.addEffect(new MobEffectInstance(ModEffects.DIZZY, 60, 0));
                }
            }
        }

        // Threshold waves fire once each when the health fraction drops to or below their
        // at_health; a wave at 0.5 fires the first tick the boss is at half health or less.
        for (Wave wave : fight.waves) {
            if (wave.fired || wave.health < 0.0 || fraction > wave.health) {
                continue;
            }

            wave.fired = true;
            spawnWave(level, fight, wave);
            // A threshold wave at 30% or below starts phase 3 when a repeat interval was
            // configured, scheduling the first repeat phase3Every ticks later.
            if (wave.health <= 0.30 && fight.phase3Every > 0) {
                fight.phase3 = true;
                fight.nextDynamite = fight.stageTicks + fight.phase3Every;
            }
        }

        // In phase 3 every wave with negative health (no at_health) spawns again each phase3Every
        // ticks, and these waves never set fired.
        if (fight.phase3 && fight.stageTicks >= fight.nextDynamite) {
            fight.nextDynamite = fight.stageTicks + fight.phase3Every;
            for (Wave wave : fight.waves) {
                if (wave.health < 0.0) {
                    spawnWave(level, fight, wave);
                }
            }
        }

        hazards(level, fight, boss);
    }

    /**
     * Locks further slams for 40 ticks and resets the close-range counter whatever the slam's
     * cause.
     */
    private static void slam(ServerLevel level, Fight fight, Mob boss) {
        fight.slamLock = 40;
        fight.closeTicks = 0;
        ServerPlayer nearest = nearest(level, boss, fight.triggerRange);
        if (nearest != null) {
            Vec3 toward = nearest.position().subtract(boss.position());
            // Horizontal unit vector toward the nearest player, scaled by lunge with a small
            // upward push; when the player is almost straight above, no lunge is applied, to avoid
            // dividing by near zero.
            double flat = Math.sqrt(toward.x * toward.x + toward.z * toward.z);
            if (flat > 0.01) {
                boss.setDeltaMovement(toward.x / flat * fight.lunge, 0.15, toward.z / flat * fight.lunge);
                boss.syncVelocity = true;
            }
        }

        DamageSource source = level.damageSources().mobAttack(boss);
        // The shockwave hits every player in the level within range of the boss, not only
        // participants.
        for (ServerPlayer player : level.players()) {
            if (player.distanceTo(boss) > fight.shockwave) {
                continue;
            }

            player.hurtServer(level, source, fight.slamDamage);
            Vec3 away = player.position().subtract(boss.position());
            double flat = Math.sqrt(away.x * away.x + away.z * away.z);
            // A player almost directly over the boss keeps the raw, tiny horizontal offset as the
            // push direction instead of dividing by near zero.
            if (flat < 0.01) {
                flat = 1.0;
            }

            player.setDeltaMovement(away.x / flat * fight.knockX, fight.knockY, away.z / flat * fight.knockZ);
            player.syncVelocity = true;
        }

        fight.splatTicks = 10;
        // Below 30% health with phase3_double on, a follow-up slam is queued for 10 ticks later
        // unless one is already pending.
        if (fight.phase3Double && boss.getMaxHealth() > 0.0F
                && boss.getHealth() / boss.getMaxHealth() <= 0.30F && fight.pendingDouble == 0) {
            fight.pendingDouble = 10;
        }
    }

    /**
     * Adds already alive count toward maxAlive, so with a cap of 5 and 3 alive, a spawn of count 4
     * creates only 2.
     */
    private static void spawnWave(ServerLevel level, Fight fight, Wave wave) {
        int alive = alive(level, fight);
        int side = 0;
        int balcony = 0;
        for (Spawn spawn : wave.spawns) {
            // The side and balcony counters run across all spawns of the wave, so spots are used
            // round robin; a failed spawn still moves on to the next spot.
            List<BlockPos> spots = "balcony".equals(spawn.at) ? fight.balcony : fight.side;
            // A wave entry asking for spots the arena lacks is skipped instead of falling back to
            // the other list.
            if (spots.isEmpty()) {
                continue;
            }

            for (int i = 0; i < spawn.count && alive < fight.maxAlive; i++) {
                int index = "balcony".equals(spawn.at) ? balcony++ : side++;
                BlockPos at = spots.get(index % spots.size());
                Mob mob = spawnAdd(level, fight, spawn, at);
                if (mob != null) {
                    fight.adds.add(mob.getUUID());
                    alive++;
                }
            }
        }
    }

    /**
     * Builds frontier data tying the add to this fight's key with arena origin, no kit and goals
     * off; the soused skin is used only for a soused lieutenant.
     */
    private static Mob spawnAdd(ServerLevel level, Fight fight, Spawn spawn, BlockPos at) {
        FrontierState.FrontierMob data = FrontierState.FrontierMob.create(fight.key, "ARENA");
        data.role(spawn.role.isEmpty() ? "add" : spawn.role);
        if (spawn.soused && "lieutenant".equals(spawn.role)) {
            data.skin("lieutenant_soused");
        }

        data.kit("none");
        data.goals(false);
        data.mode("arena");
        data.soused(spawn.soused);
        Mob mob = FrontierMobs.spawn(level, spawn.id, at.getX() + 0.5, at.getY(), at.getZ() + 0.5, 0.0F, data, true);
        if (mob == null) {
            return null;
        }

        // Equipment drop chances and experience are zeroed so adds give loot only through the
        // addDrop table in onDeath.
        for (EquipmentSlot slot : List.of(EquipmentSlot.HEAD, EquipmentSlot.CHEST, EquipmentSlot.LEGS,
                EquipmentSlot.FEET, EquipmentSlot.MAINHAND, EquipmentSlot.OFFHAND)) {
            mob.setDropChance(slot, 0.0F);
        }

        mob.skipDropExperience();
        // A positive configured health sets both max and current health; 0, the JSON default,
        // keeps the type's own health.
        if (spawn.health > 0) {
            AttributeInstance health = mob.getAttribute(Attributes.MAX_HEALTH);
            if (health != null) {
                health.setBaseValue(spawn.health);
            }
            mob.setHealth(spawn.health);
        }

        return mob;
    }

    /**
     * The boss spawns at the bottom of the elevator; tickFight then moves it up to the spawn point
     * during stage 2.
     */
    private static Mob spawnBoss(ServerLevel level, Fight fight) {
        Optional<EntityType<?>> type = BuiltInRegistries.ENTITY_TYPE
                .getOptional(Identifier.parse("mineversity:western_kingpin"));
        if (type.isEmpty()) {
            return null;
        }

        FrontierState.FrontierMob data = FrontierState.FrontierMob.create(fight.key, "ARENA");
        data.role("kingpin");
        data.kit("none");
        data.goals(false);
        data.mode("arena");
        Mob mob = FrontierMobs.spawn(level, "mineversity:western_kingpin", fight.elevator.getX() + 0.5,
                fight.elevator.getY(), fight.elevator.getZ() + 0.5, 0.0F, data, true);
        if (mob == null) {
            return null;
        }

        // Max and current health are both set from config so the fight's health fraction starts at
        // 1.0.
        float health = FrontierConfig.kingpinHealth();
        AttributeInstance attribute = mob.getAttribute(Attributes.MAX_HEALTH);
        if (attribute != null) {
            attribute.setBaseValue(health);
        }

        mob.setHealth(health);
        mob.skipDropExperience();
        for (EquipmentSlot slot : List.of(EquipmentSlot.HEAD, EquipmentSlot.CHEST, EquipmentSlot.LEGS,
                EquipmentSlot.FEET, EquipmentSlot.MAINHAND, EquipmentSlot.OFFHAND)) {
            mob.setDropChance(slot, 0.0F);
        }

        return mob;
    }

    private static void hazards(ServerLevel level, Fight fight, Mob boss) {
        // Each tracked light spot acts once, the first tick it is air: players in the 3 by 3
        // column through it, spanning the arena's full height, take 10 damage, and the boss, if
        // inside, takes 30 and is held still with strong slowness for 60 ticks.
        for (BlockPos light : fight.lights) {
            if (fight.dropped.contains(light) || !level.getBlockState(light).isAir()) {
                continue;
            }

            fight.dropped.add(light);
            DamageSource source = level.damageSources().fallingBlock(boss);
            AABB area = new AABB(light.getX() - 1, fight.box.minY, light.getZ() - 1, light.getX() + 2, fight.box.maxY,
                    light.getZ() + 2);
            for (ServerPlayer player : level.players()) {
                if (player.getBoundingBox().intersects(area)) {
                    player.hurtServer(level, source, 10.0F);
                }
            }

            if (boss.getBoundingBox().intersects(area)) {
                boss.hurtServer(level, source, 30.0F);
                boss.addEffect(new MobEffectInstance(MobEffects.SLOWNESS, 60, 4));
                boss.setDeltaMovement(Vec3.ZERO);
            }
        }

        if (FrontierConfig.kingpinArenaShredding()) {
            // Each grounded arrow in the box counts once, tracked by UUID; it wears down the
            // shreddable block it sits in, or else the one below.
            for (AbstractArrow arrow : level.getEntitiesOfClass(AbstractArrow.class, fight.box, Entity::onGround)) {
                if (!fight.arrows.add(arrow.getUUID())) {
                    continue;
                }

                BlockPos at = arrow.blockPosition();
                if (!shreddable(level, at)) {
                    at = at.below();
                }

                if (!shreddable(level, at)) {
                    continue;
                }

                // Cover starts at 12 hits: the first arrow stores 11, and the twelfth arrow
                // reaches 0 and turns the block to air.
                int left = fight.cover.getOrDefault(at, 12) - 1;
                if (left <= 0) {
                    level.setBlock(at, Blocks.AIR.defaultBlockState(), Block.UPDATE_ALL);
                    fight.cover.remove(at);
                } else {
                    fight.cover.put(at.immutable(), left);
                }
            }
        }

        // Barrels found in the snapshot act once when they become air, slowing players within 3
        // blocks for 400 ticks.
        for (BlockPos barrel : fight.barrels) {
            if (fight.spilled.contains(barrel) || !level.getBlockState(barrel).isAir()) {
                continue;
            }

            fight.spilled.add(barrel);
            AABB area = new AABB(barrel).inflate(3.0);
            for (ServerPlayer player : level.players()) {
                if (player.getBoundingBox().intersects(area)) {
                    player.addEffect(new MobEffectInstance(MobEffects.SLOWNESS, 400, 0));
                }
            }
        }
    }

    /**
     * The closed flag makes win and end run once, since the boss death and the stage-3 check can
     * both reach here.
     */
    private static void win(ServerLevel level, FrontierPopulation population, Fight fight, ServerPlayer killer,
            long now) {
        if (fight.closed) {
            return;
        }

        fight.closed = true;
        FIGHTS.remove(fight.key);
        population.clearFight(fight.ledgerId);
        restore(level, fight);
        discard(level, fight);
        population.setCooling(fight.ledgerId, now + fight.cooldownTicks);

        // A known killer alone is paid; without one, each participant currently online is paid.
        List<ServerPlayer> paid = new ArrayList<>();
        if (killer != null) {
            paid.add(killer);
        } else {
            for (UUID id : fight.participants) {
                ServerPlayer player = level.getServer().getPlayerList().getPlayer(id);
                if (player != null) {
                    paid.add(player);
                }
            }
        }

        for (ServerPlayer player : paid) {
            giveLoot(player, fight.reward);
            // Every paid player gets the base reward table, then the first-kill or repeat table
            // depending on population.firstKingpin.
            boolean first = population.firstKingpin(player.getUUID());
            if (first) {
                giveLoot(player, fight.rewardFirst);
            } else {
                giveLoot(player, fight.rewardRepeat);
            }

            player.giveExperiencePoints(fight.xp);
            FrontierQuests.addRep(player, fight.rep);
            FrontierQuestTriggers.boss(player, "mineversity:western_kingpin");
            population.dampAmbush(player.getUUID(), now + fight.ambushTicks);
        }

        String home = "ledger:" + fight.ledgerId;
        population.markBossDown(home);
        // Grudges go to all participants plus the killer, who may not have been in the box when
        // the boss rose; the set removes duplicates.
        Set<UUID> grudges = new HashSet<>(fight.participants);
        if (killer != null) {
            grudges.add(killer.getUUID());
        }

        for (UUID id : grudges) {
            population.scheduleGrudge(home, id, now + fight.grudgeDelay);
        }
    }

    /**
     * refund returns the medallion to the summoner when online and sends the reset message;
     * cooldown decides whether the ledger cools down.
     */
    private static void end(ServerLevel level, FrontierPopulation population, Fight fight, boolean refund,
            boolean cooldown, long now) {
        if (fight.closed) {
            return;
        }

        fight.closed = true;
        FIGHTS.remove(fight.key);
        population.clearFight(fight.ledgerId);
        restore(level, fight);
        discard(level, fight);
        if (cooldown) {
            population.setCooling(fight.ledgerId, now + fight.cooldownTicks);
        }

        if (refund) {
            ServerPlayer player = level.getServer().getPlayerList().getPlayer(fight.summoner);
            if (player != null && fight.medallion != null && !fight.medallion.isEmpty()) {
                LoamPlay.give(player, fight.medallion.copy());
            }

            tell(level, fight, "frontier.mineversity.kingpin.reset");
        }
    }

    private static void recover(ServerLevel level, FrontierPopulation population) {
        // Each noted fight is an array of at least 5 parts: index 1 ledger id, 2 summoner UUID, 3
        // medallion item id, 4 portcullis cells; entries with a live fight in FIGHTS are left
        // alone.
        for (String[] parts : population.notedFights()) {
            if (parts.length < 5 || FIGHTS.containsKey("arena:" + parts[1])) {
                continue;
            }

            // If the portcullis chunks are not loaded yet, the entry stays and is tried again on a
            // later tick.
            if (!parts[4].isEmpty() && !openPortcullis(level, parts[4])) {
                continue;
            }

            // Entries without a summoner or item cannot be refunded and are just cleared.
            if (parts[2].isEmpty() || parts[3].isEmpty()) {
                population.clearFight(parts[1]);
                continue;
            }

            ServerPlayer player;
            Item item;
            try {
                player = level.getServer().getPlayerList().getPlayer(UUID.fromString(parts[2]));
                item = BuiltInRegistries.ITEM.getOptional(Identifier.parse(parts[3])).orElse(null);
            } catch (IllegalArgumentException exception) {
                population.clearFight(parts[1]);
                continue;
            }

            // An offline summoner keeps the entry so the refund waits until they are online.
            if (player == null) {
                continue;
            }

            // An item id no longer in the registry clears the entry without a refund.
            if (item != null) {
                LoamPlay.give(player, new ItemStack(item));
                player.sendSystemMessage(Component.translatable("frontier.mineversity.kingpin.reset"));
            }
            population.clearFight(parts[1]);
        }
    }

    /**
     * Parses "x,y,z;x,y,z" as written by cells, skipping malformed parts. All positions are
     * checked for loaded chunks first, so either every bar is removed or nothing changes, and only
     * iron bars are turned to air.
     */
    private static boolean openPortcullis(ServerLevel level, String cells) {
        List<BlockPos> positions = new ArrayList<>();
        for (String cell : cells.split(";")) {
            int[] at = triplet(cell);
            if (at == null) {
                continue;
            }

            BlockPos pos = new BlockPos(at[0], at[1], at[2]);
            if (!level.isLoaded(pos)) {
                return false;
            }

            positions.add(pos);
        }

        for (BlockPos pos : positions) {
            if (level.getBlockState(pos).is(Blocks.IRON_BARS)) {
                level.setBlock(pos, Blocks.AIR.defaultBlockState(), Block.UPDATE_ALL);
            }
        }

        return true;
    }

    /**
     * betweenClosed reuses one mutable position, so each is made immutable before being stored as
     * a key.
     */
    private static void snapshot(ServerLevel level, Fight fight, int minX, int minY, int minZ, int maxX, int maxY,
            int maxZ) {
        for (BlockPos pos : BlockPos.betweenClosed(minX, minY, minZ, maxX, maxY, maxZ)) {
            BlockPos at = pos.immutable();
            BlockState state = level.getBlockState(at);
            fight.snapshot.put(at, state);
            if (state.is(Blocks.BARREL)) {
                fight.barrels.add(at);
            }
        }
    }

    /**
     * With restore enabled the whole snapshot is written back, which also reopens the portcullis;
     * without it only the portcullis cells are cleared.
     */
    private static void restore(ServerLevel level, Fight fight) {
        if (FrontierConfig.kingpinArenaRestore()) {
            for (Map.Entry<BlockPos, BlockState> entry : fight.snapshot.entrySet()) {
                level.setBlock(entry.getKey(), entry.getValue(), Block.UPDATE_ALL);
            }
            return;
        }

        for (BlockPos cell : fight.portcullis) {
            level.setBlock(cell, Blocks.AIR.defaultBlockState(), Block.UPDATE_ALL);
        }
    }

    /**
     * Checks current blocks at every snapshot position and turns off any lit block whose id path
     * contains copper_bulb, covering all the bulb variants.
     */
    private static void bulbs(ServerLevel level, Fight fight) {
        for (Map.Entry<BlockPos, BlockState> entry : fight.snapshot.entrySet()) {
            BlockState state = level.getBlockState(entry.getKey());
            String path = BuiltInRegistries.BLOCK.getKey(state.getBlock()).getPath();
            if (path.contains("copper_bulb") && state.hasProperty(BlockStateProperties.LIT)) {
                level.setBlock(entry.getKey(), state.setValue(BlockStateProperties.LIT, false),
                        Block.UPDATE_ALL);
            }
        }
    }

    /**
     * Clears a 3 by 3 column centred on the elevator's x and z, from the lower to the higher of
     * the elevator and spawn heights, so the rising boss is not blocked.
     */
    private static void clearHatch(ServerLevel level, Fight fight) {
        BlockPos low = fight.elevator;
        BlockPos high = fight.spawn;
        int y0 = Math.min(low.getY(), high.getY());
        int y1 = Math.max(low.getY(), high.getY());
        for (int y = y0; y <= y1; y++) {
            for (int x = -1; x <= 1; x++) {
                for (int z = -1; z <= 1; z++) {
                    BlockPos at = new BlockPos(low.getX() + x, y, low.getZ() + z);
                    if (!level.getBlockState(at).isAir()) {
                        level.setBlock(at, Blocks.AIR.defaultBlockState(), Block.UPDATE_ALL);
                    }
                }
            }
        }
    }

    /**
     * Only boss and adds loaded in this level can be found and discarded.
     */
    private static void discard(ServerLevel level, Fight fight) {
        if (fight.boss != null) {
            Entity boss = level.getEntity(fight.boss);
            if (boss != null) {
                boss.discard();
            }
        }

        for (UUID id : fight.adds) {
            Entity add = level.getEntity(id);
            if (add != null) {
                add.discard();
            }
        }
    }

    /**
     * Field defaults are reset first so an absent file or key keeps the built-in value; time
     * settings in the files are in seconds and are multiplied by 20 into ticks.
     */
    private static void readRules(Fight fight) {
        JsonObject summon = FrontierData.file("kingpin_summon");
        fight.rouletteTicks = 40;
        fight.bellCount = 3;
        fight.bellInterval = 20;
        fight.pitch = 0.7F;
        fight.riseTicks = 60;
        fight.resetTicks = 600;
        fight.cooldownTicks = 6_000;
        fight.grudgeDelay = 200;
        if (summon != null && summon.has("sequence") && summon.get("sequence").isJsonArray()) {
            for (JsonElement element : summon.getAsJsonArray("sequence")) {
                if (!element.isJsonObject()) {
                    continue;
                }

                JsonObject step = element.getAsJsonObject();
                String name = FrontierData.text(step.get("step"), "");
                if ("roulette".equals(name)) {
                    fight.rouletteTicks = FrontierData.integer(step.get("ticks"), 40);
                } else if ("bells".equals(name)) {
                    fight.bellCount = FrontierData.integer(step.get("count"), 3);
                    // The bell interval is kept at 1 or more so the stage-1 division in tickFight
                    // cannot be by zero.
                    fight.bellInterval = Math.max(1, FrontierData.integer(step.get("interval_ticks"), 20));
                    fight.pitch = (float) FrontierData.num(step.get("pitch"), 0.7);
                } else if ("elevator_rise".equals(name)) {
                    fight.riseTicks = FrontierData.integer(step.get("ticks"), 60);
                }
            }
        }

        if (summon != null) {
            JsonObject medallion = FrontierData.child(summon, "medallion");
            if (medallion != null) {
                // reset_after_seconds is read only when a medallion object exists; e.g. 45 gives
                // 900 ticks.
                fight.resetTicks = FrontierData.integer(medallion.get("reset_after_seconds"), 30) * 20;
            }

            fight.cooldownTicks = FrontierData.integer(summon.get("cooldown_seconds"), 300) * 20;
            fight.grudgeDelay = FrontierData.integer(summon.get("grudge_head_start_seconds"), 10) * 20;
        }

        JsonObject arena = FrontierData.file("kingpin_arena");
        JsonObject slam = arena == null ? null : FrontierData.child(arena, "belly_slam");
        fight.triggerRange = slam == null ? 3.5 : FrontierData.num(slam.get("trigger_range"), 3.5);
        fight.triggerTicks = slam == null ? 10 : FrontierData.integer(slam.get("trigger_ticks"), 10);
        fight.instantRange = slam == null ? 2.0 : FrontierData.num(slam.get("instant_range"), 2.0);
        fight.slamDamage = slam == null ? 8.0F : (float) FrontierData.num(slam.get("damage"), 8.0);
        fight.shockwave = slam == null ? 3.0 : FrontierData.num(slam.get("shockwave_radius"), 3.0);
        fight.splatRange = slam == null ? 6.0 : FrontierData.num(slam.get("wall_splat_range"), 6.0);
        fight.phase3Double = slam == null || FrontierData.flag(slam.get("phase3_double"), true);
        fight.lunge = slam == null ? 2.0 : FrontierData.num(slam.get("lunge"), 2.0);
        fight.knockX = 2.0;
        fight.knockY = 0.6;
        fight.knockZ = 2.0;
        // knockback is read as a two-element array of horizontal then vertical strength; z always
        // copies the horizontal value.
        if (slam != null && slam.has("knockback") && slam.get("knockback").isJsonArray()
                && slam.getAsJsonArray("knockback").size() >= 2) {
            fight.knockX = FrontierData.num(slam.getAsJsonArray("knockback").get(0), 2.0);
            fight.knockY = FrontierData.num(slam.getAsJsonArray("knockback").get(1), 0.6);
            fight.knockZ = fight.knockX;
        }

        JsonObject adds = arena == null ? null : FrontierData.child(arena, "adds");
        fight.maxAlive = adds == null ? 5 : FrontierData.integer(adds.get("max_alive"), 5);
        fight.addDrop = adds == null ? "mineversity:frontier/kingpin_add_drop"
                : FrontierData.text(adds.get("drops"), "mineversity:frontier/kingpin_add_drop");
        if (adds != null && adds.has("waves") && adds.get("waves").isJsonArray()) {
            for (JsonElement element : adds.getAsJsonArray("waves")) {
                if (!element.isJsonObject()) {
                    continue;
                }

                JsonObject wave = element.getAsJsonObject();
                Wave built = new Wave();
                // A wave with at_health is a one-shot threshold; one without it is a phase-3
                // repeat wave marked by health -1, and each such wave overwrites phase3Every, so
                // the last one read sets the interval.
                if (wave.has("at_health")) {
                    built.health = FrontierData.num(wave.get("at_health"), 1.0);
                } else {
                    built.health = -1.0;
                    fight.phase3Every = FrontierData.integer(wave.get("every_seconds"), 40) * 20;
                }

                if (wave.has("spawn") && wave.get("spawn").isJsonArray()) {
                    for (JsonElement spawnElement : wave.getAsJsonArray("spawn")) {
                        if (!spawnElement.isJsonObject()) {
                            continue;
                        }

                        JsonObject spawn = spawnElement.getAsJsonObject();
                        built.spawns.add(new Spawn(FrontierData.text(spawn.get("id"), ""),
                                FrontierData.integer(spawn.get("count"), 1),
                                FrontierData.text(spawn.get("at"), "side"),
                                FrontierData.flag(spawn.get("soused"), false),
                                FrontierData.integer(spawn.get("health"), 0),
                                FrontierData.text(spawn.get("role"), "")));
                    }
                }

                fight.waves.add(built);
            }
        }

        JsonObject rewards = arena == null ? null : FrontierData.child(arena, "rewards");
        fight.reward = rewards == null ? "mineversity:frontier/kingpin_reward"
                : FrontierData.text(rewards.get("every_kill"), "mineversity:frontier/kingpin_reward");
        fight.rewardFirst = rewards == null ? "mineversity:frontier/kingpin_reward_first"
                : FrontierData.text(rewards.get("first_kill"), "mineversity:frontier/kingpin_reward_first");
        fight.rewardRepeat = rewards == null ? "mineversity:frontier/kingpin_reward_repeat"
                : FrontierData.text(rewards.get("repeat"), "mineversity:frontier/kingpin_reward_repeat");
        fight.xp = rewards == null ? 55 : FrontierData.integer(rewards.get("xp"), 55);
        fight.rep = rewards == null ? 50 : FrontierData.integer(rewards.get("rep"), 50);
        // A day is 24000 ticks, so the default 7 days becomes 168000 ticks of ambush damping.
        int days = rewards == null ? 7 : FrontierData.integer(rewards.get("debt_ambush_days"), 7);
        fight.ambushTicks = days * 24_000L;
    }

    /**
     * Turns a template coordinate into a world position: offset from ANCHOR, rotated about the
     * origin, added to the controller. Template (38, 13, 59) gives offset (18, 0, -13); with NONE
     * that is controller + (18, 0, -13), and CLOCKWISE_90 maps it to (13, 0, 18).
     */
    static BlockPos worldPoint(BlockPos controller, Rotation rotation, int x, int y, int z) {
        BlockPos delta = new BlockPos(x - ANCHOR.getX(), y - ANCHOR.getY(), z - ANCHOR.getZ());
        StructurePlaceSettings settings = new StructurePlaceSettings().setRotation(rotation);
        return controller.offset(StructureTemplate.calculateRelativePosition(settings, delta));
    }

    /**
     * Finds the rotation under which the template summon point lands on the clicked block, trying
     * the stored name first and then all four; null when none match.
     */
    static Rotation matching(BlockPos controller, String stored, int[] summon, BlockPos clicked) {
        Rotation named = rotation(stored);
        if (worldPoint(controller, named, summon[0], summon[1], summon[2]).equals(clicked)) {
            return named;
        }

        for (Rotation candidate : Rotation.values()) {
            if (worldPoint(controller, candidate, summon[0], summon[1], summon[2]).equals(clicked)) {
                return candidate;
            }
        }

        return null;
    }

    /**
     * The key must be followed by "=" at the start of a space-separated part, so "spawn" does not
     * match "spawnx=1"; a missing key or null text gives "".
     */
    static String token(String extra, String key) {
        if (extra == null) {
            return "";
        }

        for (String part : extra.split(" ")) {
            if (part.startsWith(key + "=")) {
                return part.substring(key.length() + 1);
            }
        }

        return "";
    }

    /**
     * Values past the third are ignored; fewer than three parts or any non-integer gives null, as
     * for the "" from a missing token.
     */
    static int[] triplet(String text) {
        String[] parts = text.split(",");
        if (parts.length < 3) {
            return null;
        }

        try {
            return new int[] {
                    Integer.parseInt(parts[0].trim()),
                    Integer.parseInt(parts[1].trim()),
                    Integer.parseInt(parts[2].trim())};
        } catch (NumberFormatException exception) {
            return null;
        }
    }

    /**
     * Same rules as triplet for the six bounding-box values: min x, y, z, then max x, y, z in
     * template space.
     */
    private static int[] six(String text) {
        String[] parts = text.split(",");
        if (parts.length < 6) {
            return null;
        }

        try {
            int[] values = new int[6];
            for (int i = 0; i < 6; i++) {
                values[i] = Integer.parseInt(parts[i].trim());
            }
            return values;
        } catch (NumberFormatException exception) {
            return null;
        }
    }

    /**
     * Case-insensitive; null or any unknown name, including "NONE", gives Rotation.NONE.
     */
    private static Rotation rotation(String name) {
        if (name == null) {
            return Rotation.NONE;
        }

        return switch (name.toUpperCase(java.util.Locale.ROOT)) {
            case "CLOCKWISE_90" -> Rotation.CLOCKWISE_90;
            case "CLOCKWISE_180" -> Rotation.CLOCKWISE_180;
            case "COUNTERCLOCKWISE_90" -> Rotation.COUNTERCLOCKWISE_90;
            default -> Rotation.NONE;
        };
    }

    /**
     * Light spots are sea lanterns, iron chains or a block whose id path is exactly chandelier, in
     * any namespace.
     */
    private static boolean lightBlock(BlockState state) {
        return state.is(Blocks.SEA_LANTERN)
                || state.is(Blocks.IRON_CHAIN)
                || "chandelier".equals(BuiltInRegistries.BLOCK.getKey(state.getBlock()).getPath());
    }

    private static boolean shreddable(ServerLevel level, BlockPos pos) {
        BlockState state = level.getBlockState(pos);
        return !state.isAir() && state.is(SHRED);
    }

    private static boolean occupied(ServerLevel level, Fight fight) {
        for (ServerPlayer player : level.players()) {
            if (player.getBoundingBox().intersects(fight.box)) {
                return true;
            }
        }

        return false;
    }

    private static List<ServerPlayer> inside(ServerLevel level, Fight fight) {
        List<ServerPlayer> list = new ArrayList<>();
        for (ServerPlayer player : level.players()) {
            if (player.getBoundingBox().intersects(fight.box)) {
                list.add(player);
            }
        }

        return list;
    }

    /**
     * Starts from range squared so only players within range qualify; the <= lets a later player
     * at an equal distance replace the earlier one.
     */
    private static ServerPlayer nearest(ServerLevel level, Mob boss, double range) {
        ServerPlayer best = null;
        double bestDistance = range * range;
        for (ServerPlayer player : level.players()) {
            double distance = player.distanceToSqr(boss);
            if (distance <= bestDistance) {
                bestDistance = distance;
                best = player;
            }
        }

        return best;
    }

    /**
     * Adds that are unloaded, dead or discarded do not count toward the cap.
     */
    private static int alive(ServerLevel level, Fight fight) {
        int count = 0;
        for (UUID id : fight.adds) {
            Entity entity = level.getEntity(id);
            if (entity instanceof Mob mob && mob.isAlive()) {
                count++;
            }
        }

        return count;
    }

    /**
     * The summoner gets the message wherever they are online; other players get it only while
     * inside the box, and the summoner is skipped there so it is not sent twice.
     */
    private static void tell(ServerLevel level, Fight fight, String key) {
        Component text = Component.translatable(key);
        ServerPlayer summoner = level.getServer().getPlayerList().getPlayer(fight.summoner);
        if (summoner != null) {
            summoner.sendSystemMessage(text);
        }

        for (ServerPlayer player : level.players()) {
            if (!player.getUUID().equals(fight.summoner) && player.getBoundingBox().intersects(fight.box)) {
                player.sendSystemMessage(text);
            }
        }
    }

    /**
     * Rolls the table in the chest context at the player with their luck and hands out each stack;
     * a missing id or any runtime failure gives nothing.
     */
    private static void giveLoot(ServerPlayer player, String id) {
        if (id == null || id.isEmpty() || !(player.level() instanceof ServerLevel level)) {
            return;
        }

        try {
            ResourceKey<LootTable> key = ResourceKey.create(Registries.LOOT_TABLE, Identifier.parse(id));
            LootTable table = level.getServer().reloadableRegistries().getLootTable(key);
            LootParams params = new LootParams.Builder(level)
                    .withParameter(LootContextParams.ORIGIN, player.position())
                    .withParameter(LootContextParams.THIS_ENTITY, player)
                    .withLuck(player.getLuck())
                    .create(LootContextParamSets.CHEST);
            for (ItemStack stack : table.getRandomItems(params)) {
                LoamPlay.give(player, stack);
            }
        } catch (RuntimeException ignored) {
        }
    }

    /**
     * Like giveLoot but with no luck, and the stacks are dropped as item entities at the mob's
     * position.
     */
    private static void dropTable(ServerLevel level, Mob mob, String id) {
        if (id == null || id.isEmpty()) {
            return;
        }

        try {
            ResourceKey<LootTable> key = ResourceKey.create(Registries.LOOT_TABLE, Identifier.parse(id));
            LootTable table = level.getServer().reloadableRegistries().getLootTable(key);
            LootParams params = new LootParams.Builder(level)
                    .withParameter(LootContextParams.ORIGIN, mob.position())
                    .withParameter(LootContextParams.THIS_ENTITY, mob)
                    .create(LootContextParamSets.CHEST);
            for (ItemStack stack : table.getRandomItems(params)) {
                level.addFreshEntity(new ItemEntity(level, mob.getX(), mob.getY(), mob.getZ(), stack));
            }
        } catch (RuntimeException ignored) {
        }
    }

    private static String itemId(ItemStack stack) {
        return stack == null || stack.isEmpty() ? "" : BuiltInRegistries.ITEM.getKey(stack.getItem()).toString();
    }

    /**
     * Writes the portcullis as "x,y,z" joined by ";", the format openPortcullis parses in recover.
     */
    private static String cells(Fight fight) {
        StringBuilder builder = new StringBuilder();
        for (BlockPos cell : fight.portcullis) {
            if (!builder.isEmpty()) {
                builder.append(';');
            }
            builder.append(cell.getX()).append(',').append(cell.getY()).append(',').append(cell.getZ());
        }

        return builder.toString();
    }

    /**
     * State of one running fight; the positions are world coordinates resolved in begin, and the
     * tuning fields are overwritten by readRules.
     */
    private static final class Fight {
        final String key;
        final String ledgerId;
        final String dimension;
        final BlockPos controller;
        final Rotation rotation;
        final List<BlockPos> portcullis = new ArrayList<>();
        final List<BlockPos> lights = new ArrayList<>();
        final List<BlockPos> side = new ArrayList<>();
        final List<BlockPos> balcony = new ArrayList<>();
        /**
         * Block states of the whole box as begun; used by restore, bulbs and to find barrels.
         */
        final Map<BlockPos, BlockState> snapshot = new HashMap<>();
        final Set<BlockPos> barrels = new HashSet<>();
        final Set<BlockPos> spilled = new HashSet<>();
        final Set<BlockPos> dropped = new HashSet<>();
        /**
         * Arrow hits left for each shreddable block already struck; unstruck blocks start at 12.
         */
        final Map<BlockPos, Integer> cover = new HashMap<>();
        /**
         * UUIDs of arrows already counted, so a grounded arrow wears cover down only once.
         */
        final Set<UUID> arrows = new HashSet<>();
        final Set<UUID> participants = new HashSet<>();
        /**
         * Every add spawned, alive or not; alive filters it when counting against maxAlive.
         */
        final List<UUID> adds = new ArrayList<>();
        final List<Wave> waves = new ArrayList<>();
        AABB box = new AABB(0, 0, 0, 0, 0, 0);
        BlockPos spawn = BlockPos.ZERO;
        BlockPos elevator = BlockPos.ZERO;
        BlockPos summon = BlockPos.ZERO;
        UUID summoner;
        UUID boss;
        /**
         * Single-item copy of the consumed medallion, refunded by end.
         */
        ItemStack medallion = ItemStack.EMPTY;
        /**
         * 0 roulette, 1 bells, 2 rising, 3 combat; stageTicks restarts at each change.
         */
        int stage;
        int stageTicks;
        /**
         * Consecutive ticks with no player in the box, compared with resetTicks.
         */
        int empty;
        int bells;
        int rouletteTicks = 40;
        int bellCount = 3;
        int bellInterval = 20;
        float pitch = 0.7F;
        int riseTicks = 60;
        int resetTicks = 600;
        int cooldownTicks = 6_000;
        int grudgeDelay = 200;
        /**
         * Ticks left before another slam may start; slam sets it to 40.
         */
        int slamLock;
        int closeTicks;
        /**
         * Ticks until a queued second slam; 0 means none is queued.
         */
        int pendingDouble;
        int splatTicks;
        int maxAlive = 5;
        int phase3Every;
        /**
         * Value of stageTicks at which the next round of repeat waves spawns during phase 3.
         */
        int nextDynamite;
        int xp = 55;
        int rep = 50;
        long ambushTicks = 168_000L;
        double triggerRange = 3.5;
        int triggerTicks = 10;
        double instantRange = 2.0;
        float slamDamage = 8.0F;
        double shockwave = 3.0;
        double splatRange = 6.0;
        double lunge = 2.0;
        double knockX = 2.0;
        double knockY = 0.6;
        double knockZ = 2.0;
        boolean phase3Double = true;
        boolean phase3;
        boolean closed;
        String addDrop = "mineversity:frontier/kingpin_add_drop";
        String reward = "mineversity:frontier/kingpin_reward";
        String rewardFirst = "mineversity:frontier/kingpin_reward_first";
        String rewardRepeat = "mineversity:frontier/kingpin_reward_repeat";

        Fight(String key, String ledgerId, String dimension, BlockPos controller, Rotation rotation) {
            this.key = key;
            this.ledgerId = ledgerId;
            this.dimension = dimension;
            this.controller = controller;
            this.rotation = rotation;
        }
    }

    private static final class Wave {
        /**
         * Health fraction that fires this wave once; negative marks a repeat wave for phase 3.
         */
        double health = -1.0;
        final List<Spawn> spawns = new ArrayList<>();
        boolean fired;
    }

    /**
     * One spawn entry of a wave: entity id, count, spot list ("balcony" or anything else for
     * side), soused flag, health (0 keeps the default) and role (empty becomes "add").
     */
    private record Spawn(String id, int count, String at, boolean soused, int health, String role) {}

}

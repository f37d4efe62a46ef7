/*
 * Applies per-player environmental hazards on planet dimensions, picked by the hazard string of
 * the profile that PlanetProfiles returns for the player's dimension. tick drives everything: fast
 * checks run every tick, and the rest run once every 20 game ticks through a switch on the hazard.
 * A per-player State in STATES carries meters, timers and the position trail between calls, and is
 * dropped when the player is in a dimension with no profile. Heat and infestation publish their
 * meter to the player through the PLANET_METER attachment. Other classes can lower the infestation
 * meter with drainInfestation or ask whether a sunfall countdown is running.
 */
package dev.anthony.mineversity.planet;

import dev.anthony.mineversity.Mineversity;
import dev.anthony.mineversity.ashkettle.AshkettleBlocks;
import dev.anthony.mineversity.ashkettle.AshkettleMob;
import dev.anthony.mineversity.ashkettle.AshkettleMobs;
import dev.anthony.mineversity.block.PlanetBlocks;
import dev.anthony.mineversity.block.PlanetForms;
import dev.anthony.mineversity.effect.ModEffects;
import dev.anthony.mineversity.entity.PlanetCritter;
import dev.anthony.mineversity.entity.PlanetMobs;
import dev.anthony.mineversity.lastlight.LastLightPlay;
import dev.anthony.mineversity.loam.LoamBlocks;
import dev.anthony.mineversity.loam.LoamMobs;
import dev.anthony.mineversity.loam.LoamPlay;
import dev.anthony.mineversity.lore.ModAttachments;
import dev.anthony.mineversity.nimbrel.NimbrelPlay;
import dev.anthony.mineversity.pelagia.PelagiaPlay;
import dev.anthony.mineversity.station.ShipPlay;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Holder;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.Identifier;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.tags.TagKey;
import net.minecraft.world.effect.MobEffect;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntitySpawnReason;
import net.minecraft.world.entity.EntityTypes;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.LightningBolt;
import net.minecraft.world.entity.MobCategory;
import net.minecraft.world.entity.ai.attributes.AttributeInstance;
import net.minecraft.world.entity.ai.attributes.AttributeModifier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.item.BlockItem;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.ClipContext;
import net.minecraft.world.level.biome.Biome;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.properties.BlockStateProperties;
import net.minecraft.world.level.block.state.properties.Property;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;

/** Small server-side planet hazard checks, run per player. */
public final class PlanetHazards {
    /**
     * Fixed id of the follow-range modifier that pressure adds; addOrUpdateTransientModifier
     * replaces a modifier with this id, so repeated light checks on the same mob never stack.
     */
    private static final Identifier LIGHT_RANGE = Mineversity.id("planet_light");
    /**
     * Keyed by player UUID, so state survives entity recreation while the player stays on planets;
     * tick removes the entry as soon as the player is in a dimension with no profile.
     */
    private static final Map<UUID, State> STATES = new HashMap<>();

    private PlanetHazards() {
    }

    /**
     * Entry point, called once per tick per player; non-server levels are ignored, and leaving
     * planet dimensions discards all accumulated meters and timers.
     */
    public static void tick(ServerPlayer player) {
        if (!(player.level() instanceof ServerLevel level)) return;
        PlanetProfiles.Profile profile = PlanetProfiles.byDimension(level.dimension());
        if (profile == null) {
            STATES.remove(player.getUUID());
            return;
        }
        // A new State starts with every timer at 0, which the hazard methods read as "not yet
        // scheduled".
        State state = STATES.computeIfAbsent(player.getUUID(), ignored -> new State());
        long now = level.getGameTime();
        fast(player, level, profile, state, now);
        // The once-per-second gate uses the level's game time, so every player on a planet gets
        // these checks on the same tick; effect durations and meter steps below assume this
        // one-second spacing.
        if (now % 20L != 0L) return;

        switch (profile.hazard) {
            case "infestation" -> infestation(player, level, profile, state);
            case "heat" -> heat(player, level, profile, state);
            case "falls_drafts_lightning" -> cloudsea(player, level);
            case "eggs_pheromones" -> eggs(player, level);
            case "pressure_darkness" -> pressure(player, level, state);
            case "time_pockets_echoes" -> pockets(player, level, profile, state, now);
            case "wells_sunfall" -> sunfall(player, level, profile, state, now);
            default -> {
            }
        }
        // Runs after eggs so a pheromone mark gained this second is already counted when swarm
        // mobs are retargeted.
        if ("eggs_pheromones".equals(profile.hazard)) marked(player, level);
    }

    /**
     * Hazards that need per-tick precision: lightning warning sparks, the well pull on movement,
     * and sampling the position trail that time-pocket echoes replay.
     */
    private static void fast(ServerPlayer player, ServerLevel level, PlanetProfiles.Profile profile, State state, long now) {
        if ("falls_drafts_lightning".equals(profile.hazard)) lightning(player, level, state, now);
        if ("wells_sunfall".equals(profile.hazard)) wells(player, level, profile, state, now);
        // One sample every 5 ticks with a cap of 20 keeps about 100 ticks (5 seconds) of
        // positions, oldest first, so index 0 is dropped when the list grows past 20.
        if ("time_pockets_echoes".equals(profile.hazard) && now % 5L == 0L) {
            state.trail.add(player.position());
            if (state.trail.size() > 20) state.trail.remove(0);
        }
    }

    /**
     * Lowers the stored meter even if the player's State did not exist yet; if the player is not
     * on a planet, nothing is shown and the next tick removes that State.
     */
    public static void drainInfestation(ServerPlayer player, float amount) {
        if (player.level() instanceof ServerLevel level) {
            State state = STATES.computeIfAbsent(player.getUUID(), ignored -> new State());
            // clamp keeps the result in 0..100, so draining 30 from a meter of 10 gives 0, not
            // -20.
            state.meter = clamp(state.meter - amount);
            PlanetProfiles.Profile profile = PlanetProfiles.byDimension(level.dimension());
            if (profile != null) meter(player, profile, state.meter, true);
        }
    }

    /**
     * The infestation meter persists between seconds and moves by the sum of the active sources
     * each second, so standing in spore fog near a silo cloud adds 4 per second.
     */
    private static void infestation(ServerPlayer player, ServerLevel level, PlanetProfiles.Profile profile, State state) {
        // Immune players see a hidden zero meter, but state.meter is left untouched, so taking the
        // gear off resumes from the earlier value.
        if (immuneSpore(player)) {
            meter(player, profile, 0.0F, false);
            return;
        }
        float meter = state.meter;
        BlockPos pos = player.blockPosition();
        if (biome(level, pos, "loamreach/spore_fog")) meter++;
        if (nearBlock(level, pos, 4, "spore_silo_cloud")) meter += 3.0F;
        if (LoamBlocks.nearSilo(level, pos, 24.0)) meter += 2.0F;
        if (LoamPlay.basinFog(player)) meter += 3.0F;
        if (biome(level, pos, "loamreach/clean_air")) meter -= 2.0F;
        if (campfire(level, pos, 6)) meter -= 5.0F;
        meter = clamp(meter);
        // Thresholds, for example: 45 gives Slowness I; 75 gives Slowness II plus Poison I; 100
        // adds Poison II for that second before the reset below.
        if (meter >= 40.0F) effect(player, MobEffects.SLOWNESS, meter >= 70.0F ? 1 : 0);
        if (meter >= 70.0F) effect(player, MobEffects.POISON, meter >= 100.0F ? 1 : 0);
        // Reaching the cap triggers the infestation event and drops the meter to 60, so the player
        // stays slowed and must shed 20 more points to lose Slowness II and Poison.
        if (meter >= 100.0F) {
            LoamMobs.infestation(level, player);
            meter = 60.0F;
        }
        state.meter = meter;
        meter(player, profile, meter, true);
    }

    /**
     * Heat accumulates like infestation but gains and cooling are computed separately; a full
     * four-piece kilnplate set wipes the meter, clears burning and extinguishes the player.
     */
    private static void heat(ServerPlayer player, ServerLevel level, PlanetProfiles.Profile profile, State state) {
        if (worn(player, "kilnplate")) {
            meter(player, profile, 0.0F, false);
            state.burning = false;
            state.meter = 0.0F;
            player.setRemainingFireTicks(0);
            return;
        }
        // Kept to detect threshold crossings, so each warning message fires only on the second the
        // meter rises past 50, 75 or 100.
        float original = state.meter;
        float meter = 0.0F;
        BlockPos pos = player.blockPosition();
        if (biome(level, pos, "ashkettle/hot")) meter++;
        if (hotSource(level, pos)) meter += 3.0F;
        if (pumpingImp(level, player)) meter += 2.0F;
        meter += twinHeat(level, player);
        // Fire Resistance halves only this second's gain; the accumulated total added next is not
        // reduced.
        if (player.hasEffect(MobEffects.FIRE_RESISTANCE)) meter *= 0.5F;
        // Example: 60 stored, hot biome plus a hot source gives 4 new heat, or 2 with Fire
        // Resistance, so 62; a quench source then takes it to 57.
        meter += state.meter;
        boolean quench = biome(level, pos, "ashkettle/quench")
                || player.isInWater()
                || player.isInPowderSnow
                || quenchSource(level, pos)
                || level.structureManager().getStructureWithPieceAt(pos, AshkettleMobs.TOWERS).isValid();
        if (quench) meter -= 5.0F;
        // The quench message is sent only on the first second of a quench streak, tracked by
        // state.quench.
        if (quench && !state.quench) LoamPlay.tell(player, "mineversity.ashkettle.quench");
        state.quench = quench;
        meter = clamp(meter);

        if (original < 50.0F && meter >= 50.0F) LoamPlay.tell(player, "mineversity.ashkettle.heat.warning", (int) meter);
        if (original < 75.0F && meter >= 75.0F) LoamPlay.tell(player, "mineversity.ashkettle.heat.warning", (int) meter);
        if (original < 100.0F && meter >= 100.0F) LoamPlay.tell(player, "mineversity.ashkettle.heat.overheat");
        if (meter >= 50.0F) effect(player, MobEffects.WEAKNESS, 0);
        if (meter >= 75.0F) {
            effect(player, MobEffects.HUNGER, 0);
            // Fire damage only lands when the player's own tickCount, counted in seconds, is even,
            // which halves the rate relative to the once-per-second check.
            if ((player.tickCount / 20) % 2 == 0) player.hurt(player.damageSources().onFire(), 1.0F);
        }
        // Burning has hysteresis: it starts at 100 and only stops once the meter falls below 90,
        // keeping the player on fire with 40 fire ticks refreshed each second.
        if (meter >= 100.0F) state.burning = true;
        if (meter < 90.0F) state.burning = false;
        if (state.burning) player.setRemainingFireTicks(40);
        state.meter = meter;
        meter(player, profile, meter, true);
    }

    /**
     * Below Y 40, standing in or with the head in a cloudsea block deals 2 generic damage per
     * second; nothing happens if the block is not registered.
     */
    private static void cloudsea(ServerPlayer player, ServerLevel level) {
        Block cloudsea = PlanetBlocks.get("cloudsea");
        if (player.getY() >= 40.0) return;
        if (cloudsea == null) return;
        BlockPos pos = player.blockPosition();
        if (level.getBlockState(pos).is(cloudsea) || level.getBlockState(pos.above()).is(cloudsea)) {
            player.hurt(player.damageSources().generic(), 2.0F);
        }
    }

    /**
     * Runs every tick; boltAt 0 means no strike is scheduled, and any reason to stop (skipped, no
     * thunderstorm, fewer than two metal armor pieces) cancels the pending strike.
     */
    private static void lightning(ServerPlayer player, ServerLevel level, State state, long now) {
        if (NimbrelPlay.skipsLightning(player, level)) {
            state.boltAt = 0L;
            return;
        }
        if (!level.isThundering() || metal(player) < 2) {
            state.boltAt = 0L;
            return;
        }
        // A newly qualifying player gets a 40-tick (2 second) warning before the first strike.
        if (state.boltAt == 0L) state.boltAt = now + 40L;
        // Sparks appear for the last 40 ticks before a strike, which covers the whole first-strike
        // delay but only the tail of later 30 to 60 second waits.
        if (state.boltAt - now <= 40L) {
            level.sendParticles(ParticleTypes.ELECTRIC_SPARK, player.getX(), player.getY() + 1.0,
                    player.getZ(), 4, 0.3, 0.6, 0.3, 0.01);
        }
        if (now < state.boltAt) return;

        BlockPos rod = findRod(level, player.blockPosition());
        // A lightning rod within range takes the strike instead of the player.
        BlockPos target = rod == null ? player.blockPosition() : rod;
        LightningBolt bolt = EntityTypes.LIGHTNING_BOLT.create(level, EntitySpawnReason.TRIGGERED);
        if (bolt != null) {
            bolt.snapTo(target.getX() + 0.5, target.getY(), target.getZ() + 0.5);
            level.addFreshEntity(bolt);
        }
        // Next strike is 30 to 60 seconds away: nextInt(31) yields 0..30, so 600 to 1200 ticks.
        state.boltAt = now + (30L + level.getRandom().nextInt(31)) * 20L;
    }

    /**
     * Scans a sphere of radius 8 clipped to 3 blocks above and below, and arms every brood egg not
     * yet hatching, scheduling its block tick 200 ticks (10 seconds) later.
     */
    private static void eggs(ServerPlayer player, ServerLevel level) {
        // Water or a resin block underfoot clears the Marked effect before marked may reapply it.
        if (player.isInWater() || resin(level, player.blockPosition())) player.removeEffect(ModEffects.MARKED);
        BlockPos center = player.blockPosition();
        BlockPos.MutableBlockPos cursor = new BlockPos.MutableBlockPos();
        for (int x = -8; x <= 8; x++) {
            for (int y = -3; y <= 3; y++) {
                for (int z = -8; z <= 8; z++) {
                    // Skips offsets outside the radius-8 sphere, since 64 is 8 squared.
                    if (x * x + y * y + z * z > 64) continue;
                    BlockState state = level.getBlockState(cursor.set(center.getX() + x, center.getY() + y, center.getZ() + z));
                    // Eggs already hatching are skipped so their scheduled tick is not queued
                    // again each second.
                    if (!state.is(PlanetBlocks.BROOD_EGG) || state.getValue(PlanetForms.HATCHING)) continue;
                    level.setBlock(cursor, state.setValue(PlanetForms.HATCHING, true), Block.UPDATE_ALL);
                    level.scheduleTick(cursor, state.getBlock(), 200);
                }
            }
        }
    }

    /**
     * Standing on or in a pheromone trail refreshes Marked for 80 ticks, so it lasts about 4
     * seconds after leaving the trail.
     */
    private static void marked(ServerPlayer player, ServerLevel level) {
        BlockPos pos = player.blockPosition();
        if (level.getBlockState(pos).is(PlanetBlocks.get("pheromone_trail"))
                || level.getBlockState(pos.below()).is(PlanetBlocks.get("pheromone_trail"))) {
            player.addEffect(new MobEffectInstance(ModEffects.MARKED, 80, 0, false, true, true));
        }
        if (!player.hasEffect(ModEffects.MARKED)) return;
        // While marked, every swarm-type critter within a box inflated by 32 blocks is set to
        // target the player, again every second.
        for (PlanetCritter mob : level.getEntitiesOfClass(PlanetCritter.class, player.getBoundingBox().inflate(32.0))) {
            if (PlanetMobs.swarm(mob.getType())) mob.setTarget(player);
        }
    }

    private static void pressure(ServerPlayer player, ServerLevel level, State state) {
        boolean conduit = player.hasEffect(MobEffects.CONDUIT_POWER);
        boolean suited = PelagiaPlay.fullSuit(player);
        int y = player.getBlockY();
        if (!conduit && !suited) {
            if (y < 0) {
                effect(player, MobEffects.SLOWNESS, 1);
                effect(player, MobEffects.DARKNESS, 0);
                if ((player.tickCount / 20) % 2 == 0) player.hurt(player.damageSources().generic(), 1.0F);
            } else if (y < 60) {
                effect(player, MobEffects.SLOWNESS, 0);
                if ((player.tickCount / 20) % 4 == 0) player.hurt(player.damageSources().generic(), 1.0F);
            } else if (y < 140) {
                effect(player, MobEffects.MINING_FATIGUE, 0);
            }
        }

        // Light is the brighter of the world light at the player and the light emission of a held
        // block item's default state, such as a held torch.
        int light = level.getMaxLocalRawBrightness(player.blockPosition());
        ItemStack held = player.getMainHandItem();
        // Light 8 or more lets monster critters within 24 blocks track the player from 16 blocks
        // farther away; dimmer light skips this and the meter reset below.
        if (held.getItem() instanceof BlockItem block) light = Math.max(light, block.getBlock().defaultBlockState().getLightEmission());
        if (light < 8) return;
        for (PlanetCritter mob : level.getEntitiesOfClass(PlanetCritter.class, player.getBoundingBox().inflate(24.0))) {
            AttributeInstance follow = mob.getAttribute(Attributes.FOLLOW_RANGE);
            if (follow == null || mob.getType().getCategory() != MobCategory.MONSTER) continue;
            follow.addOrUpdateTransientModifier(new AttributeModifier(LIGHT_RANGE, 16.0, AttributeModifier.Operation.ADD_VALUE));
        }
        state.meter = 0.0F;
    }

    /**
     * Two independent hazards: echoes replay the player's recent path inside echo-dense biomes,
     * and fixed time pockets apply speed-altering effects by location.
     */
    private static void pockets(ServerPlayer player, ServerLevel level, PlanetProfiles.Profile profile, State state, long now) {
        if (biome(level, player.blockPosition(), "tickfall/echo_dense")) {
            // First echo is scheduled 30 to 45 seconds out; a warning sound plays once when 20
            // ticks or fewer remain.
            if (state.echoAt == 0L) state.echoAt = now + (30L + level.getRandom().nextInt(16)) * 20L;
            if (!state.echoTold && state.echoAt - now <= 20L) {
                level.playSound(null, player.blockPosition(), SoundEvents.ILLUSIONER_MIRROR_MOVE, SoundSource.HOSTILE, 0.8F, 1.0F);
                state.echoTold = true;
            }
            if (now >= state.echoAt) {
                boolean hit = false;
                // The newest four samples, about the last 20 ticks, are excluded, so the echo only
                // hits a player who returns to where they stood earlier.
                int start = Math.max(0, state.trail.size() - 4);
                for (int i = 0; i < start; i++) {
                    Vec3 point = state.trail.get(i);
                    level.sendParticles(ParticleTypes.END_ROD, point.x, point.y + 0.2, point.z, 2, 0.1, 0.1, 0.1, 0.0);
                    // A squared distance under 2.25 means within 1.5 blocks of any replayed point;
                    // one hit deals 4 to 8 magic damage, not one per point.
                    if (player.position().distanceToSqr(point) < 2.25) hit = true;
                }
                if (hit) player.hurt(player.damageSources().magic(), 4.0F + level.getRandom().nextInt(5));
                state.echoAt = now + (30L + level.getRandom().nextInt(16)) * 20L;
                state.echoTold = false;
            }
        }

        // Each 48x32x48 cell may hold a time pocket, chosen by hashing the cell with the world seed.
        int cellX = Math.floorDiv(player.getBlockX(), 48);
        int cellY = Math.floorDiv(player.getBlockY(), 32);
        int cellZ = Math.floorDiv(player.getBlockZ(), 48);
        long seed = level.getSeed() ^ cellX * 341873128712L ^ cellZ * 132897987541L ^ cellY * 42317861L;
        // About one cell in four holds a pocket; a pocket's radius is 6 to 16 blocks, and bit 4 of
        // the hash picks slowing or hastening effects. Long.hashCode folds the high half into the
        // low bits so the x cell counts too.
        if ((Long.hashCode(seed) & 3L) != 0L) return;
        // Radius is 6 plus (seed shifted by 3) mod 11, giving 6 to 16; floorMod keeps it
        // non-negative for negative seeds.
        int radius = 6 + (int) Math.floorMod(seed >> 3, 11L);
        // floorDiv above puts block -1 in cell -1, whose center is at x -24, not in cell 0.
        double cellCenterX = cellX * 48.0 + 24.0;
        double cellCenterY = cellY * 32.0 + 16.0;
        double cellCenterZ = cellZ * 48.0 + 24.0;
        // Distance is measured in 3D from the cell center, so a pocket is a sphere inside its
        // cell.
        if (player.position().distanceToSqr(cellCenterX, cellCenterY, cellCenterZ) > (double) radius * radius) return;
        if ((now & 15L) == 0L) {
            level.sendParticles(ParticleTypes.END_ROD, player.getX(), player.getY() + 1.0, player.getZ(), 3, 0.4, 0.4, 0.4, 0.0);
        }
        if ((seed & 16L) == 0L) {
            effect(player, MobEffects.SLOWNESS, 1);
            effect(player, MobEffects.MINING_FATIGUE, 0);
        } else {
            effect(player, MobEffects.SPEED, 1);
            effect(player, MobEffects.HASTE, 0);
            effect(player, MobEffects.HUNGER, 1);
        }
    }

    /**
     * True from the tick sunfall starts the countdown until it reaches zero; false for players
     * with no State.
     */
    public static boolean sunfallCountdown(ServerPlayer player) {
        State state = STATES.get(player.getUUID());
        return state != null && state.countdown > 0;
    }

    /**
     * Runs every tick while the player is inside a well's horizontal radius, adding a small
     * horizontal push toward the column's center.
     */
    private static void wells(ServerPlayer player, ServerLevel level, PlanetProfiles.Profile profile, State state, long now) {
        if (LastLightPlay.ignoreWell(player)) return;
        // Each 96x96 column has one well that pulls players toward its center.
        int cellX = Math.floorDiv(player.getBlockX(), 96);
        int cellZ = Math.floorDiv(player.getBlockZ(), 96);
        long seed = level.getSeed() ^ cellX * 341873128712L ^ cellZ * 132897987541L;
        // Radius is 10 to 30 blocks from the seed mod 21.
        int radius = 10 + (int) Math.floorMod(seed, 21L);
        double centerX = cellX * 96.0 + 48.0;
        double centerZ = cellZ * 96.0 + 48.0;
        double dx = centerX - player.getX();
        double dz = centerZ - player.getZ();
        double distance = Math.sqrt(dx * dx + dz * dz);
        // Positions within 0.01 blocks of the center are skipped so the direction division by
        // distance never divides by near zero.
        if (distance > radius || distance < 0.01) return;

        // Pull is 0.04 per tick, doubled inside a quarter of the radius; with radius 20 a player 4
        // blocks out gets 0.08.
        double strength = 0.04 * (distance < radius * 0.25 ? 2.0 : 1.0);
        Vec3 motion = player.getDeltaMovement();
        player.setDeltaMovement(motion.x + dx / distance * strength, motion.y, motion.z + dz / distance * strength);
        // The changed velocity must be sent to the client since player movement is client-driven;
        // fall distance is also cleared so the pull does not add to fall damage.
        player.syncVelocity = true;
        player.fallDistance = 0.0;
        if ((now & 7L) == 0L) {
            level.sendParticles(ParticleTypes.REVERSE_PORTAL, centerX, player.getY(), centerZ, 2,
                    radius * 0.1, 0.2, radius * 0.1, 0.0);
        }
    }

    /**
     * Called once per second; sunNext 0 means unscheduled, and each sunfall comes 180 to 300
     * seconds after the previous schedule.
     */
    private static void sunfall(ServerPlayer player, ServerLevel level, PlanetProfiles.Profile profile, State state, long now) {
        if (state.sunNext == 0L) state.sunNext = now + (180L + level.getRandom().nextInt(121)) * 20L;
        // A new sunfall only starts when no countdown or flare is active.
        if (state.countdown == 0 && state.flare == 0 && now >= state.sunNext) {
            state.countdown = 10;
            level.playSound(null, player.blockPosition(), SoundEvents.BEACON_POWER_SELECT, SoundSource.BLOCKS, 0.7F, 1.0F);
            state.sunNext = now + (180L + level.getRandom().nextInt(121)) * 20L;
        }
        // The countdown shows "Sunfall 10" down to "Sunfall 1", one per second; on reaching zero
        // the flare is armed and its first second is checked in this same call.
        if (state.countdown > 0) {
            ShipPlay.tell(player, "Sunfall " + state.countdown);
            if (--state.countdown == 0) state.flare = 8;
        }
        if (state.flare <= 0) return;
        // flare 8 gives eight one-second exposure checks.
        state.flare--;
        // The star position from the profile is used only as a direction; a 48-block ray from the
        // eyes toward it that hits no collider block means exposed, dealing 4 fire damage and
        // setting 40 fire ticks.
        Vec3 sun = new Vec3(profile.starX, profile.starY, profile.starZ).normalize();
        Vec3 eye = player.getEyePosition();
        BlockHitResult hit = level.clip(new ClipContext(eye, eye.add(sun.scale(48.0)), ClipContext.Block.COLLIDER,
                ClipContext.Fluid.NONE, player));
        if (hit.getType() == HitResult.Type.MISS) {
            player.hurt(player.damageSources().onFire(), 4.0F);
            player.setRemainingFireTicks(40);
        }
    }

    /**
     * show false hides the meter while still sending a value, which immune and kilnplate players
     * get.
     */
    private static void meter(ServerPlayer player, PlanetProfiles.Profile profile, float value, boolean show) {
        player.setAttached(ModAttachments.PLANET_METER, new PlanetMeter(value, PlanetProfiles.color(profile.path), show));
    }

    /**
     * 40-tick effects refreshed every second persist while the condition holds and expire within
     * about two seconds after it ends.
     */
    private static void effect(ServerPlayer player, Holder<MobEffect> effect, int amplifier) {
        player.addEffect(new MobEffectInstance(effect, 40, amplifier, false, true, true));
    }

    /**
     * Builds a mod-namespaced biome tag key from the path on every call and tests the biome at
     * pos.
     */
    private static boolean biome(ServerLevel level, BlockPos pos, String path) {
        TagKey<Biome> tag = TagKey.create(Registries.BIOME, Mineversity.id(path));
        return level.getBiome(pos).is(tag);
    }

    /**
     * Finds a lit campfire or soul campfire within a sphere of the given range, with height
     * limited to 2 blocks up or down.
     */
    private static boolean campfire(ServerLevel level, BlockPos center, int range) {
        BlockPos.MutableBlockPos cursor = new BlockPos.MutableBlockPos();
        for (int x = -range; x <= range; x++) {
            for (int y = -2; y <= 2; y++) {
                for (int z = -range; z <= range; z++) {
                    if (x * x + y * y + z * z > range * range) continue;
                    BlockState state = level.getBlockState(cursor.set(center.getX() + x, center.getY() + y, center.getZ() + z));
                    if ((state.is(Blocks.CAMPFIRE) || state.is(Blocks.SOUL_CAMPFIRE))
                            && state.hasProperty(BlockStateProperties.LIT)
                            && state.getValue(BlockStateProperties.LIT)) return true;
                }
            }
        }
        return false;
    }

    /**
     * Scans a full cube, not a sphere; range 4 checks 9 by 9 by 9 blocks.
     */
    private static boolean nearBlock(ServerLevel level, BlockPos center, int range, String path) {
        // If no block with this id is registered under the mod namespace, the scan is skipped
        // entirely.
        if (!BuiltInRegistries.BLOCK.containsKey(Mineversity.id(path))) return false;
        BlockPos.MutableBlockPos cursor = new BlockPos.MutableBlockPos();
        for (int x = -range; x <= range; x++) {
            for (int y = -range; y <= range; y++) {
                for (int z = -range; z <= range; z++) {
                    Identifier key = BuiltInRegistries.BLOCK.getKey(level.getBlockState(
                            cursor.set(center.getX() + x, center.getY() + y, center.getZ() + z)).getBlock());
                    // Only the id path is compared, so a block from any namespace with the same
                    // path also matches.
                    if (key != null && path.equals(key.getPath())) return true;
                }
            }
        }
        return false;
    }

    /**
     * Sphere of radius 4 with height clipped to 2 up or down.
     */
    private static boolean hotSource(ServerLevel level, BlockPos center) {
        BlockPos.MutableBlockPos cursor = new BlockPos.MutableBlockPos();
        for (int x = -4; x <= 4; x++) {
            for (int y = -2; y <= 2; y++) {
                for (int z = -4; z <= 4; z++) {
                    if (x * x + y * y + z * z > 16) continue;
                    BlockState state = level.getBlockState(cursor.set(center.getX() + x, center.getY() + y, center.getZ() + z));
                    // Any block in the heat tag counts, except a pillar whose HOT property is
                    // false; when PILLAR is null every heat-tagged block counts.
                    if (state.is(AshkettleMobs.HEAT) && (AshkettleBlocks.PILLAR == null
                            || !state.is(AshkettleBlocks.PILLAR)
                            || state.getValue(AshkettleBlocks.HOT))) return true;
                }
            }
        }
        return false;
    }

    /**
     * Like hotSource but with radius 3 and the quench tag.
     */
    private static boolean quenchSource(ServerLevel level, BlockPos center) {
        BlockPos.MutableBlockPos cursor = new BlockPos.MutableBlockPos();
        for (int x = -3; x <= 3; x++) {
            for (int y = -2; y <= 2; y++) {
                for (int z = -3; z <= 3; z++) {
                    if (x * x + y * y + z * z <= 9
                            && level.getBlockState(cursor.set(center.getX() + x, center.getY() + y, center.getZ() + z))
                            .is(AshkettleMobs.QUENCH)) return true;
                }
            }
        }
        return false;
    }

    private static boolean pumpingImp(ServerLevel level, ServerPlayer player) {
        for (AshkettleMob mob : level.getEntitiesOfClass(AshkettleMob.class, player.getBoundingBox().inflate(6.0))) {
            // The box is inflated by 6, and the squared-distance check trims it to a true 6-block
            // radius.
            if (mob.kind() == AshkettleMobs.Kind.IMP && mob.pumping() && mob.distanceToSqr(player) <= 36.0) return true;
        }
        return false;
    }

    /**
     * Looks for marker entities tagged as twin fire and twin steam within 40 blocks; with several
     * of a kind the last one found is used.
     */
    private static float twinHeat(ServerLevel level, ServerPlayer player) {
        Entity fire = null;
        Entity quench = null;
        for (Entity marker : level.getEntitiesOfClass(Entity.class, player.getBoundingBox().inflate(40.0),
                entity -> entity.getType() == EntityTypes.MARKER)) {
            if (marker.entityTags().contains("mv_twin_fire")) fire = marker;
            else if (marker.entityTags().contains("mv_twin_steam")) quench = marker;
        }
        if (fire == null || quench == null) return 0.0F;
        // Closer to the fire marker, or tied, adds 2 heat; closer to the steam marker cools by 3;
        // with either marker missing there is no effect.
        return player.distanceToSqr(fire) <= player.distanceToSqr(quench) ? 2.0F : -3.0F;
    }

    /**
     * Searches a vertical cylinder of horizontal radius 16, from 8 below to 12 above, and returns
     * the first match in x, z, y loop order.
     */
    private static BlockPos findRod(ServerLevel level, BlockPos center) {
        BlockPos.MutableBlockPos cursor = new BlockPos.MutableBlockPos();
        for (int x = -16; x <= 16; x++) {
            for (int z = -16; z <= 16; z++) {
                if (x * x + z * z > 256) continue;
                for (int y = -8; y <= 12; y++) {
                    BlockState state = level.getBlockState(cursor.set(center.getX() + x, center.getY() + y, center.getZ() + z));
                    Identifier key = BuiltInRegistries.BLOCK.getKey(state.getBlock());
                    // Any block whose id path contains lightning_rod counts; the cursor is
                    // mutable, so an immutable copy is returned.
                    if (key != null && key.getPath().contains("lightning_rod")) return cursor.immutable();
                }
            }
        }
        return null;
    }

    /**
     * True if the block at the feet or the block below has an id path containing resin.
     */
    private static boolean resin(ServerLevel level, BlockPos pos) {
        Identifier below = BuiltInRegistries.BLOCK.getKey(level.getBlockState(pos.below()).getBlock());
        Identifier at = BuiltInRegistries.BLOCK.getKey(level.getBlockState(pos).getBlock());
        return contains(below, "resin") || contains(at, "resin");
    }

    private static boolean contains(Identifier key, String text) {
        return key != null && key.getPath().contains(text);
    }

    /**
     * Immune with an item whose path is exactly spore_filter on the head, or with mycoweave in all
     * four armor slots.
     */
    private static boolean immuneSpore(ServerPlayer player) {
        ItemStack head = player.getItemBySlot(EquipmentSlot.HEAD);
        Identifier key = BuiltInRegistries.ITEM.getKey(head.getItem());
        if (key != null && "spore_filter".equals(key.getPath())) return true;
        return worn(player, "mycoweave");
    }

    /**
     * Requires the text in the item id path of every one of the four armor slots; a single
     * non-matching slot returns false.
     */
    private static boolean worn(ServerPlayer player, String text) {
        for (EquipmentSlot slot : List.of(EquipmentSlot.HEAD, EquipmentSlot.CHEST, EquipmentSlot.LEGS, EquipmentSlot.FEET)) {
            Identifier key = BuiltInRegistries.ITEM.getKey(player.getItemBySlot(slot).getItem());
            if (key == null || !key.getPath().contains(text)) return false;
        }
        return true;
    }

    /**
     * Counts armor slots whose path names a metal; leather is excluded first, so a leather item
     * never counts even if its path also contains a metal word.
     */
    private static int metal(ServerPlayer player) {
        int pieces = 0;
        for (EquipmentSlot slot : List.of(EquipmentSlot.HEAD, EquipmentSlot.CHEST, EquipmentSlot.LEGS, EquipmentSlot.FEET)) {
            Identifier key = BuiltInRegistries.ITEM.getKey(player.getItemBySlot(slot).getItem());
            if (key == null) continue;
            String path = key.getPath();
            if (path.contains("leather")) continue;
            if (path.contains("iron") || path.contains("gold") || path.contains("netherite")
                    || path.contains("chain") || path.contains("steel") || path.contains("kiln")
                    || path.contains("slagbrass") || path.contains("skycopper") || path.contains("gillsilver")
                    || path.contains("copper")) {
                pieces++;
            }
        }
        return pieces;
    }

    /**
     * Bounds every meter to 0..100; 130 becomes 100 and -5 becomes 0.
     */
    private static float clamp(float value) {
        return Math.max(0.0F, Math.min(100.0F, value));
    }

    /**
     * Mutable per-player hazard state; only one planet applies at a time, so heat and infestation
     * share meter.
     */
    private static final class State {
        /**
         * Current hazard meter in 0..100, also zeroed by pressure whenever the light check passes.
         */
        private float meter;
        private boolean burning;
        private boolean quench;
        private long boltAt;
        private long echoAt;
        private boolean echoTold;
        private long sunNext;
        private int countdown;
        private int flare;
        /**
         * Positions sampled every 5 ticks on time-pocket planets, oldest first, at most 20
         * entries.
         */
        private final List<Vec3> trail = new ArrayList<>();
    }
}

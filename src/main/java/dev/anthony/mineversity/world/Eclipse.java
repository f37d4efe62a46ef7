/*
 * Drives the periodic overworld night event: active decides from the day clock whether the event
 * is running, and tickPlayer, called per player, uses it to spawn extra zombies and werewolves and
 * sometimes a mounted Horseman. ROLLED is shared across all players and keeps each one to a single
 * Horseman roll per night. The place helper finds a random dry surface spot in a ring around the
 * player and adds the mob to the world, after which callers finish spawning it. ignores,
 * clearWither and hunt answer questions about damage, effects and targets for the event's mobs.
 */
package dev.anthony.mineversity.world;

import dev.anthony.mineversity.entity.HeadlessHorseman;
import dev.anthony.mineversity.entity.ModEntities;
import dev.anthony.mineversity.entity.Nightmare;
import dev.anthony.mineversity.entity.Werewolf;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.tags.DamageTypeTags;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntitySpawnReason;
import net.minecraft.world.entity.EntityTypes;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.TamableAnimal;
import net.minecraft.world.entity.animal.equine.AbstractHorse;
import net.minecraft.world.entity.monster.zombie.Zombie;
import net.minecraft.world.entity.npc.villager.AbstractVillager;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.levelgen.Heightmap;

/**
 * Every tenth overworld night is an Eclipse. While it lasts, extra zombies and
 * werewolves spawn near players, and a Headless Horseman riding a Nightmare
 * may be summoned against a player.
 */
public final class Eclipse {

    /** Time of day during which an Eclipse can be active. */
    private static final long NIGHT_START = 13_000;
    private static final long NIGHT_END = 23_000;

    /** Day on which each player last rolled for a Horseman. */
    private static final Map<UUID, Long> ROLLED = new HashMap<>();

    private Eclipse() {
    }

    public static boolean active(Level level) {
        if (level == null || level.dimension() != Level.OVERWORLD || !level.isDarkOutside()) {
            return false;
        }
        // floorMod keeps the time of day in 0 to 23999 even if the clock is negative.
        long time = Math.floorMod(level.getOverworldClockTime(), 24_000L);
        if (time < NIGHT_START || time >= NIGHT_END) {
            return false;
        }
        // Night 1 is the first night; every tenth one is an Eclipse.
        long night = level.getOverworldClockTime() / 24_000L + 1;
        // Example: clock 231000 gives time of day 15000, inside the window, and night 231000 /
        // 24000 + 1 = 10, so the Eclipse is on.
        return night % 10L == 0;
    }

    /** Whether the source is fire or wither damage. */
    public static boolean ignores(DamageSource source) {
        if (source.is(DamageTypeTags.IS_FIRE)) {
            return true;
        }
        // Besides the fire tag, any message id containing "wither" in any case counts.
        String id = source.getMsgId();
        return id != null && id.toLowerCase(Locale.ROOT).contains("wither");
    }

    /** Removes wither and puts out any fire. */
    public static void clearWither(LivingEntity entity) {
        if (entity.hasEffect(MobEffects.WITHER)) {
            entity.removeEffect(MobEffects.WITHER);
        }
        if (entity.getRemainingFireTicks() > 0) {
            entity.clearFire();
        }
    }

    /** Whether Eclipse mobs go after this entity: survival players, villagers and tamed pets or horses. */
    public static boolean hunt(LivingEntity entity, ServerLevel level) {
        // The Horseman and its mount never target each other; everything else not listed below is
        // ignored.
        if (!entity.isAlive()
                || entity instanceof Nightmare
                || entity instanceof HeadlessHorseman) {
            return false;
        }
        if (entity instanceof Player player) {
            return !player.isCreative() && !player.isSpectator();
        }
        if (entity instanceof AbstractVillager) {
            return true;
        }
        if (entity instanceof TamableAnimal pet) {
            return pet.isTame();
        }
        return entity instanceof AbstractHorse horse && horse.isTamed();
    }

    public static void tickPlayer(ServerPlayer player) {
        if (!player.isAlive() || player.isSpectator() || !active(player.level())) {
            return;
        }
        ServerLevel level = player.level();
        long night = level.getOverworldClockTime() / 24_000L;

        // Every 400 ticks, maybe spawn an extra zombie and an extra werewolf.
        if (player.tickCount % 400 == Math.floorMod(player.getId(), 400)) {
            // The two coin flips are independent, so each slot yields zero, one or two spawns.
            if (player.getRandom().nextBoolean()) {
                extra(level, player, true);
            }
            if (player.getRandom().nextBoolean()) {
                extra(level, player, false);
            }
        }

        // The key here is clock / 24000 without the +1 used in active; it only has to match itself
        // across ticks of the same night.
        Long already = ROLLED.get(player.getUUID());
        if (already != null && already == night) {
            return;
        }
        if (player.tickCount % 200 != Math.floorMod(player.getId(), 200)) {
            return;
        }
        // The night is recorded before the 1-in-4 roll, so a failed roll still uses up the
        // player's chance for that night.
        ROLLED.put(player.getUUID(), night);
        // Past 64 entries, entries from earlier nights are dropped; entries for the current night
        // stay, so the map can still exceed 64.
        if (ROLLED.size() > 64) {
            ROLLED.entrySet().removeIf(entry -> entry.getValue() < night);
        }
        if (player.getRandom().nextInt(4) != 0) {
            return;
        }
        // No second Horseman is summoned while a live one is within 112 blocks of the player's
        // bounding box.
        if (!level.getEntitiesOfClass(
                HeadlessHorseman.class,
                player.getBoundingBox().inflate(112.0),
                Entity::isAlive
        ).isEmpty()) {
            return;
        }
        summon(level, player);
    }

    private static void extra(ServerLevel level, ServerPlayer player, boolean zombie) {
        if (zombie) {
            int count = level.getEntitiesOfClass(
                    Zombie.class,
                    player.getBoundingBox().inflate(48.0),
                    Entity::isAlive
            ).size();
            // Spawning stops at 8 live zombies or 4 live werewolves within 48 blocks of the
            // player.
            if (count >= 8) {
                return;
            }
            Zombie mob = EntityTypes.ZOMBIE.create(level, EntitySpawnReason.EVENT);
            // place already adds the mob to the level at 18 to 50 blocks away, so finalizeSpawn
            // runs on a mob that is in the world.
            if (mob != null && place(level, player, mob, 18.0, 32.0)) {
                mob.finalizeSpawn(
                        level,
                        level.getCurrentDifficultyAt(mob.blockPosition()),
                        EntitySpawnReason.EVENT,
                        null
                );
            }
            return;
        }

        int count = level.getEntitiesOfClass(
                Werewolf.class,
                player.getBoundingBox().inflate(48.0),
                Entity::isAlive
        ).size();
        if (count >= 4 || ModEntities.WEREWOLF == null) {
            return;
        }
        Werewolf mob = ModEntities.WEREWOLF.create(level, EntitySpawnReason.EVENT);
        if (mob != null && place(level, player, mob, 18.0, 32.0)) {
            mob.finalizeSpawn(
                    level,
                    level.getCurrentDifficultyAt(mob.blockPosition()),
                    EntitySpawnReason.EVENT,
                    null
            );
        }
    }

    private static void summon(ServerLevel level, ServerPlayer player) {
        if (ModEntities.NIGHTMARE == null || ModEntities.HEADLESS_HORSEMAN == null) {
            return;
        }
        Nightmare horse = ModEntities.NIGHTMARE.create(level, EntitySpawnReason.EVENT);
        HeadlessHorseman rider = ModEntities.HEADLESS_HORSEMAN.create(level, EntitySpawnReason.EVENT);
        if (horse == null || rider == null) {
            return;
        }
        // The Nightmare spawns 32 to 80 blocks from the player.
        if (!place(level, player, horse, 32.0, 48.0)) {
            return;
        }
        horse.finalizeSpawn(level, level.getCurrentDifficultyAt(horse.blockPosition()), EntitySpawnReason.EVENT, null);
        // The rider is put on the horse's position and yaw before it is finalized and added, so
        // both start in the same spot.
        rider.snapTo(horse.getX(), horse.getY(), horse.getZ(), horse.getYRot(), 0.0F);
        rider.finalizeSpawn(level, level.getCurrentDifficultyAt(rider.blockPosition()), EntitySpawnReason.EVENT, null);
        level.addFreshEntity(rider);
        // If mounting fails, both the horse and the rider are discarded so neither is left behind.
        if (!rider.startRiding(horse, true, true)) {
            rider.discard();
            horse.discard();
            return;
        }
        horse.bind(rider);
        // Persistence keeps the pair from despawning.
        rider.setPersistenceRequired();
        horse.setPersistenceRequired();
        // Creative players are not targeted.
        if (!player.isCreative()) {
            horse.setTarget(player);
            rider.setTarget(player);
        }
    }

    private static boolean place(
            ServerLevel level,
            ServerPlayer player,
            Mob mob,
            double min,
            double span
    ) {
        // Up to 8 random tries; after that the mob is not added and false is returned.
        for (int attempt = 0; attempt < 8; attempt++) {
            double angle = player.getRandom().nextDouble() * Math.PI * 2.0;
            double distance = min + player.getRandom().nextDouble() * span;
            int x = (int) Math.floor(player.getX() + Math.cos(angle) * distance);
            int z = (int) Math.floor(player.getZ() + Math.sin(angle) * distance);
            BlockPos column = new BlockPos(x, player.getBlockY(), z);
            // Only loaded columns are tried, checked at the player's own height.
            if (!level.isLoaded(column)) {
                continue;
            }
            // The motion-blocking, leaf-ignoring heightmap gives the first cell above the surface,
            // so mobs land on top of terrain.
            int y = level.getHeight(Heightmap.Types.MOTION_BLOCKING_NO_LEAVES, x, z);
            BlockPos pos = new BlockPos(x, y, z);
            // The spot must be dry with two air blocks for the mob to stand in and a solid block
            // under it.
            if (level.getFluidState(pos).isEmpty()
                    && level.getBlockState(pos).isAir()
                    && level.getBlockState(pos.above()).isAir()
                    && level.getBlockState(pos.below()).isSolid()) {
                mob.snapTo(x + 0.5, y, z + 0.5, player.getRandom().nextFloat() * 360.0F, 0.0F);
                level.addFreshEntity(mob);
                return true;
            }
        }
        return false;
    }
}

/*
 * Adds horse, donkey and dustrunner spawn entries to tagged biomes, and runs timed spawning of
 * vultures, tumbleweeds and bandit patrols around overworld players. `tick` advances four shared
 * static counters on each overworld call. When a counter reaches its limit it is reset and its
 * pass runs: health-based vultures at 200 ticks, ambient vultures at 1200, tumbleweeds at 600 and
 * patrols at 12000. Every spawned mob carries `FrontierState` data whose origin string ("VULTURE",
 * "TUMBLEWEED" or "PATROL") is what `sweep` and `partyNear` later match on. On every overworld
 * tick `sweep` drives tumbleweeds with the wind and removes them, and `FrontierWind` is advanced.
 */
package dev.anthony.mineversity.frontier;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.List;
import java.util.Optional;
import java.util.UUID;

import net.fabricmc.fabric.api.biome.v1.BiomeModifications;
import net.fabricmc.fabric.api.biome.v1.BiomeSelectors;
import net.minecraft.core.BlockPos;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.Identifier;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntitySpawnReason;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.EntityTypes;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.MobCategory;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.levelgen.Heightmap;
import net.minecraft.world.phys.Vec3;

/** Low-frequency frontier fauna: vultures, tumbleweeds, bandit patrols, and biome herd rules. */
public final class FrontierWildlife {
    /**
     * Ticks since each pass last ran. They are static, so they live for the whole server process
     * and advance only while the overworld is ticked.
     */
    private static int vultureClock;
    private static int ambientClock;
    private static int weedClock;
    private static int patrolClock;

    private FrontierWildlife() {
    }

    /**
     * The three numbers after the entity type are spawn weight, minimum group size and maximum
     * group size. For example, badlands-tagged biomes get horse groups of 4 to 8 at weight 4.
     * Dustrunner entries are added only if that id is already in the entity registry when this
     * runs; otherwise they are skipped without any message.
     */
    public static void addSpawns() {
        BiomeModifications.addSpawn(BiomeSelectors.tag(FrontierTags.HERD_BADLANDS), MobCategory.CREATURE, EntityTypes.HORSE, 4, 4, 8);
        BiomeModifications.addSpawn(BiomeSelectors.tag(FrontierTags.HERD_HARSH), MobCategory.CREATURE, EntityTypes.HORSE, 2, 3, 5);
        BiomeModifications.addSpawn(BiomeSelectors.tag(FrontierTags.HERD_BADLANDS), MobCategory.CREATURE, EntityTypes.DONKEY, 1, 3, 5);
        Optional<?> runner = BuiltInRegistries.ENTITY_TYPE.getOptional(Identifier.parse("mineversity:dustrunner"));
        runner.ifPresent(raw -> spawnRunner((EntityType<?>) raw));
    }

    @SuppressWarnings("unchecked")
    private static void spawnRunner(EntityType<?> raw) {
        EntityType<Mob> type = (EntityType<Mob>) raw;
        // Dustrunners spawn in groups of 1 to 2, at weight 6 in the badlands tag and weight 3 in
        // the desert tag.
        BiomeModifications.addSpawn(BiomeSelectors.tag(FrontierTags.DUSTRUNNER_BADLANDS), MobCategory.CREATURE, type, 6, 1, 2);
        BiomeModifications.addSpawn(BiomeSelectors.tag(FrontierTags.DUSTRUNNER_DESERT), MobCategory.CREATURE, type, 3, 1, 2);
    }

    /**
     * Returns at once outside the overworld, so the clocks count overworld calls only. At one call
     * per server tick, the 200-tick vulture pass runs every 10 seconds at 20 ticks per second.
     */
    public static void tick(ServerLevel level) {
        if (level.dimension() != Level.OVERWORLD) {
            return;
        }
        vultureClock++;
        ambientClock++;
        weedClock++;
        patrolClock++;
        // The health-based vulture pass is the only pass with no config flag or daylight check.
        if (vultureClock >= 200) {
            vultureClock = 0;
            vultures(level, false);
        }
        // The clock resets even when the pass is disabled or it is night, so the next chance comes
        // a full 1200 ticks later.
        if (ambientClock >= 1200) {
            ambientClock = 0;
            if (FrontierConfig.vultureAmbientEnabled() && level.isBrightOutside()) {
                vultures(level, true);
            }
        }
        if (weedClock >= 600) {
            weedClock = 0;
            if (FrontierConfig.tumbleweedsEnabled() && level.isBrightOutside()) {
                tumbleweeds(level);
            }
        }
        if (patrolClock >= 12000) {
            patrolClock = 0;
            if (FrontierConfig.banditPatrolsEnabled()) {
                patrols(level);
            }
        }
        // Runs on every overworld tick, whatever the clocks show.
        sweep(level);
        FrontierWind.tick(level);
    }

    /**
     * Looks up the vulture type once per pass and does nothing if it is not registered. A player
     * qualifies only under open sky and with fewer than 4 vultures in the 64-block box around
     * them. Ambient mode places one harmless vulture 24 to 31 blocks up. Normal mode needs the
     * player's health at or below the configured threshold, then places 1 to 3 targeting vultures
     * 20 to 33 blocks up.
     */
    private static void vultures(ServerLevel level, boolean ambient) {
        Optional<?> raw = BuiltInRegistries.ENTITY_TYPE.getOptional(Identifier.parse("mineversity:vulture"));
        if (raw.isEmpty()) {
            return;
        }
        EntityType<?> type = (EntityType<?>) raw.get();
        for (ServerPlayer player : level.players()) {
            if (level.canSeeSky(player.blockPosition()) && nearCount(level, player, "mineversity:vulture") < 4) {
                if (ambient) {
                    // The negated comparison passes when the roll is at most 0.05, so about 5% of
                    // eligible checks in ambient-tagged biomes spawn a vulture.
                    if (player.level().getBiome(player.blockPosition()).is(FrontierTags.VULTURE_AMBIENT)
                            && !(player.getRandom().nextDouble() > 0.05)) {
                        place(level, type, player, 24, 32, true, 1);
                    }
                    // Ends ambient handling for this player so it never falls through into the
                    // health-based branch.
                    continue;
                }
                if (player.getHealth() > FrontierConfig.vultureHealthThreshold()) {
                    continue;
                }
                boolean full = player.level().getBiome(player.blockPosition()).is(FrontierTags.VULTURE_FULL);
                // The spawn chance is 35% in full-vulture biomes and 15% elsewhere.
                if (player.getRandom().nextDouble() > (full ? 0.35 : 0.15)) {
                    continue;
                }
                // `nextInt(3)` gives 0 to 2, so 1 to 3 birds are placed. The cap of 4 is checked
                // before placing, so a player with 3 nearby vultures can end up with 6.
                int count = 1 + player.getRandom().nextInt(3);
                place(level, type, player, 20, 34, false, count);
            }
        }
    }

    /**
     * Spawns at most one tumbleweed per eligible player per pass. The player must be under open
     * sky, in a tumbleweed biome and have fewer than 4 tumbleweeds nearby.
     */
    private static void tumbleweeds(ServerLevel level) {
        Optional<?> raw = BuiltInRegistries.ENTITY_TYPE.getOptional(Identifier.parse("mineversity:tumbleweed"));
        if (raw.isEmpty()) {
            return;
        }
        for (ServerPlayer player : level.players()) {
            if (!level.canSeeSky(player.blockPosition())
                    || !player.level().getBiome(player.blockPosition()).is(FrontierTags.TUMBLEWEED_BIOMES)
                    || nearCount(level, player, "mineversity:tumbleweed") >= 4) {
                continue;
            }
            // `nextInt(25)` gives 0 to 24, so the spawn lies 24 to 48 blocks away in a random
            // direction. The int casts truncate toward zero.
            int distance = 24 + player.getRandom().nextInt(25);
            double angle = player.getRandom().nextDouble() * Math.PI * 2D;
            int x = player.getBlockX() + (int) (Math.cos(angle) * distance);
            int z = player.getBlockZ() + (int) (Math.sin(angle) * distance);
            // Places the tumbleweed on the highest motion-blocking block, ignoring leaves.
            int y = level.getHeight(Heightmap.Types.MOTION_BLOCKING_NO_LEAVES, x, z);
            Entity entity = ((EntityType<?>) raw.get()).create(level, EntitySpawnReason.MOB_SUMMONED);
            if (entity == null) {
                continue;
            }
            entity.snapTo(x + 0.5D, y, z + 0.5D, 0F, 0F);
            FrontierState.FrontierMob data = FrontierState.FrontierMob.create("", "TUMBLEWEED");
            // The despawn deadline is 3600 ticks ahead, which is three minutes at 20 ticks per
            // second. `sweep` enforces it.
            data.despawnAt(level.getGameTime() + 3600L);
            FrontierState.setMob(entity, data);
            level.addFreshEntity(entity);
        }
    }

    /**
     * Does nothing if there is no "mineversity:patrol" party definition. For each player in a
     * patrol biome, the player must be more than 48 blocks from a town and pass a 20% roll. There
     * must also be no patrol mob within 128 blocks. Only then does a patrol spawn around that
     * player.
     */
    private static void patrols(ServerLevel level) {
        JsonObject party = FrontierData.party("mineversity:patrol");
        if (party == null) {
            return;
        }
        for (ServerPlayer player : level.players()) {
            if (!player.level().getBiome(player.blockPosition()).is(FrontierTags.PATROL_BIOMES)) {
                continue;
            }
            if (FrontierTowns.nearTown(level, player.blockPosition(), 48)) {
                continue;
            }
            if (player.getRandom().nextDouble() > 0.20D) {
                continue;
            }
            if (partyNear(level, player)) {
                continue;
            }
            FrontierAmbushParty.spawnPatrol(level, player, party);
        }
    }

    /**
     * Height is `low` plus `nextInt(high - low)`. For (20, 34) that gives 20 to 33 above the
     * player's feet. `Math.max` keeps the bound at least 1 so `nextInt` never gets 0 when `high`
     * equals `low`. X and z fall within ±8 blocks of the player.
     */
    private static void place(ServerLevel level, EntityType<?> type, ServerPlayer player, int low, int high, boolean harmless, int count) {
        for (int i = 0; i < count; i++) {
            int height = low + player.getRandom().nextInt(Math.max(1, high - low));
            int x = player.getBlockX() + player.getRandom().nextInt(17) - 8;
            int z = player.getBlockZ() + player.getRandom().nextInt(17) - 8;
            Entity entity = type.create(level, EntitySpawnReason.MOB_SUMMONED);
            // A created entity that is not a `Mob` is skipped, so fewer than `count` may spawn.
            if (!(entity instanceof Mob mob)) {
                continue;
            }
            mob.snapTo(x + 0.5D, player.getY() + height, z + 0.5D, 0F, 0F);
            FrontierState.FrontierMob data = FrontierState.FrontierMob.create("", "VULTURE");
            data.harmless(harmless);
            data.targetPlayer(player.getStringUUID());
            FrontierState.setMob(mob, data);
            level.addFreshEntity(mob);
        }
    }

    /**
     * Counts entities, other than the player, inside the player's bounding box grown by 64 blocks
     * on each side. That region is a box, not a sphere. Entities match by their full registry id
     * string.
     */
    private static int nearCount(ServerLevel level, ServerPlayer player, String id) {
        int count = 0;
        for (Entity entity : level.getEntities(player, player.getBoundingBox().inflate(64D))) {
            if (id.equals(BuiltInRegistries.ENTITY_TYPE.getKey(entity.getType()).toString())) {
                count++;
            }
        }
        return count;
    }

    /**
     * Returns true as soon as any entity tagged with origin "PATROL" lies in the player's box
     * grown by 128 blocks.
     */
    private static boolean partyNear(ServerLevel level, ServerPlayer player) {
        for (Entity entity : level.getEntities(player, player.getBoundingBox().inflate(128D))) {
            FrontierState.FrontierMob data = FrontierState.mob(entity);
            if (data != null && "PATROL".equals(data.origin())) {
                return true;
            }
        }
        return false;
    }

    /**
     * Scans every entity in the level on each call. Entities are collected first and discarded
     * after the loop, so the level's entity iteration is never changed while it runs.
     */
    private static void sweep(ServerLevel level) {
        long now = level.getGameTime();
        List<Entity> gone = new ArrayList<>();
        for (Entity entity : level.getAllEntities()) {
            FrontierState.FrontierMob data = FrontierState.mob(entity);
            if (data == null) {
                continue;
            }
            if ("TUMBLEWEED".equals(data.origin())) {
                VecWind.push(entity);
                boolean far = true;
                for (ServerPlayer player : level.players()) {
                    // A tumbleweed counts as far when no player is within 64 blocks. The check
                    // compares squared distance against 4096.
                    if (player.distanceToSqr(entity) < 64D * 64D) {
                        far = false;
                    }
                }
                // A `despawnAt` of 0 or less means there is no deadline, so only distance can
                // remove such an entity.
                if (far || (data.despawnAt() > 0 && now >= data.despawnAt())) {
                    gone.add(entity);
                }
            }
        }
        for (Entity entity : gone) {
            entity.discard();
        }
    }

    /** Spawns a bandit patrol party around a player. */
    public static final class FrontierAmbushParty {
        private FrontierAmbushParty() {
        }

        /**
         * Every member shares one party id of the form "party:<random UUID>". Non-object rows are
         * skipped. Leaders always spawn. Other rows always spawn while `index` is 0 or 1, and
         * after that each spawns only when the roll is at most 0.66.
         */
        public static void spawnPatrol(ServerLevel level, ServerPlayer player, JsonObject party) {
            BlockPos spot = player.blockPosition();
            UUID id = UUID.randomUUID();
            int index = 0;
            for (JsonElement element : party.getAsJsonArray("members")) {
                if (!element.isJsonObject()) {
                    continue;
                }
                JsonObject row = element.getAsJsonObject();
                boolean leader = row.has("leader") && row.get("leader").getAsBoolean();
                if (!leader && player.getRandom().nextDouble() > 0.66D && index > 1) {
                    continue;
                }
                String entityId = FrontierData.text(row.get("entity"), "");
                FrontierState.FrontierMob data = FrontierState.FrontierMob.create("party:" + id, "PATROL");
                data.role(entityId);
                data.soused(FrontierKits.sousedRoll(party, player.getRandom(), index, 4));
                // The kit table defaults to "mineversity:open_world" when the party gives none.
                // The kit roll takes the soused result stored just above.
                data.kit(FrontierKits.roll(FrontierData.text(party.get("kit_table"), "mineversity:open_world"), data.soused(), player.getRandom()));
                // Mounted members spawn 48 blocks out and others 32. Each member gets its own
                // random angle, and all face the player.
                int distance = row.has("mounted") && row.get("mounted").getAsBoolean() ? 48 : 32;
                double angle = player.getRandom().nextDouble() * Math.PI * 2D;
                int x = player.getBlockX() + (int) (Math.cos(angle) * distance);
                int z = player.getBlockZ() + (int) (Math.sin(angle) * distance);
                int y = level.getHeight(Heightmap.Types.MOTION_BLOCKING_NO_LEAVES, x, z);
                Mob mob = FrontierMobs.spawn(level, entityId, x + 0.5D, y, z + 0.5D, FrontierMobs.yawToward(x, z, player.position()), data, false);
                // `FrontierMobs.spawn` can return null. In that case no mount is attempted.
                if (mob != null && row.has("mounted") && row.get("mounted").getAsBoolean()) {
                    FrontierMobs.mount(level, mob);
                }
                // `index` grows after each spawn attempt, whether or not a mob was returned.
                index++;
                spot = new BlockPos(x, y, z);
            }
            // `spot` starts at the player's position, so the gallop sound plays at the last
            // member's position, or at the player if no member was processed.
            if (spot != null) {
                FrontierSounds.play(level, spot.getX(), spot.getY(), spot.getZ(), "minecraft:entity.horse.gallop", 1.0F);
            }
        }
    }

    /**
     * Replaces only the horizontal velocity with the current wind. The vertical component is kept,
     * so falling is unaffected.
     */
    private static final class VecWind {
        private static void push(Entity entity) {
            Vec3 wind = FrontierWind.vector();
            entity.setDeltaMovement(wind.x, entity.getDeltaMovement().y, wind.z);
        }
    }
}

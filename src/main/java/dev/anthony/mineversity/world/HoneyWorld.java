/*
 * Runs a separate honey dimension. open builds its ServerLevel and registers it, and useHive sends
 * nest and hive clicks to enter or leave. column is a pure function of block coordinates that lays
 * out a grid of square walled cells. enter stores a HoneyVisit on the player before teleporting so
 * that leave can read it back; leave falls back to the overworld respawn point when that record
 * names no usable level. Once init has registered the tick hook, every honey-level tick clears
 * nearby monsters, slows players in honey, and spawns bees and monarchs. Cell features come from
 * the mix hash of cell coordinates, so lakes, spouts and monarch hives come out the same on every
 * call.
 */
package dev.anthony.mineversity.world;

import dev.anthony.mineversity.Mineversity;
import dev.anthony.mineversity.block.HoneyLiquidBlock;
import dev.anthony.mineversity.block.ModBlocks;
import dev.anthony.mineversity.block.ShardBossBlock;
import dev.anthony.mineversity.effect.ModEffects;
import dev.anthony.mineversity.entity.AngryBee;
import dev.anthony.mineversity.entity.BeeMonarch;
import dev.anthony.mineversity.entity.HoneyBees;
import dev.anthony.mineversity.entity.ModEntities;
import dev.anthony.mineversity.fluid.ModFluids;
import dev.anthony.mineversity.lore.ModAttachments;

import java.util.List;
import java.util.Map;
import java.util.concurrent.Executor;

import net.fabricmc.fabric.api.event.lifecycle.v1.ServerTickEvents;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.Holder;
import net.minecraft.core.LayeredRegistryAccess;
import net.minecraft.core.RegistryAccess;
import net.minecraft.core.SectionPos;
import net.minecraft.core.registries.Registries;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.Identifier;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.RegistryLayer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.entity.monster.Monster;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.biome.Biome;
import net.minecraft.world.level.biome.BiomeManager;
import net.minecraft.world.level.biome.FixedBiomeSource;
import net.minecraft.world.level.block.BeehiveBlock;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.dimension.DimensionType;
import net.minecraft.world.level.dimension.LevelStem;
import net.minecraft.world.level.material.FluidState;
import net.minecraft.world.level.portal.TeleportTransition;
import net.minecraft.world.level.storage.DerivedLevelData;
import net.minecraft.world.level.storage.LevelStorageSource;
import net.minecraft.world.level.storage.WorldData;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.Vec3;

/**
 * The bee hive: a pocket honey-world of walled cells.
 *
 * <p>A player with {@link ModEffects#TINY} at tier IV who right-clicks a bee nest is moved into
 * the hive, with a {@link HoneyVisit} return point stashed on the player. Right-clicking a nest
 * or hive inside the honey world takes the player back.
 */
public final class HoneyWorld {
    /**
     * Keys are compared with == elsewhere in this class. That relies on ResourceKey.create
     * returning the same interned instance for the same registry and id.
     */
    public static final ResourceKey<Level> LEVEL = ResourceKey.create(Registries.DIMENSION, Mineversity.id("honey"));
    public static final ResourceKey<DimensionType> TYPE = ResourceKey.create(
            Registries.DIMENSION_TYPE,
            Mineversity.id("honey")
    );
    public static final ResourceKey<Biome> BIOME = ResourceKey.create(
            Registries.BIOME,
            Mineversity.id("honey_halls")
    );

    /**
     * Cell geometry: each cell is PITCH blocks square with WALL-thick walls on every side, so
     * local coordinates 8 to 103 are open. The hall runs from FLOOR up to CEILING, and a lake
     * basin starts LAKE_DEPTH below the floor, at y 35. Rows MIN_Y and MIN_Y + HEIGHT - 1 (0 and
     * 255) are always honeycomb.
     */
    public static final int PITCH = 112;
    public static final int WALL = 8;
    public static final int FLOOR = 40;
    public static final int CEILING = 104;
    public static final int LAKE_RADIUS = 22;
    public static final int LAKE_DEPTH = 5;
    public static final int MIN_Y = 0;
    public static final int HEIGHT = 256;

    /** Tiny IV. Amplifier is zero-based, so four is the fourth step of the ladder. */
    private static final int TIER_FOUR = 3;

    private HoneyWorld() {
    }

    /**
     * Call this once at startup. The listener runs after every level's tick but acts only for the
     * honey level.
     */
    public static void init() {
        ServerTickEvents.END_LEVEL_TICK.register(level -> {
            if (level.dimension() == LEVEL) {
                tick(level);
            }
        });
    }

    /** Adds the hive level to the server's level map if it is not there yet. */
    public static void open(
            MinecraftServer server,
            Executor executor,
            LevelStorageSource.LevelStorageAccess storage,
            WorldData worldData,
            LayeredRegistryAccess<RegistryLayer> registries,
            Map<ResourceKey<Level>, ServerLevel> levels,
            long seed
    ) {
        // Once the level is in the map, a second call returns at once; null inputs also return
        // quietly.
        if (server == null || levels == null || registries == null || levels.containsKey(LEVEL)) {
            return;
        }

        try {
            RegistryAccess access = registries.compositeAccess();
            // The dimension type and biome must come from data-driven registries. A missing entry
            // yields null rather than throwing, so it can be logged by name below.
            Holder<DimensionType> type = access.lookupOrThrow(Registries.DIMENSION_TYPE).get(TYPE).orElse(null);
            Holder<Biome> biome = access.lookupOrThrow(Registries.BIOME).get(BIOME).orElse(null);

            if (type == null || biome == null) {
                Mineversity.LOGGER.error(
                        "Honey dimension is missing {} {}",
                        type == null ? TYPE.identifier() : "",
                        biome == null ? BIOME.identifier() : ""
                );
                return;
            }

            // The derived data wraps the overworld's level data, so the hive reads time and
            // weather from the overworld instead of keeping its own.
            DerivedLevelData data = new DerivedLevelData(worldData, worldData.overworldData());
            // The stem pairs the honey type with HoneyGenerator over one fixed biome, so every
            // column reports honey_halls. The empty list gives the level no custom spawners.
            ServerLevel level = new ServerLevel(
                    server,
                    executor,
                    storage,
                    data,
                    LEVEL,
                    new LevelStem(type, new HoneyGenerator(new FixedBiomeSource(biome))),
                    worldData.isDebugWorld(),
                    BiomeManager.obfuscateSeed(seed),
                    List.of(),
                    false
            );

            // The level goes into the map only after it is built. The border setup that follows
            // caps the border at the server's limit and registers it with the player list so
            // border changes reach players in this level.
            levels.put(LEVEL, level);
            level.getWorldBorder().setAbsoluteMaxSize(server.getAbsoluteMaxWorldSize());
            server.getPlayerList().addWorldborderListener(level);
        } catch (RuntimeException error) {
            Mineversity.LOGGER.error("Could not open honey dimension", error);
        }
    }

    /**
     * The gate. Right-clicking a bee nest with Tiny IV enters the hive; right-clicking a nest or
     * hive inside the hive leaves it.
     */
    public static InteractionResult useHive(Player player, Level world, InteractionHand hand, BlockHitResult hit) {
        // Both client and server run this so the client shows the same result, but only the server
        // branches move the player.
        BlockState state = world.getBlockState(hit.getBlockPos());
        boolean nest = state.is(Blocks.BEE_NEST);
        boolean hive = state.is(Blocks.BEEHIVE);

        // Inside the hive, nests and beehives both act as exits and no Tiny check applies, so a
        // player who has lost the effect can still leave.
        if (world.dimension() == LEVEL && (nest || hive)) {
            if (world instanceof ServerLevel) {
                leave((ServerPlayer) player);
            }
            return InteractionResult.SUCCESS;
        }

        if (!nest) {
            return InteractionResult.PASS;
        }

        MobEffectInstance tiny = player.getEffect(ModEffects.TINY);

        if (tiny == null || tiny.getAmplifier() < TIER_FOUR) {
            if (player instanceof ServerPlayer server) {
                server.sendSystemMessage(Component.literal("Tiny IV is required to enter the hive."), true);
            }

            return InteractionResult.FAIL;
        }

        // On the client the click reports success without moving anything; the teleport happens on
        // the server.
        if (!(world instanceof ServerLevel)) {
            return InteractionResult.SUCCESS;
        }

        return enter((ServerPlayer) player) ? InteractionResult.SUCCESS : InteractionResult.FAIL;
    }

    public static boolean enter(ServerPlayer player) {
        // Entering from inside the hive is refused, which keeps the stored return point outside
        // it.
        if (player == null || !(player.level() instanceof ServerLevel from) || from.dimension() == LEVEL) {
            return false;
        }

        var server = from.getServer();

        if (server == null) {
            return false;
        }

        ServerLevel dest = server.getLevel(LEVEL);

        if (dest == null) {
            player.sendSystemMessage(Component.literal("The hive is shut."), true);
            return false;
        }

        // The cell is chosen from the player's outside X and Z. From x = 250, z = -10 the cell is
        // (2, -1); if it has a lake, the player stands at (310.5, 41, -55.5).
        Vec3 spot = spawnNear(player.getBlockX(), player.getBlockZ());

        try {
            // Loading the target chunk first forces it to generate, so a generator failure is
            // caught and reported before anything on the player changes.
            dest.getChunk(SectionPos.blockToSectionCoord((int) spot.x), SectionPos.blockToSectionCoord((int) spot.z));
        } catch (RuntimeException error) {
            Mineversity.LOGGER.error("Could not build the honey hall", error);
            player.sendSystemMessage(Component.literal("The hive is shut."), true);
            return false;
        }

        // The return point is attached before the teleport so leave can read it. It holds the
        // source dimension as an id string plus the exact position and look angles.
        player.setAttached(ModAttachments.HONEY, new HoneyVisit(
                from.dimension().identifier().toString(),
                player.getX(),
                player.getY(),
                player.getZ(),
                player.getYRot(),
                player.getXRot()
        ));

        try {
            player.teleport(new TeleportTransition(
                    dest,
                    spot,
                    Vec3.ZERO,
                    player.getYRot(),
                    player.getXRot(),
                    TeleportTransition.DO_NOTHING
            ));
            // Fall distance and velocity are cleared so no momentum or pending fall carries over
            // into the new level.
            player.resetFallDistance();
            player.setDeltaMovement(Vec3.ZERO);
            return true;
        } catch (RuntimeException error) {
            Mineversity.LOGGER.error("Could not enter the honey hall", error);
            player.sendSystemMessage(Component.literal("The hive is shut."), true);
            return false;
        }
    }

    /** Returns to the player's stashed return point, or to the overworld spawn if that level is gone. */
    public static void leave(ServerPlayer player) {
        if (player == null || player.level().getServer() == null) {
            return;
        }

        var visit = HoneyVisit.get(player);

        if (visit == null) {
            player.sendSystemMessage(Component.literal("The hive is shut."), true);
            return;
        }

        var server = player.level().getServer();
        ServerLevel dest = null;

        // An empty or unparsable id, or a dimension the server lacks, leaves dest null, which
        // falls through to the overworld spawn below.
        if (!visit.homeLevel().isEmpty()) {
            try {
                dest = server.getLevel(ResourceKey.create(Registries.DIMENSION, Identifier.parse(visit.homeLevel())));
            } catch (RuntimeException error) {
                dest = null;
            }
        }

        double x = visit.x();
        double y = visit.y();
        double z = visit.z();
        float yRot = visit.yRot();
        float xRot = visit.xRot();

        // A record that points back into the hive is treated like a missing level, so leave never
        // teleports within the hive.
        if (dest == null || dest.dimension() == LEVEL) {
            dest = server.overworld();

            if (dest == null) {
                player.sendSystemMessage(Component.literal("The hive is shut."), true);
                return;
            }

            // The fallback uses the overworld respawn position, centred on its block by the +0.5
            // offsets, with the respawn yaw and a level pitch.
            BlockPos spawn = dest.getRespawnData().pos();
            x = spawn.getX() + 0.5;
            y = spawn.getY();
            z = spawn.getZ() + 0.5;
            yRot = dest.getRespawnData().yaw();
            xRot = 0.0F;
        }

        if (dest == null) {
            player.sendSystemMessage(Component.literal("The hive is shut."), true);
            return;
        }

        try {
            player.teleport(new TeleportTransition(
                    dest,
                    new Vec3(x, y, z),
                    Vec3.ZERO,
                    yRot,
                    xRot,
                    TeleportTransition.DO_NOTHING
            ));
            player.resetFallDistance();
            player.setDeltaMovement(Vec3.ZERO);
        } catch (RuntimeException error) {
            Mineversity.LOGGER.error("Could not leave the honey hall", error);
            player.sendSystemMessage(Component.literal("The hive is shut."), true);
        }
    }

    public static BlockState column(int x, int y, int z) {
        // This check runs first, so the top and bottom rows are sealed whatever the cell features.
        if (y <= MIN_Y || y >= MIN_Y + HEIGHT - 1) {
            return Blocks.HONEYCOMB_BLOCK.defaultBlockState();
        }

        // floorMod and floorDiv keep negative coordinates consistent: x = -1 is local 111 in cell
        // -1, not local -1 in cell 0.
        int lx = Math.floorMod(x, PITCH);
        int lz = Math.floorMod(z, PITCH);
        int cellX = Math.floorDiv(x, PITCH);
        int cellZ = Math.floorDiv(z, PITCH);

        // A block is wall if it lies within WALL of any cell edge. Neighbouring cells' walls
        // touch, so each partition is 16 blocks thick.
        boolean wall = lx < WALL || lz < WALL || lx >= PITCH - WALL || lz >= PITCH - WALL;
        int mid = PITCH / 2;
        int dx = lx - mid;
        int dz = lz - mid;
        // Using squared distance from the cell centre at local (56, 56) avoids a square root. The
        // lake covers dist2 up to 484 and the shore ring up to 729.
        int dist2 = dx * dx + dz * dz;
        boolean lake = hasLake(cellX, cellZ) && dist2 <= LAKE_RADIUS * LAKE_RADIUS;
        boolean shore = hasLake(cellX, cellZ) && dist2 <= (LAKE_RADIUS + 5) * (LAKE_RADIUS + 5);
        boolean spout = spout(cellX, cellZ, lx, lz);
        int basin = FLOOR - LAKE_DEPTH;

        // Everything below the basin (y 35) and above the ceiling is solid, so the remaining rules
        // only shape y 35 to 104.
        if (y < basin) {
            return Blocks.HONEYCOMB_BLOCK.defaultBlockState();
        }

        if (y > CEILING) {
            return Blocks.HONEYCOMB_BLOCK.defaultBlockState();
        }

        // Order matters here: walls win over every cell feature, and the monarch's hive wins over
        // the lake, pillars and spouts inside its footprint.
        if (wall) {
            return wall(x, y, z, lx, lz);
        }

        if (monarchCell(cellX, cellZ)) {
            // A null result means the column lies outside the hive footprint, so the ordinary
            // rules below still apply.
            BlockState hive = hiveShape(dx, dz, y);

            if (hive != null) {
                return hive;
            }
        }

        // Pillars are tested before the ceiling row, so they run solid up into it. At local 24 and
        // 88 their dist2 is 2048, well outside the lake.
        if (pillar(lx, lz) && !lake && y >= FLOOR && y <= CEILING) {
            return Blocks.HONEYCOMB_BLOCK.defaultBlockState();
        }

        // The ceiling opens only above a spout. Below the opening, the spout is a source block at
        // y 103 feeding flowing honey down to y 41.
        if (y == CEILING) {
            return spout ? Blocks.AIR.defaultBlockState() : Blocks.HONEYCOMB_BLOCK.defaultBlockState();
        }

        if (spout && y > FLOOR && y < CEILING) {
            return y >= CEILING - 1 ? HoneyLiquidBlock.source() : HoneyLiquidBlock.flowing();
        }

        // Inside the lake the basin is a honey-block bed at y 35, with honey source blocks filling
        // y 36 to 39. The floor row at y 40 is left open as the surface.
        if (lake && y == basin) {
            return Blocks.HONEY_BLOCK.defaultBlockState();
        }

        if (lake && y > basin && y < FLOOR) {
            return HoneyLiquidBlock.source();
        }

        if (y < FLOOR) {
            return Blocks.HONEYCOMB_BLOCK.defaultBlockState();
        }

        // On dry floor, the shore ring (dist2 485 to 729) is all honey block. Elsewhere, columns
        // whose hash is a multiple of six turn to honey block, scattering patches.
        if (y == FLOOR) {
            if (lake) {
                return Blocks.AIR.defaultBlockState();
            }

            if (shore) {
                return Blocks.HONEY_BLOCK.defaultBlockState();
            }

            return mix(x, z, 9) % 6 == 0 ? Blocks.HONEY_BLOCK.defaultBlockState() : Blocks.HONEYCOMB_BLOCK.defaultBlockState();
        }

        return Blocks.AIR.defaultBlockState();
    }

    /**
     * Runs for the honey level only. The monster sweep keys on game time, so it fires for every
     * player on the same tick, while spawns key on each player's own tickCount and so fall on
     * different ticks for different players.
     */
    private static void tick(ServerLevel level) {
        if (level == null) {
            return;
        }

        // Once a second, hostile mobs anywhere near a player in the hive are removed.
        if (level.getGameTime() % 20L == 0L) {
            for (ServerPlayer player : level.players()) {
                for (Monster monster : level.getEntitiesOfClass(
                        Monster.class,
                        player.getBoundingBox().inflate(96.0D)
                )) {
                    monster.discard();
                }
            }
        }

        for (ServerPlayer player : level.players()) {
            if (inHoney(player)) {
                // In honey, horizontal speed halves each tick. Holding jump sets a steady climb of
                // 0.07; otherwise the fall is damped and capped, so a speed of -0.5 becomes -0.175
                // and then clamps to -0.02. Air is refilled every tick, so it never runs out while
                // in honey.
                Vec3 motion = player.getDeltaMovement();
                boolean jump = player.getLastClientInput().jump();
                double y = jump ? 0.07D : Math.max(motion.y * 0.35D, -0.02D);
                player.setDeltaMovement(motion.x * 0.5D, y, motion.z * 0.5D);
                player.resetFallDistance();
                player.setAirSupply(player.getMaxAirSupply());
            }

            // Bees are tried every 160 player ticks and monarchs every 40; each helper applies its
            // own limits before spawning.
            if (player.tickCount % 160 == 0) {
                spawnBee(level, player);
            }

            if (player.tickCount % 40 == 0) {
                spawnMonarch(level, player);
            }
        }
    }

    private static boolean inHoney(ServerPlayer player) {
        // Both the feet block and the block above are checked, so honey at either feet or head
        // height counts.
        FluidState at = player.level().getFluidState(player.blockPosition());

        if (at.getType() == ModFluids.HONEY || at.getType() == ModFluids.FLOWING_HONEY) {
            return true;
        }

        FluidState above = player.level().getFluidState(player.blockPosition().above());
        return above.getType() == ModFluids.HONEY || above.getType() == ModFluids.FLOWING_HONEY;
    }

    private static void spawnBee(ServerLevel level, ServerPlayer player) {
        if (ModEntities.ANGRY_BEE == null) {
            return;
        }

        // The limit is five angry bees within 32 blocks. The spawn point is a fixed offset (4, 2,
        // -3) from the player and must be air, so the try is skipped when that spot is solid.
        if (level.getEntitiesOfClass(
                AngryBee.class,
                player.getBoundingBox().inflate(32.0D)
        ).size() >= 5) {
            return;
        }

        BlockPos pos = player.blockPosition().offset(4, 2, -3);

        if (!level.getBlockState(pos).isAir()) {
            return;
        }

        HoneyBees.summon(ModEntities.ANGRY_BEE, level, new Vec3(
                pos.getX() + 0.5D,
                pos.getY(),
                pos.getZ() + 0.5D
        ));
    }

    private static void spawnMonarch(ServerLevel level, ServerPlayer player) {
        if (ModEntities.BEE_MONARCH == null) {
            return;
        }

        // Monarchs spawn only in monarch cells, and only within 48 blocks of the cell centre
        // horizontally, because the distance check uses the player's own Y. Any monarch already in
        // the 48-wide, 24-tall box above the floor blocks a new one. A new monarch appears 6
        // blocks above the floor at the centre, e.g. (56.5, 46, 56.5) in cell (0, 0).
        int cellX = Math.floorDiv(player.getBlockX(), PITCH);
        int cellZ = Math.floorDiv(player.getBlockZ(), PITCH);

        if (!monarchCell(cellX, cellZ)) {
            return;
        }

        int mid = PITCH / 2;
        double cx = cellX * PITCH + mid + 0.5D;
        double cz = cellZ * PITCH + mid + 0.5D;

        if (player.distanceToSqr(cx, player.getY(), cz) > 48.0D * 48.0D) {
            return;
        }

        AABB box = new AABB(cx - 24.0D, FLOOR, cz - 24.0D, cx + 24.0D, FLOOR + 24.0D, cz + 24.0D);

        if (!level.getEntitiesOfClass(BeeMonarch.class, box).isEmpty()) {
            return;
        }

        HoneyBees.summon(ModEntities.BEE_MONARCH, level, new Vec3(cx, FLOOR + 6.0D, cz));
    }

    /** Roughly one cell in twenty-three holds a monarch. */
    private static boolean monarchCell(int cellX, int cellZ) {
        // mix is never negative, so floorMod here equals %. Salt 21 keeps monarch cells
        // independent of the lake hash, which uses salt 3.
        return Math.floorMod(mix(cellX, cellZ, 21), 23) == 0;
    }

    /**
     * The cell's centrepiece: where a monarch keeps court, the floor rises into a hive - a hexagonal
     * comb drum with the {@code shard_hive} at its heart and a door on its east side.
     */
    private static BlockState hiveShape(int dx, int dz, int y) {
        // Flat-topped hexagon, in the "twice the axial distance" metric so six sides fall out
        // of integer arithmetic with an honest little rounding wobble for character.
        int hex = (Math.abs(dx) + Math.abs(dz) + Math.abs(dx + dz)) / 2;

        // As a worked case, for dx = 16, dz = 0 the metric is (16 + 0 + 16) / 2 = 16, and for dx =
        // 10, dz = -4 it is (10 + 4 + 6) / 2 = 10. Anything past 16 returns null so column uses
        // its normal rules.
        if (hex > 16) {
            return null;
        }

        // Royal jelly falls back to honeycomb when that block is not registered.
        BlockState royal = ModBlocks.ROYAL_JELLY == null
                ? Blocks.HONEYCOMB_BLOCK.defaultBlockState()
                : ModBlocks.ROYAL_JELLY.defaultBlockState();
        BlockState comb = Blocks.HONEYCOMB_BLOCK.defaultBlockState();
        BlockState air = Blocks.AIR.defaultBlockState();

        // Below the floor the footprint is solid comb, which also fills any lake basin under the
        // hive.
        if (y < FLOOR || y > CEILING) {
            return comb;
        }

        // The drum is ten blocks tall; above y 50 the footprint is open air.
        if (y > FLOOR + 10) {
            return air;
        }

        // The door is cut for dx above 10 and |dz| up to 2 at y 40 to 43, which includes the floor
        // row at that spot.
        boolean door = dx > 10 && Math.abs(dz) <= 2 && y <= FLOOR + 3;

        if (door) {
            return air;
        }

        // Four columns rule the chamber, and one of the four gives where the door does.
        boolean pillar = y > FLOOR && y <= FLOOR + 6 && (Math.abs(dx) >= 12 && Math.abs(dz) <= 1
                || Math.abs(dz) >= 12 && Math.abs(dx) <= 1);

        if (pillar) {
            return royal;
        }

        if (y == FLOOR) {
            // The precious floor rings the throne itself, not the whole of the hull.
            if (Math.abs(dx) <= 1 && Math.abs(dz) <= 1) {
                return royal;
            }

            return comb;
        }

        // The boss block sits on the centre floor tile at y 41, and only when ShardBossBlock.HIVE
        // is set.
        if (y == FLOOR + 1 && dx == 0 && dz == 0 && ShardBossBlock.HIVE != null) {
            return ShardBossBlock.HIVE.defaultBlockState();
        }

        // The shell is the hex band 14 to 16, three blocks thick; inside it, y 41 to 50 is the
        // open chamber.
        if (hex >= 14) {
            return comb;
        }

        return air;
    }

    /** Stands the player on the floor of the matching cell, east of the lake or the monarch's hive when there is one. */
    private static Vec3 spawnNear(int x, int z) {
        int cellX = Math.floorDiv(x, PITCH);
        int cellZ = Math.floorDiv(z, PITCH);
        int mid = PITCH / 2;
        // With a lake, the stand point is 30 east of centre, past the shore ring at 27. In a
        // monarch cell it is 20 east, outside the hive's hex 16 and in line with its door.
        // Otherwise it is the centre. A lake takes priority over a monarch.
        int stand = hasLake(cellX, cellZ) ? mid + LAKE_RADIUS + 8 : monarchCell(cellX, cellZ) ? mid + 20 : mid;
        return new Vec3(cellX * PITCH + stand + 0.5D, FLOOR + 1.0D, cellZ * PITCH + mid + 0.5D);
    }

    private static boolean hasLake(int cellX, int cellZ) {
        // Cells whose hash is not a multiple of 3 have a lake.
        return Math.floorMod(mix(cellX, cellZ, 3), 3) != 0;
    }

    /** One honey spout west of the centre, and a second one east of it in cells with a lake. */
    private static boolean spout(int cellX, int cellZ, int lx, int lz) {
        int mid = PITCH / 2;
        // The offset is 19 with a lake, giving spouts at local 37 and 75, both inside the lake
        // radius. It is 16 without a lake, giving one spout at local 40. Each spout is a 3x3
        // column.
        int offset = hasLake(cellX, cellZ) ? LAKE_RADIUS - 3 : 16;
        int west = mid - offset;

        if (Math.abs(lx - west) <= 1 && Math.abs(lz - mid) <= 1) {
            return true;
        }

        if (!hasLake(cellX, cellZ)) {
            return false;
        }

        int east = mid + offset;
        return Math.abs(lx - east) <= 1 && Math.abs(lz - mid) <= 1;
    }

    private static boolean pillar(int lx, int lz) {
        int low = 24;
        int high = 88;
        // Four 3x3 posts stand at local 24 and 88 on each axis, 32 blocks from the centre both
        // ways.
        return post(lx, lz, low, low) || post(lx, lz, low, high) || post(lx, lz, high, low) || post(lx, lz, high, high);
    }

    private static boolean post(int lx, int lz, int px, int pz) {
        return Math.abs(lx - px) <= 1 && Math.abs(lz - pz) <= 1;
    }

    private static BlockState wall(int x, int y, int z, int lx, int lz) {
        // A corner block lies within WALL of both an X edge and a Z edge.
        boolean corner = (lx < WALL || lx >= PITCH - WALL) && (lz < WALL || lz >= PITCH - WALL);

        // Beehives sit on the inner wall face every ninth block;
        // a corner has no flat face to receive one.
        if (!corner && y > FLOOR + 2 && y < CEILING - 3 && y % 9 == 3) {
            // Hives can appear only at y 48, 57, 66, 75, 84 and 93, and only where (lx + lz) mod
            // 11 is 2.
            BlockState hive = hive(lx, lz);

            if (hive != null && Math.floorMod(lx + lz, 11) == 2) {
                return hive;
            }
        }

        // Honey-block bands run through the wall every ten blocks from the floor, at y 40, 50 and
        // so on up to 100. Rows 35 to 39 never match because Java's % keeps the sign.
        if ((y - FLOOR) % 10 == 0) {
            return Blocks.HONEY_BLOCK.defaultBlockState();
        }

        // Elsewhere in the wall, a hash of all three coordinates places a full, south-facing bee
        // nest wherever the hash is a multiple of 19.
        if (mix(x, y, z) % 19 == 0) {
            return Blocks.BEE_NEST.defaultBlockState()
                    .setValue(BeehiveBlock.FACING, Direction.SOUTH)
                    .setValue(BeehiveBlock.HONEY_LEVEL, 5);
        }

        return Blocks.HONEYCOMB_BLOCK.defaultBlockState();
    }

    private static BlockState hive(int lx, int lz) {
        Direction facing = null;

        // Only the single layer touching the open interior counts as the inner face, and each hive
        // faces into the cell. Deeper wall blocks return null.
        if (lx == WALL - 1) {
            facing = Direction.EAST;
        } else if (lx == PITCH - WALL) {
            facing = Direction.WEST;
        } else if (lz == WALL - 1) {
            facing = Direction.SOUTH;
        } else if (lz == PITCH - WALL) {
            facing = Direction.NORTH;
        }

        if (facing == null) {
            return null;
        }

        return Blocks.BEEHIVE.defaultBlockState()
                .setValue(BeehiveBlock.FACING, facing)
                .setValue(BeehiveBlock.HONEY_LEVEL, 5);
    }

    private static int mix(int x, int z, int salt) {
        // An integer hash: the products overflow and wrap, the xor-shift folds high bits down, and
        // masking the sign bit keeps the result non-negative so later % and floorMod stay in
        // range. The same inputs always give the same output, which keeps the terrain repeatable.
        int n = x * 734287 + z * 912931 + salt * 97;
        n = (n ^ (n >>> 13)) * 1274126177;
        return n & Integer.MAX_VALUE;
    }
}

/*
 * Holds the Tiny World dimension: its registry keys, how its level is built and added to the
 * server, the terrain math for its ground, and the trip in and out. open must run first to put the
 * level in the server's level map. useFlower calls enter, which stores a TinyVisit attachment with
 * the player's home position before teleporting them. The tick hooked up by init calls leave once
 * a player climbs to EXIT_Y, and leave reads that attachment back. surface, column and bushGardens
 * depend only on their arguments, so the same coordinates always give the same answer.
 */
package dev.anthony.mineversity.world;

import dev.anthony.mineversity.Mineversity;
import dev.anthony.mineversity.effect.ModEffects;
import dev.anthony.mineversity.lore.ModAttachments;

import java.util.List;
import java.util.Map;
import java.util.concurrent.Executor;

import net.fabricmc.fabric.api.event.lifecycle.v1.ServerTickEvents;
import net.minecraft.core.BlockPos;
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
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.biome.Biome;
import net.minecraft.world.level.biome.BiomeManager;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.chunk.ChunkGenerator;
import net.minecraft.world.level.dimension.DimensionType;
import net.minecraft.world.level.dimension.LevelStem;
import net.minecraft.world.level.portal.TeleportTransition;
import net.minecraft.world.level.storage.DerivedLevelData;
import net.minecraft.world.level.storage.LevelStorageSource;
import net.minecraft.world.level.storage.WorldData;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.Vec3;

/**
 * The Tiny World dimension: entered through a flower by a player under a strong enough Tiny effect,
 * and left by climbing to {@link #EXIT_Y}.
 */
public final class TinyWorld {
    /**
     * The same key registers the level in open and recognises it in init, useFlower, enter and
     * leave.
     */
    public static final ResourceKey<Level> LEVEL = ResourceKey.create(Registries.DIMENSION, Mineversity.id("tiny_world"));
    /**
     * Looked up in open together with both biome keys; if any of the three is missing from the
     * registries, open logs an error and builds no level.
     */
    public static final ResourceKey<DimensionType> TYPE = ResourceKey.create(Registries.DIMENSION_TYPE, Mineversity.id("tiny_world"));
    public static final ResourceKey<Biome> FLOWER_FIELDS = ResourceKey.create(Registries.BIOME, Mineversity.id("flower_fields"));
    public static final ResourceKey<Biome> BUSH_GARDENS = ResourceKey.create(Registries.BIOME, Mineversity.id("bush_gardens"));

    public static final int MIN_Y = 0;
    public static final int HEIGHT = 256;
    /**
     * Players at or above this height are sent back home.
     */
    public static final int EXIT_Y = 240;

    /**
     * Side length, in blocks, of one flower-fields / bush-gardens cell.
     */
    public static final int CELL = 192;

    /**
     * No instances; every member is static.
     */
    private TinyWorld() {
    }

    /**
     * END_LEVEL_TICK fires for every loaded level, so the callback filters on LEVEL before running
     * the Tiny World checks.
     */
    public static void init() {
        ServerTickEvents.END_LEVEL_TICK.register(level -> {
            if (level.dimension() == LEVEL) tick(level);
        });
    }

    /**
     * Creates the Tiny World level and adds it to the server's levels, unless it is already there.
     */
    public static void open(MinecraftServer server, Executor backgroundExecutor,
                            LevelStorageSource.LevelStorageAccess storage, WorldData data,
                            LayeredRegistryAccess<RegistryLayer> registries,
                            Map<ResourceKey<Level>, ServerLevel> levels, long seed) {
        // Null arguments or a level already in the map end the call quietly, so calling open twice
        // still creates only one Tiny World.
        if (server == null || levels == null || registries == null || levels.containsKey(LEVEL)) return;
        try {
            RegistryAccess access = registries.compositeAccess();
            var types = access.lookupOrThrow(Registries.DIMENSION_TYPE);
            var biomes = access.lookupOrThrow(Registries.BIOME);
            // orElse(null) turns a missing registry entry into null, so all three lookups are
            // checked together just below.
            Holder<DimensionType> type = types.get(TYPE).orElse(null);
            Holder<Biome> plain = biomes.get(FLOWER_FIELDS).orElse(null);
            Holder<Biome> gardens = biomes.get(BUSH_GARDENS).orElse(null);
            if (type == null || plain == null || gardens == null) {
                Mineversity.LOGGER.error("Tiny World is missing a dimension type or biome");
                return;
            }
            // DerivedLevelData wraps the overworld's level data, so this level reads its time and
            // weather from the overworld instead of keeping its own.
            DerivedLevelData levelData = new DerivedLevelData(data, data.overworldData());
            // The biome source gets the seed and both biome holders, and the generator is built
            // around that source.
            ChunkGenerator generator = new TinyGenerator(new TinyBiomeSource(seed, plain, gardens));
            ServerLevel level = new ServerLevel(server, backgroundExecutor, storage, levelData, LEVEL,
                            new LevelStem(type, generator), data.isDebugWorld(),
                            BiomeManager.obfuscateSeed(seed), List.of(), false);
                    // The level enters the map only once construction has succeeded; a throw
                    // before this point is logged and leaves the map without it.
                    levels.put(LEVEL, level);
                    // Gives the new level's border the server's size limit and registers it with
                    // the player list, so border changes here are sent to players in this level.
                    level.getWorldBorder().setAbsoluteMaxSize(server.getAbsoluteMaxWorldSize());
                    server.getPlayerList().addWorldborderListener(level);
        } catch (RuntimeException error) {
            Mineversity.LOGGER.error("Could not open Tiny World", error);
        }
    }

    /**
     * Using a flower: bone meal grows it inside the Tiny World; outside, a player with Tiny at
     * amplifier 3 or more is taken in.
     */
    public static InteractionResult useFlower(Player player, Level levelIn, InteractionHand hand, BlockHitResult hit) {
        BlockPos pos = hit.getBlockPos();
        BlockState state = levelIn.getBlockState(pos);
        // Anything that is not a flower passes, so other handlers and vanilla behaviour still run.
        if (!TinyPlants.isFlower(state)) return InteractionResult.PASS;

        // Inside the Tiny World only bone meal does anything; any other item passes, and nobody is
        // sent in from inside it.
        if (levelIn.dimension() == LEVEL && player.getItemInHand(hand).is(Items.BONE_MEAL))
            return TinyPlants.boneMeal(player, levelIn, hand, pos, state);
        if (levelIn.dimension() == LEVEL) return InteractionResult.PASS;
        MobEffectInstance tiny = player.getEffect(ModEffects.TINY);
        // Amplifiers count from zero, so 3 is the effect's fourth level.
        if (tiny == null || tiny.getAmplifier() < 3) return InteractionResult.PASS;
        // On the client, SUCCESS is returned without any teleport; the move itself happens only on
        // the server side.
        if (!(levelIn instanceof ServerLevel)) return InteractionResult.SUCCESS;
        // FAIL covers every way enter can refuse, including a shut flower or a failed teleport.
        return enter((ServerPlayer) player) ? InteractionResult.SUCCESS : InteractionResult.FAIL;
    }

    /**
     * Remembers where the player stands and moves them into the Tiny World.
     */
    public static boolean enter(ServerPlayer player) {
        if (player == null || !(player.level() instanceof ServerLevel from)) return false;
        // A player already in the Tiny World is refused, so their visit record is never
        // overwritten with the Tiny World as home.
        if (from.dimension() == LEVEL) return false;
        MinecraftServer server = from.getServer();
        if (server == null) return false;
        // Null when open never added the level, for example because its dimension type or biomes
        // were missing.
        ServerLevel destination = server.getLevel(LEVEL);
        if (destination == null) {
            player.sendSystemMessage(Component.literal("The flower is shut."), true);
            return false;
        }

        // The landing keeps the player's X and Z; surface is defined at every column, so any
        // position works.
        Vec3 landing = spawnNear(player.getBlockX(), player.getBlockZ());
        // Load the landing chunk before the player arrives.
        try {
            // Flooring before the int cast matters for negative values: x of -16.5 casts to -16
            // (chunk -1) but floors to -17 (chunk -2), which is the chunk it really lies in.
            destination.getChunk(SectionPos.blockToSectionCoord((int) Math.floor(landing.x)),
                                 SectionPos.blockToSectionCoord((int) Math.floor(landing.z)));
        } catch (RuntimeException error) {
            Mineversity.LOGGER.error("Could not build Tiny World", error);
            player.sendSystemMessage(Component.literal("The flower is shut."), true);
            return false;
        }

        // Stored before the teleport, so leave can find the home dimension id, the exact position
        // and the facing.
        player.setAttached(ModAttachments.TINY,
                new TinyVisit(from.dimension().identifier().toString(), player.getX(), player.getY(),
                        player.getZ(), player.getYRot(), player.getXRot()));
        try {
            // Zero velocity in the transition, followed by resetFallDistance and zero motion,
            // keeps speed or fall height from home from carrying over on arrival.
            player.teleport(new TeleportTransition(
                    destination, landing, Vec3.ZERO, player.getYRot(), player.getXRot(), TeleportTransition.DO_NOTHING));
            player.resetFallDistance();
            player.setDeltaMovement(Vec3.ZERO);
        } catch (RuntimeException error) {
            Mineversity.LOGGER.error("Could not enter Tiny World", error);
            player.sendSystemMessage(Component.literal("The flower is shut."), true);
            return false;
        }
        return true;
    }

    /**
     * Sends the player back to where they entered, or to the overworld spawn when that is unknown.
     */
    public static void leave(ServerPlayer player) {
        if (player == null || player.level().getServer() == null) return;
        TinyVisit visit = TinyVisit.get(player);
        MinecraftServer server = player.level().getServer();

        ServerLevel destination = null;
        // These values from the record are used only if the home level resolves below; otherwise
        // they are replaced by the spawn.
        double x = visit.x(), y = visit.y(), z = visit.z();
        float yaw = visit.yRot(), pitch = visit.xRot();
        boolean noWay = visit.homeLevel().isEmpty();

        if (!noWay) {
            try {
                // Identifier.parse throws on malformed text, and the catch treats that the same as
                // an unknown level.
                destination = server.getLevel(ResourceKey.create(Registries.DIMENSION, Identifier.parse(visit.homeLevel())));
            } catch (RuntimeException lost) {
                destination = null;
            }
        }
        // A home that is not loaded, or that is the Tiny World itself, falls back to the overworld
        // and its spawn point.
        if (destination == null || destination.dimension() == LEVEL) {
            destination = server.overworld();
            noWay = true;
        }
        // Reached only when the server has no overworld; the player then gets the message and
        // stays where they are.
        if (destination == null) {
            player.sendSystemMessage(Component.literal("The way home was lost, so you wake at the world spawn."), true);
            return;
        }
        if (noWay) {
            // Adding 0.5 centres the player on the spawn block, and a pitch of 0 looks level.
            BlockPos spawn = destination.getRespawnData().pos();
            x = spawn.getX() + 0.5;
            y = spawn.getY();
            z = spawn.getZ() + 0.5;
            yaw = destination.getRespawnData().yaw();
            pitch = 0.0F;
            player.sendSystemMessage(Component.literal("The way home was lost, so you wake at the world spawn."), true);
        }

        try {
            player.teleport(new TeleportTransition(
                    destination, new Vec3(x, y, z), Vec3.ZERO, yaw, pitch, TeleportTransition.DO_NOTHING));
            player.resetFallDistance();
            player.setDeltaMovement(Vec3.ZERO);
        } catch (RuntimeException error) {
            Mineversity.LOGGER.error("Could not leave Tiny World", error);
            player.sendSystemMessage(Component.literal("The way home was lost, so you wake at the world spawn."), true);
        }
    }

    /**
     * Height of the grass surface: a broad swell plus a finer one on top of a base of 61.
     */
    public static int surface(int x, int z) {
        // hash01 lies in [0, 1] and the blend in wave never leaves its corner range, so broad adds
        // 0 to 7 and fine adds 0 to 2. The surface is therefore between 61 and 70.
        double broad = wave(x, z, 40, 7.0);
        double fine = wave(x, z, 14, 2.0);
        return 61 + (int) Math.round(broad + fine);
    }

    /**
     * One octave of value noise: hashed heights on a lattice of the given span, smoothly interpolated.
     */
    private static double wave(int x, int z, int span, double amplitude) {
        // floorDiv keeps lattice cells aligned for negative coordinates. For x = -5 and span 40,
        // cx = -1, the offset is 35, and fade(0.875) is about 0.957.
        final int cx = Math.floorDiv(x, span);
        final int cz = Math.floorDiv(z, span);
        final double tx = fade((x - (double) cx * span) / span);
        final double tz = fade((z - (double) cz * span) / span);
        final double nw = hash01(cx, cz);
        final double ne = hash01(cx + 1, cz);
        final double sw = hash01(cx, cz + 1);
        final double se = hash01(cx + 1, cz + 1);
        // Bilinear blend: first along x on the north and south lattice rows, then between those
        // rows along z.
        final double north = nw + (ne - nw) * tx;
        final double south = sw + (se - sw) * tx;
        return (north + (south - north) * tz) * amplitude;
    }

    /**
     * Smoothstep: maps 0 to 0, 0.5 to 0.5 and 1 to 1 with zero slope at both ends, so neighbouring
     * lattice cells join without creases.
     */
    private static double fade(double t) {
        return t * t * (3.0 - 2.0 * t);
    }

    private static double hash01(int cx, int cz) {
        // int multiplication wraps on overflow. No seed enters the mix, so the Tiny World's
        // terrain is the same in every world.
        int h = cx * 73428767 ^ cz * 91226189;
        h ^= h >>> 16;
        h *= 2146121005;
        h ^= h >>> 15;
        h *= -2073254261;
        h ^= h >>> 16;
        // Masking keeps the low 16 bits, 0 to 65535, so the result runs from 0.0 to 1.0 inclusive.
        return (h & 0xFFFF) / 65535.0;
    }

    /**
     * Whether the cell holding this block is bush gardens; one answer per {@link #CELL}-sized cell,
     * derived from the seed.
     */
    public static boolean bushGardens(long seed, int x, int z) {
        // floorDiv gives negative coordinates their own cells: x from -192 to -1 is cell -1, and x
        // = 200 is cell 1.
        final int gx = Math.floorDiv(x, CELL);
        final int gz = Math.floorDiv(z, CELL);
        long hash = seed ^ gx * 73428767L ^ gz * 91226189L;
        hash = hash * 25214903917L + 11L;
        // A high bit of the product depends on many low bits of the seed, gx and gz, so the
        // answer follows the seed rather than alternating between neighbouring cells.
        return ((hash >>> 40) & 1L) == 0L;
    }

    /**
     * The block at one height of a column: bedrock, stone, a few layers of dirt, grass, then air.
     */
    public static BlockState column(int x, int y, int z) {
        // With a surface of 65: bedrock at y 0 and below, stone from 1 to 60, four dirt layers
        // from 61 to 64, grass at 65, and air above.
        int surface = surface(x, z);
        if (y <= 0) return Blocks.BEDROCK.defaultBlockState();
        if (y < surface - 4) return Blocks.STONE.defaultBlockState();
        if (y < surface) return Blocks.DIRT.defaultBlockState();
        if (y == surface) return Blocks.GRASS_BLOCK.defaultBlockState();
        return Blocks.AIR.defaultBlockState();
    }

    private static void tick(ServerLevel level) {
        // leave moves players to another level, which would change the list being iterated, so the
        // loop walks a copy.
        for (ServerPlayer player : List.copyOf(level.players())) {
            // Checked before plant growth, so a player who is leaving does not also grow plants
            // here on the same tick.
            if (player.getY() >= EXIT_Y) {
                leave(player);
                continue;
            }
            TinyPlants.growNearby(level, player);
        }
    }

    /**
     * Landing spot just above the surface, nudged off the chunk centre in every third chunk.
     */
    private static Vec3 spawnNear(int x, int z) {
        // Chunk coordinates by shifting. The nudge applies only where both chunk coordinates are
        // multiples of 3. For example, x = 56 is in chunk 3, and its local x of 8 moves it to 58.
        int cx = x >> 4;
        int cz = z >> 4;
        if (Math.floorMod(cx, 3) == 0 && Math.floorMod(cz, 3) == 0) {
            if ((x & 15) == 8) x += 2;
            if ((z & 15) == 8) z += 2;
        }
        // One block above the grass surface, at the centre of the column.
        return new Vec3(x + 0.5, surface(x, z) + 1.0, z + 0.5);
    }
}

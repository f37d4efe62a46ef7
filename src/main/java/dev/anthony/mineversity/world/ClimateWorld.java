package dev.anthony.mineversity.world;

import dev.anthony.mineversity.Mineversity;
import dev.anthony.mineversity.block.RedRock;
import dev.anthony.mineversity.block.WoodFamily;
import dev.anthony.mineversity.effect.ModEffects;
import dev.anthony.mineversity.item.EquipSlots;
import dev.anthony.mineversity.item.ModItems;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.Holder;
import net.minecraft.core.QuartPos;
import net.minecraft.core.Registry;
import net.minecraft.core.RegistryAccess;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.Identifier;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.util.RandomSource;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.animal.wolf.Wolf;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.LevelAccessor;
import net.minecraft.world.level.biome.Biome;
import net.minecraft.world.level.biome.Biomes;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.LeavesBlock;
import net.minecraft.world.level.block.RotatedPillarBlock;
import net.minecraft.world.level.block.SnowLayerBlock;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.chunk.ChunkAccess;
import net.minecraft.world.level.levelgen.Heightmap;
import net.minecraft.world.level.material.MapColor;
import net.minecraft.world.level.saveddata.WeatherData;

/**
 * Two climate biomes: a harsh desert swapped in for patches of desert, and a winter forest swapped in for patches
 * of taiga.
 *
 * {@link #decorate} repaints each chunk: the harsh desert has its sand and sandstone turned to red rock, the winter
 * forest has its spruce traded for {@code winter} wood and a layer of snow on top.
 *
 * The harshness lives on in the weather. The winter forest brings a blizzard that freezes what stands in it; the
 * harsh desert brings a heatflash every ten minutes or so.
 *
 * A flame pelt keeps the blizzard off, a water blanket the heatflash.
 */
public final class ClimateWorld {

    /**
     * Both keys must also exist in the biome registry; bind looks them up there.
     */
    public static final ResourceKey<Biome> WINTER_FOREST =
            ResourceKey.create(Registries.BIOME, Mineversity.id("winter_forest"));
    public static final ResourceKey<Biome> HARSH_DESERT =
            ResourceKey.create(Registries.BIOME, Mineversity.id("harsh_desert"));

    /**
     * Both stay null until registerBlocks runs; growTree and paintWinter check for that before
     * using them.
     */
    public static WoodFamily DEAD_WOOD;
    public static WoodFamily WINTER;
    /**
     * Null until bind finds the key, and left as is when a later bind lacks it; swap skips a null
     * holder.
     */
    private static Holder<Biome> winter;
    private static Holder<Biome> harsh;

    /** Next heatflash time in milliseconds, keyed by player. */
    private static final Map<UUID, Long> NEXT_FLASH = new HashMap<>();

    /** Blizzard exposure, counted per player tick in the winter forest; cleared by the pelt. */
    private static final Map<UUID, Integer> BLIZZARD = new HashMap<>();

    private ClimateWorld() {}

    public static void registerBlocks() {
        DEAD_WOOD = WoodFamily.register("dead_wood",
                MapColor.COLOR_BLACK, MapColor.COLOR_LIGHT_GRAY, MapColor.COLOR_GRAY, false,
                ClimateWorld::growDead);
        WINTER = WoodFamily.register("winter",
                MapColor.TERRACOTTA_WHITE, MapColor.SNOW, MapColor.SNOW, false,
                ClimateWorld::growWinter);
        RedRock.register();
    }

    public static void bind(RegistryAccess access) {
        Registry<Biome> biomes = access.lookupOrThrow(Registries.BIOME);
        biomes.get(WINTER_FOREST).ifPresent(h -> winter = h);
        biomes.get(HARSH_DESERT).ifPresent(h -> harsh = h);
        ClimateBias.bind(biomes);
    }

    public static Holder<Biome> winterHolder() { return winter; }
    public static Holder<Biome> harshHolder() { return harsh; }
    /**
     * Null-safe forms of desert and taiga, for callers that may hold no biome.
     */
    public static boolean desertBiome(Holder<Biome> b) { return b != null && desert(b); }
    public static boolean taigaBiome(Holder<Biome> b) { return b != null && taiga(b); }

    /**
     * Returns the climate biome for this quart column, or null to keep v. Desert and taiga use
     * different salts, so their patches fall in different cells.
     */
    public static Holder<Biome> swap(Holder<Biome> v, int qx, int qz) {
        if (v == null) return null;
        if (harsh != null && desert(v) && patch(qx, qz, 5)) return harsh;
        if (winter != null && taiga(v) && patch(qx, qz, 9)) return winter;
        return null;
    }

    /**
     * Repaints a chunk into the climate biome it was traded to.
     */
    public static void decorate(ChunkAccess chunk) {
        ChunkPos at = chunk.getPos();
        BlockPos.MutableBlockPos m = new BlockPos.MutableBlockPos();
        for (int x = at.getMinBlockX(); x < at.getMinBlockX() + 16; x++) {
            for (int z = at.getMinBlockZ(); z < at.getMinBlockZ() + 16; z++) {
                // One biome per column, sampled at the surface: shifting the height right by 2
                // turns a block y into a quart y, e.g. y 71 gives quart 17.
                Holder<Biome> b = chunk.getNoiseBiome(QuartPos.fromBlock(x),
                        chunk.getHeight(Heightmap.Types.WORLD_SURFACE, x, z) >> 2,
                        QuartPos.fromBlock(z));
                if (b.is(HARSH_DESERT)) paintDesert(chunk, m, x, z);
                else if (b.is(WINTER_FOREST)) paintWinter(chunk, m, x, z);
            }
        }
    }

    /**
     * Removed players and players outside a server level are skipped.
     */
    public static void tickPlayer(ServerPlayer p) {
        if (!(p.level() instanceof ServerLevel level) || p.isRemoved()) return;
        Holder<Biome> at = level.getBiome(p.blockPosition());

        if (at.is(WINTER_FOREST)) {
            // Every 200 game ticks (10 s at 20 ticks per second), clear weather is cut short and
            // rain forced for 12000 ticks. A storm already running is not restarted.
            if (level.getGameTime() % 200 == 0 && !level.isRaining()) {
                WeatherData wd = level.getWeatherData();
                wd.setClearWeatherTime(0);
                wd.setRaining(true);
                wd.setRainTime(12000);
                wd.setThundering(false);
            }
            blizzard(level, p);
        } else {
            // Leaving the forest resets exposure, so strength builds from zero again on return.
            BLIZZARD.remove(p.getUUID());
            p.removeEffect(ModEffects.BLIZZARD);
        }
        // Outside the desert the timer is dropped, so each visit starts a fresh ten-minute wait.
        if (at.is(HARSH_DESERT)) hotflash(p);
        else NEXT_FLASH.remove(p.getUUID());
    }

    /**
     * Blizzard: the longer a player stands in it, the stronger the effect, and he is frozen now and then. Living
     * things around him that stand in the winter forest are frozen too, unless spared.
     */
    private static void blizzard(ServerLevel level, ServerPlayer p) {
        // The pelt clears exposure just as leaving does.
        if (EquipSlots.wearing(p, ModItems.FLAME_PELT)) {
            BLIZZARD.remove(p.getUUID());
            p.removeEffect(ModEffects.BLIZZARD);
            return;
        }
        // One count per call. The amplifier rises a step every 600 counts (30 s), capped at 4 from
        // 2400 on.
        int ticks = BLIZZARD.merge(p.getUUID(), 1, Integer::sum);
        int amp = Math.min(4, ticks / 600);

        // Re-applied every call with 80 ticks, so it only runs out 80 ticks after the calls stop;
        // leaving or the pelt removes it at once.
        p.addEffect(new MobEffectInstance(ModEffects.BLIZZARD, 80, amp, true, false, true));

        if (p.tickCount % 40 == 0) freeze(p);

        // Others are scanned every 20 player ticks within 32 blocks. One is frozen only if it
        // stands in the winter forest and its own tick count falls in the first half of a
        // 40-tick span at that scan, which is every other scan.
        if (p.tickCount % 20 != 0) return;
        for (LivingEntity e : level.getEntitiesOfClass(LivingEntity.class, p.getBoundingBox().inflate(32))) {
            if (e == p || spared(e)) continue;
            if (level.getBiome(e.blockPosition()).is(WINTER_FOREST) && (e.tickCount % 40 < 20)) freeze(e);
        }
    }

    private static void freeze(LivingEntity e) {
        // Raises frozen ticks to at least 140 and never shortens a longer freeze; each call also
        // deals 1 freeze damage.
        e.setTicksFrozen(Math.max(e.getTicksFrozen(), 140));
        e.hurt(e.level().damageSources().freeze(), 1.0F);
    }

    /** Wolves, cold-natured mobs and players wearing a flame pelt are left alone. */
    private static boolean spared(LivingEntity e) {
        if (e instanceof Wolf) return true;
        // The pelt spares only server-side players.
        if (e instanceof Player p && p instanceof ServerPlayer sp && EquipSlots.wearing(sp, ModItems.FLAME_PELT))
            return true;
        // Matched by substring of the type path in any namespace. Any type whose path merely
        // contains one of these words, such as "ice" inside a longer word, is spared too.
        String path = BuiltInRegistries.ENTITY_TYPE.getKey(e.getType()).getPath();
        return path.contains("frost") || path.contains("ice") || path.contains("blizz")
                || path.contains("stray") || path.contains("snow") || path.contains("polar");
    }

    /**
     * Heatflash: strikes ten to eleven minutes of real time apart. Held off by the water blanket.
     */
    private static void hotflash(ServerPlayer p) {
        if (EquipSlots.wearing(p, ModItems.WATER_BLANKET)) {
            NEXT_FLASH.remove(p.getUUID());   // the timer starts over once the blanket comes off
            return;
        }
        // Wall clock, not game ticks, so a lagging server does not stretch the interval.
        long now = System.currentTimeMillis();
        // The first flash comes a full 600 000 ms (10 min) after arriving.
        long due = NEXT_FLASH.computeIfAbsent(p.getUUID(), u -> now + 600_000);
        if (now < due) return;
        // The next flash is 600 000 to 659 999 ms out, that is ten to eleven minutes.
        NEXT_FLASH.put(p.getUUID(), now + 600_000 + p.getRandom().nextInt(60_000));

        // Damage is 1 to 3, as nextInt(3) gives 0 to 2.
        p.hurt(p.level().damageSources().onFire(), 1.0F + p.getRandom().nextInt(3));
        p.addEffect(new MobEffectInstance(
                MobEffects.BLINDNESS, 40, 0));
        p.addEffect(new MobEffectInstance(
                MobEffects.NAUSEA, 200, 2));
        p.addEffect(new MobEffectInstance(
                MobEffects.MINING_FATIGUE, 200, 0));
        p.addEffect(new MobEffectInstance(ModEffects.HOTFLASH, 200, 0));
    }

    /**
     * Grows a winter sapling by placing a vanilla tree feature.
     */
    public static boolean growWinter(LevelAccessor level, BlockPos pos,
                                     RandomSource rand) {
        return VanillaTreeGrow.place(level, pos, rand, "winter_grown");
    }

    public static boolean growDead(LevelAccessor level, BlockPos pos,
                                   RandomSource rand) {
        return growTree(level, pos, rand, false);
    }

    /** Checks the ground, then builds a trunk with either two branches (dead) or a leaf crown (winter). */
    private static boolean growTree(LevelAccessor level, BlockPos pos,
                                    RandomSource rand, boolean winter) {
        BlockState beneath = level.getBlockState(pos.below());
        if (winter) {
            if (!beneath.is(Blocks.SNOW_BLOCK)
                    && !beneath.is(Blocks.GRASS_BLOCK)
                    && !beneath.is(Blocks.DIRT)
                    && !beneath.is(Blocks.SNOW)) return false;
        } else {
            // A dead tree needs sand, dirt, grass or red rock right under the sapling. Red rock
            // counts only once it is registered.
            if (!beneath.is(Blocks.SAND)
                    && !beneath.is(Blocks.DIRT)
                    && !beneath.is(Blocks.GRASS_BLOCK)
                    && !(RedRock.ROCK != null && beneath.is(RedRock.ROCK))) return false;
        }

        WoodFamily wood = winter ? WINTER : DEAD_WOOD;
        // Wood not yet registered: nothing is grown.
        if (wood == null) return false;

        // A dead trunk is 4 to 6 logs, counting the sapling's own block, which the first log
        // replaces.
        int tall = winter ? 6 + rand.nextInt(3) : 4 + rand.nextInt(3);
        for (int dy = 0; dy < tall; dy++) {
            // Flag 2 sends the change to clients without notifying neighbours.
            level.setBlock(pos.above(dy), wood.log.defaultBlockState()
                    .setValue(RotatedPillarBlock.AXIS,
                            Direction.Axis.Y), Block.UPDATE_CLIENTS);
        }

        // Branches sit beside the top log along Z, matching their north-south direction, and
        // replace whatever block is there.
        if (!winter) {
            // the dead tree gets one branch north and one south
            level.setBlock(pos.above(tall - 1).north(), wood.log.defaultBlockState()
                    .setValue(RotatedPillarBlock.AXIS,
                            Direction.Axis.Z), Block.UPDATE_CLIENTS);
            level.setBlock(pos.above(tall - 1).south(), wood.log.defaultBlockState()
                    .setValue(RotatedPillarBlock.AXIS,
                            Direction.Axis.Z), Block.UPDATE_CLIENTS);
            return true;
        }

        // winter crown: narrower at the top, corners left out
        BlockPos top = pos.above(tall - 1);
        var leaves = wood.leaves.defaultBlockState()
                .setValue(LeavesBlock.PERSISTENT, true);
        for (int dy = -2; dy <= 1; dy++) {
            int r = dy == 1 ? 1 : 2;
            for (int dx = -r; dx <= r; dx++)
                for (int dz = -r; dz <= r; dz++) {
                    if (Math.abs(dx) == r && Math.abs(dz) == r) continue;
                    BlockPos lp = top.offset(dx, dy, dz);
                    if (level.getBlockState(lp).isAir()) level.setBlock(lp, leaves, Block.UPDATE_CLIENTS);
                }
        }
        return true;
    }

    private static void paintDesert(ChunkAccess chunk, BlockPos.MutableBlockPos m, int x, int z) {
        if (RedRock.ROCK == null) return;   // no rock block registered, nothing to paint with
        // Runs from two blocks above the generation surface down to the bottom of the world, so
        // buried sand and sandstone become rock too, not only the top layer.
        int surface = chunk.getHeight(Heightmap.Types.WORLD_SURFACE_WG, x, z);
        var rock = RedRock.ROCK.defaultBlockState();
        for (int y = surface + 2; y >= chunk.getMinY(); y--) {
            m.set(x, y, z);
            BlockState s = chunk.getBlockState(m);
            if (sandFamily(s)) chunk.setBlockState(m, rock, 0);
        }
    }

    /**
     * Vanilla sand, red sand, suspicious sand and every sandstone block, matched by registry name.
     */
    private static boolean sandFamily(BlockState s) {
        Identifier id =
                BuiltInRegistries.BLOCK.getKey(s.getBlock());
        // Only vanilla blocks count; a modded block with sandstone in its path is left alone.
        if (id == null || !"minecraft".equals(id.getNamespace())) return false;
        String p = id.getPath();
        return "sand".equals(p) || "red_sand".equals(p) || "suspicious_sand".equals(p)
                || p.contains("sandstone");
    }

    private static void paintWinter(ChunkAccess chunk, BlockPos.MutableBlockPos m, int x, int z) {
        int surface = chunk.getHeight(Heightmap.Types.MOTION_BLOCKING, x, z);
        // Bottom of the world up to 8 above the surface, capped at the chunk top so y never leaves
        // the chunk.
        for (int y = chunk.getMinY(); y < surface + 8 && y < chunk.getMinY() + chunk.getHeight(); y++) {
            m.set(x, y, z);
            BlockState s = chunk.getBlockState(m);
            // Without winter wood nothing in the column changes, the snow included, since this
            // returns before the snow step.
            if (WINTER == null) return;
            if (s.is(Blocks.SPRUCE_LOG)
                    || s.is(Blocks.SPRUCE_WOOD)) {
                // Keeps the spruce block's axis, so sideways logs stay sideways.
                chunk.setBlockState(m, WINTER.log.defaultBlockState().setValue(
                        RotatedPillarBlock.AXIS,
                        s.getValue(RotatedPillarBlock.AXIS)), 0);
            } else if (s.is(Blocks.SPRUCE_LEAVES)) {
                // Persistent, so the swapped leaves do not decay.
                chunk.setBlockState(m, WINTER.leaves.defaultBlockState().setValue(
                        LeavesBlock.PERSISTENT, true), 0);
            }
        }
        // The heightmap gives the top block, so the snow goes one above it.
        m.set(x, surface + 1, z);
        // A single snow layer goes only on air resting on a solid block.
        if (chunk.getBlockState(m).isAir()
                && chunk.getBlockState(m.below()).isSolid()) {
            chunk.setBlockState(m, Blocks.SNOW.defaultBlockState()
                    .setValue(SnowLayerBlock.LAYERS, 1), 0);
        }
    }

    private static boolean desert(Holder<Biome> b) { return b.is(Biomes.DESERT); }

    private static boolean taiga(Holder<Biome> b) {
        return b.is(Biomes.TAIGA) || b.is(Biomes.SNOWY_TAIGA)
                || b.is(Biomes.OLD_GROWTH_PINE_TAIGA) || b.is(Biomes.OLD_GROWTH_SPRUCE_TAIGA);
    }

    /** One cell in twenty-three, cells being 96 quarts wide, picked by a salted hash. */
    private static boolean patch(int qx, int qz, int salt) {
        // floorDiv keeps cells whole across zero: quart -1 lands in cell -1, not 0. 96 quarts are
        // 384 blocks.
        int cx = Math.floorDiv(qx, 96);
        int cz = Math.floorDiv(qz, 96);
        // The long constants widen cx and cz before multiplying, so nothing overflows an int.
        // Multiplication binds before XOR.
        long h = cx * 341873128712L ^ cz * 132897987541L ^ salt;
        // Unsigned remainder keeps a negative hash in 0..22, so exactly one residue in 23 is
        // picked.
        return Long.remainderUnsigned(h, 23) == 0;
    }
}

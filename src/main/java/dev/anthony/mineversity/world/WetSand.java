/*
 * Repaints an overworld chunk's low ground as it is generated. It first picks the 16-block
 * sections from the bottom up to sea level whose palettes may hold sand, wet ground or salt. It
 * then walks each column once, using the biome to choose between wet sand and wet dirt. Matching
 * blocks are switched to the chosen kind, and any salt variant is switched to the chosen ore. A
 * second pass per column then places new salt ore, based on a hash of its position, into wet
 * ground that sits on a solid block under water. Desert, harsh desert and oasis columns are left
 * alone.
 */
package dev.anthony.mineversity.world;

import dev.anthony.mineversity.block.ModBlocks;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Holder;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.tags.BiomeTags;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.biome.Biome;
import net.minecraft.world.level.biome.Biomes;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.chunk.ChunkAccess;
import net.minecraft.world.level.chunk.LevelChunkSection;
import net.minecraft.world.level.material.Fluids;

/**
 * Turns sand at or below sea level into wet sand (beaches) or wet dirt (elsewhere), and seeds salt
 * into it under water.
 */
public final class WetSand {
    /**
     * Also the top Y painted; each strip's upper end is capped here.
     */
    public static final int SEA_LEVEL = 63;

    /**
     * 1 in 28.
     */
    private static final int SALT_ODDS = 28;

    private WetSand() {
    }

    /**
     * Repaints sand, wet ground and salt blocks up to sea level in an overworld chunk, skipping desert
     * and oasis columns, then places salt ore.
     */
    public static void paint(ServerLevel world, ChunkAccess chunk) {
        // The block fields are checked for null, and the optional salt blocks are guarded again
        // below.
        if (world.dimension() != Level.OVERWORLD || ModBlocks.WET_SAND == null || ModBlocks.WET_DIRT == null) return;

        final int bottom = chunk.getMinY();
        // Offset of sea level from the chunk's bottom. With a bottom of -64 this is 127, so
        // topSection is 7 and sections 0 to 7 cover y -64 to 63.
        final int floor = SEA_LEVEL - bottom;
        final LevelChunkSection[] sections = chunk.getSections();
        // The cap keeps the index inside the chunk when sea level lies above its top section.
        final int topSection = Math.min(floor >> 4, sections.length - 1);
        int[] yFrom = new int[topSection + 1];
        int[] yTo = new int[topSection + 1];
        int strips = 0;
        for (int i = 0; i <= topSection; i++) {
            // Only sections that may hold a paintable block are scanned.
            if (sections[i].maybeHas(WetSand::canPaint)) {
                yFrom[strips] = bottom + (i << 4);
                // Each strip spans one section, but the last one stops at sea level: with a bottom
                // of -64, section 7 runs from y 48 to 63.
                yTo[strips] = Math.min(SEA_LEVEL, yFrom[strips] + 15);
                strips++;
            }
        }
        // No section can hold a paintable block, so the column loops are skipped entirely.
        if (strips == 0) return;

        final int cx = chunk.getPos().getMinBlockX();
        final int cz = chunk.getPos().getMinBlockZ();
        final BlockState sandDamp = ModBlocks.WET_SAND.defaultBlockState();
        final BlockState dirtDamp = ModBlocks.WET_DIRT.defaultBlockState();
        // Null when the salt variant blocks do not exist; ore conversion and salting are then
        // skipped for that kind.
        final BlockState sandOre = ModBlocks.WET_SAND_SALT == null ? null : ModBlocks.WET_SAND_SALT.defaultBlockState();
        final BlockState dirtOre = ModBlocks.WET_DIRT_SALT == null ? null : ModBlocks.WET_DIRT_SALT.defaultBlockState();
        final BlockPos.MutableBlockPos cursor = new BlockPos.MutableBlockPos();

        for (int sx = 0; sx < 16; sx++) {
            final int x = cx + sx;
            for (int sz = 0; sz < 16; sz++) {
                final int z = cz + sz;
                // The biome just below sea level decides between sand and dirt.
                final Holder<Biome> biome = chunk.getNoiseBiome(x >> 2, 15, z >> 2);
                // One biome is read per column, so the columns of a 4x4 noise cell share the same
                // choice.
                if (biome.is(Biomes.DESERT) || biome.is(ClimateWorld.HARSH_DESERT) || biome.is(OasisLayout.KEY)) continue;
                final boolean wetSand = biome.is(BiomeTags.IS_BEACH);

                for (int strip = 0; strip < strips; strip++) {
                    for (int y = yFrom[strip]; y <= yTo[strip]; y++) {
                        cursor.set(x, y, z);
                        final BlockState now = chunk.getBlockState(cursor);

                        // Blocks already wet are rewritten only when the biome wants the other
                        // kind, so painting the same chunk again changes nothing.
                        if (now.is(Blocks.SAND) || now.is(ModBlocks.WET_SAND) || now.is(ModBlocks.WET_DIRT)) {
                            final BlockState want = wetSand ? sandDamp : dirtDamp;
                            if (!now.is(want.getBlock())) chunk.setBlockState(cursor, want, 512);
                        } else if (now.is(ModBlocks.SALT_ORE)
                                || (sandOre != null && now.is(ModBlocks.WET_SAND_SALT))
                                || (dirtOre != null && now.is(ModBlocks.WET_DIRT_SALT))) {
                            // Plain salt ore and either wet variant all become the variant that
                            // matches this column's biome; when that variant is null, the block
                            // stays as it is.
                            BlockState ore = wetSand ? sandOre : dirtOre;
                            if (ore != null && !now.is(ore.getBlock()))
                                chunk.setBlockState(cursor, ore, 512);
                        }
                    }
                }

                // Second pass, once the column is painted: salt goes only into wet ground on a solid
                // block and under water.
                for (int strip = 0; strip < strips; strip++) {
                    salt(chunk, cursor, x, z, yFrom[strip], yTo[strip], bottom, wetSand);
                }
            }
        }
    }

    /**
     * Used with maybeHas, which checks a section's palette, so whole sections with none of these
     * blocks are never read block by block.
     */
    private static boolean canPaint(final BlockState state) {
        return state.is(Blocks.SAND)
                || holds(state, ModBlocks.WET_SAND)
                || holds(state, ModBlocks.WET_DIRT)
                || holds(state, ModBlocks.SALT_ORE)
                || holds(state, ModBlocks.WET_SAND_SALT)
                || holds(state, ModBlocks.WET_DIRT_SALT);
    }

    /**
     * Null-safe membership test, because the mod's block fields may be null.
     */
    private static boolean holds(final BlockState state, final net.minecraft.world.level.block.Block block) {
        return block != null && state.is(block);
    }

    private static void salt(ChunkAccess chunk, BlockPos.MutableBlockPos cursor,
                             final int x, final int z, final int yFrom, final int yTo, final int bottom, final boolean wetSand) {
        final net.minecraft.world.level.block.Block ore = wetSand ? ModBlocks.WET_SAND_SALT : ModBlocks.WET_DIRT_SALT;
        final net.minecraft.world.level.block.Block damp = wetSand ? ModBlocks.WET_SAND : ModBlocks.WET_DIRT;
        if (ore == null || damp == null) return;

        final int height = chunk.getHeight();
        final BlockState candidate = ore.defaultBlockState();
        for (int y = yFrom; y <= yTo; y++) {
            cursor.set(x, y, z);
            // The y bounds keep both neighbour reads below inside the chunk's height range. The
            // block above may lie above sea level even though y does not.
            if (!chunk.getBlockState(cursor).is(damp) || y <= bottom || y + 1 >= bottom + height) continue;
            cursor.set(x, y - 1, z);
            if (!chunk.getBlockState(cursor).isSolidRender()) continue; // never above a non-solid block
            cursor.set(x, y + 1, z);
            BlockState roof = chunk.getBlockState(cursor);
            if (!(roof.getFluidState().is(Fluids.WATER) || roof.is(Blocks.BUBBLE_COLUMN))) continue;
            // Folding y into the second argument gives each height in a column its own value. At x
            // 5, z 10 and y 40, the call is mix(5, 1250, 2601).
            long hash = FabledLayout.mix(x, z + y * 31, 2601);
            // floorMod keeps negative hashes in 0 to 27; only 0 places salt.
            if (Math.floorMod(hash, SALT_ODDS) != 0) continue;
            cursor.set(x, y, z);
            chunk.setBlockState(cursor, candidate, 512);
        }
    }
}

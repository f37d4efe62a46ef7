/*
 * Generates one castle per plains cell of FabledLayout while chunks are built, with each chunk
 * writing only its own share. build finds the cell centre shared by every chunk of the castle and
 * checks it is covered and not a forest clearing. It then places whichever of a 4×2×4 grid of NBT
 * template sections overlap the chunk, clipped to the chunk's column and run through the castle's
 * processor list. placeFixtures then scans down to solid floors and seats trial spawners, loot
 * chests, the two boss blocks and the side-room encounters, with positions drawn from
 * FabledLayout.mix so every chunk computes the same layout. choose and its helpers map an offset
 * from the centre to a block state for a procedural shell.
 */
package dev.anthony.mineversity.world;

import dev.anthony.mineversity.Mineversity;
import dev.anthony.mineversity.block.AncientRock;
import dev.anthony.mineversity.block.FabledWood;
import dev.anthony.mineversity.block.LuminousCrystal;
import dev.anthony.mineversity.block.MagusBossBlock;
import dev.anthony.mineversity.block.MagusBossBlockEntity;
import dev.anthony.mineversity.block.ShardBossBlock;
import dev.anthony.mineversity.block.ShardBossBlockEntity;
import dev.anthony.mineversity.block.SteelBlocks;
import dev.anthony.mineversity.entity.HostileFamilies;

import java.util.ArrayList;
import java.util.List;
import java.util.Optional;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.Registry;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.Identifier;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.WorldGenRegion;
import net.minecraft.util.RandomSource;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.block.AmethystClusterBlock;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.Mirror;
import net.minecraft.world.level.block.Rotation;
import net.minecraft.world.level.block.StairBlock;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.chunk.ChunkAccess;
import net.minecraft.world.level.chunk.ProtoChunk;
import net.minecraft.world.level.levelgen.structure.BoundingBox;
import net.minecraft.world.level.levelgen.structure.templatesystem.StructurePlaceSettings;
import net.minecraft.world.level.levelgen.structure.templatesystem.StructureProcessor;
import net.minecraft.world.level.levelgen.structure.templatesystem.StructureProcessorList;
import net.minecraft.world.level.levelgen.structure.templatesystem.StructureTemplate;
import net.minecraft.world.level.levelgen.structure.templatesystem.StructureTemplateManager;

/**
 * Fabled castles.
 *
 * <p>The shell is placed from a grid of Structure NBT sections.</p>
 */
public final class FabledCastle {

    /** Half-extent of the castle's force shell. */
    public static final int HALF = 48;

    /**
     * Outer wall height in dy above the floor: the crenellated top sits at dy 20 and the inner
     * ceiling at dy 19.
     */
    private static final int WALL_H = 20;
    /**
     * Corner towers rise to dy 30, where their plank roof is laid.
     */
    private static final int TOWER_H = 30;
    /**
     * Width of each corner tower square, which spans |dx| and |dz| from 39 to 48.
     */
    private static final int TOWER = 9;
    private static final int KEEP = HALF - 30;      // keep wall, 18
    /**
     * Treasure pile radius, 12 by Chebyshev distance; gallery offsets count from it too, e.g.
     * TREASURE + 23 = 35 is the inner gallery wall.
     */
    private static final int TREASURE = HALF - 36;
    /**
     * Basement depth: its floor is at dy -12 and its plank ceiling at dy -1.
     */
    private static final int BASEMENT = HALF - 36;
    /**
     * Flags for template placement: the client-update bit 2 (the same as Block.UPDATE_CLIENTS used
     * by seat) together with the 512 bit.
     */
    private static final int PLACE_FLAGS = 2 | 512;
    /**
     * Section origins relative to minX; with widths 48, 48, 48 and 16 they tile exactly 160 blocks
     * (144 + 16).
     */
    private static final int[] PIECE_X = {0, 48, 96, 144};
    /**
     * Vertical origins from minY: the lower layer is 40 tall and the upper 48, so the stack covers
     * 88 blocks from floorY - 4.
     */
    private static final int[] PIECE_Y = {0, 40};
    /**
     * Z origins pair with depths 47, 48, 48 and 17, ending at 143 + 17 = 160 to match the X span.
     */
    private static final int[] PIECE_Z = {0, 47, 95, 143};

    /**
     * Holds only static generation helpers, so it is never instantiated.
     */
    private FabledCastle() {
    }

    /** True when {@code (x, z)} sits under a Fabled castle force border. */
    public static boolean covers(int x, int z) {
        // Jungle columns never hold a castle.
        if (FabledLayout.jungleColumn(x, z)) {
            return false;
        }
        // Only PLAINS cells inside the layout can hold a castle.
        if (FabledLayout.kind(x, z) != FabledLayout.Kind.PLAINS || !FabledLayout.inside(x, z)) {
            return false;
        }
        // A square of side 97 around the cell centre: an offset of 48 is covered and 49 is not.
        return Math.abs(x - centerX(x)) <= HALF && Math.abs(z - centerZ(z)) <= HALF;
    }

    /**
     * Called once per generated chunk; every chunk of the castle recomputes the same centre, so
     * the sections line up across chunk borders with no shared state.
     */
    public static void build(ChunkAccess chunk, WorldGenRegion level) {
        // The template manager comes from the ServerLevel, so if the region is not backed by one,
        // neither sections nor fixtures are placed.
        if (!(level.getLevel() instanceof ServerLevel serverLevel)) {
            return;
        }
        ChunkPos pos = chunk.getPos();
        int cx0 = pos.getMinBlockX();
        int cz0 = pos.getMinBlockZ();
        // Sampling the chunk's middle maps every chunk in a cell to the same centre through
        // centerX and centerZ.
        int centerX = centerX(cx0 + 8);
        int centerZ = centerZ(cz0 + 8);
        // Both checks run at the centre, so a cell gets either the whole castle or none of it.
        if (!covers(centerX, centerZ) || FabledLayout.forestColumn(centerX, centerZ)) {
            // a forest clearing overrides the castle
            return;
        }
        int floorY = FabledLayout.floorY(centerX, centerZ);
        // The sections span a 160-block square; chunks outside it get nothing.
        int minX = centerX - 80;
        // Sections start four blocks below the floor height, so the lower layer reaches into the
        // ground.
        int minY = floorY - 4;
        int minZ = centerZ - 80;
        // Rejects chunks outside the 160-block square; for example, a chunk starting at centerX +
        // 80 exceeds minX + 159 = centerX + 79 and is skipped.
        if (cx0 > minX + 159 || cx0 + 15 < minX
                || cz0 > minZ + 159 || cz0 + 15 < minZ) {
            return;
        }
        // The placement box is this chunk's full column, so templates that cross chunk borders
        // write only the blocks inside this chunk.
        BoundingBox chunkBox = new BoundingBox(cx0, chunk.getMinY(), cz0,
                cx0 + 15, chunk.getMinY() + chunk.getHeight() - 1, cz0 + 15);
        StructurePlaceSettings placement = new StructurePlaceSettings()
                .setRotation(Rotation.NONE)
                .setMirror(Mirror.NONE)
                .setIgnoreEntities(false)
                .setBoundingBox(chunkBox);
        // Processors are added in the list's stored order; if the list is missing, sections are
        // placed unprocessed.
        for (StructureProcessor processor : processors(level)) {
            placement.addProcessor(processor);
        }
        StructureTemplateManager templates = serverLevel.getStructureTemplateManager();
        // The seed is derived from the centre with salt 61 and masked to a non-negative 32-bit
        // value, so every chunk of one castle starts from the same seed.
        RandomSource placementRandom = RandomSource.create(
                FabledLayout.mix(centerX, centerZ, 61) & 0xffffffffL);
        for (int xIndex = 0; xIndex < PIECE_X.length; xIndex++) {
            for (int yIndex = 0; yIndex < PIECE_Y.length; yIndex++) {
                for (int zIndex = 0; zIndex < PIECE_Z.length; zIndex++) {
                    int sectionX = minX + PIECE_X[xIndex];
                    int sectionY = minY + PIECE_Y[yIndex];
                    int sectionZ = minZ + PIECE_Z[zIndex];
                    // Edge sections are narrower: the last X column is 16 wide, the first Z row 47
                    // deep and the last 17 deep; the rest are 48.
                    int sizeX = xIndex == PIECE_X.length - 1 ? 16 : 48;
                    int sizeY = yIndex == 0 ? 40 : 48;
                    int sizeZ = zIndex == 0 ? 47 : (zIndex == 3 ? 17 : 48);
                    // Half-open overlap test of the section extent [start, start + size) against
                    // the chunk's inclusive range; e.g. the section at minX + 144 with width 16
                    // spans minX + 144 to minX + 159.
                    if (sectionX > cx0 + 15 || sectionX + sizeX <= cx0
                            || sectionZ > cz0 + 15 || sectionZ + sizeZ <= cz0
                            || sectionY > chunkBox.maxY()
                            || sectionY + sizeY <= chunkBox.minY()) {
                        continue;
                    }
                    // Ids follow the grid indices, e.g. t_3_1_0 for the last X column, upper layer
                    // and first Z row.
                    Identifier sectionId = Mineversity.id(
                            "overhaul/fabled_castle/t_" + xIndex + "_" + yIndex + "_" + zIndex);
                    Optional<StructureTemplate> section = templates.get(sectionId);
                    // A section with no loaded template is skipped and leaves a gap in the shell.
                    if (section.isEmpty()) {
                        continue;
                    }
                    BlockPos placePos = new BlockPos(sectionX, sectionY, sectionZ);
                    // The position is also the pivot; with Rotation.NONE and Mirror.NONE the
                    // section is placed unturned at its origin.
                    section.get().placeInWorld(level, placePos, placePos, placement,
                            placementRandom, PLACE_FLAGS);
                }
            }
        }
        // Fixtures run after the shell so onFloor can find the floors that the sections have just
        // placed.
        placeFixtures(chunk, level);
    }

    /**
     * Resolves the castle's processor list from the region's registries and copies its processors;
     * an absent key yields an empty list.
     */
    private static List<StructureProcessor> processors(WorldGenRegion level) {
        List<StructureProcessor> processors = new ArrayList<>();
        Registry<StructureProcessorList> registry = level.registryAccess()
                .lookupOrThrow(Registries.PROCESSOR_LIST);
        ResourceKey<StructureProcessorList> key = ResourceKey.create(
                Registries.PROCESSOR_LIST,
                Mineversity.id("overhaul/fabled_castle"));
        registry.get(key).ifPresent(holder -> processors.addAll(holder.value().list()));
        return processors;
    }

    /**
     * floorDiv rounds negative coordinates down, so x = -1 falls in the cell that ends at -1, and
     * the result is that cell's start plus CELL / 2.
     */
    private static int centerX(int x) {
        return Math.floorDiv(x, FabledLayout.CELL) * FabledLayout.CELL + FabledLayout.CELL / 2;
    }

    private static int centerZ(int z) {
        return Math.floorDiv(z, FabledLayout.CELL) * FabledLayout.CELL + FabledLayout.CELL / 2;
    }

    /** The block the castle shell should hold at this position, or {@code null} to leave the ground. */
    private static BlockState choose(int dx, int dy, int dz, int rot) {
        // Works on offsets from the centre (dy from the floor). The order of the checks sets
        // priority: the stairway cuts through floor and basement, and the towers are resolved
        // before the wall-height cutoff.
        int adx = Math.abs(dx);
        int adz = Math.abs(dz);
        // The shell spans dy -12 to 30 inside the square; anything outside returns null and leaves
        // the terrain.
        if (adx > HALF || adz > HALF || dy < -BASEMENT || dy > TOWER_H) {
            return null;
        }
        // Checked first so the stair shaft can cut through the dy 0 floor and the basement
        // ceiling.
        BlockState stair = stairway(dx, dy, dz);
        if (stair != null) {
            return stair;
        }
        if (dy < 0) {
            return basement(dx, dy, dz);
        }
        // Corner squares where both offsets are at least 39 belong to the towers at any height
        // from 0 to 30.
        if (adx >= HALF - TOWER && adz >= HALF - TOWER) {
            return tower(dx, dy, dz);
        }
        // Outside the towers nothing is built above the wall top at dy 20.
        if (dy > WALL_H) {
            return null;
        }
        if (dy == 0) {
            return AncientRock.COBBLED.defaultBlockState();
        }
        boolean perimeter = adx == HALF || adz == HALF;
        // south gate: an archway through the wall at dz == HALF
        boolean gate = dz == HALF && adx <= 2 && dy >= 1 && dy <= 6;
        // Five blocks wide (|dx| ≤ 2): a plank sill at dy 1 and an open arch from dy 2 to 6.
        if (gate) {
            return dy == 1 ? FabledWood.PLANKS.defaultBlockState() : Blocks.AIR.defaultBlockState();
        }
        // scattered windows in the outer wall
        boolean archer = perimeter && dy >= 7 && dy <= 10
                && adx > 3 && adz > 3 && Math.floorMod(dx * 3 + dz, 5) == 0;
        if (archer) {
            return Blocks.AIR.defaultBlockState();
        }
        if (perimeter) {
            if (dy == WALL_H) {
                // crenellations along the wall top
                return Math.floorMod(dx + dz, 2) == 0
                        ? AncientRock.BRICKS.defaultBlockState() : Blocks.AIR.defaultBlockState();
            }
            // The lowest two courses above the floor are cobbled and the rest is brick.
            return dy <= 2 ? AncientRock.COBBLED.defaultBlockState() : AncientRock.BRICKS.defaultBlockState();
        }
        // footing along the inside of the outer wall
        if ((adx == HALF - 1 || adz == HALF - 1) && dy <= 4) {
            return AncientRock.COBBLED.defaultBlockState();
        }
        // keep: the inner wall ring
        if (adx == KEEP || adz == KEEP) {
            // The ring opens three blocks wide where it crosses each axis (min offset ≤ 1), with a
            // plank sill at dy 1.
            boolean keepGate = Math.min(adx, adz) <= 1 && dy >= 1 && dy <= 5;
            if (keepGate) {
                return dy == 1 ? FabledWood.PLANKS.defaultBlockState() : Blocks.AIR.defaultBlockState();
            }
            // At dy 20 the keep ring is not closed here, so the column falls through to the checks
            // below.
            if (dy < WALL_H) {
                return dy <= 4 ? AncientRock.COBBLED.defaultBlockState() : AncientRock.BRICKS.defaultBlockState();
            }
        }
        // The pile can only appear inside the keep ring.
        if (adx < KEEP && adz < KEEP) {
            BlockState treasure = pile(dx, dy, dz);
            if (treasure != null) {
                return treasure;
            }
        }
        // The gallery is checked before the generic floors so its rooms keep their own floor, roof
        // and walls.
        BlockState gallery = gallery(dx, dy, dz, rot);
        if (gallery != null) {
            return gallery;
        }
        // planked floor and ceiling, with hanging crystals and floor torches between
        if (dy == 1 || dy == WALL_H - 1) {
            return FabledWood.PLANKS.defaultBlockState();
        }
        // Crystal clusters hang at dy 18, one below the dy 19 ceiling, on a 4-block grid, and only
        // over columns whose pile top is lower.
        if (dy == KEEP && Math.floorMod(dx, 4) == 0 && Math.floorMod(dz, 4) == 0
                && pileTop(dx, dz) < dy) {
            return cluster();
        }
        // Floor torches sit at dy 2 on a 7-block grid with 4 < |d| < 33, and only where pileTop is
        // at most 2, so the pile's inner columns get none.
        if (dy == 2 && adx > 4 && adz > 4 && adx < TREASURE + 21 && adz < TREASURE + 21
                && Math.floorMod(dx, 7) == 0 && Math.floorMod(dz, 7) == 0 && pileTop(dx, dz) <= dy) {
            return Blocks.TORCH.defaultBlockState();
        }
        // Everything else between floor and ceiling is cleared; dy 20 inside the walls returns
        // null.
        if (dy > 1 && dy < WALL_H - 1) {
            return Blocks.AIR.defaultBlockState();
        }
        return null;
    }

    private static BlockState tower(int dx, int dy, int dz) {
        // Tower block for a corner square: walls on both the outer (48) and inner (39) edges, with
        // plank floors at dy 1, 8 and 16 and a plank roof at dy 30.
        int adx = Math.abs(dx);
        int adz = Math.abs(dz);
        boolean perimeter = adx == HALF || adz == HALF || adx == HALF - TOWER || adz == HALF - TOWER;
        if (dy == 0) {
            return AncientRock.COBBLED.defaultBlockState();
        }
        if (perimeter && dy < TOWER_H) {
            // doorway through the inner tower wall at ground level
            boolean column = adx == HALF - TOWER || adz == HALF - TOWER;
            // The inner wall opens where the other offset is 43–45, a 3-wide, 4-high doorway in
            // the middle of the tower side.
            if (column && dy >= 1 && dy <= 4 && Math.abs((adx == HALF - TOWER ? adz : adx) - 44) <= 1) {
                return Blocks.AIR.defaultBlockState();
            }
            return dy <= 3 ? AncientRock.COBBLED.defaultBlockState() : AncientRock.BRICKS.defaultBlockState();
        }
        if (dy == 1 || dy == 8 || dy == 16 || dy == TOWER_H) {
            return FabledWood.PLANKS.defaultBlockState();
        }
        // Clusters hang under the roof at dy 29 on a 3-block grid.
        if (dy == TOWER_H - 1 && Math.floorMod(dx, 3) == 0 && Math.floorMod(dz, 3) == 0) {
            return cluster();
        }
        if (dy < TOWER_H) {
            return Blocks.AIR.defaultBlockState();
        }
        return null;
    }

    /** Height just above the treasure pile at this column; 1 outside the pile. */
    private static int pileTop(int dx, int dz) {
        // Returns 1 + height, the dy of the pile's highest block: 8 at the centre (height 7), 2 at
        // distance 12 (height 1).
        int dist = Math.max(Math.abs(dx), Math.abs(dz));
        if (dist > TREASURE) {
            return 1;
        }
        int height = 7 - dist / 2;
        // At a distance of 12 or less the height is at least 1, so the lower branch applies only
        // if TREASURE changes.
        return height < 1 ? 1 : 1 + height;
    }

    private static BlockState pile(int dx, int dy, int dz) {
        // A stepped pyramid by Chebyshev distance that fills dy 2 to 1 + height, e.g. dy 2–8 at
        // the centre and only dy 2 at the rim.
        int dist = Math.max(Math.abs(dx), Math.abs(dz));
        if (dist > TREASURE || dy < 2) {
            return null;
        }
        int height = 7 - dist / 2;
        if (height < 1 || dy >= 2 + height) {
            return null;
        }
        // mix of four block kinds
        return switch (Math.floorMod(dx * 5 + dy * 3 + dz * 7, 4)) {
            case 0 -> Blocks.GOLD_BLOCK.defaultBlockState();
            case 1 -> Blocks.EMERALD_BLOCK.defaultBlockState();
            case 2 -> Blocks.HAY_BLOCK.defaultBlockState();
            default -> SteelBlocks.byPath("steel_block").defaultBlockState();
        };
    }

    /**
     * Stairs down to the basement along the north-south axis at |dz| 28..46: one step
     * per block of run, with three blocks of headroom above each tread.
     */
    private static BlockState stairway(int dx, int dy, int dz) {
        // The shaft is 3 wide (|dx| ≤ 1) and runs on both the north and south sides between |dz|
        // 28 and 46.
        int adz = Math.abs(dz);
        if (Math.abs(dx) > 1 || adz < 28 || adz > 46 || dy < -12 || dy > 8) {
            return null;
        }
        // The tread drops by one per block toward the centre: |dz| 46 gives dy 7 and |dz| 28 gives
        // dy -11, one above the basement floor.
        int tread = -12 + 1 + (adz - 28);
        if (dy == tread) {
            // Stairs face outward, south for positive dz and north otherwise, along the direction
            // of travel up the stairs.
            Direction facing = dz >= 0 ? Direction.SOUTH : Direction.NORTH;
            return Blocks.COBBLESTONE_STAIRS.defaultBlockState()
                    .setValue(StairBlock.FACING, facing);
        }
        // Headroom is capped at dy 8, so the highest treads get less than three blocks.
        if (dy > tread && dy <= Math.min(8, tread + 3)) {
            return Blocks.AIR.defaultBlockState(); // 3 blocks of headroom
        }
        return null; // below the steps: leave the ground
    }

    private static BlockState basement(int dx, int dy, int dz) {
        // Basement block below the floor: a cobbled box at the outer edge and the dy -12 floor,
        // with a plank ceiling at dy -1.
        int adx = Math.abs(dx);
        int adz = Math.abs(dz);
        boolean shell = adx == HALF || adz == HALF || dy == -BASEMENT;
        if (shell) {
            return AncientRock.COBBLED.defaultBlockState();
        }
        if (dy == -1) {
            return FabledWood.PLANKS.defaultBlockState();
        }
        // brick wall under the keep ring, with openings on the axes
        boolean spine = adx == KEEP || adz == KEEP;
        if (spine && dy > -BASEMENT) {
            // Openings in the wall under the keep are five wide (min offset ≤ 2) and four high,
            // from dy -11 to -8.
            if (Math.min(adx, adz) <= 2 && dy >= -BASEMENT + 1 && dy <= -BASEMENT + 4) {
                return Blocks.AIR.defaultBlockState();
            }
            return AncientRock.BRICKS.defaultBlockState();
        }
        // Torches stand on the basement floor on an 8-block grid, kept two blocks clear of the
        // walls.
        if (dy == -BASEMENT + 1 && adx < HALF - 2 && adz < HALF - 2
                && Math.floorMod(dx, 8) == 0 && Math.floorMod(dz, 8) == 0) {
            return Blocks.TORCH.defaultBlockState();
        }
        return Blocks.AIR.defaultBlockState();
    }

    private static BlockState gallery(int dx, int dy, int dz, int rot) {
        // room ring just inside the outer wall: a hallway and a band of rooms on each side
        int adx = Math.abs(dx);
        int adz = Math.abs(dz);
        int r;      // across the corridor
        int along;  // along it, 0 at the centre
        // Each branch maps one side to (along, r) with r counted outward; a corner such as dx = dz
        // = 36 matches the first branch and is treated as part of the south band.
        if (dz >= TREASURE + 23 && dz <= HALF - 2 && adx <= TREASURE + 24) {
            along = dx;
            r = dz;
        } else if (dx >= TREASURE + 23 && dx <= HALF - 2 && adz <= TREASURE + 24) {
            along = dz;
            r = dx;
        } else if (dz <= -(TREASURE + 23) && dz >= -(HALF - 2) && adx <= TREASURE + 24) {
            along = dx;
            r = -dz;
        } else if (dx <= -(TREASURE + 23) && dx >= -(HALF - 2) && adz <= TREASURE + 24) {
            along = dz;
            r = -dx;
        } else {
            return null;
        }
        // Gallery rooms are one storey, dy 1 to 7; other heights fall back to choose.
        if (dy < 1 || dy > 7) {
            return null;
        }
        if (dy == 1 || dy == 7) {
            return FabledWood.PLANKS.defaultBlockState(); // floor and roof
        }
        // The band runs from r 35 to 46 and ends at |along| 36; r 36–38 is the corridor and r
        // 39–45 the rooms.
        boolean outer = r == TREASURE + 23 || r == HALF - 2 || Math.abs(along) == TREASURE + 24;
        // partition walls between the rooms of a side
        boolean partition;
        // Even rot puts partitions at |along| 12; odd rot puts them at 8 and 20.
        if ((rot & 1) == 0) {
            partition = Math.abs(along) == TREASURE;              // three rooms per side
        } else {
            partition = Math.abs(along) == 8 || Math.abs(along) == 20; // five rooms per side
        }
        boolean sill = dy >= 2 && dy <= 4;
        boolean outlet = sill && (r == TREASURE + 23 || r == HALF - 2)
                && galleryMouth(along, rot);            // doorways into each room
        // The two r ranges together cover 36–45, so every partition is open from dy 2 to 4 along
        // its whole depth.
        boolean partDoor = sill && partition
                && (r >= TREASURE + 24 && r <= TREASURE + 26
                    || r >= TREASURE + 27 && r <= TREASURE + 33); // doors through the partitions
        if (r >= TREASURE + 24 && r <= TREASURE + 26) {  // corridor
            // Corridor torches stand against the inner wall at along values 4 mod 8, within
            // |along| < 34.
            if (dy == 2 && r == TREASURE + 24 && Math.abs(along) < 34
                    && Math.floorMod(along, 8) == 4) {
                return Blocks.TORCH.defaultBlockState();
            }
            return Blocks.AIR.defaultBlockState();
        }
        if (!outer && !partition || outlet || partDoor) {
            // Room torches stand at r 44 where along is 2 mod 6.
            if (dy == 2 && r == TREASURE + 32 && Math.floorMod(along, 6) == 2) {
                return Blocks.TORCH.defaultBlockState();
            }
            return Blocks.AIR.defaultBlockState();
        }
        return AncientRock.BRICKS.defaultBlockState();
    }

    private static boolean galleryMouth(int along, int rot) {
        // A doorway is 5 wide around each mouth: even rot gives mouths at -24, 0 and 24, odd rot
        // at -28, -14, 0, 14 and 28.
        int[] mouths = new int[]{-(TREASURE + 12), 0, TREASURE + 12};
        if ((rot & 1) != 0) {
            mouths = new int[]{-(TREASURE + 16), -(TREASURE + 2), 0, TREASURE + 2, TREASURE + 16};
        }
        for (int mouth : mouths) {
            if (Math.abs(along - mouth) <= 2) {
                return true;
            }
        }
        return false;
    }

    /**
     * Places trial spawners, loot chests, the boss blocks and the room encounters of the
     * castle covering this chunk.
     */
    private static void placeFixtures(ChunkAccess chunk, WorldGenRegion level) {
        // Every position is recomputed from the chunk's cell, so each chunk places only the
        // fixtures whose seat falls inside its own box.
        if (level == null) {
            return;
        }
        ChunkPos pos = chunk.getPos(); int cx0 = pos.getMinBlockX(); int cz0 = pos.getMinBlockZ();
        int ccx = centerX(cx0 + 8); int ccz = centerZ(cz0 + 8);
        if (!covers(ccx, ccz)) return;
        int floorY = FabledLayout.floorY(ccx, ccz);
        BoundingBox area = new BoundingBox(cx0, chunk.getMinY(), cz0,
                cx0 + 15, chunk.getMinY() + chunk.getHeight() - 1, cz0 + 15);

        // throne-room + courtyard payloads
        int pedY = onFloor(level, area, ccx, floorY - 6, ccz);
        seat(level, area, ccx, pedY, ccz); StructureTrials.castleTrial(level, area, ccx, pedY, ccz,
                HostileFamilies.Kind.SWORD_KNIGHT.type());
        int py2 = onFloor(level, area, ccx + 20, floorY - 6, ccz + 20);
        seat(level, area, ccx + 20, py2, ccz + 20); StructureTrials.castleTrial(level, area,
                ccx + 20, py2, ccz + 20, HostileFamilies.Kind.HEAVY_KNIGHT.type());
        int py3 = onFloor(level, area, ccx - 20, floorY - 6, ccz - 20);
        seat(level, area, ccx - 20, py3, ccz - 20); StructureTrials.castleTrial(level, area,
                ccx - 20, py3, ccz - 20, HostileFamilies.Kind.ROCKY.type());
        int py4 = onFloor(level, area, ccx + 8, floorY - 6, ccz);
        seat(level, area, ccx + 8, py4, ccz); StructureTrials.lootChest(level, area,
                ccx + 8, py4, ccz, "fabled_castle");
        int py5 = onFloor(level, area, ccx - 8, floorY - 6, ccz);
        seat(level, area, ccx - 8, py5, ccz); StructureTrials.lootChest(level, area,
                ccx - 8, py5, ccz, "fabled_castle");

        // Magus boss + Shard crown in one of the four central side rooms,
        // on the upper or the lower floor.
        int bossSide = Math.floorMod(FabledLayout.mix(ccx, ccz, 61), 4);
        int offset = 40;
        int bx = ccx;
        int bz = ccz;
        switch (bossSide) {
            case 0 -> bz = ccz + offset;
            case 1 -> bx = ccx + offset;
            case 2 -> bz = ccz - offset;
            default -> bx = ccx - offset;
        }
        int bossLevel = Math.floorMod(FabledLayout.mix(ccx, ccz, 62), 2);
        // Level 0 starts the search above the floor and level 1 starts it below.
        int bossStart = bossLevel == 0 ? floorY + 2 : floorY - 6;
        int bossY = onFloor(level, area, bx, bossStart, bz);
        seat(level, area, bx, bossY, bz);
        placeMagus(chunk, bx, bossY, bz);
        // The crown goes two blocks east of the Magus; each checks its own column against the
        // chunk.
        placeCrown(chunk, bx + 2, bossY, bz);
        if (insideChunk(chunk, bx, bz)) {
            // Flag 0 writes the glowstone straight into the chunk without updates.
            chunk.setBlockState(new BlockPos(bx, bossY + 2, bz + 1),
                    Blocks.GLOWSTONE.defaultBlockState(), 0);
        }

        // Every other room gets its own seeded chests and spawners.
        int[] mouths = (bossSide & 1) == 0
                ? new int[]{-(TREASURE + 12), 0, TREASURE + 12}
                : new int[]{-(TREASURE + 16), -(TREASURE + 2), 0, TREASURE + 2, TREASURE + 16};
        for (int side = 0; side < 4; side++) {
            for (int slot = 0; slot < mouths.length; slot++) {
                int along = mouths[slot];
                // Skips only the central room on the boss side, which the boss occupies.
                if (side == bossSide && along == 0) {
                    continue;
                }
                int rx = ccx;
                int rz = ccz;
                switch (side) {
                    case 0 -> { rx = ccx + along; rz = ccz + offset; }
                    case 1 -> { rx = ccx + offset; rz = ccz + along; }
                    case 2 -> { rx = ccx + along; rz = ccz - offset; }
                    default -> { rx = ccx - offset; rz = ccz + along; }
                }
                int rfy = onFloor(level, area, rx, floorY + 2, rz);
                int encounter = FabledLayout.mix(rx, rz, 90 + side * 13 + slot);
                // Example: encounter 13 gives 13 mod 5 = 3 crates and 1 + ((13 >>> 3) mod 3) = 2
                // mob markers.
                int crates = Math.floorMod(encounter, 5);
                int mobMarkers = 1 + Math.floorMod(encounter >>> 3, 3);
                for (int count = 0; count < crates; count++) {
                    // Offsets fall in -3..3 around the room centre, so items can share a spot, and
                    // a later one then re-seats that spot.
                    int ox = rx + Math.floorMod(encounter + count * 5, 7) - 3;
                    int oz = rz + Math.floorMod(encounter / 3 + count * 11, 7) - 3;
                    int y = onFloor(level, area, ox, rfy, oz);
                    seat(level, area, ox, y, oz);
                    StructureTrials.lootChest(level, area, ox, y, oz, "fabled_castle",
                            Direction.from2DDataValue(Math.floorMod(encounter + count, 4)));
                }
                for (int count = 0; count < mobMarkers; count++) {
                    int ox = rx + Math.floorMod(encounter * 3 + count * 7, 7) - 3;
                    int oz = rz + Math.floorMod(encounter + count * 13, 7) - 3;
                    int y = onFloor(level, area, ox, rfy, oz);
                    seat(level, area, ox, y, oz);
                    // The parity of encounter + count picks a trial spawner or a plain spawner.
                    if (((encounter + count) & 1) == 0) {
                        StructureTrials.castleTrial(level, area, ox, y, oz,
                                roomMob(slot + count));
                    } else {
                        StructureTrials.mobSpawner(level, area, ox, y, oz,
                                roomMob(slot + count));
                    }
                }
            }
        }
    }

    /**
     * Steps down up to ten times until the block below has a sturdy top face; e.g. starting at 64
     * with solid ground at 61 it returns 62. Leaving the area returns the current y, and finding
     * nothing returns the start minus 10.
     */
    private static int onFloor(WorldGenRegion level, BoundingBox area, int x, int y, int z) {
        for (int i = 0; i < 10; i++) {
            BlockPos floor = new BlockPos(x, y - 1, z);
            if (!area.isInside(floor)) {
                break;
            }
            if (level.getBlockState(floor).isFaceSturdy(level, floor, Direction.UP)) {
                return y;
            }
            y--;
        }
        return y;
    }

    /**
     * Makes a spot usable: cobbles the block below if it is not sturdy and clears the spot itself,
     * touching only positions inside the chunk's box.
     */
    private static void seat(WorldGenRegion level, BoundingBox area, int x, int y, int z) {
        BlockPos floor = new BlockPos(x, y - 1, z);
        if (area.isInside(floor) && !level.getBlockState(floor).isFaceSturdy(level, floor, Direction.UP)) {
            level.setBlock(floor, AncientRock.COBBLED.defaultBlockState(), Block.UPDATE_CLIENTS);
        }
        BlockPos at = new BlockPos(x, y, z);
        if (area.isInside(at)) {
            level.setBlock(at, Blocks.AIR.defaultBlockState(), Block.UPDATE_CLIENTS);
        }
    }

    /**
     * Cases 0 and 3 both give sword knights, so they come up twice as often as the other two
     * kinds.
     */
    private static EntityType<?> roomMob(int index) {
        return switch (Math.floorMod(index, 4)) {
            case 0 -> HostileFamilies.Kind.SWORD_KNIGHT.type();
            case 1 -> HostileFamilies.Kind.HEAVY_KNIGHT.type();
            case 2 -> HostileFamilies.Kind.ROCKY.type();
            default -> HostileFamilies.Kind.SWORD_KNIGHT.type();
        };
    }

    private static void placeMagus(ChunkAccess chunk, int x, int y, int z) {
        // Skips when the block is not set up or the column is outside this chunk; an existing
        // block entity at the spot also stops a second placement.
        if (MagusBossBlock.BLOCK == null || !insideChunk(chunk, x, z)) {
            return;
        }
        BlockPos pos = new BlockPos(x, y, z);
        if (chunk.getBlockEntity(pos) != null) return;
        BlockState state = MagusBossBlock.BLOCK.defaultBlockState();
        chunk.setBlockState(pos, state, 0);
        // The block entity is attached only when the chunk is still a ProtoChunk.
        if (chunk instanceof ProtoChunk protoChunk) {
            protoChunk.setBlockEntity(new MagusBossBlockEntity(pos, state));
        }
    }

    private static void placeCrown(ChunkAccess chunk, int x, int y, int z) {
        // Mirrors placeMagus for the Shard crown block and its block entity.
        if (ShardBossBlock.CROWN == null || !insideChunk(chunk, x, z)) return;
        BlockPos pos = new BlockPos(x, y, z);
        if (chunk.getBlockEntity(pos) != null) return;
        BlockState state = ShardBossBlock.CROWN.defaultBlockState();
        chunk.setBlockState(pos, state, 0);
        if (chunk instanceof ProtoChunk protoChunk) {
            protoChunk.setBlockEntity(new ShardBossBlockEntity(pos, state));
        }
    }

    private static boolean insideChunk(ChunkAccess chunk, int x, int z) {
        int minX = chunk.getPos().getMinBlockX(); int minZ = chunk.getPos().getMinBlockZ();
        // Half-open test over the chunk's 16-block square, using X and Z only.
        return x >= minX && x < minX + 16 && z >= minZ && z < minZ + 16;
    }

    private static BlockState cluster() {
        // A hanging crystal: pointing down from the ceiling and never waterlogged.
        return LuminousCrystal.CLUSTER.defaultBlockState()
                .setValue(AmethystClusterBlock.FACING,
                        Direction.DOWN)
                .setValue(AmethystClusterBlock.WATERLOGGED,
                        Boolean.FALSE);
    }
}

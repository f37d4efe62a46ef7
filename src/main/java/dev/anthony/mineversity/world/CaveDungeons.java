/*
 * Decides where the ice, moss and magma cave dungeons start and paints them block by block during
 * world generation. Each of the three stub methods samples the chunk's middle column (surface
 * height and noise biomes), picks a start y, returns empty when the column fails its rule, and
 * otherwise wraps one CaveDungeonPiece that carries the centre, a kind string and a story count
 * from stories(). box() derives the piece's full extent from those same numbers, and paintLevel()
 * draws it: moss and magma go to their own stacked five-room floors, while any other kind gets the
 * ice hall with wider stories below. Every write passes through set(), which drops blocks outside
 * the given limit and never replaces a nexus, so one dungeon can be painted one limit at a time.
 * Story count, boss side, décor and nexus spot all come from FabledLayout.mix of the centre and
 * fixed salts.
 */
package dev.anthony.mineversity.world;

import dev.anthony.mineversity.block.IceMagmaMossBlocks;
import dev.anthony.mineversity.block.ShardBossBlock;
import dev.anthony.mineversity.block.ShardBossBlockEntity;
import dev.anthony.mineversity.block.SpaceBlocks;
import dev.anthony.mineversity.entity.HostileFamilies;
import dev.anthony.mineversity.entity.HostileSpecies;
import dev.anthony.mineversity.entity.ElementalMobs;

import java.util.Optional;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.Holder;
import net.minecraft.core.QuartPos;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.WorldGenLevel;
import net.minecraft.world.level.biome.Biome;
import net.minecraft.world.level.biome.Biomes;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.LadderBlock;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.chunk.ProtoChunk;
import net.minecraft.world.level.levelgen.Heightmap;
import net.minecraft.world.level.levelgen.structure.BoundingBox;
import net.minecraft.world.level.levelgen.structure.Structure;

/**
 * Multi-story dungeons of the ice, moss and magma caves, each with trials, loot, a boss wing
 * on its lowest story and one hidden nexus.
 */
public final class CaveDungeons {
    /**
     * Only static members are used, so the constructor is private.
     */
    private CaveDungeons() {
    }

    /**
     * Half-width along x of the top hall's footprint; each story below widens it by 4, so with
     * three stories the lowest story spans 40 either side.
     */
    public static final int HALF_X = 32;

    /**
     * Half-depth along z of the top hall's footprint; each story below adds 3, matching box() and
     * the story loop in paintLevel().
     */
    public static final int HALF_Z = 12;
    /**
     * Height above the start y that box() and the final strip treat as the top of the stack; the
     * ice hall's central room reaches exactly oy + 8.
     */
    public static final int TOP = 8;

    /**
     * Start height iceCenter() reports for every ice cell, whatever the terrain.
     */
    public static final int ICE_Y = 72;
    /**
     * Vertical distance between story floors: story i has its floor at y - i * PITCH, and
     * stories() divides the free depth by it.
     */
    public static final int PITCH = 8;
    /**
     * Upper bound on stories, applied in stories() and again wherever a caller-supplied count is
     * clamped.
     */
    public static final int MAX_STORIES = 9;

    /** Whether the given cell lies in the Icy Caves. */
    public static boolean iceCell(int cellX, int cellZ) {
        // Tests IceCaves.column at block offset 8, 8 inside the cell rather than at the cell's
        // corner.
        return IceCaves.column(cellX * FabledLayout.CELL + 8, cellZ * FabledLayout.CELL + 8);
    }

    /** One Icy Caves cell's dungeon centre. */
    public static int[] iceCenter(int cellX, int cellZ) {
        // Puts the centre at the cell's middle on x and z and always at ICE_Y.
        return new int[]{cellX * FabledLayout.CELL + FabledLayout.CELL / 2, ICE_Y, cellZ * FabledLayout.CELL + FabledLayout.CELL / 2};
    }

    /** Whether the given cell holds an ancient temple. */
    public static boolean mossCell(int cellX, int cellZ) {
        return AncientTemplePiece.cell(cellX, cellZ);
    }

    /** One Mossy Caves cell's dungeon centre. */
    public static int[] mossCenter(int cellX, int cellZ) {
        // The moss dungeon is offset from the temple centre rather than sharing it.
        int[] temple = AncientTemplePiece.center(cellX, cellZ);

        // Shifted 28 blocks east and 28 north of the temple, so the vault does not share the
        // temple's centre.
        int x = temple[0] + 28;
        int z = temple[2] - 28;
        // A column that is fire but not ice starts the vault at 58; every other column, including
        // one flagged both ice and fire, uses 46.
        int y = !IceCaves.column(x, z) && FireCaves.column(x, z) ? 58 : 46;
        return new int[]{x, y, z};
    }

    /** The Icy Caves dungeon sits below the surface where the surface or its own depth is cold. */
    public static Optional<Structure.GenerationStub> iceStub(Structure.GenerationContext context) {
        // Only the chunk's middle block column is sampled, so a whole chunk passes or fails on
        // that one column.
        ChunkPos chunk = context.chunkPos();
        int x = chunk.getMiddleBlockX();
        int z = chunk.getMiddleBlockZ();
        int surface = surface(context, x, z);
        // Aims 28 blocks under the surface but no lower than 10 above the world floor. With a
        // surface of 64 and minY of -64 this gives 36.
        int y = Math.max(context.heightAccessor().getMinY() + 10, surface - 28);
        // When the floor clamp pushes y to within 10 blocks of the surface the hall would break
        // through, so the chunk is rejected. Example: surface 15, minY 0 gives y = 10, and 10 > 5
        // rejects.
        if (y > surface - 10) return Optional.empty();
        // Either a cold biome just under the surface or a cold biome at the hall's own depth is
        // enough; only when both fail is the chunk skipped.
        if (!cold(noise(context, x, surface - 1, z)) && !cold(noise(context, x, y, z))){
            return Optional.empty();
        }

        // The story count depends on the start column and on how far y sits above the world floor,
        // so deep starts get fewer stories.
        int stories = stories(x, z, y, context.heightAccessor().getMinY());
        return Optional.of(new Structure.GenerationStub(new BlockPos(x, y, z),
                builder -> builder.addPiece(new CaveDungeonPiece(ModWorldgen.ICE_PIECE, x, y, z, "ice", stories))));
    }

    /** The Mossy Caves vault stands below an ancient jungle's surface or inside a lush cave. */
    public static Optional<Structure.GenerationStub> mossStub(Structure.GenerationContext context) {
        ChunkPos chunk = context.chunkPos();
        int x = chunk.getMiddleBlockX();
        int z = chunk.getMiddleBlockZ();
        int surface = surface(context, x, z);
        // The surface sample is kept at least 8 above minY so a very low surface still samples a
        // valid height.
        Holder<Biome> surfaceBiome = noise(context, x, Math.max(surface - 1, context.heightAccessor().getMinY() + 8), z);
        // Lush caves are looked for at two fixed depths, 16 and -8, so a lush cave found at either
        // depth qualifies.
        Holder<Biome> caveBiome = noise(context, x, 16, z);
        Holder<Biome> deepBiome = noise(context, x, -8, z);

        // AncientJungle.isJungle decides the jungle case from the biome just below the surface.
        boolean jungle = AncientJungle.isJungle(surfaceBiome);
        // A lush cave at either sampled depth counts, even when the surface is not jungle.
        boolean lush = caveBiome.is(Biomes.LUSH_CAVES) || deepBiome.is(Biomes.LUSH_CAVES);
        if (!jungle && !lush) return Optional.empty();
        // Lush wins over jungle: a lush column always starts at y 16 inside the cave band,
        // otherwise the vault goes 32 under the surface, clamped to 10 above the floor.
        int y = lush ? 16 : Math.max(context.heightAccessor().getMinY() + 10, surface - 32);
        // Rejects starts within 8 blocks of the surface; for a lush column with a surface of 20,
        // 16 > 12 rejects, keeping the vault buried.
        if (y > surface - 8) return Optional.empty();

        // Counted the same way as the ice dungeon, so depth limits are shared across kinds.
        int stories = stories(x, z, y, context.heightAccessor().getMinY());
        return Optional.of(new Structure.GenerationStub(new BlockPos(x, y, z),
                builder -> builder.addPiece(new CaveDungeonPiece(ModWorldgen.MOSS_PIECE, x, y, z, "moss", stories))));
    }

    /**
     * The magma dungeon is accepted by the structure's own biome predicate rather than a
     * hard-coded biome list, and its start height comes from the generator.
     */
    public static Optional<Structure.GenerationStub> magmaStub(Structure.GenerationContext context) {
        ChunkPos chunk = context.chunkPos();
        int x = chunk.getMiddleBlockX();
        int z = chunk.getMiddleBlockZ();

        // The biome is sampled at a fixed height of 48 above the chunk's middle, not at the start
        // height.
        Holder<Biome> biome = noise(context, x, 48, z);
        // validBiome is the structure's configured biome test from the generation context.
        if (!context.validBiome().test(biome)){
            return Optional.empty();
        }

        // Cached because it feeds both the fallback start height and the story count.
        int minY = context.heightAccessor().getMinY();

        // On a DeeperCavesGenerator the dungeon sits on that generator's floor at this column; any
        // other generator uses 36, raised to 16 above minY when the world floor is higher.
        // Example: minY -64 gives 36.
        int y = context.chunkGenerator() instanceof DeeperCavesGenerator
                ?         DeeperCavesGenerator.floor(x, z)
                : Math.max(minY + 16, 36);

        Holder<Biome> atStart = noise(context, x, y, z);
        if (!context.validBiome().test(biome) && !context.validBiome().test(atStart)){
            return Optional.empty();
        }

        // Stories are capped by the room between y and the world floor, so a floor-level start
        // gets a single story.
        int stories = stories(x, z, y, minY);

        return Optional.of(new Structure.GenerationStub(new BlockPos(x, y, z),
                builder -> builder.addPiece(new CaveDungeonPiece(ModWorldgen.MAGMA_PIECE, x, y, z, "magma", stories))));
    }

    /** The depth rule: a seeded number of stories, capped by the room above the world floor. */
    public static int stories(int x, int z, int y, int minY) {
        // Free depth between y and 4 above the world floor. Example: y 36, minY -64 gives 96.
        int room = y - (minY + 4);
        // Converts depth to whole stories and clamps to 1..MAX_STORIES; 96 / 8 = 12 becomes 9, and
        // any room under 16 becomes 1.
        int max = Math.max(1, Math.min(MAX_STORIES, room / PITCH));
        // Every dungeon has at least the top story.
        int stories = 1;
        // Each extra story needs the mix for the next salt (77, 90, 103, …) to be a multiple of 3,
        // so each step continues with roughly one chance in three; the stories < max test comes
        // first, so no mix is computed once the cap is reached.
        for (int salt = 77; stories < max && Math.floorMod(FabledLayout.mix(x, z, salt), 3) == 0; salt += 13,
                stories++) {
        }
        // Always between 1 and max inclusive.
        return stories;
    }

    /** The whole dungeon stack: the hall at y and every story below. */
    public static BoundingBox box(int x, int y, int z, int stories) {
        // A single story (or a zero or negative count) adds no growth.
        int extra = Math.max(0, stories - 1);
        // Matches the widest, lowest story drawn by paintLevel: with 3 stories, extra = 2 gives 32
        // + 8 = 40.
        int halfX = HALF_X + extra * 4;
        // Grows 3 per extra story, so 3 stories give 12 + 6 = 18.
        int halfZ = HALF_Z + extra * 3;
        // The lowest story's floor; 3 stories put it 16 below y.
        int bottom = y - extra * PITCH;
        // Top is fixed at y + TOP whatever the story count, since only stories below the hall add
        // height.
        return new BoundingBox(x - halfX, bottom, z - halfZ,
                x + halfX, y + TOP, z + halfZ);
    }

    /**
     * Draws one dungeon clipped to limit; ox, oy, oz is the start centre and oy is the top story's
     * floor. chunkPos is not read here.
     */
    public static void paintLevel(WorldGenLevel level, BoundingBox limit, ChunkPos chunkPos,
                                  int ox, int oy, int oz, String kind, int stories) {
        // Moss and magma build their own stacks and return, so everything after this point draws
        // the ice layout, which is also what any unrecognised kind gets.
        if ("moss".equals(kind)) {
            mossDungeon(level, limit, ox, oy, oz, stories);
            return;
        }
        if ("magma".equals(kind)){
            magmaDungeon(level, limit, ox, oy, oz, stories);
            return;
        }

        // Block palette picked by kind; ice and any other string fall to the default icestone set.
        BlockState wall = switch (kind) {
            case "magma" -> IceMagmaMossBlocks.MAGMA_BRICKS.defaultBlockState();
            case "moss" -> IceMagmaMossBlocks.MOSS_BRICKS.defaultBlockState();
            default -> IceMagmaMossBlocks.ICESTONE_BRICKS.defaultBlockState();
        };
        BlockState trim = switch (kind) {
            case "magma" -> IceMagmaMossBlocks.POLISHED_MAGMA.defaultBlockState();
            case "moss" -> IceMagmaMossBlocks.POLISHED_MOSS.defaultBlockState();
            default -> IceMagmaMossBlocks.PACKED_ICE_BRICKS.defaultBlockState();
        };
        BlockState floor = switch (kind) {
            case "magma" -> Blocks.MAGMA_BLOCK.defaultBlockState();
            case "moss" -> Blocks.MOSS_BLOCK.defaultBlockState();
            default -> Blocks.PACKED_ICE.defaultBlockState();
        };
        BlockState glass = switch (kind) {
            case "magma" -> IceMagmaMossBlocks.FIRE_GLASS.defaultBlockState();
            case "moss" -> IceMagmaMossBlocks.NATURE_GLASS.defaultBlockState();
            default -> IceMagmaMossBlocks.ICY_GLASS.defaultBlockState();
        };

        // The west and east wings 16 to 28 blocks from the centre, six blocks high.
        room(level, limit, ox - 28, ox - 16, oy, oy + 6, oz - 6, oz + 6, floor, wall, trim);
        room(level, limit, ox + 16, ox + 28, oy, oy + 6, oz - 6, oz + 6, floor, wall, trim);
        // Small rooms south and north of the centre; room() clears its whole box, so drawing order
        // decides which walls survive where rooms overlap.
        room(level, limit, ox - 4, ox + 4, oy, oy + 5, oz + 3, oz + 11, floor, wall, trim);
        room(level, limit, ox - 4, ox + 4, oy, oy + 5, oz - 11, oz - 3, floor, wall, trim);

        // The central room is the tallest (ceiling at oy + 8) and is drawn after the side rooms,
        // so its air replaces their overlapping walls.
        room(level, limit, ox - 7, ox + 7, oy, oy + 8, oz - 7, oz + 7, floor, wall, trim);
        // The long east–west corridor is drawn last; its shell and air override every room it
        // crosses, including its walls at z = oz ± 2 running through the central room.
        room(level, limit, ox - 30, ox + 30, oy, oy + 5, oz - 2, oz + 2, floor, wall, trim);

        // Doorways are carved after all rooms so later room() calls cannot refill them.
        BlockState passage = Blocks.AIR.defaultBlockState();
        // Three-wide, three-high openings in the planes x = ox ± 16 where the wings meet the hall.
        for (int dz = -1; dz <= 1; dz++) {
            for (int dy = 1; dy <= 3; dy++) {
                set(level, limit, ox - 16, oy + dy, oz + dz, passage);
                set(level, limit, ox + 16, oy + dy, oz + dz, passage);
            }
        }
        // Openings along the north–south axis through the walls at z = ±2, ±3 and ±7, linking the
        // small rooms, corridor and central room.
        for (int dx = -1; dx <= 1; dx++) {
            for (int dy = 1; dy <= 3; dy++) {
                set(level, limit, ox + dx, oy + dy, oz - 7, passage);
                set(level, limit, ox + dx, oy + dy, oz - 3, passage);
                set(level, limit, ox + dx, oy + dy, oz - 2, passage);
                set(level, limit, ox + dx, oy + dy, oz + 2, passage);
                set(level, limit, ox + dx, oy + dy, oz + 3, passage);
                set(level, limit, ox + dx, oy + dy, oz + 7, passage);
            }
        }
        // A 3×3 skylight of glass in the central room's ceiling at oy + 8.
        for (int dx = -1; dx <= 1; dx++) {
            for (int dz = -1; dz <= 1; dz++) {
                set(level, limit, ox + dx, oy + 8, oz + dz, glass);
            }
        }

        // Trial and spawner positions are the same for each kind; only the mob types and trial
        // material change.
        if ("ice".equals(kind)) {
            StructureTrials.dungeonTrial(level, limit, ox - 22, oy + 1, oz,
                    ElementalMobs.FROST_WALKER, "icestone");
            StructureTrials.dungeonTrial(level, limit, ox + 22, oy + 1, oz,
                    ElementalMobs.FROST_WALKER, "icestone");
            StructureTrials.dungeonTrial(level, limit, ox, oy + 1, oz + 4,
                    HostileFamilies.Kind.PENGY.type(), "icestone");
            StructureTrials.dungeonTrial(level, limit, ox, oy + 1, oz - 8,
                    ElementalMobs.FROST_WALKER, "icestone");
            StructureTrials.mobSpawner(level, limit, ox - 20, oy + 1, oz + 3, ElementalMobs.FROST_WALKER);
            StructureTrials.mobSpawner(level, limit, ox + 20, oy + 1, oz - 3, HostileFamilies.Kind.PENGY.type());
        } else if ("magma".equals(kind)){
            StructureTrials.dungeonTrial(level, limit, ox - 22, oy + 1, oz,
                    ElementalMobs.CHARRED, "magmastone");
            StructureTrials.dungeonTrial(level, limit, ox + 22, oy + 1, oz,
                    StructureTrials.vanilla("blaze"), "magmastone");
            StructureTrials.dungeonTrial(level, limit, ox, oy + 1, oz + 4,
                    HostileSpecies.Kind.FLAMER.type(), "magmastone");
            StructureTrials.dungeonTrial(level, limit, ox - 2, oy + 1, oz + 8,
                    ElementalMobs.CHARRED, "magmastone");
            StructureTrials.dungeonTrial(level, limit, ox + 2, oy + 1, oz - 8,
                    HostileSpecies.Kind.BANG_BANG.type(), "magmastone");
            StructureTrials.mobSpawner(level, limit, ox - 20, oy + 1, oz + 3, ElementalMobs.CHARRED);
            StructureTrials.mobSpawner(level, limit, ox + 20, oy + 1, oz - 3,
                    StructureTrials.vanilla("blaze"));
        } else {
            StructureTrials.dungeonTrial(level, limit, ox - 22, oy + 1, oz,
                    ElementalMobs.LEAVZE, "mossstone");
            StructureTrials.dungeonTrial(level, limit, ox + 22, oy + 1, oz,
                    StructureTrials.vanilla("spider"), "mossstone");
            StructureTrials.dungeonTrial(level, limit, ox, oy + 1, oz + 4,
                    StructureTrials.vanilla("slime"), "mossstone");
            StructureTrials.dungeonTrial(level, limit, ox, oy + 1, oz - 8,
                    ElementalMobs.LEAVZE, "mossstone");
            StructureTrials.mobSpawner(level, limit, ox - 20, oy + 1, oz + 3, ElementalMobs.LEAVZE);
            StructureTrials.mobSpawner(level, limit, ox + 20, oy + 1, oz - 3,
                    StructureTrials.vanilla("spider"));
        }
        // Four pots sit in the central room's corners, two blocks in from its walls.
        StructureTrials.pot(level, limit, ox - 5, oy + 1, oz - 5, kind);
        StructureTrials.pot(level, limit, ox + 5, oy + 1, oz - 5, kind);
        StructureTrials.pot(level, limit, ox - 5, oy + 1, oz + 5, kind);
        StructureTrials.pot(level, limit, ox + 5, oy + 1, oz + 5, kind);
        // Chests face into their rooms: the west wing's faces east, the east wing's west.
        StructureTrials.lootChest(level, limit, ox - 24, oy + 1, oz + 4, kind, Direction.EAST);
        StructureTrials.lootChest(level, limit, ox + 24, oy + 1, oz - 4, kind, Direction.WEST);
        StructureTrials.lootChest(level, limit, ox + 2, oy + 1, oz + 9, kind, Direction.NORTH);

        // Stories below the top hall, each wider than the one above it.
        int count = Math.max(1, Math.min(MAX_STORIES, stories));
        // Boss block for the wing, chosen by kind like the other palettes.
        BlockState boss = switch (kind) {
            case "magma" -> ShardBossBlock.MAGMA.defaultBlockState();
            case "moss" -> ShardBossBlock.MOSS.defaultBlockState();
            default -> ShardBossBlock.ICE.defaultBlockState();
        };
        BlockState air = Blocks.AIR.defaultBlockState();

        // Story 0 is the hall already drawn; stories 1..count-1 go below it, each PITCH lower and
        // wider, so nothing here runs for a one-story dungeon.
        for (int floorIndex = 1; floorIndex < count; floorIndex++) {
            // Example: oy 36, story 2 gives a floor at 20.
            int y0 = oy - floorIndex * PITCH;
            // Same growth as box(), so the lowest story fills the structure's bounds exactly.
            int halfX = HALF_X + floorIndex * 4;
            int halfZ = HALF_Z + floorIndex * 3;
            // Each story's room is 6 high, leaving y0 + 7 between its ceiling and the floor of the
            // story above.
            room(level, limit, ox - halfX, ox + halfX, y0, y0 + 6, oz - halfZ, oz + halfZ,
                    floor, wall, trim);
            // A three-wide staircase up to the story above.
            for (int step = 0; step < 8; step++) {
                // Eight steps rising one block each from x = ox - 6 to ox + 1, so the top step
                // sits at y0 + 7, just under the floor above.
                int sx = ox - 6 + step;
                // Three blocks of air over each step cut through this story's ceiling and the
                // floor above, giving headroom the whole way up.
                int sy = y0 + step;
                for (int dz = -1; dz <= 1; dz++) {
                    set(level, limit, sx, sy, oz + dz, floor);
                    set(level, limit, sx, sy + 1, oz + dz, air);
                    set(level, limit, sx, sy + 2, oz + dz, air);
                    set(level, limit, sx, sy + 3, oz + dz, air);
                }
            }
            // Landing at x = ox + 2, level with the floor of the story above (y0 + 8), with two
            // blocks of air over it. Example: story 1 at oy 36 lands at y 36.
            for (int dz = -1; dz <= 1; dz++) {
                int land = ox - 6 + 8;
                set(level, limit, land, y0 + 8, oz + dz, floor);
                set(level, limit, land, y0 + 8 + 1, oz + dz, air);
                set(level, limit, land, y0 + 8 + 2, oz + dz, air);
            }
            // The ice interior is added after the room and staircase; its ceiling and inner walls
            // skip the shaft around the stairs, so the climb stays open.
            if ("ice".equals(kind)) {
                iceBasement(level, limit, ox, oz, y0, halfX, halfZ, floorIndex);
            }
            // Only the last loop pass holds the boss wing; with one story the loop never runs and
            // the wing is placed in the top hall instead.
            if (floorIndex == count - 1) {
                // The boss wing sits on the lowest story.
                DungeonDress.bossWing(level, limit, ox, y0, oz, boss, floor, wall, trim, bossSide(ox, oz));
            }
            // Décor for each story is seeded with salt 60 + floorIndex, so stories differ from one
            // another.
            DungeonDress.scatter(level, limit, ox, y0, oz, Blocks.BLUE_ICE.defaultBlockState(),
                    trim, FabledLayout.mix(ox, oz, 60 + floorIndex));
        }
        // The story loop never runs when count is 1, so this is where a one-story dungeon gets its
        // boss.
        if (count == 1) {
            // A single-story dungeon holds the boss wing in its top hall.
            DungeonDress.bossWing(level, limit, ox, oy, oz, boss, floor, wall, trim, bossSide(ox, oz));
        }

        // Top-hall décor, drawn after the stories and the boss wing.
        DungeonDress.scatter(level, limit, ox, oy, oz, Blocks.BLUE_ICE.defaultBlockState(),
                trim, FabledLayout.mix(ox, oz, 61));
        // Index of the lowest story, used to rebuild the same extent as box().
        int reach = count - 1;
        // Strip covers the whole stack from the lowest floor to oy + TOP using the wall block,
        // with the same dimensions box() returns.
        StructureTrials.strip(level, limit, ox - (HALF_X + reach * 4), oy - reach * PITCH,
                oz - (HALF_Z + reach * 3), ox + HALF_X + reach * 4, oy + TOP,
                oz + HALF_Z + reach * 3, wall);

        // Froglight lamps on the top hall's walls; pearlescent for ice and any other kind reaching
        // here.
        if (!"magma".equals(kind)) {
            BlockState lamp = "moss".equals(kind) ? Blocks.VERDANT_FROGLIGHT.defaultBlockState()
                    : Blocks.PEARLESCENT_FROGLIGHT.defaultBlockState();
            set(level, limit, ox - 6, oy + 3, oz - 6, lamp);
            set(level, limit, ox + 6, oy + 3, oz + 6, lamp);
            set(level, limit, ox - 18, oy + 3, oz, lamp);
            set(level, limit, ox + 18, oy + 3, oz, lamp);
        }

        // The nexus goes last, after all other writes; set() then refuses to overwrite it if
        // paintLevel runs again for another limit.
        placeNexus(level, limit, ox, oy, oz, kind, stories);
    }

    /**
     * Draws count identical moss floors stacked PITCH apart starting at oy, then the boss wing on
     * the lowest floor and the nexus.
     */
    private static void mossDungeon(WorldGenLevel level, BoundingBox limit,
                                  int ox, int oy, int oz, int stories) {
        BlockState wall = IceMagmaMossBlocks.MOSS_BRICKS.defaultBlockState();
        BlockState ceiling = IceMagmaMossBlocks.POLISHED_MOSS.defaultBlockState();
        BlockState floor = Blocks.MOSS_BLOCK.defaultBlockState();
        // Falls back to a verdant froglight when the neon lime block is null.
        BlockState neon = SpaceBlocks.NEON_LIME == null ? Blocks.VERDANT_FROGLIGHT.defaultBlockState() : SpaceBlocks.NEON_LIME.defaultBlockState();
        BlockState boss = ShardBossBlock.MOSS.defaultBlockState();

        // Clamps the caller's count to 1..MAX_STORIES, so a zero or negative count still draws one
        // floor.
        int count = Math.max(1, Math.min(MAX_STORIES, stories));
        // Floors are drawn top first; each lower floor then punches its ladder hole into the
        // finished floor above, which drawing bottom-up would refill.
        for (int floorIndex = 0; floorIndex < count; floorIndex++) {
            int y0 = oy - floorIndex * PITCH;
            mossFloor(level, limit, ox, oz, y0, wall, ceiling, floor, neon, floorIndex == 0, floorIndex );
        }

        // Floor level of the lowest story. Example: oy 46 with 3 stories gives 30.
        int lowest = oy - (count - 1) * PITCH;
        // The boss wing is drawn after every floor, so its blocks replace whatever the floor
        // layout put there.
        DungeonDress.bossWing(level, limit, ox, lowest, oz, boss, floor, wall, ceiling, bossSide(ox, oz));
        // The original stories value is passed; placeNexus clamps it the same way.
        placeNexus(level, limit, ox, oy, oz, "moss", stories);
    }

    /**
     * One moss story: five rooms in an east–west line from ox - 26 to ox + 26, doorways, ceiling
     * lamps, a ladder up when not on top, and seeded trials, spawners, décor and chests.
     */
    private static void mossFloor(WorldGenLevel level, BoundingBox box, int ox, int oz, int y0, BlockState wall, BlockState ceiling, BlockState floor, BlockState neon, boolean top, int floorIndex
    ) {
        // Ceiling height; rooms here are 7 high, one more than the ice stories.
        int y1 = y0 + 7;

        // West wing, 12 by 16 blocks.
        room(level, box, ox - 26, ox - 14, y0, y1, oz - 8, oz + 8, floor, wall, ceiling);

        // The narrow connectors and the wide central room share wall planes at x = ±8 and ±14,
        // which mossDoor then opens.
        room(level, box, ox - 14, ox - 8, y0, y1, oz - 2, oz + 2, floor, wall, ceiling);
        room(level, box, ox - 8, ox + 8, y0, y1, oz - 10, oz + 10, floor, wall, ceiling);
        room(level, box, ox + 8, ox + 14, y0, y1, oz - 2, oz + 2, floor, wall, ceiling);
        room(level, box, ox + 14, ox + 26, y0, y1, oz - 8, oz + 8, floor, wall, ceiling);

        // Each shared wall gets a 3×3 opening centred on oz, making a straight path along the
        // floor.
        mossDoor(level, box, ox - 14, y0, oz);
        mossDoor(level, box, ox - 8, y0, oz);
        mossDoor(level, box, ox + 8, y0, oz);
        mossDoor(level, box, ox + 14, y0, oz);

        // Only the top story gets an entrance: two blocks wide (oz and oz + 1) and three high in
        // the west outer wall.
        if (top){
            for (int z = oz; z <= oz + 1; z++) {
                for (int y = y0 + 1; y <= y0 + 3; y++) {
                    set(level, box, ox - 26, y, z, Blocks.AIR.defaultBlockState());
                }
            }
        }

        // A grid of ceiling lights every 4 blocks, at x = ox - 24..ox + 24 and z = oz - 6, -2, 2,
        // 6; points over connector walls simply replace those blocks.
        for (int x = ox - 24; x <= ox + 24; x += 4) {
            for (int z = oz - 6; z <= oz + 6; z += 4) {
                set(level, box, x, y1, z, neon);
            }
        }
        set(level, box, ox, y1, oz - 9, neon);
        set(level, box, ox, y1, oz + 9, neon);
        set(level, box, ox - 26, y0 + 4, oz - 4, neon);
        set(level, box, ox + 26, y0 + 4, oz + 4, neon);
        set(level, box, ox, y0 + 4, oz - 10, neon);
        set(level, box, ox, y0 + 4, oz + 10, neon);

        // Lower stories get a ladder up into the story above, inside the central room.
        if (!top){
            // A north-facing ladder rests against the block on its south side, here the wall
            // placed at oz + 7.
            BlockState ladder = Blocks.LADDER.defaultBlockState().setValue(LadderBlock.FACING, Direction.NORTH);
            set(level, box, ox + 4, y0 + 8, oz + 6, Blocks.AIR.defaultBlockState());
            // The ladder runs up to y0 + 7, replacing this story's ceiling there, and the air set
            // at y0 + 8 opens the floor of the story above.
            for (int y = y0 + 1; y <= y0 + 7; y++) {
                set(level, box, ox + 4, y, oz + 7, wall);
                set(level, box, ox + 4, y, oz + 6, ladder);
            }
        }

        // Standing height one above the floor, used for trials, spawners and chests.
        int feet = y0 + 1;

        // One trial and one spawner per big room: west wing, central room, east wing.
        StructureTrials.dungeonTrial(level, box, ox - 20, feet, oz + 3, ElementalMobs.LEAVZE, "mossstone");
        StructureTrials.mobSpawner(level, box, ox - 22, feet, oz - 4, StructureTrials.vanilla("spider"));

        StructureTrials.dungeonTrial(level, box, ox + 2, feet, oz - 6, StructureTrials.vanilla("slime"), "mossstone");
        StructureTrials.mobSpawner(level, box, ox - 3, feet, oz + 4, ElementalMobs.LEAVZE);

        StructureTrials.dungeonTrial(level, box, ox + 20, feet, oz, StructureTrials.vanilla("spider"), "mossstone");
        StructureTrials.mobSpawner(level, box, ox + 18, feet, oz + 4, StructureTrials.vanilla("slime"));

        // Salt 70 + floorIndex varies the mossy cobblestone décor per story.
        DungeonDress.scatter(level, box, ox, y0, oz, Blocks.MOSSY_COBBLESTONE.defaultBlockState(), wall, FabledLayout.mix(ox, oz, 70 + floorIndex));

        // Chest spots are x, z and a 2D data value for the facing; mossChests uses only the first
        // few spots, depending on floor and room.
        mossChests(level, box, feet, floorIndex, 0, "moss", new int[][]{{ox - 25, oz - 5, Direction.EAST.get2DDataValue()}, {ox - 20, oz - 7, Direction.SOUTH.get2DDataValue()}, {ox - 18, oz + 7, Direction.NORTH.get2DDataValue()}, {ox - 15, oz + 5, Direction.WEST.get2DDataValue()}, {ox - 23, oz + 7, Direction.NORTH.get2DDataValue()}, {ox - 16, oz - 7, Direction.SOUTH.get2DDataValue()},
        });

        mossChests(level, box, feet, floorIndex, 1, "moss", new int[][]{{ox - 2, oz - 9, Direction.SOUTH.get2DDataValue()}, {ox + 2, oz + 9, Direction.NORTH.get2DDataValue()}, {ox - 7, oz - 6, Direction.EAST.get2DDataValue()}, {ox + 7, oz + 8, Direction.WEST.get2DDataValue()}, {ox - 4, oz - 9, Direction.SOUTH.get2DDataValue()}, {ox + 4, oz + 9, Direction.NORTH.get2DDataValue()},});

        mossChests(level, box, feet, floorIndex, 2, "moss", new int[][]{{ox + 25, oz + 4, Direction.WEST.get2DDataValue()}, {ox + 20, oz - 7, Direction.SOUTH.get2DDataValue()}, {ox + 18, oz + 7, Direction.NORTH.get2DDataValue()}, {ox + 15, oz - 5, Direction.EAST.get2DDataValue()}, {ox + 22, oz + 7, Direction.NORTH.get2DDataValue()}, {ox + 16, oz - 7, Direction.SOUTH.get2DDataValue()},});
    }

    /**
     * Opens a three-wide, three-high doorway in the wall plane x, centred on oz; used by both moss
     * and magma floors.
     */
    private static void mossDoor(WorldGenLevel level, BoundingBox box, int x, int y0, int oz) {
        BlockState air = Blocks.AIR.defaultBlockState();

        // z covers oz - 1 to oz + 1 and y covers y0 + 1 to y0 + 3, leaving the floor intact.
        for (int z = oz - 1; z <= oz + 1; z++) {
            for (int y = y0 + 1; y <= y0 + 3; y++){
                set(level, box, x, y, z, air);
            }
        }
    }

    /**
     * Places a varying number of chests from a list of candidate spots, taking them in list order;
     * loot is passed through as the chest's kind.
     */
    private static void mossChests(WorldGenLevel level, BoundingBox box, int y, int floorIndex, int room, String loot, int[][] spots
    ){
        // Gives 2 to 6 chests, rotating with floor and room. Example: floor 0, room 2 gives 2 + 4
        // = 6; floor 1, room 2 gives 2 + floorMod(5, 5) = 2.
        int count = 2 + Math.floorMod(floorIndex + room * 2, 5);
        // Never reads past the list, so a short list caps the count.
        int n = Math.min(count, spots.length);
        for (int i = 0; i < n; i++) {
            // Each spot's third value is turned back into a horizontal Direction for the chest's
            // facing.
            StructureTrials.lootChest(level, box, spots[i][0], y, spots[i][1], loot, Direction.from2DDataValue(spots[i][2]));
        }
    }

    /**
     * Same structure as the moss stack, with the magma palette and no neon lights.
     */
    private static void magmaDungeon(WorldGenLevel level, BoundingBox limit,
                                     int ox, int oy, int oz, int stories) {
        BlockState wall = IceMagmaMossBlocks.MAGMA_BRICKS.defaultBlockState();
        BlockState ceiling = IceMagmaMossBlocks.POLISHED_MAGMA.defaultBlockState();
        BlockState floor = Blocks.MAGMA_BLOCK.defaultBlockState();
        BlockState boss = ShardBossBlock.MAGMA.defaultBlockState();

        // Clamped to 1..MAX_STORIES as in the other layouts.
        int count = Math.max(1, Math.min(MAX_STORIES, stories));

        // Top floor first, so each lower floor's ladder hole survives in the floor above.
        for (int floorIndex = 0; floorIndex < count; floorIndex++) {
            int y0 = oy - floorIndex * PITCH;
            magmaFloor(level, limit, ox, oz, y0, wall, ceiling, floor, floorIndex == 0, floorIndex);
        }

        // The boss wing sits on the lowest story, drawn after all floors.
        int lowest = oy - (count - 1) * PITCH;
        DungeonDress.bossWing(level, limit, ox, lowest, oz, boss, floor, wall, ceiling, bossSide(ox, oz));
        placeNexus(level, limit, ox, oy, oz, "magma", stories);
    }

    /**
     * One magma story: the same five-room line as a moss story, lined with pots, with fire mobs
     * and magma loot.
     */
    private static void magmaFloor(WorldGenLevel level, BoundingBox box,
                                   int ox, int oz, int y0, BlockState wall,
                                   BlockState ceiling, BlockState floor,
                                   boolean top, int floorIndex) {
        // Seven-block-high rooms as on moss stories.
        int y1 = y0 + 7;

        // Same room coordinates as mossFloor, so doorways from mossDoor line up identically.
        room(level, box, ox - 26, ox - 14, y0, y1, oz - 8, oz + 8, floor, wall, ceiling);

        room(level, box, ox - 14, ox - 8, y0, y1, oz - 2, oz + 2,floor, wall, ceiling);
        room(level, box, ox - 8, ox + 8, y0, y1, oz - 10, oz + 10, floor, wall, ceiling);
        room(level, box, ox + 8, ox + 14, y0, y1, oz - 2, oz + 2, floor, wall, ceiling);
        room(level, box, ox + 14, ox + 26, y0, y1, oz - 8, oz + 8, floor, wall, ceiling);

        mossDoor(level, box, ox - 14, y0, oz);
        mossDoor(level, box, ox - 8, y0, oz);
        mossDoor(level, box, ox + 8, y0, oz);
        mossDoor(level, box, ox + 14, y0, oz);

        if (top) {
            for (int z = oz; z <= oz + 1; z++) {
                for (int y = y0 + 1; y <= y0 + 3; y++) {
                    set(level, box, ox - 26, y, z, Blocks.AIR.defaultBlockState());
                }
            }
        }

        // A ladder up from lower stories, placed and backed exactly as on moss floors.
        if (!top) {
            BlockState ladder = Blocks.LADDER.defaultBlockState().setValue(LadderBlock.FACING, Direction.NORTH);

            set(level, box, ox + 4, y0 + 8, oz + 6, Blocks.AIR.defaultBlockState());

            // Reaches y0 + 7 through this story's ceiling; the air at y0 + 8 opens the floor
            // above.
            for (int y = y0 + 1; y <= y0 + 7; y++) {
                set(level, box, ox + 4, y, oz + 7, wall);
                set(level, box, ox + 4, y, oz + 6, ladder);
            }
        }

        int feet = y0 + 1;

        // Pots line the three large rooms only, not the connectors.
        magmaPots(level, box, feet, ox - 26, ox - 14, oz - 8, oz + 8);
        magmaPots(level, box, feet, ox - 8, ox + 8, oz - 10, oz + 10);
        magmaPots(level, box, feet, ox + 14, ox + 26, oz - 8, oz + 8);

        StructureTrials.dungeonTrial(level, box, ox - 20, feet, oz + 3, ElementalMobs.CHARRED, "magmastone");
        StructureTrials.mobSpawner(level, box, ox - 22, feet, oz - 4, StructureTrials.vanilla("blaze"));

        StructureTrials.dungeonTrial(level, box, ox + 2, feet, oz - 6, HostileSpecies.Kind.FLAMER.type(), "magmastone");
        StructureTrials.mobSpawner(level, box, ox - 3, feet, oz + 4, ElementalMobs.CHARRED);

        StructureTrials.dungeonTrial(level, box, ox + 20, feet, oz, HostileSpecies.Kind.BANG_BANG.type(), "magmastone");
        StructureTrials.mobSpawner(level, box, ox + 18, feet, oz + 4, StructureTrials.vanilla("blaze"));

        // Blackstone décor, seeded with 80 + floorIndex so stories differ.
        DungeonDress.scatter(level, box, ox,
                y0, oz,
                Blocks.BLACKSTONE.defaultBlockState(), wall,
                FabledLayout.mix(ox, oz, 80 + floorIndex));

        // Chest lists identical to the moss stories, with "magma" as the loot kind.
        mossChests(level, box, feet, floorIndex, 0, "magma", new int[][]{{ox - 25, oz - 5, Direction.EAST.get2DDataValue()}, {ox - 20, oz - 7, Direction.SOUTH.get2DDataValue()}, {ox - 18, oz + 7, Direction.NORTH.get2DDataValue()}, {ox - 15, oz + 5, Direction.WEST.get2DDataValue()}, {ox - 23, oz + 7, Direction.NORTH.get2DDataValue()}, {ox - 16, oz - 7, Direction.SOUTH.get2DDataValue()},});

        mossChests(level, box, feet, floorIndex, 1, "magma", new int[][]{{ox - 2, oz - 9, Direction.SOUTH.get2DDataValue()}, {ox + 2, oz + 9, Direction.NORTH.get2DDataValue()}, {ox - 7, oz - 6, Direction.EAST.get2DDataValue()}, {ox + 7, oz + 8, Direction.WEST.get2DDataValue()}, {ox - 4, oz - 9, Direction.SOUTH.get2DDataValue()}, {ox + 4, oz + 9, Direction.NORTH.get2DDataValue()},});

        mossChests(level, box, feet, floorIndex, 2, "magma", new int[][]{{ox + 25, oz + 4, Direction.WEST.get2DDataValue()}, {ox + 20, oz - 7, Direction.SOUTH.get2DDataValue()}, {ox + 18, oz + 7, Direction.NORTH.get2DDataValue()}, {ox + 15, oz - 5, Direction.EAST.get2DDataValue()}, {ox + 22, oz + 7, Direction.NORTH.get2DDataValue()}, {ox + 16, oz - 7, Direction.SOUTH.get2DDataValue()},});
    }

    /**
     * Lines a room's inside edges with pots: every 3 blocks along the north and south walls, then
     * every 3 blocks along the west and east walls, starting further in to keep clear of the
     * corners.
     */
    private static void magmaPots(WorldGenLevel level, BoundingBox box,
                                  int y, int x0, int x1, int z0, int z1) {
        // Example for the west wing (x0 = ox - 26, x1 = ox - 14): x = ox - 24, ox - 21, ox - 18,
        // giving 6 pots on the two long sides.
        for (int x = x0 + 2; x <= x1 - 2; x += 3) {
            StructureTrials.pot(level, box, x,
                    y, z0 + 1, "magma");

            StructureTrials.pot(level, box, x,
                    y, z1 - 1, "magma");
        }

        // For z0 = oz - 8, z1 = oz + 8 this visits oz - 5, -2, 1 and 4, adding 8 pots on the short
        // sides.
        for (int z = z0 + 3; z <= z1 - 3; z += 3) {
            StructureTrials.pot(level, box, x0 + 1,
                    y, z, "magma");

            StructureTrials.pot(level, box, x1 - 1,
                    y, z, "magma");
        }
    }

    /** One Icy Caves lower story: outer shell, inner walls, a gallery around the shaft, lamps, mobs and loot. */
    private static void iceBasement(WorldGenLevel level, BoundingBox limit,
                                    int ox, int oz, int y0, int halfX, int halfZ, int floorIndex) {
        // The ice palette is fixed here rather than passed in.
        BlockState wall = IceMagmaMossBlocks.ICESTONE_BRICKS.defaultBlockState();
        // Falls back to a pearlescent froglight when the neon cyan block is null.
        BlockState neon = SpaceBlocks.NEON_CYAN == null
                ? Blocks.PEARLESCENT_FROGLIGHT.defaultBlockState()
                : SpaceBlocks.NEON_CYAN.defaultBlockState();

        // The story's outer bounds, identical to the room paintLevel just drew.
        int x0 = ox - halfX;
        int x1 = ox + halfX;
        int z0 = oz - halfZ;
        int z1 = oz + halfZ;
        // The outer shell is raised one block above the room's y0 + 6 ceiling, up to y0 + 7.
        int top = y0 + 7;

        // North and south outer walls, from just above the floor to top.
        for (int x = x0; x <= x1; x++) {
            for (int y = y0 + 1; y <= top; y++) {
                set(level, limit, x, y, z0, wall);
                set(level, limit, x, y, z1, wall);
            }
        }
        for (int z = z0; z <= z1; z++) {
            for (int y = y0 + 1; y <= top; y++) {
                set(level, limit, x0, y, z, wall);
                set(level, limit, x1, y, z, wall);
            }
        }
        // A ceiling at top over the whole interior except the stair shaft, so the staircase stays
        // open to the story above.
        for (int x = x0 + 1; x < x1; x++) {
            for (int z = z0 + 1; z < z1; z++) {
                // The shaft test keeps the 13 × 5 area around the stairs free of ceiling.
                if (!iceShaft(x, z, ox, oz)) {
                    set(level, limit, x, top, z, wall);
                }
            }
        }

        // Inner wall planes halfway out, but never closer than 6 on x or 4 on z. Example: story 1
        // (halfX 36, halfZ 15) puts them at ox ± 18 and oz ± 7.
        int wallX0 = ox - Math.max(6, halfX / 2);
        int wallX1 = ox + Math.max(6, halfX / 2);
        int wallZ0 = oz - Math.max(4, halfZ / 2);
        int wallZ1 = oz + Math.max(4, halfZ / 2);
        // Inner walls are five high, leaving a one-block gap under the ceiling.
        for (int z = z0 + 1; z < z1; z++) {
            for (int y = y0 + 1; y <= y0 + 5; y++) {
                // A 3-wide, 3-high doorway where each inner wall crosses the centre line.
                boolean door = Math.abs(z - oz) <= 1 && y <= y0 + 3;
                if (!door && !iceShaft(wallX0, z, ox, oz)) set(level, limit, wallX0, y, z, wall);
                if (!door && !iceShaft(wallX1, z, ox, oz)) set(level, limit, wallX1, y, z, wall);
            }
        }
        // The same for the walls parallel to x, with the doorway centred on ox.
        for (int x = x0 + 1; x < x1; x++) {
            for (int y = y0 + 1; y <= y0 + 5; y++) {
                boolean door = Math.abs(x - ox) <= 1 && y <= y0 + 3;
                if (!door && !iceShaft(x, wallZ0, ox, oz)) set(level, limit, x, y, wallZ0, wall);
                if (!door && !iceShaft(x, wallZ1, ox, oz)) set(level, limit, x, y, wallZ1, wall);
            }
        }

        // Walls along z = oz ± 2 flank the staircase over x = ox - 8..ox + 4 without touching the
        // three-wide steps at z = -1..1.
        for (int x = ox - 8; x <= ox + 4; x++) {
            for (int y = y0 + 1; y <= y0 + 4; y++) {
                set(level, limit, x, y, oz - 2, wall);
                set(level, limit, x, y, oz + 2, wall);
            }
            // A lamp is set into those flanking walls at every x that is a multiple of 4, at y0 +
            // 3.
            if (Math.floorMod(x, 4) == 0) {
                set(level, limit, x, y0 + 3, oz - 2, neon);
                set(level, limit, x, y0 + 3, oz + 2,  neon);
            }
        }
        // Hanging lamps every 8 blocks at y0 + 5, one block under the room's ceiling.
        for (int x = x0 + 4; x <= x1 - 4; x += 8) {
            for (int z = z0 + 4; z <= z1 - 4; z += 8) {
                // Lamps are skipped over the shaft and on the inner wall lines, where they would
                // sit inside walls.
                if (iceShaft(x, z, ox, oz) || x == wallX0 || x == wallX1
                        || z == wallZ0 || z == wallZ1) continue;
                set(level, limit, x, y0 + 5, z, neon);
            }
        }

        // Three chests in three corners of the story, two blocks in from the outer walls.
        StructureTrials.lootChest(level, limit, x0 + 2, y0 + 1, z0 + 2, "ice", Direction.EAST);
        StructureTrials.lootChest(level, limit, x1 - 2, y0 + 1, z1 - 2, "ice", Direction.WEST);
        StructureTrials.lootChest(level, limit, x1 - 2, y0 + 1, z0 + 2, "ice", Direction.NORTH);
        // Alternates by story parity: even stories get frost walkers, odd stories pengies.
        EntityType<?> trialA = floorIndex % 2 == 0 ? ElementalMobs.FROST_WALKER : HostileFamilies.Kind.PENGY.type();
        // Every third story (0, 3, 6) swaps the second trial to ice spirits. Example: story 3 gets
        // pengy and ice spirit.
        EntityType<?> trialB = floorIndex % 3 == 0 ? ElementalMobs.ICE_SPIRIT : ElementalMobs.FROST_WALKER;
        StructureTrials.dungeonTrial(level, limit, x0 + 8, y0 + 1, oz + 4, trialA, "icestone");
        StructureTrials.dungeonTrial(level, limit, x1 - 8, y0 + 1, oz - 4, trialB, "icestone");
        StructureTrials.mobSpawner(level, limit, ox - 12, y0 + 1, z0 + 5, ElementalMobs.FROST_WALKER);
        StructureTrials.mobSpawner(level, limit, ox + 12, y0 + 1, z1 - 5, HostileFamilies.Kind.PENGY.type());
        StructureTrials.mobSpawner(level, limit, wallX0 - 4, y0 + 1, oz + 6, ElementalMobs.ICE_SPIRIT);
        // Salt 90 + floorIndex varies the blue ice décor per story.
        DungeonDress.scatter(level, limit, ox, y0, oz, Blocks.BLUE_ICE.defaultBlockState(),
                wall, FabledLayout.mix(ox, oz, 90 + floorIndex));
    }

    /**
     * One of two values handed to bossWing, picked from the parity of a mix with salt 44.
     */
    private static int bossSide(int ox, int oz) {
        // An even mix gives 3, an odd mix gives 1.
        return Math.floorMod(FabledLayout.mix(ox, oz, 44), 2) == 0 ? 3 : 1;
    }

    /**
     * Footprint around the ice staircase: x from ox - 8 to ox + 4 and z within 2 of oz, covering
     * the steps (ox - 6..ox + 1) and the landing at ox + 2.
     */
    private static boolean iceShaft(int x, int z, int ox, int oz) {
        // Bounds are inclusive on every side.
        return x >= ox - 8 && x <= ox + 4 && z >= oz - 2 && z <= oz + 2;
    }

    /** A rectangular chamber: floor, walls and roof, open air inside. */
    private static void room(WorldGenLevel level, BoundingBox limit,
                             int x0, int x1, int y0, int y1, int z0, int z1,
                             BlockState floor, BlockState wall, BlockState ceiling) {
        // Every block in the box is written, so a room replaces anything drawn there earlier
        // except a nexus.
        BlockState air = Blocks.AIR.defaultBlockState();
        // All bounds are inclusive, so x0 = ox - 7, x1 = ox + 7 makes a room 15 blocks wide with
        // 13 of air inside.
        for (int x = x0; x <= x1; x++) {
            for (int z = z0; z <= z1; z++) {
                for (int y = y0; y <= y1; y++) {
                    // A block is shell when it lies on any face of the box.
                    boolean shell = x == x0 || x == x1 || z == z0 || z == z1
                            || y == y0 || y == y1;
                    BlockState state = air;
                    if (shell) {
                        // The floor test comes first, so the whole bottom face, edges included,
                        // uses the floor block, then the top face uses the ceiling and the sides
                        // use wall.
                        if (y == y0) {
                            state = floor;
                        } else if (y == y1) {
                            state = ceiling;
                        } else {
                            state = wall;
                        }
                    }
                    set(level, limit, x, y, z, state);
                }
            }
        }
    }

    /** One nexus, placed on a seeded story and spot of the dungeon. */
    private static void placeNexus(WorldGenLevel level, BoundingBox limit,
                                   int ox, int oy, int oz, String kind, int stories) {
        // Nexus block by kind; ice and any unrecognised kind get the ice nexus.
        BlockState nexus = switch (kind) {
            case "magma" -> IceMagmaMossBlocks.PURE_FIRE_NEXUS.defaultBlockState();
            case "moss" -> IceMagmaMossBlocks.PURE_GRASS_NEXUS.defaultBlockState();
            default -> IceMagmaMossBlocks.PURE_ICE_NEXUS.defaultBlockState();
        };
        // Support block placed under the nexus when the space below is air.
        BlockState ground = switch (kind) {
            case "magma" -> Blocks.MAGMA_BLOCK.defaultBlockState();
            case "moss" -> Blocks.MOSS_BLOCK.defaultBlockState();
            default -> Blocks.PACKED_ICE.defaultBlockState();
        };
        // Clamped like the layouts so the chosen story index always exists.
        int count = Math.max(1, Math.min(MAX_STORIES, stories));
        // Ice spots come from a separate list of five; moss and magma share a list of six.
        int[][] spots = "ice".equals(kind)
                ? iceNexusSpots(ox, oz)
                : sealedNexusSpots(ox, oz);
        // Picks a story from 0 to count - 1 with salt 901.
        int floor = Math.floorMod(FabledLayout.mix(ox, oz, 901), count);
        // Picks a spot index within the list length with salt 907.
        int spot = Math.floorMod(FabledLayout.mix(ox, oz, 907), spots.length);
        int x = spots[spot][0];
        int z = spots[spot][1];
        // One block above that story's floor. Example: story 2 of a dungeon at oy 36 puts the
        // nexus at y 21.
        int y = oy - floor * PITCH + 1;
        BlockPos pos = new BlockPos(x, y, z);
        // Skips a spot outside this limit or one already holding a nexus; the position is derived
        // only from ox, oz, kind and stories, so every paint call targets the same block and only
        // a limit that contains it writes.
        if (!limit.isInside(pos) || isNexus(level.getBlockState(pos))) return;
        BlockPos below = pos.below();
        // Fills an air gap under the nexus with ground, only when that block is also within the
        // limit.
        if (limit.isInside(below) && level.getBlockState(below).isAir()) {
            level.setBlock(below, ground, Block.UPDATE_CLIENTS);
        }
        level.setBlock(pos, nexus, Block.UPDATE_CLIENTS);
    }

    /**
     * Six candidate nexus spots for moss and magma: in the west wing, the central room and the
     * east wing.
     */
    private static int[][] sealedNexusSpots(int ox, int oz) {
        return new int[][]{
                {ox - 20, oz}, {ox - 21, oz + 2}, {ox, oz + 3},
                {ox + 3, oz - 3}, {ox + 21, oz - 1}, {ox + 19, oz + 2}
        };
    }

    /**
     * Five candidate nexus spots for the ice hall.
     */
    private static int[][] iceNexusSpots(int ox, int oz) {
        return new int[][]{
                {ox - 20, oz + 3}, {ox + 20, oz - 3}, {ox + 2, oz + 5},
                {ox - 3, oz + 6}, {ox + 5, oz - 5}
        };
    }

    /**
     * Matches any of the three nexus blocks; set(), placeBoss and placeNexus use it so no write
     * replaces a nexus.
     */
    private static boolean isNexus(BlockState state) {
        Block block = state.getBlock();
        return block == IceMagmaMossBlocks.PURE_FIRE_NEXUS
                || block == IceMagmaMossBlocks.PURE_ICE_NEXUS
                || block == IceMagmaMossBlocks.PURE_GRASS_NEXUS;
    }

    /**
     * Sets a boss block and, when the chunk is still a ProtoChunk, registers a
     * ShardBossBlockEntity at that position.
     */
    private static void placeBoss(WorldGenLevel level, BoundingBox box,
                                  int x, int y, int z, BlockState state) {
        BlockPos pos = new BlockPos(x, y, z);
        // Follows the same limit and nexus guard as set().
        if (!box.isInside(pos) || isNexus(level.getBlockState(pos))) return;
        level.setBlock(pos, state, Block.UPDATE_CLIENTS);
        // A block entity is attached only when the chunk is a ProtoChunk.
        if (level.getChunk(pos) instanceof ProtoChunk chunk) {
            chunk.setBlockEntity(new ShardBossBlockEntity(pos, state));
        }
    }

    /** Best-effort set: skipped outside the limit and over an existing nexus. */
    private static void set(WorldGenLevel level, BoundingBox limit, int x, int y, int z,
                            BlockState state) {
        // Every dungeon write goes through here, so a block outside the limit is silently dropped
        // rather than failing.
        BlockPos pos = new BlockPos(x, y, z);
        // Reads the current block first so an existing nexus is never overwritten.
        if (limit.isInside(pos) && !isNexus(level.getBlockState(pos))) {
            level.setBlock(pos, state, Block.UPDATE_CLIENTS);
        }
    }

    /**
     * The generator's estimated surface height for the column, from the world-generation surface
     * heightmap.
     */
    private static int surface(Structure.GenerationContext context, int x, int z) {
        return context.chunkGenerator().getBaseHeight(x, z,
                Heightmap.Types.WORLD_SURFACE_WG, context.heightAccessor(),
                context.randomState());
    }

    /**
     * The biome resolver works in quarter-block coordinates, so each block coordinate is converted
     * first.
     */
    private static Holder<Biome> noise(Structure.GenerationContext context, int x, int y, int z) {
        return context.biomeResolver().getNoiseBiome(QuartPos.fromBlock(x),
                QuartPos.fromBlock(y), QuartPos.fromBlock(z));
    }

    /**
     * A null biome counts as not cold; otherwise the snowy, frozen and cold biomes listed here
     * count.
     */
    private static boolean cold(Holder<Biome> biome) {
        return biome != null && (biome.is(Biomes.SNOWY_PLAINS)
                || biome.is(Biomes.ICE_SPIKES)
                || biome.is(Biomes.SNOWY_TAIGA)
                || biome.is(Biomes.SNOWY_BEACH)
                || biome.is(Biomes.GROVE)
                || biome.is(Biomes.SNOWY_SLOPES)
                || biome.is(Biomes.FROZEN_PEAKS)
                || biome.is(Biomes.JAGGED_PEAKS)
                || biome.is(Biomes.FROZEN_OCEAN)
                || biome.is(Biomes.DEEP_FROZEN_OCEAN)
                || biome.is(Biomes.FROZEN_RIVER)
                || biome.is(Biomes.COLD_OCEAN)
                || biome.is(Biomes.DEEP_COLD_OCEAN));
    }
}

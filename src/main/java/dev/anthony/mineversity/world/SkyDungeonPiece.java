package dev.anthony.mineversity.world;

import dev.anthony.mineversity.block.CloudSpawnerBlock;
import dev.anthony.mineversity.block.ModBlocks;
import dev.anthony.mineversity.block.VolcanoAndSkyBlocks;
import dev.anthony.mineversity.block.ShardBossBlock;
import dev.anthony.mineversity.block.ShardBossBlockEntity;
import dev.anthony.mineversity.entity.HostileFamilies;
import dev.anthony.mineversity.entity.HostileSpecies;

import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.server.level.WorldGenRegion;
import net.minecraft.util.RandomSource;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.StructureManager;
import net.minecraft.world.level.WorldGenLevel;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.LeavesBlock;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.chunk.ChunkGenerator;
import net.minecraft.world.level.chunk.ProtoChunk;
import net.minecraft.world.level.levelgen.structure.BoundingBox;
import net.minecraft.world.level.levelgen.structure.StructurePiece;
import net.minecraft.world.level.levelgen.structure.pieces.StructurePieceSerializationContext;

/**
 * The Cloud&stone sky dungeon - a vertical stack of hollow chambers floating in the sky.
 * Each storey is its own room with its own loot chest, linked by a stair. A missing
 * Stories tag loads as one storey.
 */
public final class SkyDungeonPiece extends StructurePiece {
    /** Vertical spacing between storeys. */
    public static final int STORY = 11;
    public static final int MAX_STORIES = 5;
    /**
     * With five storeys the top roof sits at y+54 (4*11+10), and the box reaches y+61.
     */
    public static final int MAX_HEIGHT = MAX_STORIES * STORY + 6; // 61
    /**
     * The structure sizes its sky band by this, so it must cover the tallest stack, whatever this
     * piece's own storey count.
     */
    public static final int HEIGHT = MAX_HEIGHT;
    /** Footprint reach for bounds - XZ only, since height varies with the stack. */
    private static final int REACH = 52;

    private final int originX;
    private final int originY;
    private final int originZ;
    private final int stories;

    public SkyDungeonPiece(int blockX, int y, int blockZ) {
        // The storey count comes only from the X/Z position, so every caller at the same spot
        // builds the same stack.
        this(blockX, y, blockZ, storiesAt(blockX, blockZ));
    }

    private SkyDungeonPiece(int blockX, int y, int blockZ, int stories) {
        // The box height follows the actual stack: three storeys give y to y+39.
        super(ModWorldgen.SKY_PIECE, 0, new BoundingBox(
                blockX - REACH, y, blockZ - REACH, blockX + REACH, y + stories * STORY + 6, blockZ + REACH));
        this.originX = blockX;
        this.originY = y;
        this.originZ = blockZ;
        this.stories = stories;
    }

    public SkyDungeonPiece(CompoundTag tag) {
        super(ModWorldgen.SKY_PIECE, tag);
        this.originX = tag.getIntOr("X", 0);
        this.originY = tag.getIntOr("Y", 0);
        this.originZ = tag.getIntOr("Z", 0);
        // Clamped to 1..MAX_STORIES: a missing tag gives 1, 0 gives 1 and 9 gives 5. The bounding
        // box is read from the tag by super, not rebuilt from this count.
        this.stories = Math.max(1, Math.min(MAX_STORIES, tag.getIntOr("Stories", 1)));
    }

    /** Deterministic per location: 1 to MAX_STORIES storeys. */
    public static int storiesAt(int blockX, int blockZ) {
        // floorMod keeps a negative hash in range, so the result is always 1 to 5.
        return 1 + Math.floorMod(FabledLayout.mix(blockX, blockZ, 17), MAX_STORIES);
    }

    public static StructurePiece load(StructurePieceSerializationContext ctx, CompoundTag tag) {
        return new SkyDungeonPiece(tag);
    }

    @Override
    protected void addAdditionalSaveData(StructurePieceSerializationContext ctx, CompoundTag tag) {
        // These keys must match the ones the tag constructor reads.
        tag.putInt("X", this.originX);
        tag.putInt("Y", this.originY);
        tag.putInt("Z", this.originZ);
        tag.putInt("Stories", this.stories);
    }

    @Override
    public void postProcess(WorldGenLevel level, StructureManager structures,
                            ChunkGenerator generator, RandomSource random,
                            BoundingBox chunkBox, ChunkPos chunkPos, BlockPos reference) {
        // Cloud shell on even storeys, Skystone on odd ones.
        BlockState cloud = VolcanoAndSkyBlocks.CLOUD_BLOCK.defaultBlockState();
        BlockState cloudBrick = VolcanoAndSkyBlocks.CLOUD_BRICKS.defaultBlockState();
        BlockState stone = VolcanoAndSkyBlocks.SKYSTONE_BLOCK.defaultBlockState();
        BlockState stoneBrick = VolcanoAndSkyBlocks.SKYSTONE_BRICKS.defaultBlockState();
        BlockState latticeC = VolcanoAndSkyBlocks.CLOUD_LATTICE.defaultBlockState();
        BlockState latticeS = VolcanoAndSkyBlocks.SKYSTONE_LATTICE.defaultBlockState();
        BlockState air = Blocks.AIR.defaultBlockState();

        // One hollow room per storey: floor at localY, roof ten blocks above it.
        for (int s = 0; s < this.stories; s++) {
            // Floor at s*11 and roof at s*11+10, so the next storey's floor (s*11+11) sits
            // directly on this roof. Storey 1 spans 11 to 21.
            int localY = s * STORY;
            boolean upper = (s & 1) == 1;
            BlockState floor = upper ? stone : cloud;
            BlockState brick = upper ? stoneBrick : cloudBrick;
            BlockState lattice = upper ? latticeS : latticeC;
            shell(level, chunkBox, -14, 14, -10, 10, localY, localY + 10, floor, brick, lattice, air);
            // The ground storey uses the base sky loot; each higher storey its own table.
            String loot = (s == 0) ? "sky" : "sky_" + (s + 1);
            StructureTrials.lootChest(level, chunkBox, originX, originY + localY + 1, originZ + 6, loot);

            // Below every storey but the top: a 3x3 opening through the roof and a
            // nine-step stair, two wide, climbing toward it.
            if (s + 1 < this.stories) {
                // Clears this roof (localY+10) and the next storey's floor layer (localY+11).
                for (int dx = -1; dx <= 1; dx++) {
                    for (int dz = -1; dz <= 1; dz++) {
                        set(level, chunkBox, originX + dx, originY + localY + 10, originZ + dz, air);
                        set(level, chunkBox, originX + dx, originY + localY + 11, originZ + dz, air);
                    }
                }
                // Treads rise one block per step, from x-8 at localY+1 to x at localY+9, just
                // under the roof.
                for (int f = 0; f < 9; f++) {
                    BlockState tread = upper ? stoneBrick : stone;
                    set(level, chunkBox, originX - 8 + f, originY + localY + 1 + f, originZ - 6, tread);
                    set(level, chunkBox, originX - 8 + f, originY + localY + 1 + f, originZ - 5, tread);
                }
            }
        }
        // Open the seams between storeys so the climb connects. The top roof stays closed.
        for (int s = 0; s < this.stories - 1; s++) {
            // This pass has to run after every shell is built. Storey s+1's shell floor refills
            // the localY+11 layer that the loop above cleared.
            int seam = s * STORY + 10;
            for (int dx = -1; dx <= 1; dx++) {
                for (int dz = -1; dz <= 1; dz++) {
                    set(level, chunkBox, originX + dx, originY + seam, originZ + dz, air);
                    set(level, chunkBox, originX + dx, originY + seam + 1, originZ + dz, air);
                }
            }
        }

        // Four trials and four mob spawners on the ground storey.
        StructureTrials.dungeonTrial(level, chunkBox, originX - 8, originY + 1, originZ - 4, HostileFamilies.Kind.SOARAR.type(), "sky");
        StructureTrials.dungeonTrial(level, chunkBox, originX + 8, originY + 1, originZ - 4, HostileFamilies.Kind.HALEY.type(), "sky");
        StructureTrials.dungeonTrial(level, chunkBox, originX - 8, originY + 1, originZ + 4, HostileSpecies.Kind.ACEWING.type(), "sky");
        StructureTrials.dungeonTrial(level, chunkBox, originX + 8, originY + 1, originZ + 4, HostileFamilies.Kind.TWISTER.type(), "sky");
        StructureTrials.mobSpawner(level, chunkBox, originX - 5, originY + 1, originZ - 2, HostileFamilies.Kind.SOARAR.type());
        StructureTrials.mobSpawner(level, chunkBox, originX + 5, originY + 1, originZ - 2, HostileFamilies.Kind.HALEY.type());
        StructureTrials.mobSpawner(level, chunkBox, originX - 5, originY + 1, originZ + 2, HostileSpecies.Kind.ACEWING.type());
        StructureTrials.mobSpawner(level, chunkBox, originX + 5, originY + 1, originZ + 2, HostileFamilies.Kind.TWISTER.type());

        // Three pots on the ground storey.
        StructureTrials.pot(level, chunkBox, originX - 6, originY + 1, originZ - 6, "sky");
        StructureTrials.pot(level, chunkBox, originX + 6, originY + 1, originZ - 6, "sky");
        StructureTrials.pot(level, chunkBox, originX + 6, originY + 1, originZ + 2, "sky");

        // Crumbs scattered on the open floors.
        for (int s = 0; s < this.stories; s++) {
            // Absolute height here, unlike the relative localY in the first loop.
            int localY = originY + s * STORY;
            BlockState floor = (s & 1) == 1 ? stone : cloud;
            BlockState rubble = (s & 1) == 1 ? stoneBrick : cloudBrick;
            // The seed shifts with the storey (30+s), so each floor scatters differently.
            DungeonDress.scatter(level, chunkBox, originX, localY, originZ, floor, rubble,
                    FabledLayout.mix(originX, originZ, 30 + s));
        }

        // A two-block cloud pillar on the ground storey.
        set(level, chunkBox, originX - 4, originY + 1, originZ, VolcanoAndSkyBlocks.CLOUD_PILLAR.defaultBlockState());
        set(level, chunkBox, originX - 4, originY + 2, originZ, VolcanoAndSkyBlocks.CLOUD_PILLAR.defaultBlockState());

        // Islands go in before the strip. Their blocks stay outside inFootprint (±18 by ±12),
        // which covers the stripped ±16 by ±12 area.
        islands(level, chunkBox, cloud, stone, air);

        // Strip the area around the shell, up past the top storey.
        int deckTop = originY + this.stories * STORY + 1;
        // Two blocks above the top roof: two storeys give originY+23 over a roof at originY+21.
        StructureTrials.strip(level, chunkBox, originX - 16, originY, originZ - 12, originX + 16, deckTop, originZ + 12, cloud);

        // Glowstone lights.
        BlockState glow = Blocks.GLOWSTONE.defaultBlockState();
        set(level, chunkBox, originX - 10, originY + 7, originZ, glow);
        set(level, chunkBox, originX + 10, originY + 7, originZ, glow);
        set(level, chunkBox, originX, originY + 7, originZ - 8, glow);
        set(level, chunkBox, originX, originY + 7, originZ + 8, glow);
        // Storeys above the ground get one light each, seven above their floor.
        for (int s = 1; s < this.stories; s++) {
            set(level, chunkBox, originX, originY + s * STORY + 7, originZ + 8, glow);
        }

        // Boss wings: the sky boss on the ground storey, the prism boss on the top storey.
        if (ShardBossBlock.SKY != null) {
            // This wing is skipped whenever SKY is null.
            DungeonDress.bossWing(level, chunkBox, originX, originY, originZ,
                    ShardBossBlock.SKY.defaultBlockState(), cloud, cloudBrick, cloud, 1);
        }
        if (ShardBossBlock.PRISM != null) {
            // With a single storey this is the ground storey, so both wings land on the same
            // floor.
            int topY = originY + (this.stories - 1) * STORY;
            // Same parity rule as the shells, so the wing matches its storey's material.
            BlockState topFloor = ((this.stories - 1) & 1) == 1 ? stone : cloud;
            BlockState topWall = ((this.stories - 1) & 1) == 1 ? stoneBrick : cloudBrick;
            DungeonDress.bossWing(level, chunkBox, originX, topY, originZ,
                    ShardBossBlock.PRISM.defaultBlockState(), topFloor, topWall, topFloor, 3);
        }

        // Record the dungeon's bounds once, from the chunk holding its origin.
        if (chunkPos.x() == (this.originX >> 4) && chunkPos.z() == (this.originZ >> 4)) {
            BoundingBox box = this.getBoundingBox();
            // Only a WorldGenRegion gives the server needed to persist. Otherwise the box goes to
            // the in-memory cache only.
            if (level instanceof WorldGenRegion region) {
                SkyDungeonSites.store(region.getServer(),
                        box.minX(), box.minY(), box.minZ(), box.maxX(), box.maxY(), box.maxZ());
            } else {
                SkyDungeonSites.remember(box.minX(), box.minY(), box.minZ(),
                        box.maxX(), box.maxY(), box.maxZ());
            }
        }
    }

    /** Places a boss block and, in a chunk still being generated, its block entity. */
    private void placeBoss(WorldGenLevel level, BoundingBox chunkBox, int x, int y, int z,
                           BlockState state) {
        BlockPos pos = new BlockPos(x, y, z);
        if (!chunkBox.isInside(pos)) {
            return;
        }
        // Flag 2 sends the change to clients without neighbour updates.
        level.setBlock(pos, state, Block.UPDATE_CLIENTS);
        // A chunk still generating holds a ProtoChunk, so the block entity is attached to it
        // directly.
        if (level.getChunk(pos) instanceof ProtoChunk proto) {
            proto.setBlockEntity(new ShardBossBlockEntity(pos, state));
        }
    }

    /** A loose constellation of small islands drifting around the dungeon. */
    private void islands(WorldGenLevel level, BoundingBox chunkBox, BlockState cloud, BlockState stone, BlockState air) {
        int count = 2 + Math.floorMod(FabledLayout.mix(this.originX, this.originZ, 19), 3); // 2–4
        for (int i = 0; i < count; i++) {
            // i*31 gives each island its own angle from the same origin.
            int angle = Math.floorMod(FabledLayout.mix(this.originX + i * 31, this.originZ, 23), 360);
            int dist = 34 + Math.floorMod(FabledLayout.mix(this.originX, this.originZ + i * 13, 29), 8); // 34–41
            double rad = angle * Math.PI / 180.0;
            // Rounding keeps each offset within dist, so centres stay at most 41 blocks out on
            // either axis. Add radius 7 and that stays inside REACH 52.
            int cx = this.originX + (int) Math.round(Math.cos(rad) * dist);
            int cz = this.originZ + (int) Math.round(Math.sin(rad) * dist);
            if (this.inFootprint(cx, cz)) {
                continue; // never float an island inside the footprint
            }
            int r = 5 + Math.floorMod(FabledLayout.mix(cx, cz, 31), 3); // 5–7
            // A skystone plate topped with skystone grass, or cloud when that block is absent.
            BlockState grass = ModBlocks.SKYSTONE_GRASS == null
                    ? cloud : ModBlocks.SKYSTONE_GRASS.defaultBlockState();
            for (int dx = -r; dx <= r; dx++) {
                for (int dz = -r; dz <= r; dz++) {
                    // cap is the highest dy (2 down to -2) whose shrunken radius r-|dy| still
                    // covers this column; -3 means none does. With r=5 the centre gets 2 and (4,0)
                    // gets 1, giving a lens widest at dy=0.
                    int cap = -3;
                    for (int dy = 2; dy >= -2; dy--) {
                        int rr = r - Math.abs(dy);
                        if (dx * dx + dz * dz <= rr * rr) {
                            cap = dy;
                            break;
                        }
                    }
                    for (int dy = -2; dy <= 2; dy++) {
                        int rr = r - Math.abs(dy);
                        if (dx * dx + dz * dz > rr * rr) {
                            continue;
                        }
                        int bx = cx + dx;
                        int bz = cz + dz;
                        if (this.inFootprint(bx, bz)) {
                            continue; // keep the footprint clear
                        }
                        set(level, chunkBox, bx, this.originY + dy, bz, dy == cap ? grass : stone);
                    }
                    // A little lawn above the cap near the centre.
                    if (cap >= 0 && dx * dx + dz * dz <= 6
                            && !this.inFootprint(cx + dx, cz + dz)
                            && Math.floorMod(FabledLayout.mix(cx + dx, cz + dz, 547), 3) != 0) {
                        // Seeded by offsets, not world positions, so every island gets the same
                        // grass/fern pattern.
                        BlockState grass2 = Math.floorMod(FabledLayout.mix(dx, dz, 551), 2) == 0
                                ? Blocks.SHORT_GRASS.defaultBlockState() : Blocks.FERN.defaultBlockState();
                        set(level, chunkBox, cx + dx, this.originY + cap + 1, cz + dz, grass2);
                    }
                }
            }
            // Half the islands wear a birch.
            if (Math.floorMod(FabledLayout.mix(cx, cz, 557), 2) == 0) {
                // The centre column's cap is always 2 (rr=r-2≥3), so the trunk starts on the grass
                // at originY+3.
                this.birch(level, chunkBox, cx, this.originY + 3, cz);
            }
            // Cut the room wall facing this island and lay a path out to it.
            this.openAndBridge(level, chunkBox, cx, cz, grass, air);
        }
    }

    /**
     * Opens a doorway, three high and two wide, in the wall nearest the island, then lays a
     * path from the doorway to the island centre, skipping cells inside the room.
     */
    private void openAndBridge(WorldGenLevel level, BoundingBox chunkBox,
                               int cx, int cz, BlockState cloud, BlockState air) {
        int dx = cx - this.originX;
        int dz = cz - this.originZ;
        int wx = this.originX;
        int wz = this.originZ;
        int stepX = 0;
        int stepZ = 0;
        // The dominant axis picks the wall; a tie goes to the X wall.
        if (Math.abs(dx) >= Math.abs(dz)) {
            stepX = dx >= 0 ? 1 : -1;
            // ±14 is the shell's X wall.
            wx = this.originX + stepX * 14;
        } else {
            stepZ = dz >= 0 ? 1 : -1;
            // ±10 is the shell's Z wall.
            wz = this.originZ + stepZ * 10;
        }
        // Doorway on the ground storey only. It is widened along the wall: +Z for an X wall, +X
        // for a Z wall.
        for (int dy = 1; dy <= 3; dy++) {
            set(level, chunkBox, wx, this.originY + dy, wz, air);                       // the breach
            set(level, chunkBox, wx + (stepX == 0 ? 1 : 0), this.originY + dy,
                    wz + (stepZ == 0 ? 1 : 0), air);                                    // widened a block
        }
        // Walk along X first, then Z, toward the island centre.
        int x = wx + stepX;
        int z = wz + stepZ;
        // 48 bounds the walk. An island at (+29,+29) starts at x+15 and needs 14+29=43 steps. The
        // centre cell itself is never laid.
        for (int i = 0; i < 48 && (x != cx || z != cz); i++) {
            // inRoom is the shell interior (walls excluded), so no path block lands inside the
            // room.
            if (!this.inRoom(x, z)) {
                set(level, chunkBox, x, this.originY + 1, z, cloud);
                set(level, chunkBox, x, this.originY, z, cloud);                        // and one beneath it
            }
            if (x != cx) {
                x += Integer.compare(cx, x);
            } else if (z != cz) {
                z += Integer.compare(cz, z);
            }
        }
    }

    /**
     * The shell (±14 by ±10) plus a margin of four on X and two on Z.
     */
    private boolean inFootprint(int x, int z) {
        int dx = x - this.originX;
        int dz = z - this.originZ;
        return dx >= -18 && dx <= 18 && dz >= -12 && dz <= 12;
    }

    /**
     * The shell's hollow interior, one block inside each wall.
     */
    private boolean inRoom(int x, int z) {
        int dx = x - this.originX;
        int dz = z - this.originZ;
        return dx >= -13 && dx <= 13 && dz >= -9 && dz <= 9;
    }

    private void shell(WorldGenLevel level, BoundingBox chunkBox,
                       int dx0, int dx1, int dz0, int dz1, int dy0, int dy1,
                       BlockState floor, BlockState brick, BlockState roof, BlockState air) {
        for (int dx = dx0; dx <= dx1; dx++) {
            for (int dz = dz0; dz <= dz1; dz++) {
                for (int dy = dy0; dy <= dy1; dy++) {
                    // Any face of the box counts as shell. At the floor and roof layers, their
                    // material wins over the wall brick, edges included.
                    boolean onShell = dx == dx0 || dx == dx1 || dz == dz0 || dz == dz1
                            || dy == dy0 || dy == dy1;
                    BlockState block;
                    if (!onShell) {
                        block = air;
                    } else if (dy == dy0) {
                        block = floor;
                    } else if (dy == dy1) {
                        block = roof;
                    } else {
                        block = brick;
                    }
                    set(level, chunkBox, this.originX + dx, this.originY + dy, this.originZ + dz, block);
                }
            }
        }
    }

    /** A small birch: four-log trunk with a ring of leaves and one on top. */
    private void birch(WorldGenLevel level, BoundingBox chunkBox, int x, int baseY, int z) {
        BlockState log = Blocks.BIRCH_LOG.defaultBlockState();
        // Persistent leaves do not decay, even with no logs in reach.
        BlockState leaf = Blocks.BIRCH_LEAVES.defaultBlockState().setValue(LeavesBlock.PERSISTENT, Boolean.TRUE);
        for (int dy = 0; dy < 4; dy++) {
            set(level, chunkBox, x, baseY + dy, z, log);
        }
        for (int dx = -1; dx <= 1; dx++) {
            for (int dz = -1; dz <= 1; dz++) {
                if (dx != 0 || dz != 0) {
                    set(level, chunkBox, x + dx, baseY + 3, z + dz, leaf);
                }
            }
        }
        set(level, chunkBox, x, baseY + 4, z, leaf);
    }

    private void set(WorldGenLevel level, BoundingBox chunkBox, int x, int y, int z, BlockState state) {
        BlockPos pos = new BlockPos(x, y, z);
        // Writes outside the chunk now generating are dropped. Each chunk's own pass places its
        // slice.
        if (chunkBox.isInside(pos)) {
            level.setBlock(pos, state, Block.UPDATE_CLIENTS);
        }
    }

    /** The sky pool the cloud spawners share. */
    public static List<String> spawnerPool() {
        // Returns the shared list itself, not a copy.
        return CloudSpawnerBlock.POOL;
    }
}

/*
 * Generates the ancient temple in two separate ways. As a saved structure piece, postProcess
 * builds a mossy hall and a wider boss chamber from the stored origin. Each call writes only the
 * blocks that fall inside the chunk box it is handed. The static paint method builds a small
 * shrine into one chunk being generated, and every write is clipped to that chunk's columns. The
 * cell and center methods use FabledLayout hashes to decide which cells hold a shrine site and
 * where that site's centre falls.
 */
package dev.anthony.mineversity.world;

import dev.anthony.mineversity.Mineversity;
import dev.anthony.mineversity.block.DeeperCavesBlocks;
import dev.anthony.mineversity.block.FacilityAndTempleBlocks;
import dev.anthony.mineversity.entity.HostileFamilies;
import dev.anthony.mineversity.entity.HostileSpecies;
import dev.anthony.mineversity.entity.ElementalMobs;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.Holder;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.util.RandomSource;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.StructureManager;
import net.minecraft.world.level.WorldGenLevel;
import net.minecraft.world.level.biome.Biome;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.ChestBlock;
import net.minecraft.world.level.block.VineBlock;
import net.minecraft.world.level.block.entity.ChestBlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.chunk.ChunkAccess;
import net.minecraft.world.level.chunk.ChunkGenerator;
import net.minecraft.world.level.chunk.ProtoChunk;
import net.minecraft.world.level.levelgen.structure.BoundingBox;
import net.minecraft.world.level.levelgen.structure.StructurePiece;
import net.minecraft.world.level.levelgen.structure.pieces.StructurePieceSerializationContext;

/**
 * The ancient temple: a long mossy hall opening into a wider boss chamber, generated as a
 * structure piece (see {@link AncientTempleStructure}). {@link #paint} separately builds a small
 * above-ground shrine with the Ancient Temple Pedestal and a stocked chest, and {@link #cell} /
 * {@link #center} give the cell layout rule for shrine sites.
 */
public final class AncientTemplePiece extends StructurePiece {
    /**
     * Origin of the piece: x is the hall's centre line, y is the floor layer and z is the hall's
     * closed north wall. All three are saved under the keys X, Y and Z.
     */
    private final int originX;
    private final int originY;
    private final int originZ;

    public AncientTemplePiece(int originX, int originY, int originZ) {
        // The box spans originX-12..originX+11, originY..originY+16 and originZ..originZ+72. This
        // encloses the 12-wide hall and the 24-wide chamber, along with the strip pass that
        // reaches originY+16.
        super(ModWorldgen.TEMPLE_PIECE, 0, new BoundingBox(originX - 12, originY, originZ,
                originX + 11, originY + 16, originZ + 72));
        this.originX = originX;
        this.originY = originY;
        this.originZ = originZ;
    }

    /**
     * Reload path used by load. The parent constructor restores the bounding box from the tag, and
     * a missing X, Y or Z key falls back to 0.
     */
    public AncientTemplePiece(CompoundTag tag) {
        super(ModWorldgen.TEMPLE_PIECE, tag);
        this.originX = tag.getIntOr("X", 0);
        this.originY = tag.getIntOr("Y", 0);
        this.originZ = tag.getIntOr("Z", 0);
    }

    /** Restores a saved piece from its tag. */
    public static StructurePiece load(StructurePieceSerializationContext context, CompoundTag tag) {
        return new AncientTemplePiece(tag);
    }

    /** Whether the 240-block cell hosts a temple site; {@code false} for a plain cell. */
    public static boolean cell(int qx, int qz) {
        // Only one point, 8 blocks into the cell on each axis, is sampled. For example, qx = 2
        // gives wx = 2 * CELL + 8, so the layout kind and biome at that point decide for the whole
        // cell.
        int mid = 8;
        int wx = qx * FabledLayout.CELL + mid;
        int wz = qz * FabledLayout.CELL + mid;
        if (FabledLayout.kind(wx, wz) != FabledLayout.Kind.CAVES) {
            return false;
        }
        Holder<Biome> biome = FabledLayout.pick(wx, wz);
        if (biome == null || biome.is(FabledLayout.CRAIG) || biome.is(FabledLayout.PRISM)) {
            return false;
        }
        // Of the cells that pass, a hash with salt 18 keeps only those whose value mod 4 is 0.
        // floorMod keeps negative hashes in the range 0..3.
        return Math.floorMod(FabledLayout.mix(qx, qz, 18), 4) == 0;
    }

    /**
     * The centre lands 36 to 123 blocks into the cell on each axis (36 plus a hash mod 88, with
     * salts 19 and 20), which keeps it away from the cell's edges. The height is always 50.
     */
    public static int[] center(int qx, int qz) {
        int wx = qx * FabledLayout.CELL + 36 + Math.floorMod(FabledLayout.mix(qx, qz, 19), 88);
        int wz = qz * FabledLayout.CELL + 36 + Math.floorMod(FabledLayout.mix(qx, qz, 20), 88);
        return new int[]{wx, 50, wz};
    }

    /** Builds the short above-ground shrine shell, seeds the pedestal and fills the shrine chest. */
    public static void paint(ChunkAccess chunk, int cx, int surfaceY, int cz) {
        ChunkPos pos = chunk.getPos();
        int minX = pos.getMinBlockX();
        int minZ = pos.getMinBlockZ();

        BlockState cobble = FacilityAndTempleBlocks.MOSSY_BRICKS_VINES.defaultBlockState();
        BlockState stone = DeeperCavesBlocks.MOSSY_ANCIENT_ROCK.defaultBlockState();
        BlockState air = Blocks.AIR.defaultBlockState();
        BlockPos.MutableBlockPos p = new BlockPos.MutableBlockPos();

        for (int ox = -5; ox <= 5; ox++) {
            for (int oz = -5; oz <= 5; oz++) {
                int bx = cx + ox;
                int bz = cz + oz;
                // Columns outside this chunk are skipped, so a shrine near a chunk edge is only
                // partly written by this call.
                if (bx < minX || bx >= minX + 16 || bz < minZ || bz >= minZ + 16) continue;
                for (int oy = 0; oy <= 6; oy++) {
                    // The shell is the outer ring where |ox| or |oz| is 5, plus the floor at oy 0
                    // and the roof at oy 6. Together these form an 11 by 11 by 7 box standing on
                    // surfaceY.
                    boolean wall = Math.abs(ox) == 5 || Math.abs(oz) == 5 || oy == 0 || oy == 6;
                    // A doorway 3 wide and 3 high is cut into the south wall at oz = +5, the side
                    // the chest faces.
                    boolean door = oz == 5 && oy >= 1 && oy <= 3 && Math.abs(ox) <= 1;
                    // The floor layer uses stone and the rest of the shell the brick; everything
                    // inside is cleared to air, except a shrine chest that already holds items.
                    if (ox == 0 && oz == -3 && oy == 1
                            && chunk.getBlockEntity(p.set(bx, surfaceY + oy, bz)) instanceof ChestBlockEntity kept
                            && !kept.isEmpty()) continue;
                    BlockState state = wall && !door ? (oy == 0 ? stone : cobble) : air;
                    chunk.setBlockState(p.set(bx, surfaceY + oy, bz), state, 0);
                }
            }
        }

        // Altar: the Ancient Temple Pedestal, the Living-Mud sigil above it.
        put(chunk, minX, minZ, cx, surfaceY + 1, cz, FacilityAndTempleBlocks.ANCIENT_TEMPLE_PEDESTAL.defaultBlockState());
        put(chunk, minX, minZ, cx, surfaceY + 2, cz, DeeperCavesBlocks.LIVING_MUD.defaultBlockState());

        // A row of moss carpet south of the altar and a mud vein along the east side.
        for (int ox = -2; ox <= 2; ox++) {
            // One loop counter drives both rows: the carpet runs x -2..+2 at cz+2 on the floor,
            // and the vein runs z -2..+2 at cx+4 one block higher.
            put(chunk, minX, minZ, cx + ox, surfaceY + 1, cz + 2, FacilityAndTempleBlocks.MOSS_CARPET_ANCIENT.defaultBlockState());
            put(chunk, minX, minZ, cx + 4, surfaceY + 2, cz + ox, FacilityAndTempleBlocks.TEMPLE_MUD_VEIN.defaultBlockState());
        }

        // UP attaches each vine to the roof block just above it, at surfaceY+6.
        BlockState vine = Blocks.VINE.defaultBlockState().setValue(VineBlock.UP, true);
        put(chunk, minX, minZ, cx - 2, surfaceY + 5, cz, vine);
        put(chunk, minX, minZ, cx + 2, surfaceY + 5, cz - 2, vine);

        put(chunk, minX, minZ, cx - 4, surfaceY + 1, cz - 4, DeeperCavesBlocks.GIANT_SPIKE.defaultBlockState());
        put(chunk, minX, minZ, cx + 4, surfaceY + 1, cz + 4, DeeperCavesBlocks.BOULDER_ANCIENT.defaultBlockState());

        // The chest stands three blocks north of the pedestal, inside the cleared interior, and
        // only if its column lies in this chunk.
        BlockPos chestPos = new BlockPos(cx, surfaceY + 1, cz - 3);
        if (chestPos.getX() >= minX && chestPos.getX() < minX + 16
                && chestPos.getZ() >= minZ && chestPos.getZ() < minZ + 16) {
            // A chest that already holds items is kept as it is and not restocked. Returning here
            // loses nothing, because every other shrine block has already been written.
            if (chunk.getBlockEntity(chestPos) instanceof ChestBlockEntity existingChest && !existingChest.isEmpty()) {
                return;
            }

            BlockState chestState = Blocks.CHEST.defaultBlockState().setValue(ChestBlock.FACING, Direction.SOUTH);
            chunk.setBlockState(chestPos, chestState, 0);
            // The stocked block entity is attached only when the chunk is a ProtoChunk; for any
            // other chunk type the chest block is placed without these items.
            ChestBlockEntity chest = new ChestBlockEntity(chestPos, chestState);
            // An id missing from the registry yields an empty stack, which leaves that slot empty.
            chest.setItem(0, item("nature_essence", 1));
            chest.setItem(1, item("nature_clump", 2));
            chest.setItem(2, new ItemStack(Items.VINE, 4));
            chest.setItem(3, new ItemStack(Items.MOSS_BLOCK, 6));
            chest.setItem(4, new ItemStack(Items.BONE_MEAL, 8));
            if (chunk instanceof ProtoChunk proto) {
                proto.setBlockEntity(chest);
            }
        }
    }

    /**
     * Clips writes to this chunk's columns; y is passed through unchecked.
     */
    private static void put(ChunkAccess chunk, int minX, int minZ, int bx, int by, int bz, BlockState state) {
        if (bx < minX || bx >= minX + 16 || bz < minZ || bz >= minZ + 16) return;
        chunk.setBlockState(new BlockPos(bx, by, bz), state, 0);
    }

    @Override
    protected void addAdditionalSaveData(StructurePieceSerializationContext context, CompoundTag tag) {
        // These keys must match the ones read by the CompoundTag constructor, or a reloaded piece
        // would rebuild at 0.
        tag.putInt("X", originX);
        tag.putInt("Y", originY);
        tag.putInt("Z", originZ);
    }

    @Override
    public void postProcess(WorldGenLevel level, StructureManager structureManager, ChunkGenerator generator,
                            RandomSource random, BoundingBox chunkBox, ChunkPos chunkPos, BlockPos pivot) {
        BlockState walls = FacilityAndTempleBlocks.MOSSY_BRICKS_VINES.defaultBlockState();
        BlockState floor = DeeperCavesBlocks.MOSSY_ANCIENT_ROCK.defaultBlockState();
        BlockState air = Blocks.AIR.defaultBlockState();

        // Main hall: mossy floor, side walls and a closed north end, open above and to the south.
        for (int x = originX - 6; x <= originX + 5; x++) {
            for (int z = originZ; z <= originZ + 49; z++) {
                for (int y = originY; y <= originY + 11; y++) {
                    // The hall's shell is its west and east walls plus the north wall at originZ.
                    // Its south end at originZ+49 stays open into the chamber.
                    boolean shell = x == originX - 6 || x == originX + 5 || z == originZ;
                    BlockState state = y == originY ? floor : shell && y > originY ? walls : air;
                    set(level, chunkBox, x, y, z, state);
                }
            }
        }

        // Wider boss chamber beyond the hall, left open where the hall joins it.
        for (int x = originX - 12; x <= originX + 11; x++) {
            for (int z = originZ + 50; z <= originZ + 71; z++) {
                for (int y = originY; y <= originY + 15; y++) {
                    // On the chamber's near row, originZ+50, only the parts outside the hall's x
                    // range originX-6..originX+5 are walled. This leaves a 12-wide opening that
                    // lines up with the hall.
                    boolean shell = x == originX - 12 || x == originX + 11 || z == originZ + 71
                            || (z == originZ + 50 && (x < originX - 6 || x > originX + 5));
                    BlockState state = y == originY ? floor : shell ? walls : air;
                    set(level, chunkBox, x, y, z, state);
                }
            }
        }

        BlockState vineWest = Blocks.VINE.defaultBlockState().setValue(VineBlock.WEST, true);
        BlockState vineEast = Blocks.VINE.defaultBlockState().setValue(VineBlock.EAST, true);
        // Vines hang on the inner face of each hall wall every 2 blocks along z, at heights
        // originY+2, +5 and +8.
        for (int z = originZ + 2; z <= originZ + 48; z += 2) {
            for (int y = originY + 2; y <= originY + 9; y += 3) {
                set(level, chunkBox, originX - 5, y, z, vineWest);
                set(level, chunkBox, originX + 4, y, z, vineEast);
            }
            // Carpet goes down the hall centre only where bit 1 of the absolute z is clear. For
            // example, z = 4 gets carpet and z = 6 does not, so the pattern shifts with originZ.
            if ((z & 2) == 0) {
                set(level, chunkBox, originX, originY + 1, z, FacilityAndTempleBlocks.MOSS_CARPET_ANCIENT.defaultBlockState());
            }
        }
        for (int z = originZ + 52; z <= originZ + 69; z += 3) {
            set(level, chunkBox, originX - 11, originY + 4, z, vineWest);
            set(level, chunkBox, originX + 10, originY + 4, z, vineEast);
        }
        // hall and hallZ are paired by index, placing five spawners down the west side of the hall
        // at originX-3.
        EntityType<?>[] hall = {ElementalMobs.LEAVZE, HostileFamilies.Kind.LEAP.type(), HostileFamilies.Kind.PRANK.type(),
                StructureTrials.vanilla("spider"), StructureTrials.vanilla("slime")};
        int[] hallZ = {8, 18, 28, 38, 46};
        for (int i = 0; i < hall.length; i++) {
            StructureTrials.mobSpawner(level, chunkBox, originX - 3, originY + 1, originZ + hallZ[i], hall[i]);
        }
        // The trial count is 1 to 3, taken from a hash of the origin, so it never exceeds the
        // three slots in trialZ. Trial i uses the i-th mob from hall.
        int trials = 1 + Math.floorMod(FabledLayout.mix(originX, originZ, 77), 3);
        int[] trialZ = {14, 32, 44};
        for (int i = 0; i < trials; i++) {
            StructureTrials.trial(level, chunkBox, originX + 3, originY + 1, originZ + trialZ[i], hall[i % hall.length]);
        }
        set(level, chunkBox, originX, originY + 1, originZ + 60, FacilityAndTempleBlocks.ANCIENT_TEMPLE_PEDESTAL.defaultBlockState());
        EntityType<?> boss = HostileSpecies.Kind.THORN_ENGINE.type();
        // The boss trial is placed only when the THORN_ENGINE type resolves; the pedestal is
        // placed either way.
        if (boss != null) {
            StructureTrials.trial(level, chunkBox, originX + 2, originY + 1, originZ + 60, boss);
        }
        // Places six glowstone blocks at originY+7 along the hall centre, at z offsets 4, 12, 20,
        // 28, 36 and 44.
        for (int z = originZ + 4; z <= originZ + 48; z += 8) {
            set(level, chunkBox, originX, originY + 7, z, Blocks.GLOWSTONE.defaultBlockState());
        }
        StructureTrials.pot(level, chunkBox, originX - 4, originY + 1, originZ + 6, "temple");
        StructureTrials.pot(level, chunkBox, originX + 4, originY + 1, originZ + 22, "temple");
        StructureTrials.pot(level, chunkBox, originX - 8, originY + 1, originZ + 58, "temple");
        StructureTrials.lootChest(level, chunkBox, originX + 2, originY + 1, originZ + 12, "temple");
        StructureTrials.lootChest(level, chunkBox, originX - 2, originY + 1, originZ + 36, "temple");
        StructureTrials.lootChest(level, chunkBox, originX + 6, originY + 1, originZ + 64, "temple");
        // Runs last, over the whole footprint of both rooms with the wall state, after every other
        // block and fixture is in place.
        StructureTrials.strip(level, chunkBox, originX - 12, originY, originZ, originX + 11,
                originY + 16, originZ + 71, walls);
    }

    private static ItemStack item(String path, int count) {
        Item item = BuiltInRegistries.ITEM.getValue(Mineversity.id(path));
        return item == null || item == Items.AIR ? ItemStack.EMPTY : new ItemStack(item, count);
    }

    /**
     * Writes only inside the given box, so each postProcess call changes just its own chunk's
     * share. UPDATE_CLIENTS sends the change to clients.
     */
    private void set(WorldGenLevel level, BoundingBox box, int x, int y, int z, BlockState state) {
        BlockPos pos = new BlockPos(x, y, z);
        if (box.isInside(pos)) level.setBlock(pos, state, Block.UPDATE_CLIENTS);
    }
}

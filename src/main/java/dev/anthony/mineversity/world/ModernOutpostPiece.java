/*
 * Builds a walled town around a central plaza as one structure piece. The same deterministic Plan
 * is rebuilt from the saved salt and origin on every postProcess call, so each chunk agrees on
 * where buildings, roads, features and people go. Each chunk then writes through set, which drops
 * any block outside that chunk's box. Within a call the order is: biome style, terrain levelling,
 * the plaza pad, each building with its road, the citizens standing in the chunk, the fountain,
 * grove, field and golf course, and last the plaza props and the sewer. The style field is shared
 * state: theme sets it first and the drawing methods read it afterwards.
 */
package dev.anthony.mineversity.world;

import dev.anthony.mineversity.block.BlueberryBushBlock;
import dev.anthony.mineversity.block.CashRegisterBlock;
import dev.anthony.mineversity.block.GolfHoleBlockEntity;
import dev.anthony.mineversity.block.ModBlocks;
import dev.anthony.mineversity.block.SawmillBlock;
import dev.anthony.mineversity.block.SteelBlocks;
import dev.anthony.mineversity.entity.AdvancedCitizen;
import dev.anthony.mineversity.entity.CitizenPosts;
import dev.anthony.mineversity.entity.EnforcerMount;
import dev.anthony.mineversity.item.ModItems;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.util.RandomSource;
import net.minecraft.world.Container;
import net.minecraft.world.entity.EntityTypes;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.decoration.ArmorStand;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.StructureManager;
import net.minecraft.world.level.WorldGenLevel;
import net.minecraft.world.level.block.BarrelBlock;
import net.minecraft.world.level.block.BedBlock;
import net.minecraft.world.level.block.BeetrootBlock;
import net.minecraft.world.level.block.BellBlock;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.ChestBlock;
import net.minecraft.world.level.block.CropBlock;
import net.minecraft.world.level.block.DoorBlock;
import net.minecraft.world.level.block.StairBlock;
import net.minecraft.world.level.block.StandingSignBlock;
import net.minecraft.world.level.block.entity.SignBlockEntity;
import net.minecraft.world.level.block.entity.SignTextSlot;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.properties.BedPart;
import net.minecraft.world.level.block.state.properties.BellAttachType;
import net.minecraft.world.level.block.state.properties.BlockStateProperties;
import net.minecraft.world.level.block.state.properties.DoubleBlockHalf;
import net.minecraft.world.level.chunk.ChunkGenerator;
import net.minecraft.world.level.levelgen.Heightmap;
import net.minecraft.world.level.levelgen.structure.BoundingBox;
import net.minecraft.world.level.levelgen.structure.StructurePiece;
import net.minecraft.world.level.levelgen.structure.pieces.StructurePieceSerializationContext;

/**
 * A modern town: three-story buildings in a ring around a polished blackstone plaza, joined to it by roads,
 * with a fountain, a tree grove, a crop field, a golf course and a sewer underneath. Citizens are placed
 * with their homes, work spots and posts.
 */
public final class ModernOutpostPiece extends StructurePiece {

    private static final BlockState POLISHED = Blocks.POLISHED_BLACKSTONE.defaultBlockState();
    private static final BlockState AIR = Blocks.AIR.defaultBlockState();
    /**
     * LAMPS is indexed by story number in house, so it needs at least STORIES entries.
     */
    private static final BlockState[] LAMPS = {Blocks.OCHRE_FROGLIGHT.defaultBlockState(),
            Blocks.VERDANT_FROGLIGHT.defaultBlockState(), Blocks.PEARLESCENT_FROGLIGHT.defaultBlockState()};

    /**
     * A building's footprint runs from cx-HALF to cx+HALF on both axes: a 7x7 square whose outer
     * ring is wall, which leaves a 5x5 interior at offsets -2..2. That is why many interior checks
     * compare against 2.
     */
    private static final int HALF = 3;
    /**
     * Story s has its floor at floor + s*PITCH, with four layers of wall or air above it. The roof
     * slab therefore sits at floor + PITCH*STORIES, which is floor + 15.
     */
    private static final int STORIES = 3;
    private static final int PITCH = 5;
    /**
     * Building kinds stored in Building.kind; they pick walls, furniture, stairs or beds, and
     * which building a citizen's post is bound to.
     */
    private static final int KIND_HOUSE = 0;
    private static final int KIND_SHOP = 1;
    private static final int KIND_BANK = 2;
    private static final int KIND_LAB = 3;
    private static final int KIND_POLICE = 4;
    private static final int KIND_HOSPITAL = 5;
    private static final int KIND_SCHOOL = 6;
    private static final int KIND_MILL = 7;
    private static final int KIND_BARN = 8;
    private static final int KIND_MINE = 9;
    /**
     * A road cross-section spans ROAD_REACH cells on each side of its centre line, 13 cells in
     * all. Cells whose offset is at least WALK_AT (5 or 6 on either side) get style.walk, and the
     * middle nine get style.road.
     */
    private static final int ROAD_REACH = 6;
    private static final int WALK_AT = 5;

    /**
     * Seeds Plan.make, the golf course random and the family delays; it is saved with the origin
     * so a reloaded piece rebuilds the same town.
     */
    private final int salt;
    private final int originX;
    private final int originY;
    private final int originZ;

    /**
     * Only a default; theme replaces it at the start of each postProcess before anything is drawn.
     */
    private OutpostStyle style = OutpostStyle.of("");

    /**
     * Takes a fresh salt from the structure random and reserves a box reaching 112 blocks out on
     * both horizontal axes, 220 blocks below and 48 above the origin.
     */
    public ModernOutpostPiece(RandomSource random, int x, int y, int z) {
        super(ModWorldgen.OUTPOST_PIECE, 0, new BoundingBox(x - 112, y - 220, z - 112,
                x + 112, y + 48, z + 112));
        this.salt = random.nextInt();
        this.originX = x;
        this.originY = y;
        this.originZ = z;
    }

    /**
     * Restores the fields under the same keys addAdditionalSaveData writes; a missing key reads as
     * 0.
     */
    public ModernOutpostPiece(CompoundTag tag) {
        super(ModWorldgen.OUTPOST_PIECE, tag);
        this.salt = tag.getIntOr("Salt", 0);
        this.originX = tag.getIntOr("X", 0);
        this.originY = tag.getIntOr("Y", 0);
        this.originZ = tag.getIntOr("Z", 0);
    }

    /**
     * Deserialization hook that rebuilds the piece from its saved tag.
     */
    public static StructurePiece load(StructurePieceSerializationContext context, CompoundTag tag) {
        return new ModernOutpostPiece(tag);
    }

    /**
     * Only the salt and origin are stored, because the whole plan is regenerated from them.
     */
    @Override
    protected void addAdditionalSaveData(StructurePieceSerializationContext context, CompoundTag tag) {
        tag.putInt("Salt", this.salt);
        tag.putInt("X", this.originX);
        tag.putInt("Y", this.originY);
        tag.putInt("Z", this.originZ);
    }

    /**
     * Draws this chunk's share of the town. Terrain is levelled first so that buildings, roads and
     * features are laid onto the flattened plaza height. Citizens are spawned only in the chunk
     * containing their feet, and the remaining layers are clipped by set to the chunk box.
     */
    @Override
    public void postProcess(WorldGenLevel level, StructureManager structureManager,
                            ChunkGenerator generator, RandomSource random,
                            BoundingBox chunkBox, ChunkPos chunkPos, BlockPos reference) {
        // RandomSource.create(salt) makes Plan.make deterministic, so separate chunks compute
        // identical building and person lists.
        Plan plan = Plan.make(this.salt, this.originX, this.originZ);
        // A worldgen level exposes only the neighbourhood of the chunk being generated, so every
        // chunk takes the plaza height from the stored originY. That is the first free layer of
        // WORLD_SURFACE_WG, so the plaza is the ground block just under it.
        int plaza = this.originY - 1;
        // Must run before smooth, which tops the ground with style.ground, and before any building
        // reads style.
        theme(level, plaza);
        smooth(level, chunkBox, chunkPos, plan, plaza);

        // A 5x5 pad of polished blackstone at the origin, each cell filled down through soft
        // ground by foundation.
        for (int dx = -2; dx <= 2; dx++) {
            for (int dz = -2; dz <= 2; dz++) {
                foundation(level, chunkBox, new BlockPos(this.originX + dx, plaza, this.originZ + dz), POLISHED);
            }
        }

        // floors is indexed like plan.buildings, so a Person's building indexes can look up the
        // floor height of their building.
        int[] floors = new int[plan.buildings.size()];
        for (int i = 0; i < plan.buildings.size(); i++) {
            Building building = plan.buildings.get(i);
            floors[i] = plaza;
            house(level, chunkBox, building, floors[i]);
            // The road is drawn after the building so that its clearing pass does not touch walls;
            // insideAny skips footprint cells anyway.
            path(level, chunkBox, chunkPos, plan, building, floors[i], plaza);
        }

        // The plaza centre, one block above the ground; it is passed as the anchor to every
        // citizen.
        BlockPos home = new BlockPos(this.originX, plaza + 1, this.originZ);
        for (Person person : plan.people) {
            // Restricting placement to the chunk that holds the citizen's own x/z spawns each
            // citizen once, although postProcess runs for many chunks.
            if (!inChunk(chunkPos, person.x, person.z)) continue;
            // Citizens with a stand building stand one above that building's ground floor; people
            // with standBuilding -1, such as guards and outdoor workers, stand on the plaza.
            int feetY = (person.standBuilding >= 0 ? floors[person.standBuilding] : plaza) + 1;
            // For a house, bedY points at its top story, where the beds are; for other kinds it
            // points at the ground floor. For example, with plaza 64 a house gives 64 + 2*5 + 1 =
            // 75.
            BlockPos indoor = person.indoorBuilding >= 0
                    ? new BlockPos(person.indoorX, bedY(plan, floors, person.indoorBuilding), person.indoorZ) : null;
            BlockPos roof = person.roofBuilding >= 0
                    ? new BlockPos(person.roofX, bedY(plan, floors, person.roofBuilding), person.roofZ) : null;
            // The elevator position is the pad block itself at floor height, not the space above
            // it.
            BlockPos shaft = person.elevatorBuilding >= 0
                    ? new BlockPos(person.elevatorX, floors[person.elevatorBuilding], person.elevatorZ) : null;

            BlockPos anchor = home;
            AdvancedCitizen citizen = AdvancedCitizen.place(level,
                    new BlockPos(person.x, feetY, person.z), person.role, person.skin, anchor, indoor, roof, shaft, person.ironChest);
            // If place returns null, no citizen exists to configure, so the rest of the set-up is
            // skipped.
            if (citizen == null) continue;
            int workY = plaza + 1;
            // Integer.MIN_VALUE is the plan's NONE marker for "no work spot" or "no goal", which
            // becomes null here.
            BlockPos work = person.workX == Integer.MIN_VALUE ? null
                    : new BlockPos(person.workX, workY, person.workZ);
            BlockPos goal = person.goalX == Integer.MIN_VALUE ? null
                    : new BlockPos(person.goalX, plaza + 1, person.goalZ);
            BlockPos hospital = null;
            BlockPos school = null;
            // Hospital and school are found by scanning building kinds. A later index of the same
            // kind overwrites an earlier one, and null is passed when no building has the kind.
            for (int b = 0; b < plan.buildings.size(); b++) {
                Building town = plan.buildings.get(b);
                if (town.kind() == KIND_HOSPITAL) hospital = new BlockPos(town.cx(), floors[b] + 1, town.cz());
                if (town.kind() == KIND_SCHOOL) school = new BlockPos(town.cx(), floors[b] + 1, town.cz());
            }

            // Each family is staggered by 5 to 10 days.
            long delay = (5L + Math.floorMod((long) person.family * 17L + this.salt, 6)) * 24000L;
            citizen.copyTown(person.family, person.duty, -delay, work, goal, hospital, school);
            tool(citizen, person.duty);
            title(citizen, person.duty);
            // Role 2 is the role guard() assigns. Station guards have no goal, unlike bank guards
            // whose goal is the vault cell, and those whose x plus salt is even get a mount.
            if (person.role == 2 && person.goalX == Integer.MIN_VALUE
                    && Math.floorMod(person.x + this.salt, 2) == 0) {
                EnforcerMount.mount(level, citizen);
            }

            // Shop and bank workers (roles 1 and 3 from addWorker) are posted at the main
            // furniture spot two cells toward the back wall, the same cell furniture uses for the
            // register or barrel.
            if (person.standBuilding >= 0
                    && (person.role == 1
                    || person.role == 3
                    || person.role == 4
                    || person.role == 5)) {
                Building job = plan.buildings.get(person.standBuilding);
                int jx = job.cx - job.facing.getStepX() * 2;
                int jz = job.cz - job.facing.getStepZ() * 2;
                citizen.setPost(new BlockPos(jx, floors[person.standBuilding] + 1, jz));
            }
            // bindPost runs last, so where it finds a matching building it replaces any post set
            // just above.
            bindPost(citizen, plan, floors, person);
        }

        // Features come after the buildings and roads, so the fountain, grove, field and course
        // overwrite road cells they overlap.
        features(level, chunkBox, chunkPos, plan, plaza);

        // Plaza props beside the centre: a pot three blocks west, a bell on a polished base four
        // east, and a loot chest four west.
        StructureTrials.pot(level, chunkBox, this.originX - 3, plaza + 1, this.originZ, "outpost");
        set(level, chunkBox, new BlockPos(this.originX + 4, plaza, this.originZ), POLISHED);
        set(level, chunkBox, new BlockPos(this.originX + 4, plaza + 1, this.originZ),
                Blocks.BELL.defaultBlockState()
                        .setValue(BellBlock.ATTACHMENT, BellAttachType.FLOOR)
                        .setValue(BellBlock.FACING, Direction.NORTH));
        StructureTrials.lootChest(level, chunkBox, this.originX - 4, plaza + 1, this.originZ, "modern_outpost");

        // The sewer is laid out below the lowest floor.
        int lowest = plaza;
        // Takes the lowest floor height so the sewer starts beneath every building.
        for (int floor : floors) {
            if (floor < lowest) lowest = floor;
        }
        // The salt and origin are passed on so that each chunk places its slice of the same sewer
        // layout.
        SewerUnderOutpost.place(level, chunkBox, this.salt, this.originX, lowest, this.originZ);
    }

    /**
     * Draws one building: three stories of floor, cleared interior and walls, then the roof and
     * door, then kind-specific contents. Contents are drawn after the shell so the wall and air
     * passes do not erase them. Stairs come after furniture, so they win on any cell the two
     * share.
     */
    private void house(WorldGenLevel level, BoundingBox chunkBox, Building building, int floor) {
        int x0 = building.cx - HALF;
        int x1 = building.cx + HALF;
        int z0 = building.cz - HALF;
        int z1 = building.cz + HALF;
        BlockState wall = wallOf(building);
        BlockState pad = ModBlocks.ELEVATOR.defaultBlockState();
        Door door = door(building);
        int[] shaft = shaftOf(building);
        for (int story = 0; story < STORIES; story++) {
            int base = floor + story * PITCH;
            for (int x = x0; x <= x1; x++) {
                for (int z = z0; z <= z1; z++) {
                    boolean edge = x == x0 || x == x1 || z == z0 || z == z1;
                    boolean corner = (x == x0 || x == x1) && (z == z0 || z == z1);
                    boolean doorway = story == 0 && x == door.x && z == door.z;
                    // The elevator pad replaces the floor at the shaft cell on all three stories,
                    // giving a vertical column of pads.
                    BlockState surface = (x == shaft[0] && z == shaft[1]) ? pad : style.floor;
                    // Only the ground story fills downward through soft ground; upper floors are
                    // single layers.
                    if (story == 0) {
                        foundation(level, chunkBox, new BlockPos(x, base, z), surface);
                    } else {
                        set(level, chunkBox, new BlockPos(x, base, z), surface);
                    }
                    // Interior cells are cleared four layers up, which removes terrain and leaves
                    // headroom up to the next floor.
                    if (!edge) {
                        for (int dy = 1; dy <= 4; dy++) {
                            set(level, chunkBox, new BlockPos(x, base + dy, z), AIR);
                        }
                        continue;
                    }
                    for (int dy = 1; dy <= 4; dy++) {
                        BlockState state = wall;
                        // A two-high opening in the front wall on the ground story, which the door
                        // blocks fill afterwards.
                        if (doorway && dy <= 2) {
                            state = AIR;
                        } else if (corner && dy == 3) {
                            // Corner columns carry a froglight at the third layer, with a
                            // different colour per story.
                            state = LAMPS[story];
                        } else if (!corner && dy == 2) {
                            state = (building.kind == KIND_POLICE || building.kind == KIND_MINE)
                                    ? Blocks.IRON_BARS.defaultBlockState() : style.glass;
                        }
                        set(level, chunkBox, new BlockPos(x, base + dy, z), state);
                    }
                }
            }
        }
        // The top story's walls reach floor + 14, so this full 7x7 layer at floor + 15 closes the
        // building.
        for (int x = x0; x <= x1; x++) {
            for (int z = z0; z <= z1; z++) {
                set(level, chunkBox, new BlockPos(x, floor + PITCH * STORIES, z), wall);
            }
        }
        // The door faces the building's facing, which Plan.make points toward the plaza, and its
        // upper half is copied from the lower state with HALF switched.
        BlockState lower = style.door.defaultBlockState()
                .setValue(DoorBlock.FACING, building.facing)
                .setValue(DoorBlock.HALF, DoubleBlockHalf.LOWER);
        BlockPos doorPos = new BlockPos(door.x, floor + 1, door.z);
        set(level, chunkBox, doorPos, lower);
        set(level, chunkBox, doorPos.above(), lower.setValue(DoorBlock.HALF, DoubleBlockHalf.UPPER));

        // The balcony sits on the second story's floor and opens through the back wall.
        balcony(level, chunkBox, building, floor + PITCH);
        furniture(level, chunkBox, building, floor);

        // Non-house buildings get stairs between stories and houses get beds on the top story; the
        // two are mutually exclusive by kind.
        if (building.kind != KIND_HOUSE) {
            stairs(level, chunkBox, building, floor);
        }
        if (building.kind == KIND_HOUSE) {
            beds(level, chunkBox, building, floor);
        }
        if (building.kind == KIND_MINE) {
            mineRoom(level, chunkBox, building, floor);
        }
    }

    /**
     * Houses return their top story, where beds puts the beds; other kinds return the ground
     * floor. Both values are the feet height one above the floor block.
     */
    private int bedY(Plan plan, int[] floors, int buildingIndex) {
        int y = floors[buildingIndex] + 1;
        if (plan.buildings.get(buildingIndex).kind() == KIND_HOUSE) {
            y = floors[buildingIndex] + (STORIES - 1) * PITCH + 1;
        }
        return y;
    }

    /**
     * Chooses a building kind from the person's duty (2 mill, 3 barn, 4 mine) or from role 2
     * (police). The post goes in the first building of that kind. Guards are posted at
     * stockCell(2, 0), the police bell spot; workers go to stockCell(2, -1), where furniture puts
     * the labelled chest. The method returns early when no kind applies or no such building
     * exists.
     */
    private void bindPost(AdvancedCitizen citizen, Plan plan, int[] floors, Person person) {
        int index = -1;
        int kind = -1;
        if (person.duty == 2) kind = KIND_MILL;
        else if (person.duty == 3) kind = KIND_BARN;
        else if (person.duty == 4) kind = KIND_MINE;
        else if (person.role == 2) kind = KIND_POLICE;
        if (kind < 0) return;
        for (int i = 0; i < plan.buildings.size(); i++) {
            if (plan.buildings.get(i).kind() == kind) {
                index = i;
                break;
            }
        }
        if (index < 0) return;
        Building building = plan.buildings.get(index);
        int y = floors[index] + 1;
        if (person.role == 2) {
            int[] bell = stockCell(building, 2, 0);
            citizen.setPost(new BlockPos(bell[0], y, bell[1]));
        } else {
            int[] chest = stockCell(building, 2, -1);
            citizen.setPost(new BlockPos(chest[0], y, chest[1]));
        }
    }

    /**
     * Opens a two-high gap at the centre of the back wall, then lays a 5-wide, 2-deep slab
     * platform outside it. The outer row and both ends carry fences, and the inner cells are
     * cleared two high. For a north-facing building the back wall is at cz+3, so the slabs cover
     * cz+4 and cz+5 from cx-2 to cx+2.
     */
    private void balcony(WorldGenLevel level, BoundingBox chunkBox, Building building, int base) {
        Direction out = building.facing.getOpposite();
        Direction side = building.facing.getClockWise();
        BlockState slab = style.slab;
        int wx = building.cx + out.getStepX() * HALF;
        int wz = building.cz + out.getStepZ() * HALF;
        set(level, chunkBox, new BlockPos(wx, base + 1, wz), AIR);
        set(level, chunkBox, new BlockPos(wx, base + 2, wz), AIR);
        for (int depth = 1; depth <= 2; depth++) {
            for (int offset = -2; offset <= 2; offset++) {
                int x = building.cx + out.getStepX() * (HALF + depth) + side.getStepX() * offset;
                int z = building.cz + out.getStepZ() * (HALF + depth) + side.getStepZ() * offset;
                set(level, chunkBox, new BlockPos(x, base, z), slab);
                boolean rim = (depth == 2) || Math.abs(offset) == 2;
                if (!rim) {
                    set(level, chunkBox, new BlockPos(x, base + 1, z), AIR);
                    set(level, chunkBox, new BlockPos(x, base + 2, z), AIR);
                } else {
                    set(level, chunkBox, new BlockPos(x, base + 1, z), style.fence);
                }
            }
        }
    }

    /**
     * Main piece spot: stockCell(2, 0), two cells behind the centre toward the back wall.
     */
    private void furniture(WorldGenLevel level, BoundingBox chunkBox, Building building, int floor) {
        // The main piece stands two blocks in from the door, against the back of the room.
        int x = building.cx - building.facing.getStepX() * 2;
        int z = building.cz - building.facing.getStepZ() * 2;
        BlockPos at = new BlockPos(x, floor + 1, z);
        switch (building.kind) {
            case KIND_SHOP -> {
                set(level, chunkBox, at, ModBlocks.CASH_REGISTER.defaultBlockState()
                        .setValue(CashRegisterBlock.FACING, building.facing));
                set(level, chunkBox, at.relative(building.facing), style.slab);
                set(level, chunkBox, at.above(), Blocks.LANTERN.defaultBlockState());
            }
            case KIND_BANK ->
                    set(level, chunkBox, at,
                            Blocks.BARREL.defaultBlockState().setValue(BarrelBlock.FACING, building.facing));
            case KIND_LAB ->
                    set(level, chunkBox, at, Blocks.ENCHANTING_TABLE.defaultBlockState());
            case KIND_POLICE ->
                    set(level, chunkBox, at, Blocks.BELL.defaultBlockState()
                            .setValue(BellBlock.ATTACHMENT, BellAttachType.FLOOR)
                            .setValue(BellBlock.FACING, building.facing));
            // The mill's sawmill uses stockCell(1, 0), one cell behind the centre, rather than the
            // main piece spot.
            case KIND_MILL -> {
                int[] saw = stockCell(building, 1, 0);
                set(level, chunkBox, new BlockPos(saw[0], floor + 1, saw[1]),
                        ModBlocks.SAWMILL.defaultBlockState().setValue(SawmillBlock.FACING, building.facing));
            }
            default -> { }
        }
        // stockCell(2, -1): on the back row, one cell counter-clockwise of the facing. It holds
        // the house bookshelf, the bank vault, or the labelled chest that bindPost posts workers
        // to.
        int[] right = stockCell(building, 2, -1);
        BlockPos rightPos = new BlockPos(right[0], floor + 1, right[1]);
        if (building.kind == KIND_HOUSE) set(level, chunkBox, rightPos, Blocks.BOOKSHELF.defaultBlockState());
        if (building.kind == KIND_BANK) vault(level, chunkBox, rightPos, building.facing);

        if (building.kind == KIND_HOUSE) {
            // A stair seat, a rug in the middle of the room and a flower pot unless the elevator is there.
            int[] seat = stockCell(building, 1, -1);
            set(level, chunkBox, new BlockPos(seat[0], floor + 1, seat[1]),
                    Blocks.OAK_STAIRS.defaultBlockState()
                            .setValue(StairBlock.FACING, building.facing.getClockWise()));
            set(level, chunkBox, new BlockPos(building.cx, floor + 1, building.cz),
                    Blocks.CARPET.white().defaultBlockState());
            // The pot uses stockCell(1, 1); shaftOf is stockCell(2, 1), and the pot is skipped if
            // the two coincide.
            int[] pot = stockCell(building, 1, 1);
            if (pot[0] != shaftOf(building)[0] || pot[1] != shaftOf(building)[1]) {
                set(level, chunkBox, new BlockPos(pot[0], floor + 1, pot[1]),
                        Blocks.FLOWER_POT.defaultBlockState());
            }
        }
        if (building.kind == KIND_POLICE) {
            labeledChest(level, chunkBox, rightPos, building.facing, "Supplies");
        }
        if (building.kind == KIND_MILL) {
            labeledChest(level, chunkBox, rightPos, building.facing, "Wood");
            // A second chest at stockCell(0, -2), at the centre row against the counter-clockwise
            // wall.
            int[] food = stockCell(building, 0, -2);
            labeledChest(level, chunkBox, new BlockPos(food[0], floor + 1, food[1]), building.facing, "Food");
        }
        // The barn puts hay on the main piece spot, which the switch above left empty for this
        // kind.
        if (building.kind == KIND_BARN) {
            labeledChest(level, chunkBox, rightPos, building.facing, "Food");
            int[] extra = stockCell(building, 0, -2);
            labeledChest(level, chunkBox, new BlockPos(extra[0], floor + 1, extra[1]), building.facing, "Food");
            set(level, chunkBox, at, Blocks.HAY_BLOCK.defaultBlockState());
        }
        if (building.kind == KIND_MINE) {
            labeledChest(level, chunkBox, rightPos, building.facing, "Ore");
        }
        // The cauldron stands one cell from the centre toward the door.
        if (building.kind == KIND_HOSPITAL) {
            int hx = building.cx + building.facing.getStepX();
            int hz = building.cz + building.facing.getStepZ();
            set(level, chunkBox, new BlockPos(hx, floor + 1, hz),
                    Blocks.CAULDRON.defaultBlockState());
        }
    }

    /**
     * Places a chest facing the given direction and a standing sign one cell in front of it. The
     * sign's text is written only when the sign cell lies in this chunk's box and now holds a sign
     * block entity, since set skipped it otherwise.
     */
    private void labeledChest(WorldGenLevel level, BoundingBox chunkBox, BlockPos pos,
                              Direction facing, String label) {
        BlockState chest = Blocks.CHEST.defaultBlockState().setValue(ChestBlock.FACING, facing);
        set(level, chunkBox, pos, chest);
        BlockPos signPos = pos.relative(facing);
        set(level, chunkBox, signPos, Blocks.OAK_SIGN.defaultBlockState()
                .setValue(StandingSignBlock.ROTATION, 0));
        if (!chunkBox.isInside(signPos)
                || !(level.getBlockEntity(signPos) instanceof SignBlockEntity sign)) return;
        sign.updateText(lines -> CitizenPosts.paint(lines, label, ""), SignTextSlot.FRONT);
    }

    /**
     * Paves a road from the origin to the cell just outside the building's door. The walk steps
     * both axes at once, so it runs diagonally until one coordinate matches and then straight; the
     * guard stops it after 80 steps. At each step a 13-cell cross-section is laid perpendicular to
     * the current heading. Cells inside any building footprint are skipped, so roads stop at
     * walls.
     */
    private void path(WorldGenLevel level, BoundingBox chunkBox, ChunkPos chunk, Plan plan,
                      Building building, int floor, int plaza) {
        Door door = door(building);
        int targetX = door.x + building.facing.getStepX();
        int targetZ = door.z + building.facing.getStepZ();
        int x = this.originX;
        int z = this.originZ;
        int guard = 0;
        while ((x != targetX || z != targetZ) && guard++ < 80) {
            if (x < targetX) x++;
            else if (x > targetX) x--;
            if (z < targetZ) z++;
            else if (z > targetZ) z--;
            if (insideAny(plan, x, z)) continue;
            int y = plaza;
            // Perpendicular of the heading: moving +x and +z gives (1, -1); moving along x only
            // gives (0, ±1). Both are zero only on arrival, which the loop condition excludes, so
            // px = 1 is a fallback.
            int px = z == targetZ ? 0 : Integer.signum(targetZ - z);
            int pz = x == targetX ? 0 : Integer.signum(x - targetX);
            if (px == 0 && pz == 0) px = 1;
            for (int side = -ROAD_REACH; side <= ROAD_REACH; side++) {
                int sx = x + px * side;
                int sz = z + pz * side;
                if (insideAny(plan, sx, sz)) continue;
                BlockState band = Math.abs(side) >= WALK_AT ? style.walk : style.road;
                foundation(level, chunkBox, new BlockPos(sx, y, sz), band);
                // Clears two cells above the road, removing only replaceable non-air blocks such
                // as plants, not solid terrain.
                for (int up = 1; up <= 2; up++) {
                    BlockPos above = new BlockPos(sx, y + up, sz);
                    if (!chunkBox.isInside(above)) continue;
                    BlockState state = level.getBlockState(above);
                    if (!state.isAir() && state.canBeReplaced()) {
                        set(level, chunkBox, above, AIR);
                    }
                }
            }
        }
        approach(level, chunkBox, building, floor);
    }

    /**
     * A three-wide row of stairs on the floor level just outside the door, centred on it, with two
     * cells of air cleared above so the doorway stays reachable from the road.
     */
    private void approach(WorldGenLevel level, BoundingBox chunkBox, Building building, int floor) {
        Door door = door(building);
        Direction out = building.facing;
        Direction side = out.getClockWise();
        BlockState stair = style.stair.defaultBlockState()
                .setValue(StairBlock.FACING, out);
        for (int i = -1; i <= 1; i++) {
            int x = door.x + out.getStepX() + side.getStepX() * i;
            int z = door.z + out.getStepZ() + side.getStepZ() * i;
            set(level, chunkBox, new BlockPos(x, floor, z), stair);
            set(level, chunkBox, new BlockPos(x, floor + 1, z), AIR);
            set(level, chunkBox, new BlockPos(x, floor + 2, z), AIR);
        }
    }

    /**
     * Sets the block, then copies the same state up to six blocks downward into whatever lies
     * beneath. Copying stops at the first block with a sturdy top that is not one of the listed
     * soil types, or at the edge of the chunk box. Example: at y 64 with air at 63, grass at 62
     * and stone at 61, y 63 and 62 are both filled and the loop stops at 61.
     */
    private void foundation(WorldGenLevel level, BoundingBox chunkBox, BlockPos pos, BlockState state) {
        set(level, chunkBox, pos, state);
        BlockPos.MutableBlockPos cursor = pos.mutable().move(Direction.DOWN);
        for (int i = 0; i < 6; i++) {
            if (!chunkBox.isInside(cursor)) return;
            BlockState existing = level.getBlockState(cursor);
            if (existing.isFaceSturdy(level, cursor, Direction.UP)
                    && !existing.is(Blocks.GRASS_BLOCK) && !existing.is(Blocks.DIRT)
                    && !existing.is(Blocks.ROOTED_DIRT) && !existing.is(Blocks.COARSE_DIRT)
                    && !existing.is(Blocks.PODZOL) && !existing.is(Blocks.MUD)) {
                return;
            }
            set(level, chunkBox, cursor, state);
            cursor.move(Direction.DOWN);
        }
    }

    /**
     * The single write path for the piece; positions outside the current chunk box are dropped.
     * Block.UPDATE_CLIENTS is passed without the neighbour-update flag.
     */
    private void set(WorldGenLevel level, BoundingBox chunkBox, BlockPos pos, BlockState state) {
        if (chunkBox.isInside(pos)) {
            level.setBlock(pos, state, Block.UPDATE_CLIENTS);
        }
    }

    /**
     * Columns more than one chunk away (by chunk-coordinate distance) fall back to originY, since
     * the worldgen level only exposes neighbouring chunks. Otherwise the method takes the
     * WORLD_SURFACE_WG top block and searches down up to six blocks for a sturdy-topped surface,
     * falling back to originY when none is found.
     */
    private int groundY(WorldGenLevel level, ChunkPos chunk, int x, int z) {
        if (Math.max(Math.abs((x >> 4) - chunk.x()), Math.abs((z >> 4) - chunk.z())) > 1) {
            return originY;
        }
        int y = level.getHeight(Heightmap.Types.WORLD_SURFACE_WG, x, z) - 1;
        BlockPos.MutableBlockPos cursor = new BlockPos.MutableBlockPos(x, y, z);
        for (int i = 0; i < 6; i++) {
            BlockState state = level.getBlockState(cursor);
            if (state.isFaceSturdy(level, cursor, Direction.UP)) {
                return cursor.getY();
            }
            cursor.move(Direction.DOWN);
        }
        return originY;
    }

    /**
     * The door cell is the centre of the wall on the facing side, HALF blocks from the centre; it
     * matches Plan.doorOf.
     */
    private Door door(Building building) {
        int x = building.cx;
        int z = building.cz;
        switch (building.facing) {
            case NORTH -> z -= HALF;
            case SOUTH -> z += HALF;
            case WEST -> x -= HALF;
            case EAST -> x += HALF;
            default -> { }
        }
        return new Door(x, z);
    }

    /**
     * The test includes the wall ring, since HALF reaches the outer edge of the 7x7 footprint.
     */
    private boolean insideAny(Plan plan, int x, int z) {
        for (Building building : plan.buildings) {
            if (Math.abs(x - building.cx) <= HALF && Math.abs(z - building.cz) <= HALF) {
                return true;
            }
        }
        return false;
    }

    /**
     * The shift divides by 16 rounding toward negative infinity, so negative coordinates map to
     * the correct chunk.
     */
    private boolean inChunk(ChunkPos chunk, int x, int z) {
        return (x >> 4) == chunk.x() && (z >> 4) == chunk.z();
    }

    /**
     * The same cell as stockCell(2, 1): two cells toward the back and one clockwise. For a
     * north-facing building (clockwise is east) it is (cx + 1, cz + 2).
     */
    private static int[] shaftOf(Building building) {
        Direction side = building.facing.getClockWise();
        int x = building.cx - building.facing.getStepX() * 2 + side.getStepX();
        int z = building.cz - building.facing.getStepZ() * 2 + side.getStepZ();
        return new int[]{x, z};
    }

    /**
     * Levels a disc of radius 56 around the origin. Inside radius 48 the ground is set to the
     * plaza height. Between 48 and 56 the target may differ from the plaza by at most (dist - 48)
     * / 2 blocks, so the ring blends into the surrounding terrain. Example: at distance 52 with
     * ground ten above the plaza, slope is 2 and the target becomes plaza + 2. Higher ground is
     * cut to air, lower ground is filled with dirt, the surface block is style.ground, and
     * replaceable blocks three high above it are cleared.
     */
    private void smooth(WorldGenLevel level, BoundingBox chunkBox, ChunkPos chunk, Plan plan, int plaza) {
        int reach = 56;
        for (int dx = -reach; dx <= reach; dx++) {
            for (int dz = -reach; dz <= reach; dz++) {
                int x = originX + dx;
                int z = originZ + dz;
                // Skips columns outside this chunk before doing any height lookups.
                if (!chunkBox.isInside(new BlockPos(x, plaza, z))) continue;
                double dist = Math.sqrt((double) dx * dx + (double) dz * dz);
                if (dist > reach) continue;
                int ground = groundY(level, chunk, x, z);
                int target = plaza;
                if (dist > 48) {
                    int slope = (int) ((dist - 48) / 2);
                    int delta = ground - plaza;
                    if (delta > slope) delta = slope;
                    else if (delta < -slope) delta = -slope;
                    target = plaza + delta;
                }
                if (ground > target) {
                    for (int y = ground; y > target; y--) {
                        set(level, chunkBox, new BlockPos(x, y, z), AIR);
                    }
                } else {
                    for (int y = ground + 1; y < target; y++) {
                        set(level, chunkBox, new BlockPos(x, y, z), Blocks.DIRT.defaultBlockState());
                    }
                }
                set(level, chunkBox, new BlockPos(x, target, z), style.ground);
                for (int y = 1; y <= 3; y++) {
                    BlockPos above = new BlockPos(x, target + y, z);
                    if (!chunkBox.isInside(above)) continue;
                    BlockState state = level.getBlockState(above);
                    if (state.canBeReplaced()) set(level, chunkBox, above, AIR);
                }
            }
        }
    }

    /**
     * Special kinds have fixed walls; houses, shops and the bank take style.walls indexed by their
     * colour, with floorMod keeping the index in range.
     */
    private BlockState wallOf(Building building) {
        return switch (building.kind) {
            case KIND_POLICE -> Blocks.POLISHED_BLACKSTONE.defaultBlockState();
            case KIND_HOSPITAL -> Blocks.CONCRETE.white().defaultBlockState();
            case KIND_SCHOOL -> Blocks.CONCRETE.lightBlue().defaultBlockState();
            case KIND_MILL -> Blocks.OAK_PLANKS.defaultBlockState();
            case KIND_BARN -> Blocks.CONCRETE.red().defaultBlockState();
            case KIND_MINE -> Blocks.STONE_BRICKS.defaultBlockState();
            default -> style.walls[Math.floorMod(building.color, style.walls.length)];
        };
    }

    /**
     * Builds a four-step stair on each of the lower two stories, along the counter-clockwise side
     * wall and climbing toward the back. Steps rise from base + 1 to base + 4 at along -2..1, with
     * air above each one. Steps are skipped on the shaft cell or outside the 5x5 interior. The
     * next floor is then opened at base + PITCH over the same run, so the top step leads through
     * it. The top story gets no stair because the loop stops at STORIES - 1.
     */
    private void stairs(WorldGenLevel level, BoundingBox chunkBox, Building building, int floor) {
        Direction wall = building.facing.getCounterClockWise();
        Direction climb = building.facing.getOpposite();
        int sideX = building.cx + wall.getStepX() * 2;
        int sideZ = building.cz + wall.getStepZ() * 2;
        BlockState stair = style.stair.defaultBlockState()
                .setValue(StairBlock.FACING, climb);
        int[] shaft = shaftOf(building);
        for (int story = 0; story < STORIES - 1; story++) {
            int base = floor + story * PITCH;
            for (int step = 0; step < 4; step++) {
                int along = step - 2;
                int x = sideX + climb.getStepX() * along;
                int z = sideZ + climb.getStepZ() * along;
                if (x == shaft[0] && z == shaft[1]) continue;
                if (Math.abs(x - building.cx) > 2 || Math.abs(z - building.cz) > 2) continue;
                set(level, chunkBox, new BlockPos(x, base + 1 + step, z), stair);
                set(level, chunkBox, new BlockPos(x, base + 2 + step, z), AIR);
            }
            int next = base + PITCH;
            for (int along = -2; along <= 1; along++) {
                int x = sideX + climb.getStepX() * along;
                int z = sideZ + climb.getStepZ() * along;
                if (Math.abs(x - building.cx) > 2 || Math.abs(z - building.cz) > 2) continue;
                set(level, chunkBox, new BlockPos(x, next, z), AIR);
            }
        }
    }

    /**
     * Places two beds on the top story along the front row, stepping clockwise from one cell off
     * centre, with heads toward the back wall. A bed is skipped if its head would leave the
     * interior or either half would sit on the elevator shaft. For a north-facing building the
     * feet go at (cx + 1, cz - 2) and (cx + 2, cz - 2).
     */
    private void beds(WorldGenLevel level, BoundingBox chunkBox, Building building, int floor) {
        Block bed = building.kind == KIND_HOSPITAL
                ? Blocks.BED.white() : Blocks.BED.red();
        Direction head = building.facing.getOpposite();
        Direction side = building.facing.getClockWise();
        BlockState foot = bed.defaultBlockState().setValue(BedBlock.FACING, head)
                .setValue(BedBlock.PART, BedPart.FOOT);
        int count = 2;
        int[] shaft = shaftOf(building);
        for (int i = 0; i < count; i++) {
            int x = building.cx + building.facing.getStepX() * 2 + side.getStepX() * (1 + i);
            int z = building.cz + building.facing.getStepZ() * 2 + side.getStepZ() * (1 + i);
            int hx = x + head.getStepX();
            int hz = z + head.getStepZ();
            if (Math.abs(hx - building.cx) > 2 || Math.abs(hz - building.cz) > 2) continue;
            if ((x == shaft[0] && z == shaft[1]) || (hx == shaft[0] && hz == shaft[1])) continue;
            int y = floor + (STORIES - 1) * PITCH + 1;
            set(level, chunkBox, new BlockPos(x, y, z), foot);
            set(level, chunkBox, new BlockPos(hx, y, hz),
                    foot.setValue(BedBlock.PART, BedPart.HEAD));
        }
    }

    /**
     * Order matters where these overlap: later features overwrite earlier ones, and the golf
     * course is laid last, avoiding the others through its obstacle set.
     */
    private void features(WorldGenLevel level, BoundingBox chunkBox, ChunkPos chunk, Plan plan, int plaza) {
        fountain(level, chunkBox, chunk, plan, plaza);
        trees(level, chunkBox, plan.groveX, plaza, plan.groveZ);
        crops(level, chunkBox, plan.farmX, plaza, plan.farmZ);
        green(level, chunkBox, chunk, plan, plaza);
    }

    /**
     * A 5x5 fountain: the rim is polished blackstone two high; the inner 3x3 has a stone floor and
     * water one above; the centre holds a three-high quartz pillar capped by a lantern.
     */
    private void fountain(WorldGenLevel level, BoundingBox chunkBox, ChunkPos chunk, Plan plan, int plaza) {
        int x0 = plan.fountainX;
        int z0 = plan.fountainZ;
        for (int dx = -2; dx <= 2; dx++) {
            for (int dz = -2; dz <= 2; dz++) {
                boolean rim = Math.abs(dx) == 2 || Math.abs(dz) == 2;
                boolean heart = dx == 0 && dz == 0;
                int x = x0 + dx;
                int z = z0 + dz;
                if (rim) {
                    set(level, chunkBox, new BlockPos(x, plaza, z), POLISHED);
                    set(level, chunkBox, new BlockPos(x, plaza + 1, z), POLISHED);
                    continue;
                }
                set(level, chunkBox, new BlockPos(x, plaza, z), Blocks.STONE.defaultBlockState());
                if (heart) {
                    for (int dy = 1; dy <= 3; dy++) {
                        set(level, chunkBox, new BlockPos(x, plaza + dy, z), Blocks.QUARTZ_PILLAR.defaultBlockState());
                    }
                    set(level, chunkBox, new BlockPos(x, plaza + 4, z), Blocks.LANTERN.defaultBlockState());
                } else {
                    set(level, chunkBox, new BlockPos(x, plaza + 1, z), Blocks.WATER.defaultBlockState());
                }
            }
        }

        // The armour stand is spawned only by the chunk holding the rim cell east of centre, so it
        // is added once. It stands at plaza + 2, on top of the two-high rim, turned by yaw 180.
        if (!inChunk(chunk, x0 + 2, z0)) return;
        ArmorStand statue = new ArmorStand(EntityTypes.ARMOR_STAND, level.getLevel());
        statue.snapTo(x0 + 2.5, plaza + 2.0, z0 + 0.5, 180.0f, 0.0f);
        statue.setItemSlot(EquipmentSlot.HEAD, new ItemStack(Items.IRON_HELMET));
        statue.setItemSlot(EquipmentSlot.CHEST, new ItemStack(Items.IRON_CHESTPLATE));
        statue.setItemSlot(EquipmentSlot.LEGS, new ItemStack(Items.IRON_LEGGINGS));
        statue.setItemSlot(EquipmentSlot.FEET, new ItemStack(Items.IRON_BOOTS));
        statue.setShowArms(true);
        statue.setNoBasePlate(true);
        level.addFreshEntity(statue);
    }

    private void patch(WorldGenLevel level, BoundingBox chunkBox, int cx, int plaza, int cz, boolean farm) {
        for (int dx = -2; dx <= 2; dx++) {
            for (int dz = -2; dz <= 2; dz++) {
                BlockPos ground = new BlockPos(cx + dx, plaza, cz + dz);
                if (farm && dx == 0 && dz == 0) {
                    set(level, chunkBox, ground, Blocks.WATER.defaultBlockState());
                } else if (style.dry) {
                    set(level, chunkBox, ground, Blocks.SAND.defaultBlockState());
                    if (farm && (dx + dz) % 2 == 0) {
                        set(level, chunkBox, ground.above(), Blocks.CACTUS.defaultBlockState());
                    }
                } else {
                    set(level, chunkBox, ground, farm ? Blocks.FARMLAND.defaultBlockState()
                            : Blocks.GRASS_BLOCK.defaultBlockState());
                    if (farm) {
                        int age = Math.floorMod(dx * 3 + dz, 8);
                        set(level, chunkBox, ground.above(),
                                Blocks.WHEAT.defaultBlockState().setValue(CropBlock.AGE, age));
                    }
                }
            }
        }
    }

    /**
     * A 7x7 patch of grass, or sand when style.dry, with three trees at fixed offsets. Each tree
     * is a three-log trunk under a 3x3 leaf layer at plaza + 4; dry styles get single cacti
     * instead, and only non-dry styles get the two saplings.
     */
    private void trees(WorldGenLevel level, BoundingBox chunkBox, int cx, int plaza, int cz) {
        for (int dx = -3; dx <= 3; dx++) {
            for (int dz = -3; dz <= 3; dz++) {
                BlockPos ground = new BlockPos(cx + dx, plaza, cz + dz);
                set(level, chunkBox, ground, style.dry ? Blocks.SAND.defaultBlockState()
                        : Blocks.GRASS_BLOCK.defaultBlockState());
            }
        }
        int[][] spots = {{cx - 2, cz - 1}, {cx + 2, cz + 1}, {cx, cz + 2}};
        for (int[] spot : spots) {
            if (style.dry) {
                set(level, chunkBox, new BlockPos(spot[0], plaza + 1, spot[1]), Blocks.CACTUS.defaultBlockState());
                continue;
            }
            for (int dy = 1; dy <= 3; dy++) {
                set(level, chunkBox, new BlockPos(spot[0], plaza + dy, spot[1]), style.log);
            }
            for (int dx = -1; dx <= 1; dx++) {
                for (int dz = -1; dz <= 1; dz++) {
                    set(level, chunkBox, new BlockPos(spot[0] + dx, plaza + 4, spot[1] + dz), style.leaves);
                }
            }
        }
        if (!style.dry) {
            set(level, chunkBox, new BlockPos(cx - 1, plaza + 1, cz - 2), Blocks.OAK_SAPLING.defaultBlockState());
            set(level, chunkBox, new BlockPos(cx + 1, plaza + 1, cz), Blocks.OAK_SAPLING.defaultBlockState());
        }
    }

    /**
     * Fills a 9x9 field centred on the farm spot. Offsets where both dx and dz are -4, 0 or 4 are
     * the nine water cells. Other cells choose a plant from (3dx + 5dz) mod 7: 5 gives a blueberry
     * bush on grass, 6 gives sugar cane only when next to water (otherwise wheat), and the rest
     * are farmland crops. Example: dx = 1, dz = 0 gives 3, corn, with age (3 + 0 + 7) mod 8 = 2.
     */
    private void crops(WorldGenLevel level, BoundingBox chunkBox, int cx, int plaza, int cz) {
        for (int dx = -4; dx <= 4; dx++) {
            for (int dz = -4; dz <= 4; dz++) {
                BlockPos ground = new BlockPos(cx + dx, plaza, cz + dz);
                boolean water = Math.floorMod(dx + 4, 4) == 0 && Math.floorMod(dz + 4, 4) == 0;
                if (water) {
                    set(level, chunkBox, ground, Blocks.WATER.defaultBlockState());
                    continue;
                }
                int kind = Math.floorMod(dx * 3 + dz * 5, 7);
                if (kind == 6 && !besideWater(dx, dz)) {
                    kind = 1;
                }
                if (kind == 5) {
                    set(level, chunkBox, ground, Blocks.GRASS_BLOCK.defaultBlockState());
                    if (ModBlocks.BLUEBERRY_BUSH != null) {
                        int age = Math.floorMod(dx + dz, 4);
                        set(level, chunkBox, ground.above(),
                                ModBlocks.BLUEBERRY_BUSH.defaultBlockState().setValue(BlueberryBushBlock.AGE, age));
                    }
                    continue;
                }
                if (kind == 6) {
                    set(level, chunkBox, ground, Blocks.DIRT.defaultBlockState());
                    set(level, chunkBox, ground.above(), Blocks.SUGAR_CANE.defaultBlockState());
                    continue;
                }
                set(level, chunkBox, ground, Blocks.FARMLAND.defaultBlockState());
                int age = Math.floorMod(dx * 3 + dz + 7, 8);
                BlockState crop = switch (kind) {
                    // Each modded crop falls back to plain wheat when its block field is null.
                    case 0 -> ModBlocks.TOMATO_CROP == null ? Blocks.WHEAT.defaultBlockState()
                            : ModBlocks.TOMATO_CROP.defaultBlockState().setValue(CropBlock.AGE, age);
                    case 1 -> Blocks.WHEAT.defaultBlockState().setValue(CropBlock.AGE, age);
                    case 2 -> Blocks.POTATOES.defaultBlockState().setValue(CropBlock.AGE, age);
                    case 3 -> ModBlocks.CORN_CROP == null ? Blocks.WHEAT.defaultBlockState()
                            : ModBlocks.CORN_CROP.defaultBlockState().setValue(CropBlock.AGE, age);
                    // Onions use the beetroot age property, which only goes up to 3, so the age is
                    // capped there.
                    default -> ModBlocks.ONIONS == null ? Blocks.WHEAT.defaultBlockState()
                            : ModBlocks.ONIONS.defaultBlockState()
                            .setValue(BeetrootBlock.AGE, Math.min(3, age));
                };
                set(level, chunkBox, ground.above(), crop);
            }
        }
    }

    /**
     * The same water test crops uses, plus the field bounds, so neighbours outside the 9x9 are not
     * counted as water.
     */
    private static boolean waterCell(int dx, int dz) {
        return dx >= -4 && dx <= 4 && dz >= -4 && dz <= 4
                && Math.floorMod(dx + 4, 4) == 0 && Math.floorMod(dz + 4, 4) == 0;
    }

    /**
     * Checks the four side neighbours only; diagonal water does not count.
     */
    private static boolean besideWater(int dx, int dz) {
        return waterCell(dx + 1, dz) || waterCell(dx - 1, dz)
                || waterCell(dx, dz + 1) || waterCell(dx, dz - 1);
    }

    /**
     * Turns the mine's ground floor into stone bricks, keeping the shaft and chest cells, and lays
     * rails across the centre row. The back row gets ore blocks in turn, skipping the shaft at
     * lateral 1 and the chest at lateral -1. That gives coal, iron and copper at laterals -2, 0
     * and 2. A torch goes one cell from the centre toward the door.
     */
    private void mineRoom(WorldGenLevel level, BoundingBox chunkBox, Building building, int floor) {
        int[] shaft = shaftOf(building);
        int[] chest = stockCell(building, 2, -1);
        BlockState[] ores = {
                Blocks.COAL_ORE.defaultBlockState(), Blocks.IRON_ORE.defaultBlockState(),
                Blocks.COPPER_ORE.defaultBlockState(), Blocks.GOLD_ORE.defaultBlockState()};
        int ore = 0;
        for (int along = -2; along <= 2; along++) {
            for (int lateral = -2; lateral <= 2; lateral++) {
                int[] cell = stockCell(building, along, lateral);
                if (cell[0] == shaft[0] && cell[1] == shaft[1]) continue;
                if (cell[0] == chest[0] && cell[1] == chest[1]) continue;
                set(level, chunkBox, new BlockPos(cell[0], floor, cell[1]), Blocks.STONE_BRICKS.defaultBlockState());
                if (along == 0) {
                    set(level, chunkBox, new BlockPos(cell[0], floor + 1, cell[1]), Blocks.RAIL.defaultBlockState());
                }
            }
        }
        // A row of ore blocks along the back wall, and a torch near the door.
        for (int lateral = -2; lateral <= 2; lateral++) {
            int[] cell = stockCell(building, 2, lateral);
            if (cell[0] == shaft[0] && cell[1] == shaft[1]) continue;
            if (cell[0] == chest[0] && cell[1] == chest[1]) continue;
            set(level, chunkBox, new BlockPos(cell[0], floor + 1, cell[1]), ores[ore % ores.length]);
            // The ore index advances only when a block is placed, so skipped cells do not leave
            // gaps in the sequence.
            ore++;
        }
        int[] torch = stockCell(building, -1, 0);
        set(level, chunkBox, new BlockPos(torch[0], floor + 1, torch[1]), Blocks.TORCH.defaultBlockState());
    }

    /**
     * Converts room-relative offsets to world x/z: along counts toward the back wall from the
     * centre and lateral counts clockwise from the facing. Example: a south-facing building has
     * back north and clockwise west, so stockCell(2, -1) is (cx + 1, cz - 2).
     */
    private static int[] stockCell(Building building, int along, int lateral) {
        Direction back = building.facing.getOpposite();
        Direction side = building.facing.getClockWise();
        int x = building.cx + back.getStepX() * along + side.getStepX() * lateral;
        int z = building.cz + back.getStepZ() * along + side.getStepZ() * lateral;
        return new int[]{x, z};
    }

    private void shaft(WorldGenLevel level, BoundingBox chunkBox, int cx, int plaza, int cz) {
        for (int step = 0; step < 8; step++) {
            int x = cx + step;
            int y = plaza - 1;
            set(level, chunkBox, new BlockPos(x, y, cz), AIR);
            set(level, chunkBox, new BlockPos(x, y + 1, cz), AIR);
            set(level, chunkBox, new BlockPos(x, y - 1, cz), Blocks.STONE.defaultBlockState());
            set(level, chunkBox, new BlockPos(x, y + 2, cz), Blocks.STONE.defaultBlockState());
            BlockState ore = switch (step % 3) {
                case 0 -> Blocks.COAL_ORE.defaultBlockState();
                case 1 -> Blocks.IRON_ORE.defaultBlockState();
                default -> Blocks.COPPER_ORE.defaultBlockState();
            };
            set(level, chunkBox, new BlockPos(x, y, cz + 1), ore);
            set(level, chunkBox, new BlockPos(x, y, cz - 1), Blocks.STONE.defaultBlockState());
        }
        for (int dy = 0; dy <= 1; dy++) {
            set(level, chunkBox, new BlockPos(cx, plaza + dy, cz), AIR);
        }
    }

    /**
     * Lays turf along the routed course, then the tee and hole blocks with air above them. The
     * hole's block entity is linked to the tee only in the chunk containing the hole, where the
     * block entity actually exists.
     */
    private void green(WorldGenLevel level, BoundingBox chunkBox, ChunkPos chunk, Plan plan, int plaza) {
        Set<Long> blocked = obstacles(plan);
        List<int[]> line = course(plan, blocked);
        for (int[] point : line) {
            fairway(level, chunkBox, point[0], point[1], plaza, blocked);
        }
        BlockPos tee = new BlockPos(plan.teeX, plaza + 1, plan.teeZ);
        BlockPos hole = new BlockPos(plan.holeX, plaza + 1, plan.holeZ);
        set(level, chunkBox, tee, ModBlocks.GOLF_TEE.defaultBlockState());
        set(level, chunkBox, hole, ModBlocks.GOLF_HOLE.defaultBlockState());
        set(level, chunkBox, tee.above(), AIR);
        set(level, chunkBox, hole.above(), AIR);
        if (!chunkBox.isInside(hole)
                || !(level.getBlockEntity(hole) instanceof GolfHoleBlockEntity marker)) return;
        marker.setTee(tee);
    }

    /**
     * Routes the fairway from tee to hole through two offset waypoints and a loop of radius 7 near
     * the hole. The random is seeded from the salt and tee, so every chunk routes the same line.
     * The perpendicular (px, pz) is the rounded unit normal of the tee-to-hole line. Example: tee
     * (0, 0), hole (64, 0), bend 20, sign 1 gives waypoints (21, 20), (42, -10) and a loop centred
     * on (52, 8), each then nudged to a free plaza cell.
     */
    private List<int[]> course(Plan plan, Set<Long> blocked) {
        int tx = plan.teeX;
        int tz = plan.teeZ;
        int hx = plan.holeX;
        int hz = plan.holeZ;
        RandomSource random = RandomSource.create(this.salt ^ (long) tx * 734287L ^ tz);
        int dx = hx - tx;
        int dz = hz - tz;
        double len = Math.max(1.0, Math.hypot(dx, dz));
        int px = (int) Math.round(-dz / len);
        int pz = (int) Math.round(dx / len);
        int bend = 16 + random.nextInt(11);
        int sign = random.nextBoolean() ? 1 : -1;
        int[] first = nudge(tx + dx / 3 + px * bend * sign, tz + dz / 3 + pz * bend * sign, blocked);
        int[] second = nudge(tx + dx * 2 / 3 - px * (bend / 2) * sign,
                tz + dz * 2 / 3 - pz * (bend / 2) * sign, blocked);
        int[] loop = nudge(hx - (int) Math.round(dx / len * 12.0) + px * 8 * sign,
                hz - (int) Math.round(dz / len * 12.0) + pz * 8 * sign, blocked);
        List<int[]> line = new ArrayList<>();
        walk(line, tx, tz, first[0], first[1], blocked);
        walk(line, first[0], first[1], second[0], second[1], blocked);
        walk(line, second[0], second[1], loop[0], loop[1], blocked);
        ring(line, loop[0], loop[1], 7, blocked);
        // The final leg starts from the last point actually recorded, which can differ from the
        // loop's start when the ring walk was cut short.
        int fromX = line.isEmpty() ? loop[0] : line.get(line.size() - 1)[0];
        int fromZ = line.isEmpty() ? loop[1] : line.get(line.size() - 1)[1];
        walk(line, fromX, fromZ, hx, hz, blocked);
        return line;
    }

    /**
     * Walks 40 chords around the circle, starting and ending at the angle-zero point (cx + radius,
     * cz), since i = 40 gives a full turn.
     */
    private void ring(List<int[]> line, int cx, int cz, int radius, Set<Long> blocked) {
        int x = cx + radius;
        int z = cz;
        int steps = 40;
        for (int i = 1; i <= steps; i++) {
            double angle = Math.PI * 2 * i / steps;
            int nx = cx + (int) Math.round(Math.cos(angle) * radius);
            int nz = cz + (int) Math.round(Math.sin(angle) * radius);
            walk(line, x, z, nx, nz, blocked);
            x = nx;
            z = nz;
        }
    }

    /**
     * Greedy walk: each step moves one cell toward the target on both axes, so diagonals are
     * allowed. When the next cell is blocked, it searches square rings of radius 1 to 12 for the
     * free cell nearest the target by Manhattan distance and jumps there. The walk ends when
     * nothing free is found, when the best cell is the current one, or after 180 steps.
     */
    private void walk(List<int[]> line, int x, int z, int tx, int tz, Set<Long> blocked) {
        if (!hit(blocked, x, z)) addPoint(line, x, z);
        int guard = 0;
        while ((x != tx || z != tz) && guard++ < 180) {
            int nx = x + Integer.signum(tx - x);
            int nz = z + Integer.signum(tz - z);
            if (!hit(blocked, nx, nz)) {
                x = nx;
                z = nz;
                addPoint(line, x, z);
                continue;
            }
            int bestX = x;
            int bestZ = z;
            int best = Integer.MAX_VALUE;
            for (int radius = 1; radius <= 12 && best == Integer.MAX_VALUE; radius++) {
                for (int dx = -radius; dx <= radius; dx++) {
                    for (int dz = -radius; dz <= radius; dz++) {
                        if (Math.max(Math.abs(dx), Math.abs(dz)) != radius) continue;
                        int ox = x + dx;
                        int oz = z + dz;
                        if (hit(blocked, ox, oz)) continue;
                        int score = Math.abs(tx - ox) + Math.abs(tz - oz);
                        if (score < best) {
                            best = score;
                            bestX = ox;
                            bestZ = oz;
                        }
                    }
                }
            }
            if (best == Integer.MAX_VALUE || (bestX == x && bestZ == z)) {
                return;
            }
            x = bestX;
            z = bestZ;
            addPoint(line, x, z);
        }
    }

    /**
     * Only drops a point equal to the last one; repeats further back in the line are kept.
     */
    private void addPoint(List<int[]> line, int x, int z) {
        if (!line.isEmpty()) {
            int[] last = line.get(line.size() - 1);
            if (last[0] == x && last[1] == z) return;
        }
        line.add(new int[]{x, z});
    }

    /**
     * Returns the point if it is free and within the plaza disc; otherwise it searches square
     * rings up to radius 24 and takes the first qualifying cell in scan order. If none qualifies,
     * the original point is returned unchanged.
     */
    private int[] nudge(int x, int z, Set<Long> blocked) {
        if (!hit(blocked, x, z) && onPlaza(x, z)) return new int[]{x, z};
        for (int radius = 1; radius <= 24; radius++) {
            for (int dx = -radius; dx <= radius; dx++) {
                for (int dz = -radius; dz <= radius; dz++) {
                    if (Math.max(Math.abs(dx), Math.abs(dz)) != radius) continue;
                    int nx = x + dx;
                    int nz = z + dz;
                    if (!hit(blocked, nx, nz) && onPlaza(nx, nz)) return new int[]{nx, nz};
                }
            }
        }
        return new int[]{x, z};
    }

    /**
     * Compares squared distances, so no square root is needed; the radius is 54.
     */
    private boolean onPlaza(int x, int z) {
        int dx = x - originX;
        int dz = z - originZ;
        return dx * dx + dz * dz <= 54 * 54;
    }

    /**
     * Stamps a small disc (dx² + dz² ≤ 5, 21 cells) of turf around a line point. Only cells in
     * this chunk that are not blocked and whose plaza-level block is soft ground are changed.
     */
    private void fairway(WorldGenLevel level, BoundingBox chunkBox, int x, int z, int plaza, Set<Long> blocked) {
        for (int dx = -2; dx <= 2; dx++) {
            for (int dz = -2; dz <= 2; dz++) {
                if (dx * dx + dz * dz > 5) continue;
                int sx = x + dx;
                int sz = z + dz;
                if (hit(blocked, sx, sz)) continue;
                BlockPos pos = new BlockPos(sx, plaza, sz);
                if (!chunkBox.isInside(pos)) continue;
                if (!softGround(level.getBlockState(pos))) continue;
                set(level, chunkBox, pos, ModBlocks.TURF.defaultBlockState());
            }
        }
    }

    /**
     * TURF counts as soft so that overlapping fairway discs can repaint cells already turned.
     */
    private boolean softGround(BlockState state) {
        return state.is(Blocks.GRASS_BLOCK) || state.is(Blocks.DIRT) || state.is(Blocks.ROOTED_DIRT)
                || state.is(Blocks.COARSE_DIRT) || state.is(Blocks.PODZOL) || state.is(Blocks.MUD)
                || state.is(Blocks.MYCELIUM) || state.is(ModBlocks.TURF);
    }

    /**
     * Marks the cells the fairway must avoid. These are each building's footprint plus a one-cell
     * margin (9x9), the full width of every road, 5x5 squares at the origin and fountain, and
     * 11x11 squares at the grove and farm.
     */
    private Set<Long> obstacles(Plan plan) {
        Set<Long> cells = new HashSet<>();
        for (Building building : plan.buildings) {
            for (int dx = -HALF - 1; dx <= HALF + 1; dx++) {
                for (int dz = -HALF - 1; dz <= HALF + 1; dz++) {
                    cells.add(pack(building.cx + dx, building.cz + dz));
                }
            }
            Door door = door(building);
            paintRoad(cells, originX, originZ,
                    door.x + building.facing.getStepX(), door.z + building.facing.getStepZ());
        }
        fill(cells, originX, originZ, 2);
        fill(cells, plan.fountainX, plan.fountainZ, 2);
        fill(cells, plan.groveX, plan.groveZ, 5);
        fill(cells, plan.farmX, plan.farmZ, 5);
        return cells;
    }

    /**
     * Mirrors path's stepping and cross-section exactly, so the blocked cells match the road cells
     * drawn there.
     */
    private void paintRoad(Set<Long> cells, int x, int z, int targetX, int targetZ) {
        int guard = 0;
        while ((x != targetX || z != targetZ) && guard++ < 80) {
            if (x < targetX) x++;
            else if (x > targetX) x--;
            if (z < targetZ) z++;
            else if (z > targetZ) z--;
            int px = z == targetZ ? 0 : Integer.signum(targetZ - z);
            int pz = x == targetX ? 0 : Integer.signum(x - targetX);
            if (px == 0 && pz == 0) px = 1;
            for (int side = -ROAD_REACH; side <= ROAD_REACH; side++) {
                cells.add(pack(x + px * side, z + pz * side));
            }
        }
    }

    private void fill(Set<Long> cells, int x, int z, int radius) {
        for (int dx = -radius; dx <= radius; dx++) {
            for (int dz = -radius; dz <= radius; dz++) {
                cells.add(pack(x + dx, z + dz));
            }
        }
    }

    private boolean hit(Set<Long> blocked, int x, int z) {
        return blocked.contains(pack(x, z));
    }

    /**
     * Puts x in the high 32 bits and z in the low 32. Masking z keeps a negative z from setting
     * the high bits; x = 1, z = -1 packs to 0x00000001FFFFFFFF.
     */
    private long pack(int x, int z) {
        return ((long) x << 32) ^ (z & 0xFFFFFFFFL);
    }

    /**
     * Looks the golf club up by id and falls back to a wooden hoe when it is not registered.
     */
    private static Item golfClub() {
        Item club = ModItems.BY_ID.get("golf_club");
        return club == null ? Items.WOODEN_HOE : club;
    }

    /**
     * Duties 1 to 5 map to a main-hand tool, set with a zero drop chance; duty 0 and other values
     * leave the hand untouched.
     */
    private void tool(AdvancedCitizen citizen, int duty) {
        Item held = switch (duty) {
            case 1 -> Items.IRON_SWORD;
            case 2 -> Items.IRON_AXE;
            case 3 -> Items.IRON_HOE;
            case 4 -> Items.IRON_PICKAXE;
            case 5 -> golfClub();
            default -> null;
        };
        if (held == null) return;
        citizen.setItemSlot(EquipmentSlot.MAINHAND, new ItemStack(held));
        citizen.setDropChance(EquipmentSlot.MAINHAND, 0.0f);
    }

    /**
     * Duties 1 to 6 get a visible translatable name; other duties keep whatever name the citizen
     * already has.
     */
    private void title(AdvancedCitizen citizen, int duty) {
        String key = switch (duty) {
            case 1 -> "mineversity.citizen.hunter";
            case 2 -> "mineversity.citizen.forester";
            case 3 -> "mineversity.citizen.farmer";
            case 4 -> "mineversity.citizen.miner";
            case 5 -> "mineversity.citizen.golfer";
            case 6 -> "mineversity.citizen.teacher";
            default -> null;
        };
        if (key == null) return;
        citizen.setCustomName(Component.translatable(key));
        citizen.setCustomNameVisible(true);
    }

    /**
     * Reads the biome key's path at the origin, clamping y to at least 1, and picks the style from
     * it. If the lookup throws a RuntimeException, path stays at its initial value and the style
     * falls back to the same call as the field's default.
     */
    private void theme(WorldGenLevel level, int y) {
        String path = "";
        try {
            path = level.getBiome(new BlockPos(this.originX, Math.max(1, y), this.originZ))
                    .unwrapKey()
                    .map(key -> key.identifier().getPath())
                    .orElse("");
        } catch (RuntimeException ignored) {
        }
        this.style = OutpostStyle.of(path);
    }

    /**
     * Places the steel chest if that block is registered, applying the facing when the state has a
     * horizontal facing. It then stocks slots 0 to 5 with coins, from 32 of the smallest to one of
     * the largest. Stocking only happens in the chunk that actually holds the chest and when the
     * block entity is a Container.
     */
    private void vault(WorldGenLevel level, BoundingBox chunkBox, BlockPos pos, Direction facing) {
        Block steel = SteelBlocks.byPath("steel_chest");
        if (steel == null) return;
        BlockState state = steel.defaultBlockState();
        if (state.hasProperty(BlockStateProperties.HORIZONTAL_FACING)) {
            state = state.setValue(
                    BlockStateProperties.HORIZONTAL_FACING,
                    facing);
        }
        set(level, chunkBox, pos, state);

        if (!chunkBox.isInside(pos)
                || !(level.getBlockEntity(pos) instanceof Container container)) return;
        bill(container, 0, ModItems.COIN_1, 32);
        bill(container, 1, ModItems.COIN_5, 16);
        bill(container, 2, ModItems.COIN_10, 8);
        bill(container, 3, ModItems.COIN_20, 4);
        bill(container, 4, ModItems.COIN_50, 2);
        bill(container, 5, ModItems.COIN_100, 1);
    }

    private void bill(Container container, int slot,
                      Item item, int count) {
        // Skips coins whose item is null and slots outside the container, so a small container
        // takes only the first few coins.
        if (item == null || slot < 0 || slot >= container.getContainerSize()) return;
        container.setItem(slot, new ItemStack(item, count));
    }

    private record Door(int x, int z) { }
    private record Building(int cx, int cz, int color, int kind, Direction facing) { }
    /**
     * standBuilding -1 means the person stands on the plaza. The indoor, roof and elevator triples
     * name a position and the building it belongs to. workX and goalX use Integer.MIN_VALUE for
     * none.
     */
    private record Person(int x, int z, int role, int skin, boolean ironChest, int standBuilding,
                          int indoorX, int indoorZ, int indoorBuilding,
                          int roofX, int roofZ, int roofBuilding,
                          int elevatorX, int elevatorZ, int elevatorBuilding,
                          int duty, int family,
                          int workX, int workZ, int goalX, int goalZ) { }

    private record Plan(List<Building> buildings, List<Person> people,
                        int fountainX, int fountainZ,
                        int hospitalX, int hospitalZ,
                        int schoolX, int schoolZ,
                        int groveX, int groveZ,
                        int farmX, int farmZ,
                        int mineX, int mineZ,
                        int teeX, int teeZ,
                        int holeX, int holeZ) {

        private static final int NONE = Integer.MIN_VALUE;

        /**
         * Builds the whole town from the salt. The random draws happen in a fixed sequence, so
         * reordering, adding or removing any draw changes every town generated from existing
         * salts. The ring holds 5 to 8 buildings, alternating between radius 15 and 21; the first
         * two are shops and the rest houses, so houses always has at least three entries. Special
         * buildings, features and people are then added around them.
         */
        private static Plan make(int salt, int originX, int originZ) {
            RandomSource random = RandomSource.create(salt);
            int count = 5 + random.nextInt(4);
            double spin = random.nextDouble() * Math.PI * 2;

            List<Building> buildings = new ArrayList<>();
            for (int i = 0; i < count; i++) {
                double angle = spin + (Math.PI * 2 * i / count);
                int radius = (i % 2 == 0) ? 15 : 21;
                int cx = originX + (int) Math.round(Math.cos(angle) * radius);
                int cz = originZ + (int) Math.round(Math.sin(angle) * radius);
                Direction facing = toward(originX - cx, originZ - cz);
                int kind = i < 2 ? KIND_SHOP : KIND_HOUSE;
                buildings.add(new Building(cx, cz, i % 3, kind, facing));
            }

            // The police station goes between the ring buildings, kept clear of the plaza.
            int[] police = site(buildings, null, originX, originZ, spin + Math.PI / count, 30, 14, 12);
            int policeIndex = buildings.size();
            buildings.add(new Building(police[0], police[1], 0, KIND_POLICE, toward(originX - police[0], originZ - police[1])));

            // The bank stands at the centre of the plaza.
            int bankIndex = buildings.size();
            // The bank is centred on the origin facing south, so the plaza pad and the bank's
            // ground floor share cells.
            buildings.add(new Building(originX, originZ, 0, KIND_BANK, Direction.SOUTH));

            // The mill sits at the wood, the barn by the field.
            int[] millSpot = site(buildings, null, originX, originZ, spin + 1.1, 40, 14, 0);
            int millIndex = buildings.size();
            buildings.add(new Building(millSpot[0], millSpot[1], 1, KIND_MILL,
                    toward(originX - millSpot[0], originZ - millSpot[1])));

            int[] barnSpot = site(buildings, null, originX, originZ, spin + 3.2, 40, 14, 0);
            buildings.add(new Building(barnSpot[0], barnSpot[1], 2, KIND_BARN,
                    toward(originX - barnSpot[0], originZ - barnSpot[1])));

            int[] mineSpot = site(buildings, null, originX, originZ, spin + 5.0, 38, 14, 0);
            int mineIndex = buildings.size();
            buildings.add(new Building(mineSpot[0], mineSpot[1], 0, KIND_MINE,
                    toward(originX - mineSpot[0], originZ - mineSpot[1])));

            List<int[]> taken = new ArrayList<>();
            // Spots placed in taken are checked by later site calls, so the fountain, grove, farm
            // and hunting spot keep their clearance from each other as well as from buildings.
            int[] fountain = site(buildings, taken, originX, originZ, spin + 0.5, 10, 8, 7);
            taken.add(fountain);
            // The grove sits 10 blocks beyond the mill on the line from the origin; for a mill 40
            // east of the origin that is 50 east. If that spot is not clear, site picks another.
            int[] grove = outward(originX, originZ, millSpot[0], millSpot[1], 10);
            if (!open(buildings, taken, grove[0], grove[1], 6)) {
                grove = site(buildings, taken, originX, originZ, spin + 1.2, 48, 8, 0);
            }
            taken.add(grove);
            int[] farm = outward(originX, originZ, barnSpot[0], barnSpot[1], 10);
            if (!open(buildings, taken, farm[0], farm[1], 6)) {
                farm = site(buildings, taken, originX, originZ, spin + 2.6, 48, 8, 0);
            }
            taken.add(farm);
            int[] hunt = site(buildings, taken, originX, originZ, spin + 4.6, 36, 11, 0);
            taken.add(hunt);

            // The golf tee goes on the outskirts, with the hole placed further out from it.
            int[] tee = site(buildings, taken, originX, originZ, spin + 5.8, 34, 12, 0);
            int[] hole = holeBeside(buildings, originX, originZ, tee);

            // Collects house indexes after all buildings are added, so homes can be assigned by
            // index into plan.buildings.
            List<Integer> houses = new ArrayList<>();
            for (int i = 0; i < buildings.size(); i++) {
                if (buildings.get(i).kind() == KIND_HOUSE) houses.add(i);
            }

            List<Person> people = new ArrayList<>();
            // The two shops get workers with role 1 and the bank a worker with role 3, each living
            // in one of the first two houses.
            addWorker(people, buildings, 0, 1, random.nextInt(4), false, houses.get(0));
            addWorker(people, buildings, 1, 1, random.nextInt(4), false,
                    houses.get(1 % houses.size()));
            addWorker(people, buildings, bankIndex, 3, random.nextInt(4), false, houses.get(0));

            // Two residents per house, each house its own family.
            int family = 1;
            for (int houseIndex : houses) {
                addPair(people, buildings, houseIndex, family, random);
                family++;
            }

            // lodger cycles round-robin through the houses as it assigns homes to outdoor workers
            // and guards. With three houses the hunter, forester and farmer get houses 0, 1 and 2,
            // and the miner wraps to house 0.
            int lodger = 0;
            addOutdoor(people, buildings, houses.get(lodger++ % houses.size()), -1,
                    hunt[0], hunt[1], NONE, NONE, 1, random.nextInt(4));
            // The forester stands at the grove but has the mill as its stand building, so bindPost
            // can post it at the mill chest.
            addOutdoor(people, buildings, houses.get(lodger++ % houses.size()), millIndex,
                    grove[0], grove[1], NONE, NONE, 2, random.nextInt(4));
            addOutdoor(people, buildings, houses.get(lodger++ % houses.size()), -1,
                    farm[0], farm[1], NONE, NONE, 3, random.nextInt(4));
            Building mineBuilding = buildings.get(mineIndex);
            addOutdoor(people, buildings, houses.get(lodger++ % houses.size()), mineIndex,
                    mineBuilding.cx(), mineBuilding.cz(), NONE, NONE, 4, random.nextInt(4));
            // One to three golfers, each working at the tee with the hole as goal.
            int golfers = 1 + random.nextInt(3);
            for (int i = 0; i < golfers; i++) {
                addOutdoor(people, buildings, houses.get(lodger++ % houses.size()), -1,
                        tee[0], tee[1], hole[0], hole[1], 5, random.nextInt(4));
            }

            Building stationBuilding = buildings.get(policeIndex);
            int[] station = inside(stationBuilding);
            int[] stationChest = stockCell(stationBuilding, 2, -1);
            // Two or three station guards, standing one step in from the door; odd-numbered guards
            // shift one cell clockwise.
            int guards = 2 + random.nextInt(2);
            for (int i = 0; i < guards; i++) {
                int home = houses.get(lodger++ % houses.size());
                Direction side = stationBuilding.facing().getClockWise();
                int gx = station[0] + side.getStepX() * (i % 2);
                int gz = station[1] + side.getStepZ() * (i % 2);
                people.add(guard(gx, gz, home, buildings, stationChest[0], stationChest[1], NONE, NONE, random));
            }

            // Bank guards are posted at the vault.
            Building bank = buildings.get(bankIndex);
            // Bank guards stand at stockCell(1, -1), one cell in front of the vault at
            // stockCell(2, -1). That cell is both their stand position and their goal.
            int[] vault = stockCell(bank, 1, -1);
            int posted = 1 + random.nextInt(2);
            for (int i = 0; i < posted; i++) {
                int home = houses.get(lodger++ % houses.size());
                people.add(guard(vault[0], vault[1], home, buildings, stationChest[0], stationChest[1],
                        vault[0], vault[1], random));
            }

            return new Plan(buildings, people, fountain[0], fountain[1], 0, 0, 0, 0,
                    grove[0], grove[1], farm[0], farm[1],
                    mineBuilding.cx(), mineBuilding.cz(), tee[0], tee[1], hole[0], hole[1]);
        }

        /**
         * Guards have role 2, a random skin and iron-chest flag, and standBuilding -1. Their
         * indoor, roof and elevator positions all point into the home house, and they have duty 0
         * and family 0.
         */
        private static Person guard(int x, int z, int homeIndex, List<Building> buildings,
                                    int workX, int workZ, int goalX, int goalZ, RandomSource random) {
            Building home = buildings.get(homeIndex);
            int[] in = inside(home);
            int[] shaft = shaftOf(home);
            return new Person(x, z, 2, random.nextInt(4), random.nextBoolean(), -1,
                    in[0], in[1], homeIndex, in[0], in[1], homeIndex, shaft[0], shaft[1], homeIndex,
                    0, 0, workX, workZ, goalX, goalZ);
        }

        /**
         * Pushes the point a given distance further from the origin along the origin-to-point
         * line; len is floored at 1 so a point on the origin does not divide by zero.
         */
        private static int[] outward(int originX, int originZ, int x, int z, int distance) {
            double dx = x - originX;
            double dz = z - originZ;
            double len = Math.max(1.0, Math.hypot(dx, dz));
            return new int[]{x + (int) Math.round(dx / len * distance),
                    z + (int) Math.round(dz / len * distance)};
        }

        /**
         * Adds two residents of one family: one on the cell just inside the door and one a step
         * clockwise of it, falling back to the same cell if that step would leave the interior.
         */
        private static void addPair(List<Person> people, List<Building> buildings,
                                    int houseIndex, int family, RandomSource random) {
            Building house = buildings.get(houseIndex);
            int[] in = inside(house);
            int[] shaft = shaftOf(house);
            people.add(resident(in[0], in[1], houseIndex, in, shaft, family, random.nextInt(4)));
            Direction side = house.facing().getClockWise();
            int bx = in[0] + side.getStepX();
            int bz = in[1] + side.getStepZ();
            if (Math.abs(bx - house.cx()) > 2 || Math.abs(bz - house.cz()) > 2) { bx = in[0]; bz = in[1]; }
            people.add(resident(bx, bz, houseIndex, in, shaft, family, random.nextInt(4)));
        }

        private static Person resident(int x, int z, int houseIndex, int[] in, int[] shaft,
                                       int family, int skin) {
            return new Person(x, z, 0, skin, false, houseIndex,
                    in[0], in[1], houseIndex, in[0], in[1], houseIndex,
                    shaft[0], shaft[1], houseIndex, 0, family,
                    NONE, NONE, NONE, NONE);
        }

        /**
         * The worker stands inside its job building but has its home, indoor, roof and elevator in
         * the home house, with duty and family 0.
         */
        private static void addWorker(List<Person> people, List<Building> buildings, int index, int role,
                                      int skin, boolean ironChest, int homeIndex) {
            Building building = buildings.get(index);
            int[] stand = inside(building);
            Building home = buildings.get(homeIndex);
            int[] in = inside(home);
            int[] shaft = shaftOf(home);
            people.add(new Person(stand[0], stand[1], role, skin, ironChest, index,
                    in[0], in[1], homeIndex, in[0], in[1], homeIndex,
                    shaft[0], shaft[1], homeIndex, 0, 0,
                    NONE, NONE, NONE, NONE));
        }

        /**
         * Outdoor workers stand at their work spot, which doubles as their work position, and keep
         * role 0; duty tells them apart.
         */
        private static void addOutdoor(List<Person> people, List<Building> buildings, int homeIndex,
                                       int standBuilding, int x, int z, int goalX, int goalZ, int duty, int skin) {
            Building home = buildings.get(homeIndex);
            int[] in = inside(home);
            int[] shaft = shaftOf(home);
            people.add(new Person(x, z, 0, skin, false, standBuilding,
                    in[0], in[1], homeIndex, in[0], in[1], homeIndex,
                    shaft[0], shaft[1], homeIndex, duty, 0, x, z, goalX, goalZ));
        }

        /**
         * One step inward from the door; for a north-facing building the door is (cx, cz - 3) and
         * this gives (cx, cz - 2).
         */
        private static int[] inside(Building building) {
            Door door = doorOf(building);
            return new int[]{door.x - building.facing().getStepX(), door.z - building.facing().getStepZ()};
        }

        /**
         * Tries 36 points spaced 10 degrees apart on a circle of the given radius, starting at
         * angle. A point is rejected when it is too close to the origin by Chebyshev distance, or
         * not clear of buildings and taken spots. If all fail it returns the point due east at
         * that radius without checking clearance.
         */
        private static int[] site(List<Building> buildings, List<int[]> taken, int originX, int originZ,
                                  double angle, int radius, int clearance, int plazaClear) {
            for (int step = 0; step < 36; step++) {
                double turn = angle + step * (Math.PI / 18);
                int x = originX + (int) Math.round(Math.cos(turn) * radius);
                int z = originZ + (int) Math.round(Math.sin(turn) * radius);
                if (plazaClear > 0 && Math.max(Math.abs(x - originX), Math.abs(z - originZ)) < plazaClear) continue;
                if (open(buildings, taken, x, z, clearance)) return new int[]{x, z};
            }
            return new int[]{originX + radius, originZ};
        }

        private static int[] mineSite(List<Building> buildings, List<int[]> taken, int originX, int originZ, double angle) {
            for (int step = 0; step < 36; step++) {
                double turn = angle + step * (Math.PI / 18);
                int x = originX + (int) Math.round(Math.cos(turn) * 38);
                int z = originZ + (int) Math.round(Math.sin(turn) * 38);
                if (!open(buildings, taken, x, z, 11)) continue;
                // The eight cells eastward must be clear and the far end must stay within 50 blocks.
                boolean clear = true;
                for (int i = 0; i < 8; i++) {
                    if (!open(buildings, null, x + i, z, 5)) {
                        clear = false;
                        break;
                    }
                }
                int endX = x + 7 - originX;
                int endZ = z - originZ;
                if (!clear || endX * endX + endZ * endZ > 50 * 50) continue;
                return new int[]{x, z};
            }
            return site(buildings, taken, originX, originZ, angle, 38, 11, 0);
        }

        /**
         * Looks for a hole 64, then 52, then 40 blocks from the tee, trying outward from the
         * origin first, then both perpendiculars, then back inward. A candidate must stay within
         * 100 blocks of the origin and clear of buildings by 8. If none qualifies it goes 48
         * blocks outward on the signed axes.
         */
        private static int[] holeBeside(List<Building> buildings, int originX, int originZ, int[] tee) {
            int outX = Integer.signum(tee[0] - originX);
            int outZ = Integer.signum(tee[1] - originZ);
            if (outX == 0 && outZ == 0) outZ = 1;
            int[][] dirs = {{outX, outZ}, {outZ, -outX}, {-outZ, outX}, {-outX, -outZ}};
            for (int length : new int[]{64, 52, 40}) {
                for (int[] dir : dirs) {
                    if (dir[0] == 0 && dir[1] == 0) continue;
                    int x = tee[0] + dir[0] * length;
                    int z = tee[1] + dir[1] * length;
                    int dx = x - originX;
                    int dz = z - originZ;
                    if (dx * dx + dz * dz > 100 * 100) continue;
                    if (open(buildings, null, x, z, 8)) return new int[]{x, z};
                }
            }
            return new int[]{tee[0] + outX * 48, tee[1] + outZ * 48};
        }

        /**
         * Clearance is a Chebyshev test: a building or spot blocks the point when both axis
         * distances are at most clearance. A null taken list checks buildings only.
         */
        private static boolean open(List<Building> buildings, List<int[]> taken, int x, int z, int clearance) {
            for (Building building : buildings) {
                if (Math.abs(x - building.cx()) <= clearance && Math.abs(z - building.cz()) <= clearance) {
                    return false;
                }
            }
            if (taken == null) return true;
            for (int[] spot : taken) {
                if (Math.abs(x - spot[0]) <= clearance && Math.abs(z - spot[1]) <= clearance) {
                    return false;
                }
            }
            return true;
        }

        private static Door doorOf(Building building) {
            int x = building.cx;
            int z = building.cz;
            switch (building.facing) {
                case NORTH -> z -= HALF;
                case SOUTH -> z += HALF;
                case WEST -> x -= HALF;
                case EAST -> x += HALF;
                default -> { }
            }
            return new Door(x, z);
        }

        /**
         * Faces along the dominant axis; ties and zero offsets fall to the z axis, so (5, -5) and
         * (0, 0) both give NORTH.
         */
        private static Direction toward(int dx, int dz) {
            if (Math.abs(dx) > Math.abs(dz)) {
                return dx > 0 ? Direction.EAST : Direction.WEST;
            }
            return dz > 0 ? Direction.SOUTH : Direction.NORTH;
        }
    }
}

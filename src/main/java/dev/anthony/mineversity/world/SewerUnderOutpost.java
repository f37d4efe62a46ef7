/*
 * Builds a sewer dungeon underground beneath a surface point during world generation. place picks
 * a variant from the salt and centres it on ox, oz with its top 64 blocks under floorY. It then
 * stamps each template tile with the variant's processor list, adds a ladder shaft up to floorY
 * and attaches a block entity to the boss altar. Every write is confined to the given bounding
 * box, and each missing template id is logged only once.
 */
package dev.anthony.mineversity.world;

import dev.anthony.mineversity.Mineversity;
import dev.anthony.mineversity.block.ModBlocks;
import dev.anthony.mineversity.block.SewerAltarBlockEntity;
import dev.anthony.mineversity.dungeon.Dungeons;

import java.util.ArrayList;
import java.util.List;
import java.util.Optional;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.Registry;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.Identifier;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.util.RandomSource;
import net.minecraft.world.level.WorldGenLevel;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.LadderBlock;
import net.minecraft.world.level.block.Mirror;
import net.minecraft.world.level.block.Rotation;
import net.minecraft.world.level.block.TrapDoorBlock;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.properties.Half;
import net.minecraft.world.level.chunk.ProtoChunk;
import net.minecraft.world.level.levelgen.structure.BoundingBox;
import net.minecraft.world.level.levelgen.structure.templatesystem.StructurePlaceSettings;
import net.minecraft.world.level.levelgen.structure.templatesystem.StructureProcessor;
import net.minecraft.world.level.levelgen.structure.templatesystem.StructureProcessorList;
import net.minecraft.world.level.levelgen.structure.templatesystem.StructureTemplate;

public final class SewerUnderOutpost {
    /**
     * add returns true only for an id not seen before, which limits the warning to once per id.
     */
    private static final Set<String> MISSING = ConcurrentHashMap.newKeySet();
    private static final int PLACE_FLAGS = 514;

    private SewerUnderOutpost() {
    }

    public static void place(WorldGenLevel level, BoundingBox box, int salt, int ox, int floorY, int oz) {
        Dungeons.SewerVariant variant = Dungeons.pickSewer(salt);
        // Templates are loaded through the server's template manager, so nothing is placed without
        // a ServerLevel.
        if (variant == null || !(level.getLevel() instanceof ServerLevel server)) {
            return;
        }
        // This puts the top layer at floorY - 64: with floorY 70 and sizeY 20, y is -13 and the
        // top is y + 19 = 6; the max keeps the bottom at least 6 above the level's minimum height.
        int y = Math.max(level.getMinY() + 6, floorY - 64 - variant.sizeY + 1);
        // Integer halving centres the footprint, so an even sizeX of 30 spans ox - 15 to ox + 14.
        BlockPos origin = new BlockPos(ox - variant.sizeX / 2, y, oz - variant.sizeZ / 2);
        List<StructureProcessor> processors = processors(level, variant.processor);
        for (Dungeons.Tile tile : variant.tiles) {
            Identifier id;
            try {
                id = Identifier.parse(tile.template());
            } catch (RuntimeException exception) {
                continue;
            }
            Optional<StructureTemplate> found = server.getStructureTemplateManager().get(id);
            if (found.isEmpty()) {
                if (MISSING.add(tile.template())) {
                    Mineversity.LOGGER.warn("Missing sewer template {}", tile.template());
                }
                continue;
            }
            BlockPos at = origin.offset(tile.x(), tile.y(), tile.z());
            // Each tile gets a fresh settings object; all of them share the processor list and are
            // limited to box.
            StructurePlaceSettings settings = settings(box, processors);
            // Mixing the tile's offsets into the salt gives each tile its own random source; y is
            // added unscaled.
            long tileSalt = (long) salt ^ ((long) tile.x() * 31L) ^ ((long) tile.z() * 0x83L) ^ tile.y();
            found.get().placeInWorld(level, at, at, settings, RandomSource.create(tileSalt), PLACE_FLAGS);
        }
        // The shaft and altar steps run after the tiles: the shaft overwrites tile blocks along
        // its column, and the altar step looks for the altar block that the templates placed.
        shaft(level, box, origin, variant, floorY);
        altar(level, box, origin, variant);
    }

    public static void flush(ServerLevel level) {
    }

    private static List<StructureProcessor> processors(WorldGenLevel level, String id) {
        List<StructureProcessor> processors = new ArrayList<>();
        Identifier parsed;
        try {
            // A null or empty id falls back to the default sewer list; an unparsable id or a key
            // missing from the registry leaves the list empty, so tiles are placed unprocessed.
            parsed = Identifier.parse(id != null && !id.isEmpty() ? id : "mineversity:dungeon/sewer");
        } catch (RuntimeException exception) {
            return processors;
        }
        Registry<StructureProcessorList> lists = level.registryAccess().lookupOrThrow(Registries.PROCESSOR_LIST);
        ResourceKey<StructureProcessorList> key = ResourceKey.create(Registries.PROCESSOR_LIST, parsed);
        lists.get(key).ifPresent(holder -> processors.addAll(holder.value().list()));
        return processors;
    }

    private static StructurePlaceSettings settings(BoundingBox box, List<StructureProcessor> processors) {
        StructurePlaceSettings settings = new StructurePlaceSettings();
        settings.setRotation(Rotation.NONE);
        settings.setMirror(Mirror.NONE);
        settings.setIgnoreEntities(false);
        settings.setBoundingBox(box);
        processors.forEach(settings::addProcessor);
        return settings;
    }

    private static void shaft(WorldGenLevel level, BoundingBox box, BlockPos origin, Dungeons.SewerVariant variant, int floorY) {
        int x = origin.getX() + variant.entryX;
        int z = origin.getZ() + variant.entryZ;
        int top = origin.getY() + variant.entryY;
        BlockState ladder = Blocks.LADDER.defaultBlockState().setValue(LadderBlock.FACING, Direction.EAST);
        BlockState bricks = Blocks.STONE_BRICKS.defaultBlockState();
        // The ladder runs from the variant's entry height up to floorY - 1 and is walled by stone
        // bricks on all four sides; the brick at x - 1 is the block the east-facing ladder hangs
        // on. If the entry is at or above floorY, only the hatch is placed.
        for (int y = top; y < floorY; y++) {
            set(level, box, x, y, z, ladder);
            set(level, box, x, y, z - 1, bricks);
            set(level, box, x, y, z + 1, bricks);
            set(level, box, x + 1, y, z, bricks);
            set(level, box, x - 1, y, z, bricks);
        }
        // A closed iron trapdoor at floorY caps the shaft.
        BlockState hatch = Blocks.IRON_TRAPDOOR.defaultBlockState()
                .setValue(TrapDoorBlock.FACING, Direction.NORTH)
                .setValue(TrapDoorBlock.OPEN, false)
                .setValue(TrapDoorBlock.HALF, Half.BOTTOM);
        set(level, box, x, floorY, z, hatch);
    }

    private static void altar(WorldGenLevel level, BoundingBox box, BlockPos origin, Dungeons.SewerVariant variant) {
        if (!variant.hasAltar) {
            return;
        }
        BlockPos pos = origin.offset(variant.altarX, variant.altarY, variant.altarZ);
        if (!box.isInside(pos)) {
            return;
        }
        BlockState state = level.getBlockState(pos);
        // A block entity is added only where the templates actually placed the altar block and no
        // block entity exists yet, so repeated calls do not replace it.
        if (!state.is(ModBlocks.SEWER_BOSS_ALTAR) || level.getBlockEntity(pos) != null) {
            return;
        }
        // The block entity is set directly on a proto chunk; other chunk types get none.
        if (level.getChunk(pos) instanceof ProtoChunk proto) {
            proto.setBlockEntity(new SewerAltarBlockEntity(pos, state));
        }
    }

    private static void set(WorldGenLevel level, BoundingBox box, int x, int y, int z, BlockState state) {
        BlockPos pos = new BlockPos(x, y, z);
        // Positions outside box are dropped, so shaft blocks beyond the area being generated are
        // never written.
        if (box.isInside(pos)) {
            level.setBlock(pos, state, PLACE_FLAGS);
        }
    }
}

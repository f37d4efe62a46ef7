/*
 * Static helpers for finding space-station and gravity-shoal structure starts at a block position
 * in a server level, and for narrowing a start down to the piece that holds that position.
 * stationAt and shoalAt each return a valid start or null, and pieceContaining, pieceBox and
 * insideStationPiece work on the starts they find. stationSeed and entryDistance derive per-start
 * values from a start's chunk position alone. The class keeps no state beyond its constants.
 */
package dev.anthony.mineversity.station;

import dev.anthony.mineversity.Mineversity;

import net.minecraft.core.BlockPos;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.tags.TagKey;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.levelgen.structure.BoundingBox;
import net.minecraft.world.level.levelgen.structure.PoolElementStructurePiece;
import net.minecraft.world.level.levelgen.structure.Structure;
import net.minecraft.world.level.levelgen.structure.StructurePiece;
import net.minecraft.world.level.levelgen.structure.StructureStart;
import net.minecraft.world.level.levelgen.structure.pools.SinglePoolElement;

public final class StationWorld {
    public static final TagKey<Structure> STATIONS = TagKey.create(Registries.STRUCTURE, Mineversity.id("space_stations"));
    public static final TagKey<Structure> OUTER_REACH = TagKey.create(Registries.STRUCTURE, Mineversity.id("outer_reach_only"));
    public static final ResourceKey<Structure> GRAVITY_SHOAL = ResourceKey.create(Registries.STRUCTURE, Mineversity.id("gravity_shoal"));
    public static final int ENTRY_X = 0;
    public static final int ENTRY_Z = 0;
    public static final int INNER_REACH = 96;
    /**
     * Multiplier for the packed chunk position in stationSeed; long multiplication wraps on
     * overflow instead of failing.
     */
    private static final long SEED_MIX = 0x9E3779B97F4A7C15L;

    private StationWorld() {
    }

    /**
     * The same world seed and start chunk always give the same value, so a station's randomness is
     * repeatable. Chunk (0, 0) packs to 0, so its product is 0 and the result is the world seed
     * unchanged.
     */
    public static long stationSeed(long worldSeed, ChunkPos start) {
        return worldSeed ^ (start.pack() * SEED_MIX);
    }

    /**
     * Horizontal distance in blocks from the chunk's middle block to the entry point; height is
     * ignored. Example: chunk (2, 0) has its middle at x 40, z 8, giving hypot(40, 8), about 40.8.
     */
    public static double entryDistance(ChunkPos start) {
        double dx = start.getMiddleBlockX() - ENTRY_X;
        double dz = start.getMiddleBlockZ() - ENTRY_Z;
        return Math.hypot(dx, dz);
    }

    /**
     * Only starts with a piece containing pos are matched. An invalid start becomes null, so
     * callers need only a null check.
     */
    public static StructureStart stationAt(ServerLevel level, BlockPos pos) {
        var start = level.structureManager().getStructureWithPieceAt(pos, STATIONS);
        return start != null && start.isValid() ? start : null;
    }

    /**
     * Returns null when the shoal key is not in this level's structure registry.
     */
    public static StructureStart shoalAt(ServerLevel level, BlockPos pos) {
        var structures = level.registryAccess().lookupOrThrow(Registries.STRUCTURE);
        var found = structures.get(GRAVITY_SHOAL);
        if (found.isEmpty()) {
            return null;
        }

        var start = level.structureManager().getStructureAt(pos, found.get().value());
        // getStructureAt matches by chunk reference, so the extra check keeps only a start whose
        // overall box contains pos. That box can include gaps between pieces.
        return start != null && start.isValid() && start.getBoundingBox().isInside(pos) ? start : null;
    }

    /**
     * Only pool pieces built from a single template give a path. Every other piece gives an empty
     * path, which matches no non-empty token in pieceContaining.
     */
    public static String template(StructurePiece piece) {
        if (piece instanceof PoolElementStructurePiece pool
            && pool.getElement() instanceof SinglePoolElement element) {
            return element.getTemplateLocation().getPath();
        }

        return "";
    }

    /**
     * Returns the first piece, in the start's own order, whose box contains pos and whose template
     * path contains token anywhere. A token can therefore match several templates. A null start or
     * no match gives null.
     */
    public static StructurePiece pieceContaining(StructureStart start, BlockPos pos, String token) {
        if (start == null) {
            return null;
        }

        for (var piece : start.getPieces()) {
            if (piece.getBoundingBox().isInside(pos) && template(piece).contains(token)) {
                return piece;
            }
        }

        return null;
    }

    /**
     * Null when pieceContaining finds no piece, so callers must check before using the box.
     */
    public static BoundingBox pieceBox(StructureStart start, BlockPos pos, String token) {
        var piece = pieceContaining(start, pos, token);
        return piece == null ? null : piece.getBoundingBox();
    }

    /**
     * True only when pos lies inside the box of at least one piece of a station found at pos.
     */
    public static boolean insideStationPiece(ServerLevel level, BlockPos pos) {
        var start = stationAt(level, pos);
        if (start == null) {
            return false;
        }

        for (var piece : start.getPieces()) {
            if (piece.getBoundingBox().isInside(pos)) {
                return true;
            }
        }

        return false;
    }
}

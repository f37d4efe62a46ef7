package dev.anthony.mineversity.frontier;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.block.Rotation;
import net.minecraft.world.level.levelgen.structure.templatesystem.StructureTemplate;

/**
 * The {@code mineversity:*} structure-template markers. Each marker block's NBT metadata is a
 * space-delimited token string ({@code mineversity:<type> key=value …}). This registry records the
 * markers as templates are placed, indexes them by chunk, and answers lookups by chunk or by an
 * inclusive block box.
 */
public final class FrontierMarkers {
    private static final ConcurrentHashMap<Long, CopyOnWriteArrayList<Marker>> BY_CHUNK = new ConcurrentHashMap<>();

    private FrontierMarkers() {
    }

    /** Record the markers {@code StructureTemplate.placeInWorld} reported as it stamped a template. */
    public static void record(List<StructureTemplate.StructureBlockInfo> markers, Rotation rotation) {
        // A missing rotation is stored as NONE, so Marker.rotation is never null.
        if (markers == null || markers.isEmpty()) {
            return;
        }
        Rotation rot = rotation == null ? Rotation.NONE : rotation;
        for (StructureTemplate.StructureBlockInfo marker : markers) {
            CompoundTag nbt = marker.nbt();
            if (nbt == null) {
                continue;
            }
            String meta = nbt.getStringOr("metadata", "");
            if (meta.isEmpty()) {
                // The lowercase "metadata" key is read first, and "Metadata" only when that is
                // empty. Tags without "mineversity:" are skipped.
                meta = nbt.getStringOr("Metadata", "");
            }
            if (meta.isEmpty() || !meta.contains("mineversity:")) {
                continue;
            }
            BlockPos pos = marker.pos();
            // The arithmetic shift floors toward negative infinity, so x = -1 falls in chunk -1,
            // not 0.
            long key = ChunkPos.pack(pos.getX() >> 4, pos.getZ() >> 4);
            BY_CHUNK.computeIfAbsent(key, k -> new CopyOnWriteArrayList<>()).add(new Marker(pos.immutable(), meta, rot));
        }
    }

    public static List<Marker> in(long chunkKey) {
        CopyOnWriteArrayList<Marker> list = BY_CHUNK.get(chunkKey);
        // This returns the stored list itself, not a copy. CopyOnWriteArrayList lets callers
        // iterate while record adds to it.
        return list == null ? List.of() : list;
    }

    /** Every recorded marker inside an inclusive block-space box. */
    public static List<Marker> inside(int minX, int minY, int minZ, int maxX, int maxY, int maxZ) {
        List<Marker> found = new ArrayList<>();
        // The scan covers every chunk the box touches and then filters by exact bounds. A box with
        // max below min finds nothing.
        int minCx = minX >> 4;
        int maxCx = maxX >> 4;
        int minCz = minZ >> 4;
        int maxCz = maxZ >> 4;
        for (int cx = minCx; cx <= maxCx; cx++) {
            for (int cz = minCz; cz <= maxCz; cz++) {
                for (Marker m : in(ChunkPos.pack(cx, cz))) {
                    BlockPos p = m.pos;
                    if (p.getX() >= minX && p.getX() <= maxX && p.getY() >= minY && p.getY() <= maxY
                            && p.getZ() >= minZ && p.getZ() <= maxZ) {
                        found.add(m);
                    }
                }
            }
        }
        return found;
    }

    /** One authored marker: its position, its raw token string, and the placement rotation. */
    public record Marker(BlockPos pos, String metadata, Rotation rotation) {
        /** The short type token ({@code mineversity:bandit_post} → {@code bandit}). */
        public String kind() {
            // Only the first token is checked, in this order. An unknown type gives "".
            String first = metadata.split(" ")[0];
            if (first.contains("prisoner_post")) return "prisoner";
            if (first.contains("npc_post")) return "npc";
            if (first.contains("ledger_edge")) return "edge";
            if (first.contains("bandit_post")) return "bandit";
            if (first.contains("jail_cell")) return "jail";
            if (first.contains("blessing_altar")) return "blessing";
            return "";
        }

        /** Read an {@code =} token value, e.g. {@code value("realm")} from {@code mineversity:jail_cell realm=kettle}. */
        public String value(String key) {
            for (String token : metadata.split(" ")) {
                int eq = token.indexOf('=');
                // eq > 0 skips tokens that begin with "=". The first matching key wins, and the
                // value keeps any later "=". A missing key gives "".
                if (eq > 0 && token.substring(0, eq).equals(key)) {
                    return token.substring(eq + 1);
                }
            }
            return "";
        }
    }
}

/*
 * Decides whether one of this mod's designed structures may start in a chunk and, if so, records
 * where and how it sits. prepare is the entry point. It resolves the structure's registry id and
 * loads a cliff site file, falling back to a site hook file that selects the flat or line search.
 * Each search walks anchor points on a grid inside the chunk, tries the configured rotations at
 * each one, and tests terrain heights that the chunk generator samples through rotated design
 * coordinates. The first anchor that passes is stored in four thread-local values, which the
 * getters read back on the same thread until the next prepare or clear. allowCamp is a separate
 * gate that thins one bandit camp pool in desert chunks.
 */
package dev.anthony.mineversity.frontier;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import dev.anthony.mineversity.Mineversity;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Holder;
import net.minecraft.core.Registry;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.Identifier;
import net.minecraft.resources.ResourceKey;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.biome.Biome;
import net.minecraft.world.level.block.Rotation;
import net.minecraft.world.level.levelgen.Heightmap;
import net.minecraft.world.level.levelgen.WorldGenerationContext;
import net.minecraft.world.level.levelgen.heightproviders.ConstantHeight;
import net.minecraft.world.level.levelgen.heightproviders.HeightProvider;
import net.minecraft.world.level.levelgen.structure.Structure;

/** Searches a start chunk for a spot that fits a designed frontier structure's site rules, and keeps the chosen rotation, anchor offset and surface shift per thread. */
public final class CliffSites {

    /**
     * Held per thread, so a search on one thread never sees another thread's choice. All four
     * values are set together on success and removed together by clear.
     */
    private static final ThreadLocal<Rotation> ROTATION = new ThreadLocal<>();
    private static final ThreadLocal<Integer> SURFACE = new ThreadLocal<>();
    /**
     * DX and DZ hold the anchor's offset from the chunk's minimum block corner, always a multiple
     * of the grid step in the range 0 to 15.
     */
    private static final ThreadLocal<Integer> DX = new ThreadLocal<>();
    private static final ThreadLocal<Integer> DZ = new ThreadLocal<>();

    private CliffSites() {
    }

    /** The rotation chosen for the site, or null when none was chosen. */
    public static Rotation rotation() {
        return ROTATION.get();
    }

    /** The found surface height minus the start height and the design's ground level, or null when none was chosen. */
    public static Integer surface() {
        return SURFACE.get();
    }

    /** The chunk-local X offset of the chosen anchor, in the 16 by 16 scan grid. */
    public static int shiftX() {
        Integer value = DX.get();
        // A missing value, meaning no site was chosen or it was cleared, reads as 0 here, while
        // rotation and surface return null.
        return value == null ? 0 : value;
    }

    /** The chunk-local Z offset of the chosen anchor, in the 16 by 16 scan grid. */
    public static int shiftZ() {
        Integer value = DZ.get();
        return value == null ? 0 : value;
    }

    /** Drops the chosen site. */
    public static void clear() {
        // remove drops this thread's entries, so every getter goes back to its no-site answer.
        ROTATION.remove();
        SURFACE.remove();
        DX.remove();
        DZ.remove();
    }

    /** Thins the desert bandit camp: two in five desert chunks allow it. Other biomes and pools always allow. */
    public static boolean allowCamp(Structure.GenerationContext context, Identifier pool) {
        // Only that one pool path in this mod's namespace is thinned; a null pool passes.
        if (pool == null || !"mineversity".equals(pool.getNamespace())
                || !"frontier/bandit_camp/t_1_0_1".equals(pool.getPath())) {
            return true;
        }
        ChunkPos chunk = context.chunkPos();
        // This is the chunk centre: chunk x shifted by 4 is the minimum block X, then 8 is added,
        // so chunk x 3 gives 56.
        int blockX = (chunk.x() << 4) + 8;
        int blockZ = (chunk.z() << 4) + 8;
        // Biome lookups use quarter-resolution coordinates, so block 56 becomes 14; the Y argument
        // 16 is also in quarter units.
        Holder<Biome> biome = context.biomeResolver().getNoiseBiome(blockX >> 2, 16, blockZ >> 2);
        // Only the path is compared, so a "desert" in any namespace matches; a biome without a key
        // gives "" and passes.
        String name = biome.unwrapKey().map(key -> key.identifier().getPath()).orElse("");
        if (!"desert".equals(name)) {
            return true;
        }
        // The roll depends only on the chunk, so a chunk always gets the same answer. floorMod
        // keeps the result in 0 to 4 even when the products overflow to negative. For chunk (1,
        // 0), 73428767 mod 5 is 2, so the camp is refused.
        int roll = Math.floorMod(chunk.x() * 73428767 + chunk.z() * 912931, 5);
        return roll < 2;
    }

    /** Scans the chunk's grid through every rotation, up to the try limit, for the first anchor that fits the cliff site's rules, and records it. Structures outside this mod pass; ones without a cliff site fall back to the flat and line site hooks. */
    public static boolean prepare(Structure.GenerationContext context, Structure structure, HeightProvider startHeight) {
        // Clearing first means a skipped or failed search leaves no earlier choice behind, and the
        // getters then report none.
        clear();
        Identifier id = structureId(context, structure);
        // A structure whose holder has no key, or one from another namespace, passes with nothing
        // recorded.
        if (id == null || !"mineversity".equals(id.getNamespace())) {
            return true;
        }
        JsonObject site = FrontierData.file("cliff_sites/" + id.getPath());
        if (site == null) {
            return prepareFlat(context, id, startHeight);
        }
        // size is x, y, z of the design, and the search uses only x and z. Missing entries keep
        // the fallback values (see ints).
        int[] size = ints(site.get("size"), new int[]{48, 28, 58});
        int groundY = FrontierData.integer(site.get("ground_y"), 10);
        int faceZ = FrontierData.integer(site.get("face_z"), 6);
        int maxDev = FrontierData.integer(site.get("apron_max_dev"), 2);
        int slack = FrontierData.integer(site.get("face_slack"), 3);
        int faceMin = FrontierData.integer(site.get("face_min"), 4);
        // cell is clamped to at least 1, so cover cell keys map to distinct columns.
        int cell = Math.max(1, FrontierData.integer(site.get("cell"), 4));
        int[] origin = ints(site.get("start_piece_min"), new int[]{0, 0, 0});

        // With grid 4 the scan visits dx and dz of 0, 4, 8 and 12, which is 16 anchors. With all
        // four rotations that makes 64 tries, exactly the default limit.
        int grid = 4;
        int maxTries = 64;
        JsonObject search = FrontierData.child(site, "search");
        if (search != null) {
            grid = Math.max(1, FrontierData.integer(search.get("grid"), 4));
            maxTries = Math.max(1, FrontierData.integer(search.get("max_tries_per_start"), 64));
        }
        Rotation[] rotations = rotations(search);

        ChunkPos chunk = context.chunkPos();
        int baseX = chunk.getMinBlockX();
        int baseZ = chunk.getMinBlockZ();
        int tried = 0;
        // The scan runs row by row along Z, then along X, then through the rotations, so earlier
        // anchors and earlier-listed rotations win.
        for (int dz = 0; dz < 16; dz += grid) {
            for (int dx = 0; dx < 16; dx += grid) {
                for (Rotation rotation : rotations) {
                    // The counter increments before the check, so with maxTries 10 exactly ten
                    // tries run and the eleventh returns false. Running out of tries counts as a
                    // failure, not a pass.
                    if (tried++ >= maxTries) {
                        return false;
                    }
                    Integer surface = fit(context, site, baseX + dx, baseZ + dz, rotation,
                            size[0], size[2], faceZ, maxDev, slack, faceMin, cell, origin[0], origin[2]);
                    if (surface != null) {
                        // Only a constant start height resolves to a real Y; any other provider
                        // counts as 0.
                        int startY = startY(startHeight, context);
                        ROTATION.set(rotation);
                        DX.set(dx);
                        DZ.set(dz);
                        // The stored shift works out as, for example, surface 72, constant start
                        // 60 and ground_y 10 giving 72 - 60 - 10 = 2.
                        SURFACE.set(surface - startY - groundY);
                        Mineversity.LOGGER.debug("Cliff site {} {} at {}, {} h0 {} {}", id, rotation,
                                baseX + dx, baseZ + dz, surface, openings(site));
                        return true;
                    }
                }
            }
        }
        return false;
    }

    /**
     * Reads the site hook file for the structure and runs the flat search or hands off to the line
     * search. Its grid walk, try limit and recorded values work the same way as in prepare.
     */
    private static boolean prepareFlat(Structure.GenerationContext context, Identifier id, HeightProvider startHeight) {
        // With no hook file there are no site rules, so the structure passes with nothing
        // recorded.
        JsonObject site = FrontierData.file("site_hooks/" + id.getPath());
        if (site == null) {
            return true;
        }
        String mode = FrontierData.text(site.get("mode"), "");
        // Any mode other than line or flat, including a missing one, passes with nothing recorded.
        if ("line".equals(mode)) {
            return prepareLine(context, id, site, startHeight);
        }
        if (!"flat".equals(mode)) {
            return true;
        }
        // The desert edge rule is checked once per chunk, before any height sampling.
        if (!desertEdge(context, site)) {
            return false;
        }
        int[] size = ints(site.get("size"), new int[]{72, 70, 64});
        int groundY = FrontierData.integer(site.get("ground_y"), 42);
        int maxDev = FrontierData.integer(site.get("pad_max_dev"), 3);
        int cell = Math.max(1, FrontierData.integer(site.get("cell"), 4));
        int[] origin = ints(site.get("start_piece_min"), new int[]{0, 0, 0});
        // pad holds x0, z0, x1, z1 in design coordinates, inclusive. By default it covers the
        // whole footprint, so a 72 by 64 size gives 0,0 to 71,63.
        int[] pad = ints(site.get("pad"), new int[]{0, 0, Math.max(0, size[0] - 1), Math.max(0, size[2] - 1)});

        int grid = 4;
        int maxTries = 64;
        JsonObject search = FrontierData.child(site, "search");
        if (search != null) {
            grid = Math.max(1, FrontierData.integer(search.get("grid"), 4));
            maxTries = Math.max(1, FrontierData.integer(search.get("max_tries_per_start"), 64));
        }
        Rotation[] rotations = rotations(search);

        ChunkPos chunk = context.chunkPos();
        int baseX = chunk.getMinBlockX();
        int baseZ = chunk.getMinBlockZ();
        int tried = 0;
        for (int dz = 0; dz < 16; dz += grid) {
            for (int dx = 0; dx < 16; dx += grid) {
                for (Rotation rotation : rotations) {
                    if (tried++ >= maxTries) {
                        return false;
                    }
                    Integer surface = fitFlat(context, site, baseX + dx, baseZ + dz, rotation,
                            pad, maxDev, cell, origin[0], origin[2]);
                    // The pad test and the river test must both pass at the same anchor and
                    // rotation. A river hit only moves on to the next try, and that try still
                    // counts against the limit.
                    if (surface != null && riversClear(context, site, baseX + dx, baseZ + dz, rotation,
                            pad, origin[0], origin[2])) {
                        int startY = startY(startHeight, context);
                        ROTATION.set(rotation);
                        DX.set(dx);
                        DZ.set(dz);
                        SURFACE.set(surface - startY - groundY);
                        Mineversity.LOGGER.debug("Flat site {} {} at {}, {} h0 {}", id, rotation,
                                baseX + dx, baseZ + dz, surface);
                        return true;
                    }
                }
            }
        }
        return false;
    }

    private static boolean prepareLine(Structure.GenerationContext context, Identifier id, JsonObject site, HeightProvider startHeight) {
        // Failing the edge rule rejects the whole chunk before any height sampling.
        if (!plainsEdge(context, site)) {
            return false;
        }
        int groundY = FrontierData.integer(site.get("ground_y"), 6);
        int maxDev = FrontierData.integer(site.get("pad_max_dev"), 4);
        int cell = Math.max(1, FrontierData.integer(site.get("cell"), 4));
        int[] origin = ints(site.get("start_piece_min"), new int[]{0, 0, 0});
        // The default footprint is long along X at 184 by 28, so the default pad runs from 0,0 to
        // 183,27.
        int[] size = ints(site.get("size"), new int[]{184, 26, 28});
        int[] pad = ints(site.get("pad"), new int[]{0, 0, Math.max(0, size[0] - 1), Math.max(0, size[2] - 1)});

        int grid = 4;
        int maxTries = 64;
        JsonObject search = FrontierData.child(site, "search");
        if (search != null) {
            grid = Math.max(1, FrontierData.integer(search.get("grid"), 4));
            maxTries = Math.max(1, FrontierData.integer(search.get("max_tries_per_start"), 64));
        }
        Rotation[] rotations = rotations(search);

        ChunkPos chunk = context.chunkPos();
        int baseX = chunk.getMinBlockX();
        int baseZ = chunk.getMinBlockZ();
        int tried = 0;
        for (int dz = 0; dz < 16; dz += grid) {
            for (int dx = 0; dx < 16; dx += grid) {
                for (Rotation rotation : rotations) {
                    if (tried++ >= maxTries) {
                        return false;
                    }
                    Integer surface = fitLine(context, site, baseX + dx, baseZ + dz, rotation,
                            pad, maxDev, cell, origin[0], origin[2]);
                    if (surface != null) {
                        int startY = startY(startHeight, context);
                        ROTATION.set(rotation);
                        DX.set(dx);
                        DZ.set(dz);
                        SURFACE.set(surface - startY - groundY);
                        Mineversity.LOGGER.debug("Line site {} {} at {}, {} h0 {}", id, rotation,
                                baseX + dx, baseZ + dz, surface);
                        return true;
                    }
                }
            }
        }
        return false;
    }

    /** When the site asks for a desert edge and the chunk centre is desert, requires some other biome within 48 blocks; otherwise allows. */
    private static boolean desertEdge(Structure.GenerationContext context, JsonObject site) {
        // When the flag is off or missing, there is no restriction.
        if (!FrontierData.flag(site.get("desert_edge"), false)) {
            return true;
        }
        ChunkPos chunk = context.chunkPos();
        int baseX = (chunk.x() << 4) + 8;
        int baseZ = (chunk.z() << 4) + 8;
        Holder<Biome> here = context.biomeResolver().getNoiseBiome(baseX >> 2, 16, baseZ >> 2);
        String name = here.unwrapKey().map(key -> key.identifier().getPath()).orElse("");
        if (!"desert".equals(name)) {
            return true;
        }
        // Probes sit on a 16-block lattice inside a 48-block circle, skipping the centre. (32, 32)
        // is included because 2048 is at most 2304, while the corner (48, 48) is left out.
        for (int dx = -48; dx <= 48; dx += 16) {
            for (int dz = -48; dz <= 48; dz += 16) {
                if ((dx != 0 || dz != 0) && dx * dx + dz * dz <= 48 * 48) {
                    Holder<Biome> probe = context.biomeResolver().getNoiseBiome((baseX + dx) >> 2, 16, (baseZ + dz) >> 2);
                    String probeName = probe.unwrapKey().map(key -> key.identifier().getPath()).orElse("");
                    // A biome without a key yields "" and does not count as a different biome.
                    if (!probeName.isEmpty() && !"desert".equals(probeName)) {
                        return true;
                    }
                }
            }
        }
        return false;
    }

    /** When the chunk centre is the site's edge biome, requires one of the listed biomes within the given radius; other centres are allowed. */
    private static boolean plainsEdge(Structure.GenerationContext context, JsonObject site) {
        JsonObject edge = FrontierData.child(site, "plains_edge");
        if (edge == null) {
            return true;
        }
        // The lattice starts at minus the radius and steps by 16, so it is centred on the chunk
        // only when the radius is a multiple of 16. Radius 48 gives -48, -32 and so on up to 48.
        int needsWithin = Math.max(1, FrontierData.integer(edge.get("needs_within"), 48));
        // The comparison is by path only, so "minecraft:plains" and "plains" both match a plains
        // biome of any namespace.
        String need = pathOf(FrontierData.text(edge.get("biome"), "minecraft:plains"));
        ChunkPos chunk = context.chunkPos();
        int baseX = (chunk.x() << 4) + 8;
        int baseZ = (chunk.z() << 4) + 8;
        Holder<Biome> here = context.biomeResolver().getNoiseBiome(baseX >> 2, 16, baseZ >> 2);
        String name = here.unwrapKey().map(key -> key.identifier().getPath()).orElse("");
        if (!need.equals(name)) {
            return true;
        }
        for (int dx = -needsWithin; dx <= needsWithin; dx += 16) {
            for (int dz = -needsWithin; dz <= needsWithin; dz += 16) {
                if ((dx != 0 || dz != 0) && dx * dx + dz * dz <= needsWithin * needsWithin) {
                    Holder<Biome> probe = context.biomeResolver().getNoiseBiome((baseX + dx) >> 2, 16, (baseZ + dz) >> 2);
                    String probeName = probe.unwrapKey().map(key -> key.identifier().getPath()).orElse("");
                    if (listed(edge, probeName)) {
                        return true;
                    }
                }
            }
        }
        return false;
    }

    /** Whether the biome path is on the designed any-of list. */
    private static boolean listed(JsonObject edge, String path) {
        // A missing or non-array list, or a probe without a key, matches nothing.
        if (path.isEmpty() || !edge.has("any_of") || !edge.get("any_of").isJsonArray()) {
            return false;
        }
        for (JsonElement element : edge.getAsJsonArray("any_of")) {
            // Entries are compared by path as well; object and array entries are skipped.
            if (element.isJsonPrimitive() && pathOf(element.getAsString()).equals(path)) {
                return true;
            }
        }
        return false;
    }

    private static String pathOf(String id) {
        // Text up to the first colon is removed, and text without a colon is returned whole.
        int colon = id.indexOf(':');
        return colon >= 0 ? id.substring(colon + 1) : id;
    }

    /** Checks one anchor for a flat site: every pad column within the deviation band of the pad centre's height, and every cover cell at least its required height above it. Returns the centre's surface. */
    private static Integer fitFlat(Structure.GenerationContext context, JsonObject site, int anchorX, int anchorZ,
                                   Rotation rotation, int[] pad, int maxDev, int cell, int originX, int originZ) {
        int x0 = pad[0];
        int z0 = pad[1];
        int x1 = pad.length > 2 ? pad[2] : x0;
        int z1 = pad.length > 3 ? pad[3] : z0;
        // Integer division picks the lower middle, so a pad of 0 to 71 gives 35.
        int midX = (x0 + x1) / 2;
        int midZ = (z0 + z1) / 2;
        int h0 = surface(context, worldX(anchorX, rotation, midX, midZ, originX, originZ),
                worldZ(anchorZ, rotation, midX, midZ, originX, originZ));
        // Every column of the pad is sampled, with no cell step, so a 72 by 64 pad costs 4608
        // height queries per try.
        for (int z = z0; z <= z1; z++) {
            for (int x = x0; x <= x1; x++) {
                int surface = surface(context, worldX(anchorX, rotation, x, z, originX, originZ),
                        worldZ(anchorZ, rotation, x, z, originX, originZ));
                if (Math.abs(surface - h0) > maxDev) {
                    return null;
                }
            }
        }
        JsonObject cover = FrontierData.child(site, "cover_cells");
        if (cover == null) {
            return h0;
        }
        // Keys are "cellX,cellZ" in design cell units. A key without a comma, or one that starts
        // with a comma, is skipped, and a half that cannot be parsed counts as 0.
        for (Map.Entry<String, JsonElement> entry : cover.entrySet()) {
            int comma = entry.getKey().indexOf(',');
            if (comma <= 0) {
                continue;
            }
            int cellX = parse(entry.getKey().substring(0, comma));
            int cellZ = parse(entry.getKey().substring(comma + 1));
            // The cell's centre column is sampled, so with cell 4 the key "2,3" gives x 10 and z
            // 14.
            int x = cellX * cell + cell / 2;
            int z = cellZ * cell + cell / 2;
            int need = FrontierData.integer(entry.getValue(), 0);
            int surface = surface(context, worldX(anchorX, rotation, x, z, originX, originZ),
                    worldZ(anchorZ, rotation, x, z, originX, originZ));
            // A cover cell has only a lower bound of h0 plus need; a negative need lets it sit
            // below the centre by that much.
            if (surface < h0 + need) {
                return null;
            }
        }
        return h0;
    }

    /** Checks one anchor for a linear site: one sample per pad cell within the deviation band of the centre's height, and every column of the optional line within the tighter line band. Returns the centre's surface. */
    private static Integer fitLine(Structure.GenerationContext context, JsonObject site, int anchorX, int anchorZ,
                                   Rotation rotation, int[] pad, int maxDev, int cell, int originX, int originZ) {
        int x0 = pad[0];
        int z0 = pad[1];
        int x1 = pad.length > 2 ? pad[2] : x0;
        int z1 = pad.length > 3 ? pad[3] : z0;
        int midX = (x0 + x1) / 2;
        int midZ = (z0 + z1) / 2;
        int h0 = surface(context, worldX(anchorX, rotation, midX, midZ, originX, originZ),
                worldZ(anchorZ, rotation, midX, midZ, originX, originZ));
        // There is one sample per cell, taken at the cell's centre and clamped into the pad. For a
        // pad of 0 to 183 with cell 4, x starts at 0, 4 and so on up to 180, and the samples fall
        // at 2, 6 and so on up to 182.
        for (int z = z0; z <= z1; z += cell) {
            for (int x = x0; x <= x1; x += cell) {
                int sx = Math.min(x + cell / 2, x1);
                int sz = Math.min(z + cell / 2, z1);
                int surface = surface(context, worldX(anchorX, rotation, sx, sz, originX, originZ),
                        worldZ(anchorZ, rotation, sx, sz, originX, originZ));
                if (Math.abs(surface - h0) > maxDev) {
                    return null;
                }
            }
        }
        JsonObject line = FrontierData.child(site, "line");
        // line_max_dev is read from the site, not from the line object, and defaults to 2.
        int lineDev = FrontierData.integer(site.get("line_max_dev"), 2);
        if (line != null) {
            // By default the line is the pad's middle row across the full pad width, and every
            // column along it is sampled.
            int lz = FrontierData.integer(line.get("z"), midZ);
            int lx0 = FrontierData.integer(line.get("x0"), x0);
            int lx1 = FrontierData.integer(line.get("x1"), x1);
            for (int x = lx0; x <= lx1; x++) {
                int surface = surface(context, worldX(anchorX, rotation, x, lz, originX, originZ),
                        worldZ(anchorZ, rotation, x, lz, originX, originZ));
                if (Math.abs(surface - h0) > lineDev) {
                    return null;
                }
            }
        }
        return h0;
    }

    /** Checks one anchor and rotation for a cliff: the apron in front of the face within the deviation band, and every cover cell at least its required height above the apron, with cells just behind the face needing the face minimum. Returns the apron centre's surface when every rule holds. */
    private static Integer fit(Structure.GenerationContext context, JsonObject site, int anchorX, int anchorZ, Rotation rotation,
                               int sizeX, int sizeZ, int faceZ, int maxDev, int slack, int faceMin, int cell, int originX, int originZ) {
        // h0 comes from the middle of the apron, so size x 48 with face_z 6 samples design point
        // (24, 3).
        int midX = sizeX / 2;
        int midZ = Math.max(0, faceZ / 2);
        int h0 = surface(context, worldX(anchorX, rotation, midX, midZ, originX, originZ),
                worldZ(anchorZ, rotation, midX, midZ, originX, originZ));
        // The apron is the design rows with z below faceZ, sampled every 4 blocks whatever the
        // cell size. For sizeX 48 and faceZ 6 that is 12 by 2, or 24 samples, and a faceZ of 0 or
        // less skips the apron test.
        for (int z = 0; z < faceZ; z += 4) {
            for (int x = 0; x < sizeX; x += 4) {
                int surface = surface(context, worldX(anchorX, rotation, x, z, originX, originZ),
                        worldZ(anchorZ, rotation, x, z, originX, originZ));
                if (Math.abs(surface - h0) > maxDev) {
                    return null;
                }
            }
        }
        JsonObject cover = FrontierData.child(site, "cover_cells");
        if (cover == null) {
            return h0;
        }
        for (Map.Entry<String, JsonElement> entry : cover.entrySet()) {
            int comma = entry.getKey().indexOf(',');
            if (comma <= 0) {
                continue;
            }
            int cellX = parse(entry.getKey().substring(0, comma));
            int cellZ = parse(entry.getKey().substring(comma + 1));
            int x = cellX * cell + cell / 2;
            int z = cellZ * cell + cell / 2;
            int need;
            // Cells whose centre lies in the slack rows just behind the face use faceMin in place
            // of their own value. With faceZ 6, slack 3 and cell 4, only cells with cellZ 1
            // (centre z 6) fall in those rows.
            if (z >= faceZ && z < faceZ + slack) {
                need = faceMin;
            } else {
                need = FrontierData.integer(entry.getValue(), 0);
            }
            int surface = surface(context, worldX(anchorX, rotation, x, z, originX, originZ),
                    worldZ(anchorZ, rotation, x, z, originX, originZ));
            if (surface < h0 + need) {
                return null;
            }
        }
        return h0;
    }

    /** When the site avoids rivers, probes the pad grown by the margin and rules it out on a river biome or where the surface lies above the ocean floor (standing water). */
    private static boolean riversClear(Structure.GenerationContext context, JsonObject site, int anchorX, int anchorZ,
                                       Rotation rotation, int[] pad, int originX, int originZ) {
        if (!FrontierData.flag(site.get("avoid_rivers"), false)) {
            return true;
        }
        // The margin is at least 0 and defaults to 8, so the default flat pad of 0 to 71 by 0 to
        // 63 grows to -8 to 79 by -8 to 71, sampled every 4 blocks.
        int margin = Math.max(0, FrontierData.integer(site.get("river_margin"), 8));
        int x0 = pad[0] - margin;
        int z0 = pad[1] - margin;
        int x1 = (pad.length > 2 ? pad[2] : pad[0]) + margin;
        int z1 = (pad.length > 3 ? pad[3] : pad[1]) + margin;
        for (int z = z0; z <= z1; z += 4) {
            for (int x = x0; x <= x1; x += 4) {
                int wx = worldX(anchorX, rotation, x, z, originX, originZ);
                int wz = worldZ(anchorZ, rotation, x, z, originX, originZ);
                Holder<Biome> biome = context.biomeResolver().getNoiseBiome(wx >> 2, 16, wz >> 2);
                String name = biome.unwrapKey().map(key -> key.identifier().getPath()).orElse("");
                if ("river".equals(name) || "frozen_river".equals(name)) {
                    return false;
                }
                int surface = surface(context, wx, wz);
                // The WORLD_SURFACE_WG height counts fluids while OCEAN_FLOOR_WG does not, so a
                // gap between them means water or another fluid lies over the ground.
                if (surface > floor(context, wx, wz)) {
                    return false;
                }
            }
        }
        return true;
    }

    /** The generator's world surface height at a block column. */
    private static int surface(Structure.GenerationContext context, int x, int z) {
        // The height is computed from the noise generator, so it works before the chunk exists.
        return context.chunkGenerator().getFirstFreeHeight(x, z, Heightmap.Types.WORLD_SURFACE_WG,
                context.heightAccessor(), context.randomState());
    }

    /** The ocean floor height at a block column, under the water surface. */
    private static int floor(Structure.GenerationContext context, int x, int z) {
        return context.chunkGenerator().getFirstFreeHeight(x, z, Heightmap.Types.OCEAN_FLOOR_WG,
                context.heightAccessor(), context.randomState());
    }

    private static int worldX(int anchorX, Rotation rotation, int x, int z, int originX, int originZ) {
        // Rotation turns about the design origin, start_piece_min. With origin (0, 0), design
        // point (10, 0) under CLOCKWISE_90 becomes offset (0, 10), so the result is anchorX + 0
        // and anchorZ + 10.
        return anchorX + new BlockPos(x - originX, 0, z - originZ).rotate(rotation).getX();
    }

    private static int worldZ(int anchorZ, Rotation rotation, int x, int z, int originX, int originZ) {
        return anchorZ + new BlockPos(x - originX, 0, z - originZ).rotate(rotation).getZ();
    }

    private static int startY(HeightProvider startHeight, Structure.GenerationContext context) {
        // For a constant start height the offset is resolved against this generator's height
        // range; any other provider gives 0.
        if (startHeight instanceof ConstantHeight constant) {
            return constant.getValue().resolveY(new WorldGenerationContext(
                    context.chunkGenerator(), context.heightAccessor()));
        }
        return 0;
    }

    /** The rotations to try, taken from "search.rotations" in the order given: "clockwise_90", "180", "counterclockwise_90", anything else meaning none. An empty list tries no rotation only; without the list all four are tried. */
    private static Rotation[] rotations(JsonObject search) {
        // Without a list, the rotations are tried in the order none, 90 clockwise, 180, then 90
        // counterclockwise.
        if (search == null || !search.has("rotations") || !search.get("rotations").isJsonArray()) {
            return new Rotation[]{Rotation.NONE, Rotation.CLOCKWISE_90,
                    Rotation.CLOCKWISE_180, Rotation.COUNTERCLOCKWISE_90};
        }
        List<Rotation> list = new ArrayList<>();
        for (JsonElement element : search.getAsJsonArray("rotations")) {
            if (!element.isJsonPrimitive()) {
                continue;
            }
            // Unknown strings, including "none", map to NONE, so a duplicate rotation uses up
            // extra tries.
            list.add(switch (element.getAsString()) {
                case "clockwise_90" -> Rotation.CLOCKWISE_90;
                case "180" -> Rotation.CLOCKWISE_180;
                case "counterclockwise_90" -> Rotation.COUNTERCLOCKWISE_90;
                default -> Rotation.NONE;
            });
        }
        // A list that holds only non-primitive entries ends up empty and falls back to no
        // rotation.
        return list.isEmpty() ? new Rotation[]{Rotation.NONE} : list.toArray(Rotation[]::new);
    }

    private static String openings(JsonObject site) {
        JsonObject openings = FrontierData.child(site, "openings");
        // The opening names are used only in the debug log line.
        return openings == null ? "" : openings.keySet().toString();
    }

    private static Identifier structureId(Structure.GenerationContext context, Structure structure) {
        // lookupOrThrow throws when there is no structure registry. A holder with no key gives
        // null, which prepare treats as a pass.
        Registry<Structure> registry = context.registryAccess().lookupOrThrow(Registries.STRUCTURE);
        return registry.wrapAsHolder(structure).unwrapKey().map(ResourceKey::identifier).orElse(null);
    }

    private static int[] ints(JsonElement element, int[] fallback) {
        if (element == null || !element.isJsonArray()) {
            return fallback;
        }
        JsonArray array = element.getAsJsonArray();
        // The output has the length of the longer of the two, so extra array entries survive and
        // missing ones keep the fallback. Fallback {48,28,58} with the array [40] gives
        // {40,28,58}.
        int[] out = new int[Math.max(fallback.length, array.size())];
        for (int i = 0; i < out.length; i++) {
            out[i] = i < fallback.length ? fallback[i] : 0;
            if (i < array.size() && array.get(i).isJsonPrimitive()) {
                out[i] = array.get(i).getAsInt();
            }
        }
        return out;
    }

    private static int parse(String text) {
        try {
            // The text is trimmed, so " 3" parses as 3; text that cannot be parsed reads as cell
            // index 0.
            return Integer.parseInt(text.trim());
        } catch (NumberFormatException ignored) {
            return 0;
        }
    }
}

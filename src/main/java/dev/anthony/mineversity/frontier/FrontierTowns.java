/*
 * Answers position queries about frontier towns and roadside saloons on the server, and decides
 * where their structure starts may generate. Live checks ask the structure manager for a start at
 * the position and test its bounding box. Towns are found through the TOWNS structure tag, and the
 * saloon through a registry key in the mineversity namespace. nearTown falls back to the saved
 * population ledger rows and measures the distance to recorded centres. allowDesertEdge runs
 * during world generation on a generation context and uses only sampled noise biomes.
 */
package dev.anthony.mineversity.frontier;

import java.util.Optional;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Holder;
import net.minecraft.core.HolderSet;
import net.minecraft.core.Registry;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.Identifier;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.biome.Biome;
import net.minecraft.world.level.levelgen.structure.BoundingBox;
import net.minecraft.world.level.levelgen.structure.Structure;
import net.minecraft.world.level.levelgen.structure.StructureStart;

public final class FrontierTowns {
    private FrontierTowns() {}

    /**
     * Protection is the same test as isTown, so a position that lies only inside a saloon is not
     * protected.
     */
    public static boolean isProtected(ServerLevel level, BlockPos pos) {
        return isTown(level, pos);
    }

    public static boolean isTown(ServerLevel level, BlockPos pos) {
        return inside(level, pos);
    }

    public static boolean nearTown(ServerLevel level, BlockPos pos, int distance) {
        if (inside(level, pos)) {
            return true;
        }

        // Not inside a live structure, so scan the saved ledger rows instead. Only L rows for this
        // dimension whose structure id mentions a town or saloon are kept.
        FrontierPopulation data = FrontierPopulation.get(level.getServer());
        String dimension = level.dimension().identifier().toString();
        for (String row : data.rows()) {
            // Ledger rows: type, id, dimension, structure, minX, minY, minZ, maxX, maxY, maxZ, ...
            String[] parts = row.split("\u001f", -1);
            if (parts.length < 10 || !"L".equals(parts[0]) || !dimension.equals(parts[2])) {
                continue;
            }
            if (!parts[3].contains("frontier_town") && !parts[3].contains("roadside_saloon")) {
                continue;
            }
            // The Y bounds are skipped, so the distance is horizontal only. A non-numeric bound
            // throws NumberFormatException out of this method.
            int minX = Integer.parseInt(parts[4]);
            int minZ = Integer.parseInt(parts[6]);
            int maxX = Integer.parseInt(parts[7]);
            int maxZ = Integer.parseInt(parts[9]);
            // The centre is an integer average that truncates toward zero: minX 10 and maxX 21
            // give cx 15.
            int cx = (minX + maxX) / 2;
            int cz = (minZ + maxZ) / 2;
            double dx = cx - pos.getX();
            double dz = cz - pos.getZ();
            // Comparing squared distances in doubles avoids both a square root and int overflow.
            // With distance 48, dx 30 and dz 30 pass (1800 ≤ 2304), but dx 40 and dz 30 fail
            // (2500).
            if (dx * dx + dz * dz <= (double) distance * distance) {
                return true;
            }
        }
        return false;
    }

    public static boolean inPlace(ServerLevel level, BlockPos pos) {
        // A town match from the tag wins; otherwise the position must lie inside a saloon start's
        // bounding box.
        return isTown(level, pos) || at(level, pos, "roadside_saloon");
    }

    /**
     * Returns the minimum corner of the town start found at pos, else of the saloon start, else
     * pos itself.
     */
    public static BlockPos placeOrigin(ServerLevel level, BlockPos pos) {
        BlockPos town = origin(level, pos, "frontier_town");
        if (town != null) {
            return town;
        }
        BlockPos saloon = origin(level, pos, "roadside_saloon");
        return saloon == null ? pos : saloon;
    }

    /**
     * World-generation filter for two named start pieces. It returns true (allow) for any other
     * namespace or path. For these two pieces it allows the start only when the chunk centre is
     * outside the desert-edge biome tag, or when badlands are found nearby.
     */
    public static boolean allowDesertEdge(Structure.GenerationContext context, Identifier starting) {
        if (!"mineversity".equals(starting.getNamespace())) {
            return true;
        }

        String path = starting.getPath();
        boolean town = "frontier/frontier_town/t_1_0_1".equals(path);
        boolean saloon = "frontier/roadside_saloon/t_0_0_0".equals(path);
        if (!town && !saloon) {
            return true;
        }

        ChunkPos chunk = context.chunkPos();
        // This is the block centre of the chunk: chunk (3, -2) gives x 56 and z -24.
        int x = (chunk.x() << 4) + 8;
        int z = (chunk.z() << 4) + 8;
        // Noise biomes use quarter-resolution coordinates, hence the >> 2 (56 becomes 14); quarter
        // y 16 is block y 64.
        Holder<Biome> center = context.biomeResolver().getNoiseBiome(x >> 2, 16, z >> 2);
        if (!center.is(FrontierTags.TOWN_DESERT_EDGE)) {
            return true;
        }

        // On a desert edge, only allow the start if badlands lie within 64 blocks.
        for (int dx = -64; dx <= 64; dx += 16) {
            for (int dz = -64; dz <= 64; dz += 16) {
                // Of the 9 by 9 grid spaced 16 blocks apart, this keeps the 49 points that fall
                // within the 64-block circle.
                if (dx * dx + dz * dz > 64 * 64) {
                    continue;
                }
                Holder<Biome> biome = context.biomeResolver().getNoiseBiome((x + dx) >> 2, 16, (z + dz) >> 2);
                // A biome without a registry key yields an empty name, which never matches.
                String name = biome.unwrapKey()
                        .map(key -> key.identifier().getPath())
                        .orElse("");
                if (name.contains("badlands")) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Looks up mineversity:<path> in the structure registry; an absent entry gives false rather
     * than an exception.
     */
    private static boolean at(ServerLevel level, BlockPos pos, String path) {
        Optional<Holder.Reference<Structure>> holder = level.registryAccess().lookupOrThrow(Registries.STRUCTURE).get(
                ResourceKey.create(Registries.STRUCTURE, Identifier.parse("mineversity:" + path))
        );
        if (holder.isEmpty()) {
            return false;
        }
        // Both a valid start and a bounding box that contains pos are required.
        StructureStart start = level.structureManager().getStructureAt(pos, holder.get().value());
        return start.isValid() && start.getBoundingBox().isInside(pos);
    }

    private static BlockPos origin(ServerLevel level, BlockPos pos, String path) {
        Optional<Holder.Reference<Structure>> holder = level.registryAccess().lookupOrThrow(Registries.STRUCTURE).get(
                ResourceKey.create(Registries.STRUCTURE, Identifier.parse("mineversity:" + path))
        );
        if (holder.isEmpty()) {
            return null;
        }
        // Unlike at, only the start's validity is checked before taking the box's minimum corner.
        StructureStart start = level.structureManager().getStructureAt(pos, holder.get().value());
        if (!start.isValid()) {
            return null;
        }
        BoundingBox box = start.getBoundingBox();
        return new BlockPos(box.minX(), box.minY(), box.minZ());
    }

    /**
     * If the TOWNS tag is not bound in this registry, there is nothing to match. Otherwise the
     * first tagged structure whose start box contains pos answers true.
     */
    private static boolean inside(ServerLevel level, BlockPos pos) {
        Registry<Structure> registry = level.registryAccess().lookupOrThrow(Registries.STRUCTURE);
        Optional<HolderSet.Named<Structure>> tagged = registry.get(FrontierTags.TOWNS);
        if (tagged.isEmpty()) {
            return false;
        }
        for (Holder<Structure> holder : tagged.get()) {
            StructureStart start = level.structureManager().getStructureAt(pos, holder.value());
            if (start.isValid() && start.getBoundingBox().isInside(pos)) {
                return true;
            }
        }
        return false;
    }
}

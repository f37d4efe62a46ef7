// Stand-in for Minecraft's PlacedFeature: a feature with the placement modifiers that pick where it is tried.
package net.minecraft.world.level.levelgen.placement;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import java.util.ArrayList;
import java.util.List;
import java.util.function.Predicate;
import java.util.stream.Stream;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Holder;
import net.minecraft.core.Registry;
import net.minecraft.resources.Identifier;
import net.minecraft.util.RandomSource;
import net.minecraft.world.level.WorldGenLevel;
import net.minecraft.world.level.biome.Biome;
import net.minecraft.world.level.chunk.ChunkGenerator;
import net.minecraft.world.level.levelgen.Heightmap;
import net.minecraft.world.level.levelgen.feature.Feature;

public record PlacedFeature(Holder<Feature> feature, List<PlacementModifier> placement) {
    /** A position-to-positions step of placement; the biome filter asks whether the biome there lists the feature. */
    @FunctionalInterface
    public interface PlacementModifier {
        Stream<BlockPos> getPositions(WorldGenLevel level, RandomSource random, BlockPos pos, Predicate<Holder<Biome>> listsFeature);
    }

    public boolean place(WorldGenLevel level, ChunkGenerator generator, RandomSource random, BlockPos pos) {
        return feature.value().place(level, generator, random, pos);
    }

    /** The modifiers turn the origin into positions, and the feature is placed at each; true when it was placed somewhere. */
    public boolean placeWithBiomeCheck(WorldGenLevel level, ChunkGenerator generator, RandomSource random, BlockPos origin,
                                       Predicate<Holder<Biome>> listsFeature) {
        // Unlike Minecraft, the biome check comes from the caller's predicate rather than from the
        // generator's own feature lists.
        Stream<BlockPos> positions = Stream.of(origin);
        for (PlacementModifier modifier : placement) positions = positions.flatMap(pos -> modifier.getPositions(level, random, pos, listsFeature));
        boolean placed = false;
        for (BlockPos pos : positions.toList()) placed |= place(level, generator, random, pos);
        return placed;
    }

    /** A placed feature file: its configured feature by id and the vanilla modifiers the data uses; none when the feature is unknown. */
    public static PlacedFeature read(JsonObject json, Registry<Feature> features) {
        Holder<Feature> feature = features.get(Identifier.parse(json.get("feature").getAsString())).orElse(null);
        if (feature == null) return null;
        List<PlacementModifier> placement = new ArrayList<>();
        for (JsonElement element : json.getAsJsonArray("placement")) placement.add(modifier(element.getAsJsonObject()));
        return new PlacedFeature(feature, placement);
    }

    private static PlacementModifier modifier(JsonObject json) {
        return switch (json.get("type").getAsString()) {
            case "minecraft:rarity_filter" -> (level, random, pos, lists) -> random.nextFloat() < 1.0F / json.get("chance").getAsInt() ? Stream.of(pos) : Stream.empty();
            case "minecraft:in_square" -> (level, random, pos, lists) -> Stream.of(pos.offset(random.nextInt(16), 0, random.nextInt(16)));
            // Only a uniform range with absolute anchors is read, where Minecraft also takes
            // above_bottom, below_top and other providers such as trapezoid; min 0 and max 15 give
            // y 0 to 15.
            case "minecraft:height_range" -> {
                JsonObject height = json.getAsJsonObject("height");
                int min = height.getAsJsonObject("min_inclusive").get("absolute").getAsInt();
                int max = height.getAsJsonObject("max_inclusive").get("absolute").getAsInt();
                yield (level, random, pos, lists) -> Stream.of(new BlockPos(pos.getX(), min + random.nextInt(max - min + 1), pos.getZ()));
            }
            case "minecraft:heightmap" -> {
                Heightmap.Types type = Heightmap.Types.valueOf(json.get("heightmap").getAsString());
                yield (level, random, pos, lists) -> Stream.of(new BlockPos(pos.getX(), level.getHeight(type, pos.getX(), pos.getZ()), pos.getZ()));
            }
            case "minecraft:biome" -> (level, random, pos, lists) -> lists.test(level.getLevel().getBiome(pos)) ? Stream.of(pos) : Stream.empty();
            // Minecraft has more modifiers, such as count; any other type throws here.
            default -> throw new IllegalArgumentException("Unknown placement modifier " + json.get("type"));
        };
    }
}

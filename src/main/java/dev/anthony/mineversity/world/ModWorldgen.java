/*
 * Registers the mod's world-generation content in one init call and hooks it into server events.
 * The structure piece types go into static fields, and structure types, a structure placement,
 * chunk generator, biome source and feature codecs go into the built-in registries. Placed-feature
 * keys are attached to biomes through Fabric's BiomeModifications. Chunk-load and level-tick
 * listeners then decorate and update chunks, while server-lifecycle listeners bind layout helpers
 * to the running server's registries and world seed. Those helpers keep static state that chunk
 * decoration reads, so the binding at server start must happen before chunks are decorated.
 */
package dev.anthony.mineversity.world;

import com.mojang.serialization.MapCodec;

import dev.anthony.mineversity.Mineversity;

import net.fabricmc.fabric.api.biome.v1.BiomeModifications;
import net.fabricmc.fabric.api.biome.v1.BiomeSelectors;
import net.fabricmc.fabric.api.event.lifecycle.v1.ServerChunkEvents;
import net.fabricmc.fabric.api.event.lifecycle.v1.ServerLifecycleEvents;
import net.fabricmc.fabric.api.event.lifecycle.v1.ServerTickEvents;
import net.minecraft.core.Registry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceKey;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.biome.BiomeSource;
import net.minecraft.world.level.biome.Biomes;
import net.minecraft.world.level.chunk.ChunkGenerator;
import net.minecraft.world.level.levelgen.GenerationStep;
import net.minecraft.world.level.levelgen.feature.Feature;
import net.minecraft.world.level.levelgen.placement.PlacedFeature;
import net.minecraft.world.level.levelgen.structure.pieces.StructurePieceType;

public final class ModWorldgen {

    /**
     * These keys only name placed features by id; no placed feature is created in this class, so
     * each id has to resolve in the loaded data when the biome modifications are applied.
     */
    public static final ResourceKey<PlacedFeature> PALM_BEACH = ResourceKey.create(
            Registries.PLACED_FEATURE, Mineversity.id("palm_beach"));
    public static final ResourceKey<PlacedFeature> BLUEBERRY_MEADOW = ResourceKey.create(
            Registries.PLACED_FEATURE, Mineversity.id("blueberry_meadow"));
    public static final ResourceKey<PlacedFeature> GROWTH_MOSS = ResourceKey.create(
            Registries.PLACED_FEATURE, Mineversity.id("growth_moss"));
    public static final ResourceKey<PlacedFeature> ALIEN_DEBRIS = ResourceKey.create(
            Registries.PLACED_FEATURE, Mineversity.id("alien_debris"));
    /**
     * The field is called OASIS_PATCH but its id is oasis_ground, the same id given to the oasis
     * feature type in init.
     */
    public static final ResourceKey<PlacedFeature> OASIS_PATCH = ResourceKey.create(
            Registries.PLACED_FEATURE, Mineversity.id("oasis_ground"));

    /**
     * Assigned in init from the value Registry.register returns, so these fields stay null until
     * init has run and anything reading them must run after it.
     */
    public static StructurePieceType OUTPOST_PIECE;
    public static StructurePieceType FACILITY_PIECE;
    public static StructurePieceType TEMPLE_PIECE;
    public static StructurePieceType SKY_PIECE;
    public static StructurePieceType ICE_PIECE;
    public static StructurePieceType MOSS_PIECE;
    public static StructurePieceType MAGMA_PIECE;
    public static StructurePieceType CASTLE_PIECE;
    /**
     * Set on the first init call so the cyclone debug line is written at most once per class load,
     * even if init is called again.
     */
    private static boolean loggedCycloneSkip;


    /**
     * Each codec accessor returns another class's CODEC typed as a wildcard MapCodec, which is the
     * form Registry.register takes for the chunk generator, biome source and feature registries.
     */
    private static MapCodec<? extends ChunkGenerator> deeperCavesCodec() {
        return DeeperCavesGenerator.CODEC;
    }

    private static MapCodec<? extends ChunkGenerator> spaceCodec() {
        return SpaceGenerator.CODEC;
    }

    private static MapCodec<? extends ChunkGenerator> purgatoryCodec() {
        return PurgatoryGenerator.CODEC;
    }

    private static MapCodec<? extends ChunkGenerator> livingBackpackCodec() {
        return LivingBackpackGenerator.CODEC;
    }

    private static MapCodec<? extends ChunkGenerator> honeyCodec() {
        return HoneyGenerator.CODEC;
    }

    private static MapCodec<? extends ChunkGenerator> tinyCodec() {
        return TinyGenerator.CODEC;
    }

    private static MapCodec<? extends BiomeSource> spaceBiomeCodec() {
        return SpaceBiomeSource.CODEC;
    }

    private static MapCodec<? extends BiomeSource> deeperCavesBiomeCodec() {
        return DeeperCavesBiomeSource.CODEC;
    }

    private static MapCodec<? extends BiomeSource> purgatoryBiomeCodec() {
        return PurgatoryBiomeSource.CODEC;
    }

    private static MapCodec<? extends BiomeSource> tinyBiomeCodec() {
        return TinyBiomeSource.CODEC;
    }

    private static MapCodec<? extends Feature> palmTreeCodec() {
        return PalmTreeFeature.CODEC;
    }

    private static MapCodec<? extends Feature> oasisCodec() {
        return OasisFeature.CODEC;
    }

    private static MapCodec<? extends Feature> pineTreeCodec() {
        return PineTreeFeature.CODEC;
    }

    private static MapCodec<? extends Feature> prismaticPalmCodec() {
        return PrismaticPalmFeature.CODEC;
    }

    private static MapCodec<? extends Feature> willowTreeCodec() {
        return WillowTreeFeature.CODEC;
    }

    private static MapCodec<? extends Feature> growthMossCodec() {
        return GrowthMossFeature.CODEC;
    }

    private static MapCodec<? extends Feature> giantMushroomCodec() {
        return GiantMushroomFeature.CODEC;
    }

    private ModWorldgen() {
    }

    /**
     * Runs every registration in order and must be called while the built-in registries still
     * accept entries; the listeners it adds only fire later, when chunks load, levels tick or the
     * server starts.
     */
    public static void init() {
        // structure pieces are registered before structures that hold them
        OUTPOST_PIECE = Registry.register(BuiltInRegistries.STRUCTURE_PIECE,
                Mineversity.id("modern_outpost"), ModernOutpostPiece::load);
        Registry.register(BuiltInRegistries.STRUCTURE_TYPE,
                Mineversity.id("modern_outpost"), ModernOutpostStructure.TYPE);

        FACILITY_PIECE = Registry.register(BuiltInRegistries.STRUCTURE_PIECE,
                Mineversity.id("underwater_oilsteel_facility"), OilsteelFacilityPiece::load);
        Registry.register(BuiltInRegistries.STRUCTURE_TYPE,
                Mineversity.id("underwater_oilsteel_facility"), OilsteelFacilityStructure.TYPE);

        TEMPLE_PIECE = Registry.register(BuiltInRegistries.STRUCTURE_PIECE,
                Mineversity.id("mossing_ancient_temple"), AncientTemplePiece::load);
        Registry.register(BuiltInRegistries.STRUCTURE_TYPE,
                Mineversity.id("mossing_ancient_temple"), AncientTempleStructure.TYPE);

        SKY_PIECE = Registry.register(BuiltInRegistries.STRUCTURE_PIECE,
                Mineversity.id("cloud_skystone_sky_dungeon"), SkyDungeonPiece::load);
        Registry.register(BuiltInRegistries.STRUCTURE_TYPE,
                Mineversity.id("cloud_skystone_sky_dungeon"), SkyDungeonStructure.TYPE);

        // All three dungeon variants use one piece class with a separate loader per material, so
        // each material gets its own piece type and id.
        ICE_PIECE = Registry.register(BuiltInRegistries.STRUCTURE_PIECE,
                Mineversity.id("icestone_brick_dungeon"), CaveDungeonPiece::loadIce);
        Registry.register(BuiltInRegistries.STRUCTURE_TYPE,
                Mineversity.id("icestone_brick_dungeon"), CaveDungeonStructures.Ice.TYPE);
        MOSS_PIECE = Registry.register(BuiltInRegistries.STRUCTURE_PIECE,
                Mineversity.id("moss_stone_dungeon"), CaveDungeonPiece::loadMoss);
        Registry.register(BuiltInRegistries.STRUCTURE_TYPE,
                Mineversity.id("moss_stone_dungeon"), CaveDungeonStructures.Moss.TYPE);
        MAGMA_PIECE = Registry.register(BuiltInRegistries.STRUCTURE_PIECE,
                Mineversity.id("magma_brick_dungeon"), CaveDungeonPiece::loadMagma);
        Registry.register(BuiltInRegistries.STRUCTURE_TYPE,
                Mineversity.id("magma_brick_dungeon"), CaveDungeonStructures.Magma.TYPE);

        CASTLE_PIECE = Registry.register(BuiltInRegistries.STRUCTURE_PIECE,
                Mineversity.id("fabled_castle"), FabledCastlePiece::load);
        Registry.register(BuiltInRegistries.STRUCTURE_TYPE,
                Mineversity.id("fabled_castle"), FabledCastleStructure.TYPE);
        // The fabled castle is the only structure here that also registers its own placement
        // codec, under the same id in the placement registry.
        Registry.register(BuiltInRegistries.STRUCTURE_PLACEMENT,
                Mineversity.id("fabled_castle"), FabledCastlePlacement.CODEC);

        // no cyclone_eye arena can exist: cyclone_eye is a biome and has no
        // structure to hang that arena on. Logged once so the gap is visible.
        if (!loggedCycloneSkip) {
            loggedCycloneSkip = true;
            Mineversity.LOGGER.debug("Skipped cyclone_eye_cloud_arena: cyclone_eye stays a biome spawn"
                    + " and has no arena structure");
        }

        // the six chunk generators and their biome sources
        Registry.register(BuiltInRegistries.CHUNK_GENERATOR,
                Mineversity.id("deeper_caves"), deeperCavesCodec());
        Registry.register(BuiltInRegistries.CHUNK_GENERATOR,
                Mineversity.id("space"), spaceCodec());
        Registry.register(BuiltInRegistries.CHUNK_GENERATOR,
                Mineversity.id("purgatory"), purgatoryCodec());
        Registry.register(BuiltInRegistries.CHUNK_GENERATOR,
                Mineversity.id("living_backpack"), livingBackpackCodec());
        Registry.register(BuiltInRegistries.CHUNK_GENERATOR,
                Mineversity.id("honey"), honeyCodec());
        Registry.register(BuiltInRegistries.CHUNK_GENERATOR,
                Mineversity.id("tiny_world"), tinyCodec());
        // Four biome source codecs are registered; the living_backpack and honey generators have
        // no biome source registered in this method.
        Registry.register(BuiltInRegistries.BIOME_SOURCE,
                Mineversity.id("space"), spaceBiomeCodec());
        Registry.register(BuiltInRegistries.BIOME_SOURCE,
                Mineversity.id("purgatory"), purgatoryBiomeCodec());
        Registry.register(BuiltInRegistries.BIOME_SOURCE,
                Mineversity.id("tiny_world"), tinyBiomeCodec());
        Registry.register(BuiltInRegistries.BIOME_SOURCE,
                Mineversity.id("deeper_caves"), deeperCavesBiomeCodec());

        // Feature type ids are separate from the placed-feature keys above, which are only looked
        // up when BiomeModifications applies them to biomes.
        Registry.register(BuiltInRegistries.FEATURE_TYPE,
                Mineversity.id("palm_tree"), palmTreeCodec());
        Registry.register(BuiltInRegistries.FEATURE_TYPE,
                Mineversity.id("pine_tree"), pineTreeCodec());
        Registry.register(BuiltInRegistries.FEATURE_TYPE,
                Mineversity.id("prismatic_palm"), prismaticPalmCodec());
        Registry.register(BuiltInRegistries.FEATURE_TYPE,
                Mineversity.id("willow_tree"), willowTreeCodec());
        Registry.register(BuiltInRegistries.FEATURE_TYPE,
                Mineversity.id("oasis_ground"), oasisCodec());
        Registry.register(BuiltInRegistries.FEATURE_TYPE,
                Mineversity.id("growth_moss"), growthMossCodec());
        Registry.register(BuiltInRegistries.FEATURE_TYPE,
                Mineversity.id("giant_mushroom"), giantMushroomCodec());

        // Each addFeature call adds one placed-feature key to the biomes matched by its selector,
        // in the given decoration step; VEGETAL_DECORATION runs after the UNDERGROUND_ORES step in
        // the generation order.
        BiomeModifications.addFeature(
                BiomeSelectors.includeByKey(Biomes.BEACH),
                GenerationStep.Decoration.VEGETAL_DECORATION,
                PALM_BEACH);
        BiomeModifications.addFeature(
                BiomeSelectors.includeByKey(Biomes.DEEP_COLD_OCEAN),
                GenerationStep.Decoration.VEGETAL_DECORATION,
                GROWTH_MOSS);
        BiomeModifications.addFeature(
                BiomeSelectors.includeByKey(Biomes.MEADOW),
                GenerationStep.Decoration.VEGETAL_DECORATION,
                BLUEBERRY_MEADOW);
        // oasis ground inside oases, and debris in the overworld ore step
        BiomeModifications.addFeature(
                BiomeSelectors.includeByKey(OasisLayout.KEY),
                GenerationStep.Decoration.VEGETAL_DECORATION,
                OASIS_PATCH);
        // foundInOverworld matches every overworld biome, so alien debris is placed in the oasis
        // biome too if that biome is part of the overworld.
        BiomeModifications.addFeature(
                BiomeSelectors.foundInOverworld(),
                GenerationStep.Decoration.UNDERGROUND_ORES,
                ALIEN_DEBRIS);

        // freshly generated chunks get decorated; wet sand, fabled clusters
        // and starry fields run on every chunk load
        ServerChunkEvents.CHUNK_LOAD.register((world, chunk, fresh) -> {
            // fresh is true only when the chunk has just been generated, so chunks read back from
            // disk skip this block and its decoration is not applied a second time;
            // FloatingBushes.anchor runs last, after all other decoration, in any dimension.
            if (fresh) {
                RiverWillows.plant(world, chunk);
                Lake.carve(world, chunk);
                ClimateWorld.decorate(chunk);
                // Dimension checks compare ResourceKey references, which works because
                // ResourceKey.create interns its keys.
                if (world.dimension() == Level.OVERWORLD) {
                    BossDens.decorate(world, chunk);
                    TropicalIsland.decorate(world, chunk);
                    OvergrownCave.carve(world, chunk);
                    LatitudeCaves.paint(chunk);
                    SkyIslands.scatter(world, chunk);
                }
                FloatingBushes.anchor(chunk);
            }
            // This runs outside the fresh check, so wet sand is painted again on every overworld
            // chunk load.
            if (world.dimension() == Level.OVERWORLD) {
                WetSand.paint(world, chunk);
            }
            if (world.dimension() == DeeperCaves.LEVEL) {
                FabledGround.anchorClusters(world, chunk);
            }
            if (world.dimension() == Space.LEVEL) {
                // StarryFields receives the fresh flag itself, because it runs on both new and
                // reloaded Space chunks.
                StarryFields.stock(world, chunk, fresh);
            }
        });
        // END_LEVEL_TICK fires once per level after that level's tick, so each of these handlers
        // runs once per tick for every loaded dimension.
        ServerTickEvents.END_LEVEL_TICK.register(CreekNight::tick);
        ServerTickEvents.END_LEVEL_TICK.register(ToxicForest::tick);
        ServerTickEvents.END_LEVEL_TICK.register(TropicalIsland::flush);
        ServerTickEvents.END_LEVEL_TICK.register(SewerUnderOutpost::flush);
        // SERVER_STARTING fires before the server's worlds are loaded, so the layout helpers get
        // their registries and seed before any chunk of this session is generated.
        ServerLifecycleEvents.SERVER_STARTING.register(server -> {
            // Only OasisLayout, AncientJungle and FabledLayout take the world seed; the other
            // helpers are bound only to registries.
            long worldSeed = server.getWorldGenSettings().options().seed();
            OasisLayout.bind(server.registryAccess(), worldSeed);
            AncientJungle.bind(server.registryAccess(), worldSeed);
            PineWoods.bind(server.registryAccess());
            Creek.bind(server.registryAccess());
            TropicalIsland.bind(server.registryAccess());
            Lake.bind(server.registryAccess());
            OvergrownCave.bind(server.registryAccess());
            DappledForests.bind(server.registryAccess());
            ClimateWorld.bind(server.registryAccess());
            // A RuntimeException from bind skips seed as well, and is logged rather than allowed
            // to stop the server from starting.
            try {
                FabledLayout.bind(server.registryAccess());
                FabledLayout.seed(worldSeed);
            } catch (RuntimeException e) {
                Mineversity.LOGGER.error("Could not bind fabled caves", e);
            }
        });
        // sky dungeon sites are resolved once the server has started
        ServerLifecycleEvents.SERVER_STARTED.register(server -> {
            try {
                // Called only for its side effect of resolving the sites; the return value is
                // discarded, and a RuntimeException is logged without stopping the server.
                SkyDungeonSites.get(server);
            } catch (RuntimeException e) {
                Mineversity.LOGGER.error("Could not bind sky dungeons", e);
            }
        });
    }
}

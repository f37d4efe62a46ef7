/*
 * Hooks server level creation to bring up the space dimension. At the head of createLevels, the
 * starry biome is bound to SpaceBiomeSource. At return it is bound again, and if no space level is
 * loaded yet, a new ServerLevel is built and registered with the server. That level uses the space
 * dimension type, a SpaceGenerator over a SpaceBiomeSource, and the world seed. A runtime failure
 * in either step is logged, and the server carries on without it.
 */
package dev.anthony.mineversity.mixin;

import dev.anthony.mineversity.Mineversity;
import dev.anthony.mineversity.world.Space;
import dev.anthony.mineversity.world.SpaceBiomeSource;
import dev.anthony.mineversity.world.SpaceGenerator;

import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.concurrent.Executor;

import net.minecraft.core.Holder;
import net.minecraft.core.LayeredRegistryAccess;
import net.minecraft.core.RegistryAccess;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.RegistryLayer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.players.PlayerList;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.biome.Biome;
import net.minecraft.world.level.biome.BiomeManager;
import net.minecraft.world.level.dimension.DimensionType;
import net.minecraft.world.level.dimension.LevelStem;
import net.minecraft.world.level.levelgen.WorldGenSettings;
import net.minecraft.world.level.storage.DerivedLevelData;
import net.minecraft.world.level.storage.LevelStorageSource;
import net.minecraft.world.level.storage.WorldData;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

/**
 * Opens the space level when the server creates its levels, if it does not exist yet. It uses the
 * overworld's level data and storage.
 */
@Mixin(MinecraftServer.class)
public abstract class SpaceServerMixin {

    /**
     * Shadows of server fields. The levels map receives the new space level; the other fields
     * supply the registries, executor, storage, world data and seed it is built with.
     */
    @Shadow private Map<ResourceKey<Level>, ServerLevel> levels;
    @Shadow private WorldGenSettings worldGenSettings;
    @Shadow private LayeredRegistryAccess<RegistryLayer> registries;
    @Shadow private Executor executor;
    @Shadow private LevelStorageSource.LevelStorageAccess storageSource;
    @Shadow protected WorldData worldData;
    @Shadow public abstract int getAbsoluteMaxWorldSize();
    @Shadow public abstract PlayerList getPlayerList();

    /** Binds the starry biome to the space biome source before any level is created. */
    @Inject(method = "createLevels", at = @At("HEAD"))
    private void mineversity$bindStarry(CallbackInfo ci) {
        // A missing starry biome entry makes getOrThrow throw; the error is logged instead of
        // stopping level creation.
        try {
            RegistryAccess access = this.registries.compositeAccess();
            SpaceBiomeSource.bind(
                    access.lookupOrThrow(Registries.BIOME)
                            .getOrThrow(Space.STARRY));
        } catch (RuntimeException e) {
            Mineversity.LOGGER.error("Could not bind starry fields", e);
        }
    }

    @Inject(method = "createLevels", at = @At("RETURN"))
    private void mineversity$space(CallbackInfo ci) {
        try {
            RegistryAccess access = this.registries.compositeAccess();
            Holder<Biome> starryNow =
                    access.lookupOrThrow(Registries.BIOME)
                            .getOrThrow(Space.STARRY);
            // Bound again with the holder looked up now, after the levels have been created.
            SpaceBiomeSource.bind(starryNow);
            // If the space level already exists, only attach the starry biome to its biome source.
            if (this.levels.containsKey(Space.LEVEL)) {
                ServerLevel existing = this.levels.get(Space.LEVEL);
                // The biome is only attached to a SpaceBiomeSource; any other biome source on an
                // existing level is left alone.
                if (existing.getChunkSource().getGenerator().getBiomeSource()
                        instanceof SpaceBiomeSource source) {
                    source.attach(starryNow);
                }
                return;
            }

            // These lookups throw if the dimension type or the biomes are not registered, which
            // lands in the catch and leaves the server without space.
            Holder<DimensionType> type =
                    access.lookupOrThrow(Registries.DIMENSION_TYPE)
                            .getOrThrow(Space.TYPE);
            Holder<Biome> deep = access
                    .lookupOrThrow(Registries.BIOME)
                    .getOrThrow(Space.DEEP);
            Holder<Biome> fields = access
                    .lookupOrThrow(Registries.BIOME)
                    .getOrThrow(Space.FIELDS);

            // Level data is derived from the overworld's data, just as the biome seed is derived
            // from the overworld's seed.
            DerivedLevelData derived =
                    new DerivedLevelData(this.worldData, this.worldData.overworldData());
            long seed = this.worldGenSettings.options().seed();
            // The world seed is hashed by vanilla into the seed used for biome lookups.
            long biomeSeed = BiomeManager.obfuscateSeed(seed);

            ServerLevel level = new ServerLevel(
                    (MinecraftServer) (Object) this,
                    this.executor,
                    this.storageSource,
                    derived,
                    Space.LEVEL,
                    new LevelStem(
                            type,
                            new SpaceGenerator(
                                    new SpaceBiomeSource(seed, deep, fields, Optional.of(starryNow)))),
                    this.worldData.isDebugWorld(),
                    biomeSeed,
                    List.of(),
                    false);

            // Putting the level into the levels map is what lets the server find it and tick it
            // alongside the vanilla levels.
            this.levels.put(Space.LEVEL, level);
            // Applies the server's absolute maximum border size to the new level's world border.
            level.getWorldBorder().setAbsoluteMaxSize(this.getAbsoluteMaxWorldSize());
            // Lets the player list send border changes in this level to players.
            this.getPlayerList().addWorldborderListener(level);
        } catch (RuntimeException e) {
            Mineversity.LOGGER.error("Could not open space", e);
        }
    }
}

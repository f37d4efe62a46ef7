/*
 * Adds one extra server level for DeeperCaves.LEVEL after the server builds its own levels, and
 * hands FabledLayout the composite registry access and the world seed. The binding step runs at
 * both the start and the end of createLevels. The end hook then builds the level only when the
 * levels map lacks its key. It uses the dimension type and biome looked up by their DeeperCaves
 * keys, a generator over a fixed-biome source, and level data derived from the overworld's.
 * Failures in either step are logged rather than thrown, so the world still loads.
 */
package dev.anthony.mineversity.mixin;

import dev.anthony.mineversity.Mineversity;
import dev.anthony.mineversity.world.DeeperCaves;
import dev.anthony.mineversity.world.DeeperCavesGenerator;
import dev.anthony.mineversity.world.FabledLayout;

import java.util.List;
import java.util.Map;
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
import net.minecraft.world.level.biome.FixedBiomeSource;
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
 * Opens the bottom of the world: one extra {@link ServerLevel} for
 * {@link DeeperCaves#LEVEL}, added after vanilla has created its own levels,
 * with a fixed-biome {@link DeeperCavesGenerator}. Also binds the registries
 * and seed for {@link FabledLayout}.
 */
@Mixin(MinecraftServer.class)
public abstract class DeeperCavesServerMixin {

    @Shadow private Map<ResourceKey<Level>, ServerLevel> levels;
    @Shadow private WorldGenSettings worldGenSettings;
    @Shadow private LayeredRegistryAccess<RegistryLayer> registries;
    @Shadow private Executor executor;
    @Shadow private LevelStorageSource.LevelStorageAccess storageSource;
    @Shadow protected WorldData worldData;
    @Shadow public abstract int getAbsoluteMaxWorldSize();
    @Shadow public abstract PlayerList getPlayerList();

    /**
     * Binding at the start gives FabledLayout its data before createLevels builds any level, as
     * long as both fields are already set.
     */
    @Inject(method = "createLevels", at = @At("HEAD"))
    private void mineversity$bindFabledEarly(CallbackInfo ci) {
        mineversity$bindFabled();
    }

    @Inject(method = "createLevels", at = @At("RETURN"))
    private void mineversity$deeperCaves(CallbackInfo ci) {
        // Binding again at the end covers the case where either field was still null when the
        // start hook ran.
        mineversity$bindFabled();
        // If a level is already stored under this key, nothing is built or replaced.
        if (this.levels.containsKey(DeeperCaves.LEVEL)) return;
        // A failure here is logged instead of stopping the world from loading.
        try {
        RegistryAccess access = this.registries.compositeAccess();
        Holder<DimensionType> type = access.lookupOrThrow(Registries.DIMENSION_TYPE)
                .getOrThrow(DeeperCaves.TYPE);
        Holder<Biome> biome = access.lookupOrThrow(Registries.BIOME)
                .getOrThrow(DeeperCaves.BIOME);

        // The new level has no level data object of its own; it is built over the overworld's
        // data.
        DerivedLevelData derived = new DerivedLevelData(this.worldData,
                this.worldData.overworldData());
        long seed = BiomeManager.obfuscateSeed(this.worldGenSettings.options().seed());
        // The empty list means no custom spawners run in this level.
        ServerLevel level = new ServerLevel((MinecraftServer) (Object) this,
                this.executor, this.storageSource, derived, DeeperCaves.LEVEL,
                new LevelStem(type, new DeeperCavesGenerator(
                        new FixedBiomeSource(biome))),
                this.worldData.isDebugWorld(), seed, List.of(), false);
        // The level goes into the server's own map, so code that iterates the server's levels sees
        // it like the others.
        this.levels.put(DeeperCaves.LEVEL, level);
        level.getWorldBorder().setAbsoluteMaxSize(getAbsoluteMaxWorldSize());
        // Players get this level's world border updates too.
        getPlayerList().addWorldborderListener(level);
        } catch (RuntimeException error) {
            Mineversity.LOGGER.error(
                    "Could not open deeper caves", error);
        }
    }

    /**
     * Hands the composite registry access and the world seed to
     * {@link FabledLayout}; skipped while either is not set yet.
     */
    private void mineversity$bindFabled() {
        try {
            // A null registries or settings field skips the whole call, so FabledLayout is not
            // given a seed without registries.
            if (this.registries == null || this.worldGenSettings == null) return;
            FabledLayout.bind(
                    this.registries.compositeAccess());
            FabledLayout.seed(
                    this.worldGenSettings.options().seed());
        } catch (RuntimeException error) {
            Mineversity.LOGGER.error(
                    "Could not bind fabled caves", error);
        }
    }
}

/*
 * After the server builds its standard levels, this hook adds the mod's extra dimensions to the
 * server's level map. Living backpack dimensions are bound and restored first. Then the honey and
 * Tiny worlds are opened, each given the server, executor, storage, world data, registries, the
 * level map and the world seed. Last, Purgatory is built directly as a ServerLevel with its own
 * generator and biome source, unless the map already holds it. Each step sits in its own try
 * block, so a failure is logged and the later dimensions still load.
 */
package dev.anthony.mineversity.mixin;

import dev.anthony.mineversity.Mineversity;
import dev.anthony.mineversity.world.HoneyWorld;
import dev.anthony.mineversity.world.LivingBackpackDims;
import dev.anthony.mineversity.world.Purgatory;
import dev.anthony.mineversity.world.PurgatoryBiomeSource;
import dev.anthony.mineversity.world.PurgatoryGenerator;
import dev.anthony.mineversity.world.TinyWorld;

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

@Mixin(MinecraftServer.class)
public abstract class PurgatoryServerMixin
{
    /**
     * These are shadowed server fields. levels is the server's own map, so entries put here by any
     * of the steps below become server levels.
     */
    @Shadow private Map<ResourceKey<Level>, ServerLevel> levels;
    @Shadow private WorldGenSettings worldGenSettings;
    @Shadow private LayeredRegistryAccess<RegistryLayer> registries;
    @Shadow private Executor executor;
    @Shadow private LevelStorageSource.LevelStorageAccess storageSource;
    @Shadow protected WorldData worldData;
    @Shadow public abstract int getAbsoluteMaxWorldSize();
    @Shadow public abstract PlayerList getPlayerList();

    /**
     * Runs when createLevels returns, so the vanilla levels and registries exist before these
     * dimensions are added.
     */
    @Inject(method = "createLevels", at = @At("RETURN"))
    private void mineversity$purgatory(CallbackInfo ci)
    {
        try
        {
            // bind is called first with the server state. restore follows and takes no arguments.
            LivingBackpackDims.bind((MinecraftServer) (Object) this, executor, storageSource, worldData, registries,
                levels, worldGenSettings.options().seed());
            LivingBackpackDims.restore();
        }
        catch (RuntimeException error)
        {
            Mineversity.LOGGER.error("Could not bind living backpacks", error);
        }

        try
        {
            HoneyWorld.open((MinecraftServer) (Object) this, executor, storageSource, worldData, registries, levels,
                worldGenSettings.options().seed());
        }
        catch (RuntimeException error)
        {
            Mineversity.LOGGER.error("Could not open honey", error);
        }

        try
        {
            TinyWorld.open((MinecraftServer) (Object) this, executor, storageSource, worldData, registries, levels,
                worldGenSettings.options().seed());
        }
        catch (RuntimeException error)
        {
            Mineversity.LOGGER.error("Could not open Tiny World", error);
        }

        // Keeps an existing Purgatory entry in place instead of replacing it.
        if (levels.containsKey(Purgatory.LEVEL)) return;
        try
        {
            RegistryAccess access = registries.compositeAccess();
            // The dimension type and both biomes must exist in the composite registries. Otherwise
            // getOrThrow throws, and the catch logs it so the server still starts.
            Holder<DimensionType> type = access.lookupOrThrow(Registries.DIMENSION_TYPE).getOrThrow(Purgatory.TYPE);
            Holder<Biome> desert = access.lookupOrThrow(Registries.BIOME).getOrThrow(Purgatory.DESERT);
            Holder<Biome> wasteland = access.lookupOrThrow(Registries.BIOME).getOrThrow(Purgatory.WASTELAND);
            long seed = worldGenSettings.options().seed();
            // Wraps the overworld's level data the way vanilla builds its secondary dimensions.
            DerivedLevelData data = new DerivedLevelData(worldData, worldData.overworldData());
            ServerLevel level = new ServerLevel((MinecraftServer) (Object) this, executor, storageSource, data, Purgatory.LEVEL,
                new LevelStem(type, new PurgatoryGenerator(new PurgatoryBiomeSource(seed, desert, wasteland))),
                worldData.isDebugWorld(), BiomeManager.obfuscateSeed(seed), List.of(), false);
            // The level is put in the map before the border setup, so it stays registered even if
            // the border calls throw.
            levels.put(Purgatory.LEVEL, level);
            // As in vanilla, the border is capped at the server's maximum world size and the
            // player list listens for border changes.
            level.getWorldBorder().setAbsoluteMaxSize(getAbsoluteMaxWorldSize());
            getPlayerList().addWorldborderListener(level);
        }
        catch (RuntimeException error)
        {
            Mineversity.LOGGER.error("Could not open purgatory", error);
        }
    }
}

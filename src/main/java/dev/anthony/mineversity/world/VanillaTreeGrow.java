package dev.anthony.mineversity.world;

import dev.anthony.mineversity.Mineversity;

import java.util.Optional;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Holder;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.util.RandomSource;
import net.minecraft.world.level.LevelAccessor;
import net.minecraft.world.level.levelgen.feature.Feature;

/**
 * Places a registered tree feature at runtime.
 */
public final class VanillaTreeGrow {
    private VanillaTreeGrow() {
    }

    /**
     * Looks up the mod's feature with the given path and places it with the server's chunk generator;
     * false off the server or when the feature is not registered.
     */
    public static boolean place(LevelAccessor levelIn, BlockPos origin, RandomSource random, String featurePath) {
        // Accessors that are not a ServerLevel, such as a generation region, get false, and
        // nothing is placed.
        if (!(levelIn instanceof ServerLevel level)) return false;
        ResourceKey<Feature> key = ResourceKey.create(Registries.FEATURE, Mineversity.id(featurePath));
        Optional<Holder.Reference<Feature>> feature = level.registryAccess()
                .lookupOrThrow(Registries.FEATURE).get(key);
        if (feature.isEmpty()) return false;
        // The result is the feature's own placement result, using this level's chunk generator and
        // the caller's random source.
        return feature.get().value().place(level, level.getChunkSource().getGenerator(), random, origin);
    }
}

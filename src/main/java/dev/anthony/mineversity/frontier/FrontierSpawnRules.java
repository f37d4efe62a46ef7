package dev.anthony.mineversity.frontier;

import net.minecraft.core.BlockPos;
import net.minecraft.util.RandomSource;
import net.minecraft.world.entity.EntitySpawnReason;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.animal.Animal;
import net.minecraft.world.level.LevelAccessor;

/**
 * Spawn gates for the frontier animals: they need a block tagged as animal footing below them
 * and enough light, which keeps them out of dark underground spaces.
 */
public final class FrontierSpawnRules {
    private FrontierSpawnRules() {
    }

    public static boolean isHerdAnimal(EntityType<?> type) {
        // A null type is never a herd animal.
        return type != null && type.builtInRegistryHolder().is(FrontierTags.HERD_ANIMALS);
    }

    /** Tagged footing below and a raw light level of at least 9. */
    public static boolean ground(LevelAccessor level, BlockPos pos) {
        // The tag is checked on the block below pos, since pos itself is the spawn space. Light
        // must be 9 or more, so 8 fails.
        return level.getBlockState(pos.below()).is(FrontierTags.ANIMALS_ON)
                && level.getMaxLocalRawBrightness(pos) >= 9;
    }

    /** Spawn predicate for the frontier animals; uses the same {@link #ground} gate. */
    public static boolean checkFrontierAnimal(EntityType<? extends Animal> type, LevelAccessor level, EntitySpawnReason reason, BlockPos pos, RandomSource random) {
        // The gate ignores type, reason and random, so every animal and spawn reason given this
        // predicate is judged the same way.
        return ground(level, pos);
    }
}

package dev.anthony.mineversity.lastlight;

import dev.anthony.mineversity.Mineversity;

import net.minecraft.core.registries.Registries;
import net.minecraft.tags.TagKey;
import net.minecraft.world.level.levelgen.structure.Structure;

/**
 * the pin scope flag and the star-aligned structure tag.
 */
public final class LastLightPin {
    /** per-thread pin flag, off by default. */
    public static final ThreadLocal<Boolean> PIN = ThreadLocal.withInitial(() -> Boolean.FALSE);

    /**
     * structures tagged as star-aligned.
     */
    public static final TagKey<Structure> STAR_ALIGNED =
            TagKey.create(Registries.STRUCTURE, Mineversity.id("last_light/star_aligned"));

    /**
     * No instances. A thread keeps PIN set until it is cleared, so code that sets it should reset
     * it, e.g. in a finally block.
     */
    private LastLightPin() {
    }
}

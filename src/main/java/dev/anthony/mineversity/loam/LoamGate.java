/*
 * Stores one boolean in a server level's data storage that starts false and can only be switched
 * to true, through setOpen. open and setOpen both fetch the Mark with computeIfAbsent, which
 * builds a fresh false Mark the first time it is used.
 */
package dev.anthony.mineversity.loam;

import com.mojang.serialization.Codec;
import com.mojang.serialization.codecs.RecordCodecBuilder;

import dev.anthony.mineversity.Mineversity;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.saveddata.SavedData;
import net.minecraft.world.level.saveddata.SavedDataType;

/** Saved flag recording whether the Loamreach gate has been opened; once set it stays open. */
public final class LoamGate {

    /**
     * Keyed by Mineversity.id("loamreach_gate"), created by Mark::fresh when absent and encoded
     * with Mark.CODEC.
     */
    public static final SavedDataType<Mark> TYPE = new SavedDataType<>(
            Mineversity.id("loamreach_gate"), Mark::fresh, Mark.CODEC, null);

    private LoamGate() {}

    public static boolean open(final ServerLevel level) { return level.getDataStorage().computeIfAbsent(TYPE).open; }

    public static void setOpen(final ServerLevel level) {
        final Mark m = level.getDataStorage().computeIfAbsent(TYPE);
        // Marks dirty only on the false-to-true change, so repeated calls cause no extra saves.
        if (!m.open) { m.open = true; m.setDirty(); }
    }

    public static final class Mark extends SavedData {
        /**
         * A missing open key decodes as false.
         */
        public static final Codec<Mark> CODEC = RecordCodecBuilder.create(i -> i.group(
                Codec.BOOL.optionalFieldOf("open", false).forGetter(m -> m.open)
        ).apply(i, Mark::new));
        public boolean open;
        public Mark(final boolean open) { this.open = open; }
        public static Mark fresh() { return new Mark(false); }
    }
}

package dev.anthony.mineversity.loam;

import com.mojang.serialization.Codec;
import com.mojang.serialization.codecs.RecordCodecBuilder;

/**
 * The Loam-Reach's own persisted progress.
 *
 * @param relic  the Fallen Relic has been claimed
 * @param attuned a Hearth-Shrine has been lit
 * @param shrineX the lit shrine's block x
 * @param shrineY the lit shrine's block y
 * @param shrineZ the lit shrine's block z
 * @param perk   the perk drawn; 0 = none yet
 * @param shrineDim the dimension the lit Hearth-Shrine stands in; empty if not stored
 * @param pitch   the Pitch Forge ask has been completed
 * @param forge   the Forge of Oaths ask has been met
 * @param sky     the Sky Cradle ask has been cleared
 */
public record LoamMarks(boolean relic, boolean attuned, int shrineX, int shrineY, int shrineZ,
                        int perk, String shrineDim, boolean pitch, boolean forge, boolean sky) {

    /**
     * Matches the codec defaults field for field, with shrineY at 64, so a record with no stored
     * fields decodes equal to EMPTY.
     */
    public static final LoamMarks EMPTY = new LoamMarks(false, false, 0, 64, 0, 0, "", false, false, false);

    /**
     * Every field is optional, so a record missing any key still decodes, taking EMPTY's value for
     * it.
     */
    public static final Codec<LoamMarks> CODEC = RecordCodecBuilder.create(i -> i.group(
            Codec.BOOL.optionalFieldOf("relic", false).forGetter(LoamMarks::relic),
            Codec.BOOL.optionalFieldOf("attuned", false).forGetter(LoamMarks::attuned),
            Codec.INT.optionalFieldOf("shrine_x", 0).forGetter(LoamMarks::shrineX),
            Codec.INT.optionalFieldOf("shrine_y", 64).forGetter(LoamMarks::shrineY),
            Codec.INT.optionalFieldOf("shrine_z", 0).forGetter(LoamMarks::shrineZ),
            Codec.INT.optionalFieldOf("perk", 0).forGetter(LoamMarks::perk),
            Codec.STRING.optionalFieldOf("shrine_dim", "").forGetter(LoamMarks::shrineDim),
            Codec.BOOL.optionalFieldOf("pitch", false).forGetter(LoamMarks::pitch),
            Codec.BOOL.optionalFieldOf("forge", false).forGetter(LoamMarks::forge),
            Codec.BOOL.optionalFieldOf("sky", false).forGetter(LoamMarks::sky)
    ).apply(i, LoamMarks::new));

    /**
     * Each with* method returns a new record with one field changed. None of them clears a flag.
     */
    public LoamMarks withRelic() {
        return new LoamMarks(true, this.attuned, this.shrineX, this.shrineY, this.shrineZ, this.perk, this.shrineDim, this.pitch, this.forge, this.sky);
    }

    /** Overload for callers that don't know the dimension: keeps the stored one, or "loamreach" if none. */
    public LoamMarks withShrine(final int x, final int y, final int z) {
        // A null or empty stored dimension falls back to "loamreach".
        return this.withShrine(x, y, z, this.shrineDim == null || this.shrineDim.isEmpty() ? "loamreach" : this.shrineDim);
    }

    public LoamMarks withShrine(final int x, final int y, final int z, final String dim) {
        // Also sets attuned. A null dim is stored as "", which the codec reads as not stored.
        return new LoamMarks(this.relic, true, x, y, z, this.perk, dim == null ? "" : dim, this.pitch, this.forge, this.sky);
    }

    /**
     * Since 0 means no perk, withPerk(0) clears the drawn perk.
     */
    public LoamMarks withPerk(final int perkId) {
        return new LoamMarks(this.relic, this.attuned, this.shrineX, this.shrineY, this.shrineZ, perkId, this.shrineDim, this.pitch, this.forge, this.sky);
    }

    public LoamMarks withPitch() {
        return new LoamMarks(this.relic, this.attuned, this.shrineX, this.shrineY, this.shrineZ, this.perk, this.shrineDim, true, this.forge, this.sky);
    }

    public LoamMarks withForge() {
        return new LoamMarks(this.relic, this.attuned, this.shrineX, this.shrineY, this.shrineZ, this.perk, this.shrineDim, this.pitch, true, this.sky);
    }

    public LoamMarks withSky() {
        return new LoamMarks(this.relic, this.attuned, this.shrineX, this.shrineY, this.shrineZ, this.perk, this.shrineDim, this.pitch, this.forge, true);
    }
}

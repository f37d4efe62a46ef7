/*
 * An immutable record of a player's purgatory stacks and the home level, position and rotation to
 * return to. Its codec makes every field optional with defaults equal to EMPTY's values, so absent
 * fields decode to zero or an empty level. get returns EMPTY when the player has no mark, and the
 * with methods return changed copies, which must be attached again to take effect.
 */
package dev.anthony.mineversity.lore;

import com.mojang.serialization.Codec;
import com.mojang.serialization.codecs.RecordCodecBuilder;

import net.minecraft.server.level.ServerPlayer;

/** Purgatory stacks on the player and the home position to return to. */
public record PurgatoryMark(int stacks, String homeLevel,
							double x, double y, double z, float yRot, float xRot) {
	public static final PurgatoryMark EMPTY = new PurgatoryMark(0, "", 0, 0, 0, 0, 0);

	/**
	 * An empty map decodes to a mark equal to EMPTY.
	 */
	public static final Codec<PurgatoryMark> CODEC = RecordCodecBuilder.create(instance -> instance.group(
			Codec.INT.optionalFieldOf("stacks", 0).forGetter(PurgatoryMark::stacks),
			Codec.STRING.optionalFieldOf("home_level", "").forGetter(PurgatoryMark::homeLevel),
			Codec.DOUBLE.optionalFieldOf("x", 0D).forGetter(PurgatoryMark::x),
			Codec.DOUBLE.optionalFieldOf("y", 0D).forGetter(PurgatoryMark::y),
			Codec.DOUBLE.optionalFieldOf("z", 0D).forGetter(PurgatoryMark::z),
			Codec.FLOAT.optionalFieldOf("y_rot", 0F).forGetter(PurgatoryMark::yRot),
			Codec.FLOAT.optionalFieldOf("x_rot", 0F).forGetter(PurgatoryMark::xRot)
	).apply(instance, PurgatoryMark::new));

	public static PurgatoryMark get(ServerPlayer player) {
		PurgatoryMark mark = player.getAttached(ModAttachments.PURGATORY);
		return mark == null ? EMPTY : mark;
	}

	/**
	 * Changes only the stacks and keeps the home.
	 */
	public PurgatoryMark withStacks(int stacks) {
		return new PurgatoryMark(stacks, homeLevel, x, y, z, yRot, xRot);
	}

	/**
	 * Replaces the whole home and keeps the stacks.
	 */
	public PurgatoryMark withHome(String level, double x, double y, double z, float yRot, float xRot) {
		return new PurgatoryMark(stacks, level, x, y, z, yRot, xRot);
	}
}

/*
 * Holds a home level name, position and view rotation, read from the player's HONEY attachment.
 * Every codec field is optional, with defaults equal to EMPTY's values, so partial data still
 * decodes.
 */
package dev.anthony.mineversity.world;

import com.mojang.serialization.Codec;
import com.mojang.serialization.codecs.RecordCodecBuilder;

import dev.anthony.mineversity.lore.ModAttachments;

import net.minecraft.server.level.ServerPlayer;

// A stored home level, position and rotation kept on the player as an attachment.
// EMPTY stands in when the player has none.
public record HoneyVisit(String homeLevel, double x, double y, double z, float yRot, float xRot) {
	public static final HoneyVisit EMPTY = new HoneyVisit("", 0.0d, 0.0d, 0.0d, 0.0f, 0.0f);

	/**
	 * A missing key falls back to the same default that EMPTY holds for that field.
	 */
	public static final Codec<HoneyVisit> CODEC = RecordCodecBuilder.create(instance -> instance.group(
			Codec.STRING.optionalFieldOf("home_level", "").forGetter(HoneyVisit::homeLevel),
			Codec.DOUBLE.optionalFieldOf("x", 0.0d).forGetter(HoneyVisit::x),
			Codec.DOUBLE.optionalFieldOf("y", 0.0d).forGetter(HoneyVisit::y),
			Codec.DOUBLE.optionalFieldOf("z", 0.0d).forGetter(HoneyVisit::z),
			Codec.FLOAT.optionalFieldOf("y_rot", 0.0f).forGetter(HoneyVisit::yRot),
			Codec.FLOAT.optionalFieldOf("x_rot", 0.0f).forGetter(HoneyVisit::xRot)
	).apply(instance, HoneyVisit::new));

	/**
	 * Never returns null: a player without the attachment gets EMPTY.
	 */
	public static HoneyVisit get(ServerPlayer player) {
		HoneyVisit visit = player.getAttached(ModAttachments.HONEY);
		return visit == null ? EMPTY : visit;
	}
}

package dev.anthony.mineversity.world;

import com.mojang.serialization.Codec;
import com.mojang.serialization.codecs.RecordCodecBuilder;

import dev.anthony.mineversity.lore.ModAttachments;

import net.minecraft.server.level.ServerPlayer;

// Where a player entered the Tiny World from: home level, position and rotation, kept on the
// player as an attachment. EMPTY stands in when the player has none.
public record TinyVisit(String homeLevel, double x, double y, double z, float yRot, float xRot) {
	public static final TinyVisit EMPTY = new TinyVisit("", 0.0d, 0.0d, 0.0d, 0.0f, 0.0f);

	/** Each key is optional; a missing key falls back to the value EMPTY holds. */
	public static final Codec<TinyVisit> CODEC = RecordCodecBuilder.create(instance -> instance.group(
			Codec.STRING.optionalFieldOf("home_level", "").forGetter(TinyVisit::homeLevel),
			Codec.DOUBLE.optionalFieldOf("x", 0.0d).forGetter(TinyVisit::x),
			Codec.DOUBLE.optionalFieldOf("y", 0.0d).forGetter(TinyVisit::y),
			Codec.DOUBLE.optionalFieldOf("z", 0.0d).forGetter(TinyVisit::z),
			Codec.FLOAT.optionalFieldOf("y_rot", 0.0f).forGetter(TinyVisit::yRot),
			Codec.FLOAT.optionalFieldOf("x_rot", 0.0f).forGetter(TinyVisit::xRot)
	).apply(instance, TinyVisit::new));

	/** Never returns null. A player with no attachment gets EMPTY. */
	public static TinyVisit get(ServerPlayer player) {
		TinyVisit visit = player.getAttached(ModAttachments.TINY);
		return visit == null ? EMPTY : visit;
	}
}

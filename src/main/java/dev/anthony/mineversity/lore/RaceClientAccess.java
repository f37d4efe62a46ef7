package dev.anthony.mineversity.lore;

import java.util.function.BooleanSupplier;
import java.util.function.Supplier;

import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.player.Player;

/** Race checks usable on either side: server players read Lore, other players
 *  fall back to the client-provided suppliers. */
public final class RaceClientAccess {
	/** Supplies the local player's race on the client. */
	public static Supplier<String> localRace = () -> "";
	/** Supplies the local forge state on the client. */
	public static BooleanSupplier localForge = () -> false;

	private RaceClientAccess() {}

	/**
	 * Server players read Lore, which runs ensure. Any other player gets localRace, whichever
	 * player is passed. Null becomes "".
	 */
	public static String raceOf(Player player) {
		if (player instanceof ServerPlayer sp) {
			String race = LoreService.get(sp).race();
			return race == null ? "" : race;
		}
		String race = localRace.get();
		return race == null ? "" : race;
	}

	public static boolean is(Player player, String race) {
		// Case-insensitive; a null race is never matched.
		return race != null && race.equalsIgnoreCase(raceOf(player));
	}

	/** Reads the forge state from {@link #localForge}. */
	public static boolean portableAnvil() {
		return localForge.getAsBoolean();
	}
}

package dev.anthony.mineversity.effect;

import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.tags.DamageTypeTags;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.damagesource.DamageTypes;
import net.minecraft.world.entity.LivingEntity;

/**
 * Drunk's buffered damage. Each hit a player takes while drunk is recorded and withheld;
 * the total lands on the drinker as one magic burst the moment Drunk ends.
 */
public final class DrunkBank {
	private static final Map<UUID, Float> STORED = new ConcurrentHashMap<>();
	private static final Map<UUID, Boolean> ACTIVE = new ConcurrentHashMap<>();
	/**
	 * Set only while a payout is landing, so absorb lets the burst through instead of banking it
	 * again.
	 */
	private static final ThreadLocal<Boolean> PAYING = ThreadLocal.withInitial(() -> false);

	private DrunkBank() {
	}

	/** Returns true if the hit was withheld (folded into the bank); false to let it land normally. */
	public static boolean absorb(LivingEntity target, DamageSource source, float amount) {
		// Zero or negative hits are never banked.
		if (PAYING.get() || amount <= 0) return false;
		if (!target.hasEffect(ModEffects.DRUNK)) return false;

		if (target instanceof ServerPlayer player) {
			// Invulnerable players and void or kill damage always land normally and are never
			// banked.
			if (player.getAbilities().invulnerable || skips(source)) return false;
			// The first hit creates the entry; later hits add to it.
			STORED.merge(player.getUUID(), amount, Float::sum);
			return true;
		}
		// Only players bank damage; other drinkers take their hits as they come.
		return false;
	}

	/**
	 * Forgets both the owed total and the drunk mark without paying anything.
	 */
	public static void discard(ServerPlayer player) {
		java.util.UUID id = player.getUUID();
		STORED.remove(id);
		ACTIVE.remove(id);
	}

	public static void tick(ServerPlayer player) {
		UUID id = player.getUUID();
		boolean drunk = player.hasEffect(ModEffects.DRUNK);
		// The ACTIVE mark records that this player was drunk on a tick, so the payout fires once,
		// on the first tick after Drunk ends.
		if (drunk) {
			ACTIVE.put(id, true);
			return;
		}
		// With no mark there is nothing to settle. Removing the mark also stops a second payout.
		if (ACTIVE.remove(id) == null) return;

		Float owed = STORED.remove(id);
		// The debt has already been removed, so a dead or non-positive balance is simply dropped.
		if (owed == null || owed <= 0 || !player.isAlive()) return;
		if (!(player.level() instanceof ServerLevel level)) return;

		// The finally block clears the flag even if the hurt call throws, so later hits still
		// bank.
		PAYING.set(true);
		try {
			player.hurtServer(level, level.damageSources().magic(), owed);
		} finally {
			PAYING.set(false);
		}
	}

	private static boolean skips(DamageSource source) {
		return source.is(DamageTypeTags.BYPASSES_INVULNERABILITY)
				|| source.is(DamageTypes.FELL_OUT_OF_WORLD)
				|| source.is(DamageTypes.GENERIC_KILL);
	}
}

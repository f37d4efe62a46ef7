package dev.anthony.mineversity.item;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.phys.Vec3;

/**
 * The cloud_boots let the wearer jump again in mid-air, twice before landing.
 */
public final class CloudJump {
	/**
	 * Vertical speed set by an air jump.
	 */
	private static final double LIFT = 0.69;

	/**
	 * Keys carry a "c:" or "s:" prefix so client and server state do not mix when both run in one
	 * process.
	 */
	private static final Map<String, Integer> AIR = new ConcurrentHashMap<>();

	/**
	 * Records the previous tick's jump input, so only a new press counts.
	 */
	private static final Map<String, Boolean> HELD = new ConcurrentHashMap<>();

	private CloudJump() {
	}

	/**
	 * Server-side tick, driven by the player's last client jump input.
	 */
	public static void tickServer(ServerPlayer player) {
		tick(player, player.getLastClientInput().jump());
	}

	/**
	 * Client-side tick with the local jump key state.
	 */
	public static void tickClient(Player player, boolean jumping) {
		tick(player, jumping);
	}

	private static void tick(Player player, boolean jumping) {
		if (player == null || ModItems.CLOUD_BOOTS == null) {
			return;
		}
		String key = (player.level().isClientSide() ? "c:" : "s:") + player.getUUID();
		boolean wearing = player.getItemBySlot(EquipmentSlot.FEET).is(ModItems.CLOUD_BOOTS);
		if (!wearing) {
			// Without boots, air jumps reset. The held state is still recorded, so putting boots
			// on mid-press gives no jump.
			AIR.put(key, 0);
			HELD.put(key, jumping);
			return;
		}
		if (player.onGround()) {
			/*
			 * Landing gives back two air jumps.
			 */
			AIR.put(key, 2);
		} else {
			/*
			 * Triggered by a fresh press of the jump key, not by the player's motion.
			 */
			if (jumping && !HELD.getOrDefault(key, false) && AIR.getOrDefault(key, 0) > 0) {
				Vec3 velocity = player.getDeltaMovement();
				/*
				 * Keep the horizontal motion rather than zeroing it, so the player can still
				 * steer.
				 */
				player.setDeltaMovement(velocity.x, LIFT, velocity.z);
				// Fall damage then counts only from the height of this air jump.
				player.resetFallDistance();
				player.syncVelocity = true;
				// The entry must exist here, because the condition above required a count above
				// zero.
				AIR.put(key, AIR.get(key) - 1);
			}
		}
		HELD.put(key, jumping);
	}
}

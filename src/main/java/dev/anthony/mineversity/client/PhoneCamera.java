package dev.anthony.mineversity.client;

import com.mojang.blaze3d.pipeline.RenderTarget;

import dev.anthony.mineversity.client.screen.PhoneScreen;
import dev.anthony.mineversity.network.PhoneActionPayload;

import net.fabricmc.fabric.api.client.networking.v1.ClientPlayNetworking;
import net.minecraft.client.Minecraft;
import net.minecraft.client.Screenshot;
import net.minecraft.network.chat.Component;

/**
 * The phone's camera: closes any open screen, waits a few ticks, saves a screenshot with the vanilla
 * {@code Screenshot.grab}, then reports the file name to the server.
 */
public final class PhoneCamera {
	/**
	 * -1 means no shot is pending. 0 to 5 is the countdown.
	 */
	private static int wait = -1;
	/**
	 * Added to the name so two shots in the same millisecond still get different files.
	 */
	private static int seq;

	private PhoneCamera() {
	}

	/** Closes any screen and schedules a shot a few ticks later. */
	public static void take(Minecraft mc) {
		if (mc == null) {
			return;
		}
		wait = 5;                  // ticks to wait before the shot
		mc.setScreenAndShow(null); // so no screen ends up in the shot
	}

	/** Called from the client tick; fires the screenshot once the wait has run out. */
	public static void tick(Minecraft mc) {
		if (wait < 0) {
			return;
		}
		if (mc.gui.screen() != null) { // something reopened a screen mid-capture; drop it
			wait = -1;
			return;
		}
		// Starting from 5, this counts down on five ticks and the shot fires on the sixth.
		if (wait > 0) {
			wait--;
			return;
		}
		// Cleared before shooting, so each take() produces at most one capture.
		wait = -1;
		shoot(mc);
	}

	private static void shoot(Minecraft mc) {
		RenderTarget target = mc.gameRenderer.mainRenderTarget();
		if (target == null) {
			return;
		}
		String name = "phone-" + System.currentTimeMillis() + "-" + (seq++) + ".png";
		// mc.execute moves the result handling onto the client thread. A null message is treated
		// as empty and so counts as no shot.
		Screenshot.grab(mc.gameDirectory, name, target, 1, (Component msg) -> mc.execute(() -> {
			// Only a message naming the file counts as a saved shot.
			String text = msg == null ? "" : msg.getString();
			if (!text.contains(name)) {
				return;
			}
			// Open the phone on the camera tab next and tell the server about the new photo.
			PhoneScreen.nextTab = PhoneScreen.CAMERA;
			ClientPlayNetworking.send(new PhoneActionPayload("photo", name));
		}));
	}
}

package dev.anthony.mineversity.client;

import com.mojang.blaze3d.platform.NativeImage;

import dev.anthony.mineversity.Mineversity;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.texture.DynamicTexture;
import net.minecraft.resources.Identifier;

/**
 * Gallery support: turns a screenshot saved in the game's screenshot folder into a small dynamic texture registered under
 * the mod's namespace, and caches it.
 */
public final class PhonePhotos {
	/**
	 * Cached by file name so each screenshot is read and uploaded once.
	 */
	private static final Map<String, Identifier> READY = new HashMap<>();
	/**
	 * A name that failed once is never read again. A missing file, by contrast, returns null
	 * without being added here, so it is retried later.
	 */
	private static final Set<String> FAILED = new HashSet<>();

	private PhonePhotos() {
	}

	/**
	 * The registered texture for a saved screenshot, or {@code null} if it cannot be loaded (missing or unreadable). The
	 * screenshot is downscaled to a fixed thumbnail so a full-resolution capture never sits in the texture manager.
	 */
	public static Identifier get(Minecraft mc, String name) {
		if (mc == null || name == null || FAILED.contains(name)) {
			return null;
		}
		Identifier id = READY.get(name);
		if (id != null) {
			return id;
		}
		File file = new File(new File(mc.gameDirectory, "screenshots"), name);
		if (!file.isFile()) {
			return null;
		}
		try (InputStream in = new FileInputStream(file)) {
			NativeImage full = NativeImage.read(in);
			// Fixed 72 by 40 thumbnail.
			int tw = 72;
			int th = 40;
			NativeImage small = new NativeImage(tw, th, false);
			int fw = Math.max(1, full.getWidth());
			int fh = Math.max(1, full.getHeight());
			for (int y = 0; y < th; y++) {
				for (int x = 0; x < tw; x++) {
					// Nearest-pixel sampling. For a 1920-wide shot, x = 71 reads 71 * 1920 / 72 =
					// 1893. The min keeps indices inside the image.
					int sx = Math.min(fw - 1, x * fw / tw);
					int sy = Math.min(fh - 1, y * fh / th);
					small.setPixel(x, y, full.getPixel(sx, sy));
				}
			}
			full.close();
			DynamicTexture texture = new DynamicTexture(() -> "phone " + name, small);
			texture.upload();
			// Lowercases and collapses every run of other characters to one underscore, so
			// "phone-1-0.png" becomes "phone_1_0_png".
			String safe = name.toLowerCase(Locale.ROOT).replaceAll("[^a-z0-9]+", "_");
			if (safe.isEmpty()) {
				safe = "shot";
			}
			id = Mineversity.id("phone/shot/" + safe);
			mc.getTextureManager().register(id, texture);
			READY.put(name, id);
			return id;
		} catch (Exception ignored) {
			// Any read, scale or upload error marks the name failed.
			FAILED.add(name);
			return null;
		}
	}
}

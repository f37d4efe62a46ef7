package dev.anthony.mineversity.client;

import dev.anthony.mineversity.lore.ModAttachments;
import dev.anthony.mineversity.planet.PlanetMeter;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphicsExtractor;

/** Draws the {@link PlanetMeter} gauge above the hotbar: a 0-100 bar in the meter's color, shown only while the meter
 *  asks to be shown. */
public final class PlanetHud {

	private PlanetHud() {
	}

	public static void draw(GuiGraphicsExtractor gui, Minecraft mc) {
		if (mc.player == null) return;
		PlanetMeter meter = mc.player.getAttached(ModAttachments.PLANET_METER);
		if (meter == null || !meter.show()) return;
		int w = mc.getWindow().getGuiScaledWidth();
		int h = mc.getWindow().getGuiScaledHeight();
		// Centers the 80-pixel bar on screen.
		int gx = w / 2 - 40;
		int gy = h - 49; // just above the health and hunger row
		// Moves up one row when the armor row is visible, so the bar doesn't cover it.
		if (mc.player.getArmorValue() > 0) gy -= 10;
		// The dark 80 by 4 track goes first, so the colored fill draws over it.
		gui.fill(gx, gy, gx + 80, gy + 4, 0xFF202020);
		// Maps 0-100 onto 0-80 pixels and clamps, so 50 gives 40 pixels and 130 still gives 80.
		int fill = Math.max(0, Math.min(80, Math.round(meter.value() / 100f * 80f)));
		if (fill > 0) gui.fill(gx, gy, gx + fill, gy + 4, meter.color());
	}
}

/*
 * Checks how PlanetHud draws the synced planet meter. It draws nothing while the meter's last flag
 * is false. Otherwise it draws two fills: an 80 x 4 dark background and a bar in the meter's
 * colour scaled by the value out of 100. The fills helper records every fill call in order, so the
 * expected rectangles can be compared directly.
 */
package dev.anthony.mineversity.client;

import static org.junit.jupiter.api.Assertions.assertEquals;

import dev.anthony.mineversity.TestServer;
import dev.anthony.mineversity.lore.ModAttachments;
import dev.anthony.mineversity.planet.PlanetMeter;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphicsExtractor;

import org.junit.jupiter.api.Test;

class PlanetHudTest {
    @Test
    void planetGaugeShowsTheSyncedMeterAsAClampedBarOnlyWhileAskedTo() {
        Minecraft client = ClientSide.joinAs(TestServer.player("PlanetGaugeWatcher"));
        // The bar is 80 wide and centred horizontally, sitting 49 above the bottom. On a 320-wide
        // window, for example, x = 160 - 40 = 120.
        int x = client.getWindow().getGuiScaledWidth() / 2 - 40;
        int y = client.getWindow().getGuiScaledHeight() - 49;
        client.player.setAttached(ModAttachments.PLANET_METER, new PlanetMeter(50.0F, 0xFF33AA33, false));
        assertEquals(List.of(), fills(client));

        client.player.setAttached(ModAttachments.PLANET_METER, new PlanetMeter(50.0F, 0xFF33AA33, true));
        // The first fill is the full-width background. At 50 the coloured bar spans 80 * 50 / 100
        // = 40.
        assertEquals(List.of(List.of(x, y, x + 80, y + 4, 0xFF202020), List.of(x, y, x + 40, y + 4, 0xFF33AA33)),
                fills(client));
        client.player.setAttached(ModAttachments.PLANET_METER, new PlanetMeter(130.0F, 0xFF33AA33, true));
        assertEquals(List.of(x, y, x + 80, y + 4, 0xFF33AA33), fills(client).get(1), "past 100 the bar stays full");
    }

    /**
     * An anonymous extractor records each fill as [x0, y0, x1, y1, color] in call order instead of
     * drawing it.
     */
    private static List<List<Integer>> fills(Minecraft client) {
        List<List<Integer>> fills = new ArrayList<>();
        PlanetHud.draw(new GuiGraphicsExtractor(320, 240) {
            @Override
            public void fill(int x0, int y0, int x1, int y1, int color) {
                fills.add(List.of(x0, y0, x1, y1, color));
            }
        }, client);
        return fills;
    }
}

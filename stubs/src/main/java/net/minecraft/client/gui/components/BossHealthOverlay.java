// Stand-in for Minecraft's BossHealthOverlay: the boss bars the server shows this client, extracted at the top of the HUD.
package net.minecraft.client.gui.components;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.UUID;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.renderer.RenderPipelines;
import net.minecraft.resources.Identifier;
import net.minecraft.world.BossEvent;

public class BossHealthOverlay {
    private static final int BAR_WIDTH = 182, BAR_HEIGHT = 5;
    private final Map<UUID, BossEvent> events = new LinkedHashMap<>();

    /** The server showed the bar to this client (in process the client reads the server's bar itself). */
    public void add(BossEvent event) {
        events.put(event.getId(), event);
    }

    public void remove(UUID id) {
        events.remove(id);
    }

    /** A new connection starts with no bars. */
    public void reset() {
        events.clear();
    }

    /** Each bar with its name above it, stacked down from the top. */
    public void extractRenderState(GuiGraphicsExtractor graphics) {
        int y = 12;
        for (BossEvent event : events.values()) {
            int x = graphics.guiWidth() / 2 - BAR_WIDTH / 2;
            extractBar(graphics, x, y, event);
            graphics.text(Minecraft.getInstance().font, event.getName(), graphics.guiWidth() / 2, y - 9, 0xFFFFFFFF, true);
            y += 19;
        }
    }

    private void extractBar(GuiGraphicsExtractor graphics, int x, int y, BossEvent event) {
        String color = event.getColor().name().toLowerCase(java.util.Locale.ROOT);
        graphics.blitSprite(RenderPipelines.GUI_TEXTURED, Identifier.withDefaultNamespace("boss_bar/" + color + "_background"),
                x, y, BAR_WIDTH, BAR_HEIGHT);
        int width = (int) (event.getProgress() * (BAR_WIDTH + 1));
        if (width > 0) {
            graphics.blitSprite(RenderPipelines.GUI_TEXTURED, Identifier.withDefaultNamespace("boss_bar/" + color + "_progress"),
                    x, y, width, BAR_HEIGHT);
        }
    }
}

// Stand-in for Minecraft's Hud: the in-game overlay, extracted each frame (camera overlays, hearts, boss bars, Fabric's HUD elements); drawing does nothing.
package net.minecraft.client.gui;

import net.fabricmc.fabric.api.client.rendering.v1.hud.HudElementRegistry;
import net.minecraft.client.DeltaTracker;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.components.BossHealthOverlay;
import net.minecraft.client.renderer.RenderPipelines;
import net.minecraft.resources.Identifier;
import net.minecraft.util.Mth;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.player.Player;

public class Hud {
    public enum HeartType { CONTAINER, NORMAL, POISIONED, WITHERED, ABSORBING, FROZEN }

    private final BossHealthOverlay bossOverlay = new BossHealthOverlay();
    private boolean hidden;

    public boolean isHidden() {
        return hidden;
    }

    public void setHidden(boolean hidden) {
        this.hidden = hidden;
    }

    public BossHealthOverlay getBossOverlay() {
        return bossOverlay;
    }

    /** One frame of the HUD; nothing while it is hidden. */
    public void extractRenderState(GuiGraphicsExtractor graphics, DeltaTracker deltaTracker) {
        if (hidden) return;
        Minecraft minecraft = Minecraft.getInstance();
        extractCameraOverlays(graphics, deltaTracker);
        if (minecraft.player != null) extractHearts(graphics, minecraft.player);
        bossOverlay.extractRenderState(graphics);
        HudElementRegistry.elements().values().forEach(element -> element.render(graphics, deltaTracker));
    }

    /** What covers the view (a worn pumpkin, the vignette, portal or freezing overlays). */
    private void extractCameraOverlays(GuiGraphicsExtractor graphics, DeltaTracker deltaTracker) {
    }

    /** A container heart for each two points of maximum health, rows of ten above the hotbar, filled up to the health. */
    private void extractHearts(GuiGraphicsExtractor graphics, Player player) {
        HeartType type = player.hasEffect(MobEffects.POISON) ? HeartType.POISIONED
                : player.hasEffect(MobEffects.WITHER) ? HeartType.WITHERED : HeartType.NORMAL;
        int health = Mth.ceil(player.getHealth());
        int hearts = Mth.ceil(player.getMaxHealth() / 2.0F);
        int left = graphics.guiWidth() / 2 - 91, top = graphics.guiHeight() - 39;
        for (int i = 0; i < hearts; i++) {
            int x = left + i % 10 * 8, y = top - i / 10 * 10;
            extractHeart(graphics, HeartType.CONTAINER, x, y, false, false, false);
            if (i * 2 < health) extractHeart(graphics, type, x, y, false, false, i * 2 + 1 == health);
        }
    }

    private void extractHeart(GuiGraphicsExtractor graphics, HeartType type, int x, int y, boolean hardcore, boolean blinking,
            boolean half) {
        String name = type.name().toLowerCase(java.util.Locale.ROOT) + (half ? "_half" : "_full");
        graphics.blitSprite(RenderPipelines.GUI_TEXTURED, Identifier.withDefaultNamespace("hud/heart/" + name), x, y, 9, 9);
    }
}

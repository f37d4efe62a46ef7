/*
 * Draws extra HUD elements at the end of each HUD render-state pass, reading values held in static
 * fields of RaceHudClient. With no screen open it draws the active-skill label left of the hotbar.
 * It then draws a row of flight stamina feathers and a darkness readout for the demon bar, and
 * finally hands off to PlanetHud. Both bars share a base height that rises when the player has
 * armor.
 */
package dev.anthony.mineversity.mixin;

import dev.anthony.mineversity.Mineversity;
import dev.anthony.mineversity.client.MineversityClient;
import dev.anthony.mineversity.client.PlanetHud;
import dev.anthony.mineversity.client.RaceHudClient;
import dev.anthony.mineversity.skill.ModSkills;

import java.util.Locale;

import net.minecraft.client.DeltaTracker;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.Hud;
import net.minecraft.client.renderer.RenderPipelines;
import net.minecraft.resources.Identifier;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Mixin(Hud.class)
public class HudRaceMixin {
    @Inject(method = "extractRenderState", at = @At("TAIL"))
    private void mineversity$raceBars(GuiGraphicsExtractor graphics, DeltaTracker delta, CallbackInfo ci) {
        Minecraft minecraft = Minecraft.getInstance();
        // Nothing is drawn without a player or while the HUD is hidden.
        if (minecraft.player == null || ((Hud) (Object) this).isHidden()) return;
        if (minecraft.gui.screen() == null) {
            activeSkill(graphics, minecraft);
        }
        int screenWidth = minecraft.getWindow().getGuiScaledWidth();
        int screenHeight = minecraft.getWindow().getGuiScaledHeight();
        // The bars start 10 pixels right of screen centre; with screen height 240, y is 190, or
        // 180 when armor is worn.
        int right = screenWidth / 2 + 10;
        int y = screenHeight - 50;
        if (minecraft.player.getArmorValue() > 0) y -= 10;

        // A negative feather count hides the stamina row entirely.
        if (RaceHudClient.feathers >= 0) {
            // A null race counts as empty, which selects the fairy texture.
            String race = RaceHudClient.race == null ? "" : RaceHudClient.race;
            Identifier texture = Mineversity.id(
                    "angel".equals(race) ? "textures/gui/hud/9x9/fly_stamina_angel.png"
                            : "textures/gui/hud/9x9/fly_stamina_fairy.png");
            for (int i = 0; i < 5; i++) {
                int x = right + i * 9;
                // Filled slots use the texture and the rest are dark grey squares; with 3
                // feathers, slots 0 to 2 are textured and 3 to 4 are grey.
                if (i < RaceHudClient.feathers) {
                    graphics.blit(RenderPipelines.GUI_TEXTURED, texture, x, y - 2, 0, 0, 9, 9, 9, 9);
                } else {
                    graphics.fill(x, y - 2, x + 9, y + 7, 0xFF3A3A3A);
                }
            }
        }
        if (RaceHudClient.demonBar) {
            // Locale.ROOT keeps a dot as the decimal separator, so 0.5 always prints as "0.50".
            String darkness = String.format(Locale.ROOT, "%.2f", RaceHudClient.darkness);
            int totalWidth = 9 + 2 + minecraft.font.width(darkness);
            // Right-aligns the 9-pixel icon, 2-pixel gap and text so the readout ends 90 pixels
            // right of centre.
            int start = screenWidth / 2 + 90 - totalWidth;
            graphics.blit(RenderPipelines.GUI_TEXTURED,
                    Mineversity.id("textures/gui/hud/9x9/demon_bar_icon.png"),
                    start, y - 12, 0, 0, 9, 9, 9, 9);
            graphics.text(minecraft.font, darkness, start + 11, y - 10, 0xFFB06CFF, true);
        }
        PlanetHud.draw(graphics, minecraft);
    }

    private static void activeSkill(GuiGraphicsExtractor graphics, Minecraft minecraft) {
        String active = RaceHudClient.activeSkill == null ? "" : RaceHudClient.activeSkill;
        String skillName = ModSkills.displayName(active);
        // An empty display name from ModSkills means no usable skill, which switches the text to
        // "No skill" and the colour to grey.
        boolean enabled = !skillName.isEmpty();
        String key = MineversityClient.USE_SKILL.getTranslatedKeyMessage().getString();
        String text = enabled ? key + "  " + skillName : "No skill";

        int screenWidth = minecraft.getWindow().getGuiScaledWidth();
        int screenHeight = minecraft.getWindow().getGuiScaledHeight();
        // The label is right-aligned to end 4 pixels left of a point 120 pixels left of centre;
        // its width limit never drops below 40 and x never below 2.
        int offhandX = screenWidth / 2 - 120;
        int maxWidth = Math.max(40, offhandX - 4);
        text = fit(minecraft.font, text, maxWidth);
        int x = Math.max(2, offhandX - 4 - minecraft.font.width(text));
        graphics.text(minecraft.font, text, x, screenHeight - 16,
                enabled ? 0xFFFFD76A : 0xFFAAAAAA, true);
    }

    /**
     * Trims one character at a time until the text plus "..." fits; if even the ellipsis is too
     * wide, only "..." is returned.
     */
    private static String fit(Font font, String value, int maxWidth) {
        if (font.width(value) <= maxWidth) return value;
        String suffix = "...";
        String base = value;
        int keep = maxWidth - font.width(suffix);
        if (keep <= 0) return suffix;
        while (!base.isEmpty() && font.width(base) > keep) base = base.substring(0, base.length() - 1);
        return base + suffix;
    }
}

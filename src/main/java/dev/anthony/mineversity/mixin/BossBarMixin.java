/*
 * Takes over drawing of each boss bar at the start of extractBar, then cancels so vanilla draws
 * nothing. It draws a dark border one pixel outside the bar, then a track, then a progress fill
 * tinted by color() with a top row brightened by lighten(), and last the divider lines whose count
 * comes from notches(). Later fills paint over earlier ones.
 */
package dev.anthony.mineversity.mixin;

import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.components.BossHealthOverlay;
import net.minecraft.world.BossEvent;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Unique;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

/**
 * Paints the boss bar as a stroked panel: a fill in the boss colour with a
 * lighter top edge, and notches. Replaces the vanilla bar entirely.
 */
@Mixin(BossHealthOverlay.class)
public class BossBarMixin {

    /**
     * Bar size in pixels.
     */
    @Unique private static final int WIDTH = 182, HEIGHT = 5;

    @Inject(method = "extractBar(Lnet/minecraft/client/gui/GuiGraphicsExtractor;IILnet/minecraft/world/BossEvent;)V", at = @At("HEAD"), cancellable = true)
    private void mineversity$paintedBar(GuiGraphicsExtractor graphics, int x, int y, BossEvent boss, CallbackInfo ci) {
        int tint = color(boss.getColor());
        //ornate stroke
        graphics.fill(x - 1, y - 1, x + WIDTH + 1, y + HEIGHT + 1, 0xFF12141A);
        //track
        graphics.fill(x, y, x + WIDTH, y + HEIGHT, 0xFF2A241C);
        //fill, with a brighter top edge
        int width = Math.round(boss.getProgress() * WIDTH);
        // Width is progress times 182, rounded. For example, progress 0.5 gives 91, and progress 0
        // gives 0, which skips both fills. OR-ing 0xFF000000 adds full alpha to the RGB-only tint.
        if (width > 0) {
            graphics.fill(x, y, x + width, y + HEIGHT, 0xFF000000 | tint);
            graphics.fill(x, y, x + width, y + 1, 0xFF000000 | lighten(tint));
        }
        //notches
        int notches = notches(boss.getOverlay());
        // A count of 0 or 1 draws no dividers.
        if (notches > 1) {
            for (int i = 1; i < notches; i++) {
                // Integer division spreads notches-1 dividers evenly. With 6 notches, i=1 lands at
                // x+30 and i=5 at x+151.
                int notchX = x + WIDTH * i / notches;
                graphics.fill(notchX, y, notchX + 1, y + HEIGHT, 0xFF12141A);
            }
        }
        ci.cancel();
    }

    @Unique
    private static int notches(BossEvent.BossBarOverlay overlay) {
        return switch (overlay) {
            case NOTCHED_6 -> 6;
            case NOTCHED_10 -> 10;
            case NOTCHED_12 -> 12;
            case NOTCHED_20 -> 20;
            // PROGRESS and any other overlay give 0, so that bar is drawn plain.
            default -> 0;
        };
    }

    @Unique
    private static int color(BossEvent.BossBarColor color) {
        // Returns 24-bit RGB without alpha.
        return switch (color) {
            case PINK -> 0xFF7AB8;
            case BLUE -> 0x4C8DFF;
            case RED -> 0xE23B3B;
            case GREEN -> 0x3DDC6A;
            case YELLOW -> 0xF0C14A;
            case PURPLE -> 0xB45CFF;
            case WHITE -> 0xF4F7FF;
        };
    }

    @Unique
    private static int lighten(int rgb) {
        // Adds 70 to each channel, capped at 255. For example, RED 0xE23B3B gives 226+70 capped to
        // 255, 59+70=129, and 129, so 0xFF8181.
        int r = Math.min(255, ((rgb >> 16) & 0xFF) + 70);
        int g = Math.min(255, ((rgb >> 8) & 0xFF) + 70);
        int b = Math.min(255, (rgb & 0xFF) + 70);
        return (r << 16) | (g << 8) | b;
    }
}

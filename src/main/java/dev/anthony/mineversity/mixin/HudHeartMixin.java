/*
 * Redraws the player's HUD hearts and adds overlays over the camera view, based on which mod
 * effects the client player has. Each heart drawn by extractHeart passes through three hooks. The
 * variable modifier can turn normal and poisoned hearts into withered ones. The HEAD injection can
 * draw an animated Static or Burning sprite, or a Drown sprite, and cancel vanilla drawing of that
 * heart. The RETURN injection lays a red tint over the heart under Bleed. A separate hook at the
 * end of the camera overlays draws the gun ammo counter and the Static screen overlay.
 */
package dev.anthony.mineversity.mixin;

import dev.anthony.mineversity.Mineversity;
import dev.anthony.mineversity.effect.ModEffects;
import dev.anthony.mineversity.item.GunItem;

import net.minecraft.client.DeltaTracker;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.Hud;
import net.minecraft.client.renderer.RenderPipelines;
import net.minecraft.resources.Identifier;
import net.minecraft.util.ARGB;
import net.minecraft.world.item.ItemStack;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.ModifyVariable;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

/**
 * Effect-specific heart sprites, the gun ammo counter and the static screen overlay.
 */
@Mixin(Hud.class)
public class HudHeartMixin {
    @Inject(method = "extractHeart", at = @At("HEAD"), cancellable = true)
    private void mineversity$drownHearts(GuiGraphicsExtractor graphics, Hud.HeartType heartType, int x,
                                         int y, boolean hardcore, boolean blink, boolean half,
                                         CallbackInfo ci) {
        Minecraft minecraft = Minecraft.getInstance();
        // Without a client player there are no effects to read, so vanilla draws the heart
        // unchanged.
        if (minecraft.player == null) return;
        // Container and absorption hearts keep their own look.
        if (heartType == Hud.HeartType.CONTAINER || heartType == Hud.HeartType.ABSORBING) return;

        // Static is checked before Burning, so a player with both effects gets the static sprites.
        String variant = null;
        if (minecraft.player.hasEffect(ModEffects.STATIC)) {
            variant = "static";
        } else if (minecraft.player.hasEffect(ModEffects.BURNING)) {
            variant = "burning";
        }
        if (variant != null) {
            // Three frames, offset per heart by its x position.
            int frame = Math.floorMod(minecraft.player.tickCount / 3 + x, 3);
            // Hardcore hearts drop the blinking state, so a blinking hardcore half heart becomes
            // "hardcore_half", while a blinking normal full heart becomes "full_blinking".
            String state = hardcore ? "hardcore_" + (half ? "half" : "full")
                    : blink ? (half ? "half" : "full") + "_blinking"
                    : half ? "half" : "full";
            // Builds ids such as "hud/heart/burning_half_blinking_2", drawn at the 9 by 9 size of
            // a heart slot.
            graphics.blitSprite(RenderPipelines.GUI_TEXTURED,
                    Mineversity.id("hud/heart/" + variant + "_" + state + "_" + frame), x, y, 9, 9);
            // Cancelling keeps vanilla from drawing its own heart over the replacement sprite.
            ci.cancel();
            return;
        }
        // Drown sprites have no animation frames, and unlike the branch above they can combine
        // hardcore and blinking, as in "drown_hardcore_half_blinking".
        if (!minecraft.player.hasEffect(ModEffects.DROWN)) return;
        String suffix = hardcore ? "hardcore_" : "";
        String half_suffix = half ? "half" : "full";
        String blink_suffix = blink ? "_blinking" : "";
        graphics.blitSprite(RenderPipelines.GUI_TEXTURED,
                Mineversity.id("hud/heart/drown_" + suffix + half_suffix + blink_suffix), x, y, 9, 9);
        ci.cancel();
    }

    /**
     * Injected at TAIL, so the ammo counter and the static overlay are drawn over vanilla's camera
     * overlays.
     */
    @Inject(method = "extractCameraOverlays", at = @At("TAIL"))
    private void mineversity$staticOverlay(GuiGraphicsExtractor graphics, DeltaTracker delta, CallbackInfo ci) {
        Minecraft minecraft = Minecraft.getInstance();
        if (minecraft.player != null) {
            ItemStack held = minecraft.player.getMainHandItem();
            // The off hand is only consulted when the main hand holds no gun, so a gun in the main
            // hand wins.
            if (!(held.getItem() instanceof GunItem)) held = minecraft.player.getOffhandItem();
            if (held.getItem() instanceof GunItem gun) {
                // Shows loaded rounds over capacity, such as "3/6", 4 pixels from the left edge
                // and 36 pixels above the bottom.
                graphics.text(minecraft.font, gun.loaded(held) + "/" + gun.capacity(), 4,
                        graphics.guiHeight() - 36, 0xFFE7D7B0, true);
            }
        }
        if (minecraft.player == null || !minecraft.player.hasEffect(ModEffects.STATIC)) return;
        // Four frames, each shown for two ticks; tickCount 13 gives 13 / 2 = 6, and floorMod(6, 4)
        // = 2.
        int frame = Math.floorMod(minecraft.player.tickCount / 2, 4);
        // The 256 by 256 texture is stretched over the whole GUI, tinted white with 0.7 alpha so
        // the view shows through.
        graphics.blit(RenderPipelines.GUI_TEXTURED,
                Mineversity.id("textures/misc/static_overlay_" + frame + ".png"),
                0, 0, 0.0f, 0.0f, graphics.guiWidth(), graphics.guiHeight(),
                256, 256, 256, 256, ARGB.white(0.7f));
    }

    /**
     * Injected at RETURN so the tint lands on top of the heart vanilla has just drawn.
     */
    @Inject(method = "extractHeart", at = @At("RETURN"))
    private void mineversity$bleedHearts(GuiGraphicsExtractor graphics, Hud.HeartType heartType, int x,
                                         int y, boolean hardcore, boolean blink, boolean half,
                                         CallbackInfo ci) {
        Minecraft minecraft = Minecraft.getInstance();
        if (minecraft.player == null || !minecraft.player.hasEffect(ModEffects.BLEED)) return;
        if (heartType == Hud.HeartType.CONTAINER || heartType == Hud.HeartType.ABSORBING) return;
        // The 0xA0 alpha gives a partly see-through red square over the 9 by 9 heart.
        graphics.fill(x, y, x + 9, y + 9, 0xA0C01018);
    }

    // Under the black plague, normal and poisoned hearts are drawn as withered ones.
    @ModifyVariable(method = "extractHeart", at = @At("HEAD"), argsOnly = true)
    private Hud.HeartType mineversity$blackHearts(Hud.HeartType heartType) {
        Minecraft minecraft = Minecraft.getInstance();
        if (minecraft.player != null && minecraft.player.hasEffect(ModEffects.BLACK_PLAGUE)
                && (heartType == Hud.HeartType.NORMAL || heartType == Hud.HeartType.POISIONED)) {
            // The returned value replaces the heartType argument for the rest of the call.
            return Hud.HeartType.WITHERED;
        }
        return heartType;
    }
}

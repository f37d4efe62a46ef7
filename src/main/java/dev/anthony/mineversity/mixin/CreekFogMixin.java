package dev.anthony.mineversity.mixin;

import dev.anthony.mineversity.world.Creek;

import net.minecraft.client.Minecraft;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.renderer.fog.FogData;
import net.minecraft.client.renderer.fog.FogRenderer;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

/**
 * Fog for the Creek: thicker and tinted.
 *
 * <p>It fades in and out over ~4 seconds.
 */
@Mixin(FogRenderer.class)
public class CreekFogMixin {

    /**
     * One full fade from 0 to 1 or back lasts 4000 ms.
     */
    private static final float FADE_MS = 4000F;

    /**
     * The fade state is static and shared by every FogRenderer on the client.
     */
    private static boolean started;
    private static float from;
    private static float shown;
    private static long fromMs;
    /**
     * -1 is never a real target; the first call sets goal through started.
     */
    private static float goal = -1F;

    @Inject(method = "setupFog", at = @At("RETURN"))
    private void mineversity$creekHaze(CallbackInfoReturnable<FogData> cir) {
        Minecraft mc = Minecraft.getInstance();
        ClientLevel level = mc.level;
        float target = 0F;
        if (level != null && mc.player != null
                && level.getBiome(mc.player.blockPosition()).is(Creek.KEY)) {
            // 13000..23000 in the day ticks is the night arc; the haze only
            // shows outside it.
            int t = (int) Math.floorMod(level.getOverworldClockTime(), 24_000L);
            // For example t = 6000 gives 1 (haze) and t = 18000 gives 0.
            target = (t < 13_000 || t >= 23_000) ? 1F : 0F;
        }
        // The fade runs on every call, even outside the Creek, so leaving it fades out instead of
        // cutting off.
        float k = fade(target);
        // Below 0.02 the change would barely show, so vanilla fog is left untouched.
        if (k < 0.02F) return; // barely faded in: leave vanilla fog as it is
        FogData f = cir.getReturnValue();
        if (f == null) return;
        // Each value moves toward the Creek value by k. With k = 0.5 and an end of 100,
        // environmentalEnd becomes 57.
        f.environmentalStart = mix(f.environmentalStart, 1F, k);
        f.environmentalEnd = mix(f.environmentalEnd, 14F, k);
        f.renderDistanceStart = mix(f.renderDistanceStart, 2F, k);
        f.renderDistanceEnd = mix(f.renderDistanceEnd, 16F, k);
        // Keep the sky fog behind the land so the horizon eats it instead of
        // showing a hard fog wall against the sky.
        f.skyEnd = mix(f.skyEnd, 16F, k);
        f.cloudEnd = mix(f.cloudEnd, 16F, k);
        if (f.color != null) {
            // Alpha is kept from vanilla; only the RGB is tinted.
            f.color.set(mix(f.color.x(), 0.45F, k), mix(f.color.y(), 0.55F, k),
                    mix(f.color.z(), 0.42F, k), f.color.w());
        }
    }

    // Smooth from where the blend stands now, not from target 0 or 1, so a
    // mid-fade flip doesn't snap. Wall clock, not frames: the fade reads the
    // same at every framerate.
    private static float fade(float target) {
        long now = System.currentTimeMillis();
        if (!started) {
            started = true;
            from = 0F;
            shown = 0F;
            fromMs = now;
            goal = target;
        }
        // A new target restarts the clock from the value shown now.
        if (target != goal) {
            from = shown;
            fromMs = now;
            goal = target;
        }
        // Clamped at 1, so the blend holds its goal once the fade is over. After 2000 ms going
        // from 0 to 1, shown is 0.5.
        float t = Math.min(1F, (now - fromMs) / FADE_MS);
        shown = from + (goal - from) * t;
        return shown;
    }

    private static float mix(float a, float b, float k) {
        return a + (b - a) * k;
    }
}

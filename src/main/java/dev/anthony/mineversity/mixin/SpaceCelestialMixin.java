package dev.anthony.mineversity.mixin;

import dev.anthony.mineversity.world.ClimateWorld;
import dev.anthony.mineversity.world.Space;

import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.SkyRenderer;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.ModifyArg;
import org.spongepowered.asm.mixin.injection.ModifyVariable;

/**
 * Sky tweaks: a giant moon and only a few stars in space, and larger non-moon bodies in the harsh
 * desert.
 */
@Mixin(SkyRenderer.class)
public class SpaceCelestialMixin {

    /**
     * ordinal 1 selects the second float parameter, which is treated here as the body's size.
     */
    @ModifyVariable(method = "applyCelestialBodyTransform", at = @At("HEAD"), argsOnly = true, ordinal = 1)
    private float mineversity$giantMoon(float size) {
        Minecraft mc = Minecraft.getInstance();
        // Only the body of exactly size 20 is enlarged in space, fivefold to 100.
        if (size == 20.0F && mc.level != null && Space.isSpace(mc.level)) {
            return 100.0F;
        }
        // Harsh desert: every body other than the size-20 one is drawn twice as large.
        if (size != 20.0F && mc.player != null && mc.level != null
                && mc.level.getBiome(mc.player.blockPosition()).is(
                        ClimateWorld.HARSH_DESERT)) {
            return size * 2.0F;
        }
        return size;
    }

    /** Limits the star index buffer and the star draw call to a few stars while in space. */
    @ModifyArg(
            method = "renderStars", index = 0,
            at = @At(value = "INVOKE",
                    target = "Lcom/mojang/blaze3d/systems/RenderSystem$AutoStorageIndexBuffer;getBuffer(I)Lcom/mojang/renderpearl/api/buffers/GpuBuffer;"))
    private int mineversity$starBuffer(int count) {
        // The draw count below uses the same cap, so the draw never asks for more indices than are
        // requested here.
        return fewStars(count);
    }

    @ModifyArg(
            method = "renderStars", index = 0,
            at = @At(value = "INVOKE",
                    target = "Lcom/mojang/renderpearl/api/commands/RenderPass;drawIndexed(IIIII)V"))
    private int mineversity$starDraw(int count) {
        return fewStars(count);
    }

    /**
     * Counts of 108 or less pass through unchanged. Outside space, or with no level loaded,
     * nothing is capped.
     */
    private static int fewStars(int count) {
        Minecraft mc = Minecraft.getInstance();
        return (mc.level != null && Space.isSpace(mc.level))
                ? Math.min(count, 108) : count;
    }
}

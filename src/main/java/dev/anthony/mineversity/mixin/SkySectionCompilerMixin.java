/*
 * Fades the blocks of a chunk section while it is compiled into render buffers. The compile hooks
 * bracket each section with SkyFade.begin and SkyFade.end. The per-quad hook between them asks
 * SkyFade for the alpha of the section currently open, so quadAlpha is only meaningful between
 * those two calls.
 */
package dev.anthony.mineversity.mixin;

import com.mojang.blaze3d.vertex.QuadInstance;
import com.mojang.blaze3d.vertex.VertexSorting;

import dev.anthony.mineversity.client.SkyFade;

import java.util.Map;

import net.minecraft.client.renderer.SectionBufferBuilderPack;
import net.minecraft.client.renderer.chunk.RenderSectionRegion;
import net.minecraft.client.renderer.chunk.SectionCompiler;
import net.minecraft.client.resources.model.geometry.BakedQuad;
import net.minecraft.core.SectionPos;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

/**
 * Fades section quads by the alpha SkyFade gives for the section being compiled. Nearly invisible
 * quads are skipped, nearly opaque ones are left alone.
 */
@Mixin(SectionCompiler.class)
public class SkySectionCompilerMixin {

    @Inject(method = "compile", at = @At("HEAD"))
    private void mineversity$begin(
            SectionPos pos,
            RenderSectionRegion region,
            VertexSorting sorting,
            SectionBufferBuilderPack pack,
            CallbackInfoReturnable<?> cir) {
        SkyFade.begin(pos);
    }

    /**
     * Runs on normal return only, closing the section opened in mineversity$begin.
     */
    @Inject(method = "compile", at = @At("RETURN"))
    private void mineversity$end(CallbackInfoReturnable<?> cir) {
        SkyFade.end();
    }

    /**
     * Targets the compile lambdas by their raw names, hence remap is off; cancelling at the head
     * keeps the quad out of the buffer entirely.
     */
    @Inject(method = {"lambda$compile$0", "lambda$compile$1"}, at = @At("HEAD"), cancellable = true, remap = false)
    private void mineversity$fade(Map<?, ?> layers, SectionBufferBuilderPack pack,
            float cx, float cy, float cz, BakedQuad quad, QuadInstance quadInstance, CallbackInfo ci) {
        float scale = SkyFade.quadAlpha();
        if (scale <= 0.02F) {
            ci.cancel();
        } else if (scale < 0.98F) {
            // Scale only the alpha channel; the color channels are multiplied by one.
            int white = (int) (scale * 255.0F);
            // For example, scale 0.5 gives white 127 and the multiplier 0x7FFFFFFF, so alpha is
            // roughly halved and the colour is unchanged.
            quadInstance.multiplyColor((white << 24) | 0xFFFFFF);
        }
    }
}

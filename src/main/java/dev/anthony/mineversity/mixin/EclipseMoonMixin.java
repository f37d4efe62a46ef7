package dev.anthony.mineversity.mixin;

import dev.anthony.mineversity.world.Eclipse;

import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.SkyRenderer;

import org.joml.Vector4f;
import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Redirect;

/**
 * A blood-orange moon for the eclipse: the colour vector built in
 * {@code renderMoon} is replaced while an eclipse is active, keeping alpha.
 */
@Mixin(SkyRenderer.class)
public class EclipseMoonMixin {

    /**
     * Every Vector4f built in renderMoon goes through here.
     */
    @Redirect(method = "renderMoon", at = @At(value = "NEW",
            target = "org/joml/Vector4f"))
    private Vector4f mineversity$orangeMoon(float r, float g, float b, float a) {
        if (Eclipse.active(Minecraft.getInstance().level)) {
            // Alpha comes from vanilla so the moon's fade is kept.
            return new Vector4f(1F, 0.42F, 0.12F, a);
        }
        // Outside an eclipse the arguments pass through unchanged.
        return new Vector4f(r, g, b, a);
    }
}

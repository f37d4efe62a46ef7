package dev.anthony.mineversity.mixin;

import dev.anthony.mineversity.client.EffectClient;

import net.minecraft.client.renderer.GameRenderer;
import net.minecraft.resources.Identifier;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.gen.Invoker;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

/**
 * Vision post-effects for a living camera entity.
 *
 * After {@code checkEntityPostEffect} has run, the effect wanted for the entity
 * is applied if it is not already active; when none is wanted, only an effect
 * of our own is cleared.
 *
 * {@code setSpectatedEntityPostEffect} is reached via an {@code @Invoker}.
 */
@Mixin(GameRenderer.class)
public abstract class GameRendererMixin {
    /**
     * Exposes setSpectatedEntityPostEffect so it can be called from here.
     */
    @Invoker("setSpectatedEntityPostEffect")
    public abstract void mineversity$setPostEffect(Identifier id);

    /**
     * At RETURN, so the effect vanilla has just chosen is read as current and then kept, replaced
     * or cleared.
     */
    @Inject(method = "checkEntityPostEffect", at = @At("RETURN"))
    private void mineversity$vision(Entity spectated, CallbackInfo ci) {
        GameRenderer renderer = (GameRenderer) (Object) this;
        // A non-living camera entity keeps whatever vanilla chose.
        if (!(spectated instanceof LivingEntity living)) {
            return;
        }

        var wanted = EffectClient.postEffect(living);
        var current = renderer.spectatedEntityPostEffect();
        if (wanted != null) {
            // The effect is set only when it differs, so an active effect is not set again on
            // every call.
            if (!wanted.equals(current)) {
                mineversity$setPostEffect(wanted);
            }
            return;
        }

        // No effect wanted: clear only our own effect, never another one.
        if (EffectClient.isOurs(current)) {
            renderer.clearSpectatedEntityPostEffect();
        }
    }
}

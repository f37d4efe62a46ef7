/*
 * Runs after vanilla handles a lightning strike on any entity, giving living entities the Static
 * effect that the HUD mixin renders as static hearts and a screen overlay; non-living entities are
 * skipped.
 */
package dev.anthony.mineversity.mixin;

import dev.anthony.mineversity.effect.ModEffects;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LightningBolt;
import net.minecraft.world.entity.LivingEntity;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

/** Living entities struck by lightning get Static for 200 ticks. */
@Mixin(Entity.class)
public class LightningStaticMixin {
    @Inject(method = "thunderHit", at = @At("RETURN"))
    private void mineversity$static(ServerLevel level, LightningBolt lightning, CallbackInfo ci) {
        if ((Object) this instanceof LivingEntity living) {
            // Amplifier 0 for 200 ticks, with the lightning bolt passed as the source entity.
            living.forceAddEffect(new MobEffectInstance(ModEffects.STATIC, 200, 0), lightning);
        }
    }
}

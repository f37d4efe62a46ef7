/*
 * Replaces the creeper explosion with a Sleeter's own burst for Sleeter instances, while every
 * other creeper explodes as usual.
 */
package dev.anthony.mineversity.mixin;

import dev.anthony.mineversity.entity.Sleeter;

import net.minecraft.world.entity.monster.Creeper;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

/** A Sleeter releases its icy burst instead of the creeper explosion. */
@Mixin(Creeper.class)
public abstract class SleeterBurstMixin {

    @Inject(method = "explodeCreeper", at = @At("HEAD"), cancellable = true)
    private void mineversity$sleeter(CallbackInfo ci) {
        if ((Object) this instanceof Sleeter sleeter) {
            sleeter.icyBurst();
            // Cancelling skips the vanilla explosion entirely, so whatever the burst does comes
            // only from icyBurst.
            ci.cancel();
        }
    }
}

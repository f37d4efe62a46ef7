/*
 * Lets a voice registry take over a mob's sounds. The ambient hook replaces vanilla's ambient
 * sound whenever the registry reports it played one. The attack hook adds the registry's attack
 * voice just before vanilla's own attack sound.
 */
package dev.anthony.mineversity.mixin;

import dev.anthony.mineversity.sound.EntityVoices;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.Mob;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

/** Mob voicing: a mob known to the voice registry plays its own sounds. */
@Mixin(Mob.class)
public abstract class MobVoiceMixin {
    @Inject(method = "playAmbientSound()V", at = @At("HEAD"), cancellable = true)
    private void mineversity$ambient(CallbackInfo ci) {
        // A false return leaves vanilla's ambient sound to play as usual.
        if (EntityVoices.playAmbient((Mob) (Object) this, 1.0F)) ci.cancel();
    }

    /**
     * The attack voice plays at doHurtTarget's own playAttackSound call.
     */
    @Inject(method = "doHurtTarget(Lnet/minecraft/server/level/ServerLevel;"
            + "Lnet/minecraft/world/entity/Entity;)Z",
            at = @At(value = "INVOKE",
                    target = "Lnet/minecraft/world/entity/Mob;playAttackSound()V"))
    private void mineversity$attack(ServerLevel level,
                                    Entity target,
                                    CallbackInfoReturnable<Boolean> cir) {
        // This hook does not cancel, so vanilla's playAttackSound still runs right after it, and
        // it fires only on the paths through doHurtTarget that reach that call.
        EntityVoices.playAttack((Mob) (Object) this, 1.0F);
    }
}

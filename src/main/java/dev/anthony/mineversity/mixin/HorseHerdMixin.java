/*
 * Extends every AbstractHorse in two places. After vanilla goal registration, FrontierHerds adds
 * its herd goals to the horse. After tameWithName returns true, FrontierHerds.onTamed receives the
 * horse and the taming player. A failed taming attempt reports nothing.
 */
package dev.anthony.mineversity.mixin;

import dev.anthony.mineversity.frontier.FrontierHerds;

import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.animal.Animal;
import net.minecraft.world.entity.animal.equine.AbstractHorse;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

/**
 * Adds the herd goals of {@link dev.anthony.mineversity.frontier.FrontierHerds}
 * to horses and reports successful taming to it.
 */
@Mixin(AbstractHorse.class)
public abstract class HorseHerdMixin extends Animal {
    /**
     * Needed only because the mixin class extends Animal.
     */
    protected HorseHerdMixin(EntityType<? extends Animal> type, Level level) {
        // Mixin does not copy this constructor into AbstractHorse; it exists only so the class
        // compiles as a subclass of Animal.
        super(type, level);
    }

    /**
     * TAIL ensures the horse's vanilla goals are registered before FrontierHerds adds its own.
     */
    @Inject(method = "registerGoals", at = @At("TAIL"))
    private void mineversity$herdGoals(CallbackInfo ci) {
        FrontierHerds.addGoals((AbstractHorse) (Object) this);
    }

    @Inject(method = "tameWithName", at = @At("RETURN"))
    private void mineversity$herdTrust(Player player, CallbackInfoReturnable<Boolean> cir) {
        // Boolean.TRUE.equals treats a null return value the same as false.
        if (Boolean.TRUE.equals(cir.getReturnValue())) {
            FrontierHerds.onTamed((AbstractHorse) (Object) this, player);
        }
    }
}

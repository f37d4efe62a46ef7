/*
 * Hooks the callback LivingEntity runs when equipped gear breaks; only server players whose broken
 * stack is the Icarus wings are affected, and other entities and items pass through untouched.
 */
package dev.anthony.mineversity.mixin;

import dev.anthony.mineversity.effect.ModEffects;
import dev.anthony.mineversity.item.ModItems;

import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.item.ItemStack;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

/**
 * When the Wings of Icarus break, the player gets the Icarus effect: 400 ticks while
 * gliding above y 200, 600 ticks otherwise.
 */
@Mixin(LivingEntity.class)
public abstract class IcarusWingsBreakMixin {

    @Inject(method = "onEquippedItemBroken", at = @At("TAIL"))
    private void mineversity$icarusBreak(ItemStack stack, EquipmentSlot slot, CallbackInfo ci) {
        if (stack.is(ModItems.ICARUS_WINGS)
                && (Object) this instanceof ServerPlayer player) {
            // Both conditions must hold: gliding at y 180 or standing at y 250 still gets the
            // longer 600 ticks.
            boolean high = player.isFallFlying() && player.getY() > 200;
            player.addEffect(new MobEffectInstance(ModEffects.ICARUS, high ? 400 : 600, 0));
        }
    }
}

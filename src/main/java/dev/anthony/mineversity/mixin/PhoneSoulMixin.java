/*
 * Hands the dying player to PhoneKeeper.pullSoulbound before vanilla drops their equipment.
 */
package dev.anthony.mineversity.mixin;

import dev.anthony.mineversity.phone.PhoneKeeper;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.player.Player;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

/** Soulbound phones are pulled aside before the player's equipment drops. */
@Mixin(Player.class)
public class PhoneSoulMixin
{
    /**
     * Runs at the head and never cancels. pullSoulbound therefore acts before the equipment drop,
     * and the drop itself still happens.
     */
    @Inject(method = "dropEquipment", at = @At("HEAD"))
    private void mineversity$soulPhone(ServerLevel level, CallbackInfo ci)
    {
        PhoneKeeper.pullSoulbound((Player) (Object) this, level);
    }
}

package dev.anthony.mineversity.mixin;

import dev.anthony.mineversity.Mineversity;

import net.minecraft.client.Minecraft;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.MobCategory;
import net.minecraft.world.entity.ai.attributes.AttributeInstance;
import net.minecraft.world.entity.ai.attributes.Attributes;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

/**
 * Swarm Sense: while crouching, a player with the swarmsense perk sees every
 * monster within 16 blocks glow. Monsters only, and client-side only (the
 * outline is a rendering concern).
 */
@Mixin(Entity.class)
public abstract class ChitterdeepGlowMixin {

    /**
     * Forcing true only adds glow. Every early return leaves vanilla's answer in place.
     */
    @Inject(method = "isCurrentlyGlowing", at = @At("HEAD"), cancellable = true)
    private void mineversity$swarmsense(CallbackInfoReturnable<Boolean> cir) {
        Entity self = (Entity) (Object) this;
        // Server-side calls are left alone, since the check depends on the local player.
        if (!self.level().isClientSide() || !(self instanceof LivingEntity living)) return;
        if (living.getType().getCategory() != MobCategory.MONSTER) return;
        LocalPlayer player = Minecraft.getInstance().player;
        // The local player is never outlined, and the sense works only while crouching.
        if (player == null || player == living || !player.isCrouching()) return;
        // Comparing squared distance against 256 avoids a square root; 16 blocks is the cut-off.
        if (player.distanceToSqr(living) > 16.0 * 16.0) return;
        //the perk is marked by an attack damage modifier
        AttributeInstance dealer = player.getAttribute(Attributes.ATTACK_DAMAGE);
        // A missing attribute or modifier means no forced glow.
        if (dealer != null && dealer.hasModifier(Mineversity.id("perk/swarmsense"))) {
            cir.setReturnValue(true);
        }
    }
}

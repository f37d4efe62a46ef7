package dev.anthony.mineversity.mixin;

import dev.anthony.mineversity.world.Space;

import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

/**
 * In space, elytra wear out faster: each damage taken on the server adds three times that amount
 * on top.
 */
@Mixin(ItemStack.class)
public class SpaceElytraMixin {

    // Set while the extra damage is applied, so the nested hurtAndBreak call is not multiplied again.
    private static final ThreadLocal<Boolean> EXTRA = ThreadLocal.withInitial(() -> false);

    @Inject(method = "hurtAndBreak(ILnet/minecraft/world/entity/LivingEntity;Lnet/minecraft/world/entity/EquipmentSlot;)V",
            at = @At("HEAD"))
    private void mineversity$spaceElytra(int amount, LivingEntity entity, EquipmentSlot slot, CallbackInfo ci) {
        // Only the server adds wear. Zero or negative amounts add nothing.
        if (EXTRA.get() || amount <= 0 || entity == null || entity.level().isClientSide()) return;
        ItemStack self = (ItemStack) (Object) this;
        if (!self.is(Items.ELYTRA) || !Space.isSpace(entity.level())) return;
        EXTRA.set(true);
        try {
            // This nested call re-enters the injector, and the flag makes it return at once. Total
            // wear is four times the amount: 1 becomes 1 + 3.
            self.hurtAndBreak(amount * 3, entity, slot);
        } finally {
            // Cleared in finally so a throw cannot leave later calls on this thread unmultiplied.
            EXTRA.set(false);
        }
    }
}

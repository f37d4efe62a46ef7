package dev.anthony.mineversity.mixin;

import dev.anthony.mineversity.client.MountArmorAccess;
import dev.anthony.mineversity.client.RootedAccess;
import dev.anthony.mineversity.effect.ModEffects;

import net.minecraft.client.renderer.entity.LivingEntityRenderer;
import net.minecraft.client.renderer.entity.state.LivingEntityRenderState;
import net.minecraft.core.component.DataComponents;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.item.component.DyedItemColor;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

/**
 * Fills the values RootedStateMixin and MountArmorStateMixin add to every living render state,
 * each time a living renderer extracts its state.
 */
@Mixin(LivingEntityRenderer.class)
public class LivingStateFillMixin {
    /**
     * TAIL runs after vanilla has filled the state. Both values are written on every extraction,
     * since a render state is reused from entity to entity.
     */
    @Inject(method = "extractRenderState(Lnet/minecraft/world/entity/LivingEntity;Lnet/minecraft/client/renderer/entity/state/LivingEntityRenderState;F)V",
            at = @At("TAIL"))
    private void mineversity$fill(LivingEntity entity, LivingEntityRenderState state, float partialTick,
                                  CallbackInfo ci) {
        ((RootedAccess) state).mineversity$setRooted(entity.hasEffect(ModEffects.ROOTED));
        // The dyed colour of the body armour as opaque ARGB; -1 (untinted white) when undyed.
        DyedItemColor dyed = entity.getItemBySlot(EquipmentSlot.BODY).get(DataComponents.DYED_COLOR);
        ((MountArmorAccess) state).mineversity$setArmorTint(dyed == null ? -1 : 0xFF000000 | dyed.rgb());
    }
}

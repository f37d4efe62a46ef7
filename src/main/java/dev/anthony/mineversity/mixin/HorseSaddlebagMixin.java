/*
 * During horse render-state extraction, checks each passenger's entity-type key and records on the
 * state whether one is mineversity:bandit_rider. SaddlebagLayer.mark stores that flag for the
 * saddlebag layer to read later. It runs once per extraction, after vanilla has filled the state.
 */
package dev.anthony.mineversity.mixin;

import dev.anthony.mineversity.client.remodel.SaddlebagLayer;

import net.minecraft.client.renderer.entity.HorseRenderer;
import net.minecraft.client.renderer.entity.state.HorseRenderState;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.Identifier;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.animal.equine.Horse;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

/**
 * Marks each horse render state, during extraction, with whether a bandit
 * rider is among the passengers; {@link SaddlebagLayer} reads the mark.
 */
@Mixin(HorseRenderer.class)
public class HorseSaddlebagMixin {
    /**
     * The full descriptor selects the Horse-typed extractRenderState, so the injection targets
     * that exact signature.
     */
    @Inject(method = "extractRenderState(Lnet/minecraft/world/entity/animal/equine/Horse;Lnet/minecraft/client/renderer/entity/state/HorseRenderState;F)V",
            at = @At("TAIL"))
    private void mineversity$saddlebags(Horse horse, HorseRenderState state, float partialTicks,
                                        CallbackInfo ci) {
        // The flag starts false so mark is called on every extraction, writing false when no
        // bandit rider is aboard.
        boolean barbed = false;
        for (Entity passenger : horse.getPassengers()) {
            // Matching is by registry namespace and path; the loop stops at the first bandit rider
            // found.
            Identifier id = BuiltInRegistries.ENTITY_TYPE.getKey(passenger.getType());
            if (id != null && "mineversity".equals(id.getNamespace()) && "bandit_rider".equals(id.getPath())) {
                barbed = true;
                break;
            }
        }
        SaddlebagLayer.mark(state, barbed);
    }
}

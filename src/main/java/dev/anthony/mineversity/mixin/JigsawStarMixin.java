/*
 * Brackets JigsawStructure.findGenerationPoint. At the start of the call it stores in
 * LastLightPin.PIN whether the structure has the STAR_ALIGNED tag, and on return it removes the
 * stored value. Code reached during the search can therefore read PIN to know which kind of
 * structure is being placed.
 */
package dev.anthony.mineversity.mixin;

import dev.anthony.mineversity.lastlight.LastLightPin;

import java.util.Optional;

import net.minecraft.core.Registry;
import net.minecraft.core.registries.Registries;
import net.minecraft.world.level.levelgen.structure.Structure;
import net.minecraft.world.level.levelgen.structure.structures.JigsawStructure;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

/**
 * Holds whether the structure is in {@link LastLightPin#STAR_ALIGNED} in
 * {@link LastLightPin#PIN} while its generation point is being found, and clears it after.
 */
@Mixin(JigsawStructure.class)
public class JigsawStarMixin {
    @Inject(method = "findGenerationPoint", at = @At("HEAD"))
    private void mineversity$pin(Structure.GenerationContext context,
                                 CallbackInfoReturnable<Optional<Structure.GenerationStub>> cir) {
        // lookupOrThrow fails if the structure registry is absent from this context.
        Registry<Structure> structures = context.registryAccess()
                .lookupOrThrow(Registries.STRUCTURE);
        // Wrapping the structure instance as a registry holder is what lets its tag membership be
        // tested.
        LastLightPin.PIN.set(structures.wrapAsHolder((Structure) (Object) this)
                .is(LastLightPin.STAR_ALIGNED));
    }

    @Inject(method = "findGenerationPoint", at = @At("RETURN"))
    private void mineversity$clear(Structure.GenerationContext context,
                                   CallbackInfoReturnable<Optional<Structure.GenerationStub>> cir) {
        LastLightPin.PIN.remove();
    }
}

/*
 * Runs four checks in order at the head of every jigsaw structure's findGenerationPoint. It
 * cancels with an empty result at the first check that fails; if all pass, vanilla generation
 * proceeds. The town check needs the start pool's name. The cliff camp check and the final
 * preparation act on shared CliffSites state, and a mansion rejection clears that state after
 * allowCamp has already run.
 */
package dev.anthony.mineversity.mixin;

import dev.anthony.mineversity.frontier.CliffSites;
import dev.anthony.mineversity.frontier.FrontierTowns;
import dev.anthony.mineversity.frontier.MansionExclusion;

import java.util.Optional;

import net.minecraft.resources.Identifier;
import net.minecraft.world.level.levelgen.heightproviders.HeightProvider;
import net.minecraft.world.level.levelgen.structure.Structure;
import net.minecraft.world.level.levelgen.structure.structures.JigsawStructure;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

/** Rejects jigsaw structure starts that fail the Frontier town, cliff camp or mansion exclusion
 *  checks. A start rejected by the mansion check clears the prepared cliff site. */
@Mixin(JigsawStructure.class)
public abstract class FrontierDesertMixin {
    /**
     * The structure's start height provider, passed to CliffSites.prepare.
     */
    @Shadow private HeightProvider startHeight;

    @Inject(method = "findGenerationPoint", at = @At("HEAD"), cancellable = true)
    private void mineversity$desertEdge(Structure.GenerationContext context,
            CallbackInfoReturnable<Optional<Structure.GenerationStub>> cir) {
        JigsawStructure structure = (JigsawStructure) (Object) this;
        // A start pool without a registry key yields null. That skips the desert-edge check, but
        // the null is still passed to allowCamp.
        Identifier pool = structure.getStartPool().unwrapKey()
                .map(key -> key.identifier()).orElse(null);
        if (pool != null && !FrontierTowns.allowDesertEdge(context, pool)) {
            cir.setReturnValue(Optional.empty());
        } else if (!CliffSites.allowCamp(context, pool)) {
            cir.setReturnValue(Optional.empty());
        } else if (!MansionExclusion.allow(context, structure)) {
            // Clearing here discards whatever allowCamp set up for this start, since the start is
            // rejected after that check has run.
            CliffSites.clear();
            cir.setReturnValue(Optional.empty());
        } else if (!CliffSites.prepare(context, structure, startHeight)) {
            cir.setReturnValue(Optional.empty());
        }
    }
}

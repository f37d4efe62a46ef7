/*
 * Wraps both resolvers the multi-noise source creates. Each biome query first gets vanilla's
 * climate answer, then ClimateBias may nudge it, and then it is offered to a fixed chain of swaps
 * in this order: oasis, ancient jungle, pine woods, lake, creek, dappled forests, climate pockets,
 * overgrown cave and tropical island. The first non-null answer is returned, and when none
 * answers, the nudged biome stands. The possible-biomes mixin adds these same swapped-in biomes to
 * a source's possible set.
 */
package dev.anthony.mineversity.mixin;

import dev.anthony.mineversity.world.AncientJungle;
import dev.anthony.mineversity.world.ClimateBias;
import dev.anthony.mineversity.world.ClimateWorld;
import dev.anthony.mineversity.world.Creek;
import dev.anthony.mineversity.world.DappledForests;
import dev.anthony.mineversity.world.Lake;
import dev.anthony.mineversity.world.OasisLayout;
import dev.anthony.mineversity.world.OvergrownCave;
import dev.anthony.mineversity.world.PineWoods;
import dev.anthony.mineversity.world.TropicalIsland;

import net.minecraft.core.Holder;
import net.minecraft.world.level.biome.Biome;
import net.minecraft.world.level.biome.BiomeResolver;
import net.minecraft.world.level.biome.Climate;
import net.minecraft.world.level.biome.MultiNoiseBiomeSource;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

/**
 * mineversity$oasis — wraps the multi-noise biome resolvers so the mod's biomes are swapped in
 * over the climate's choice; the first swap that answers wins.
 */
@Mixin(MultiNoiseBiomeSource.class)
public class OasisBiomeMixin {
    @Inject(method = "createResolver", at = @At("RETURN"), cancellable = true)
    private void mineversity$oasis(Climate.Sampler sampler, CallbackInfoReturnable<BiomeResolver> cir) {
        // The vanilla resolver is kept and queried inside the wrapper, so vanilla's choice is the
        // starting point of every lookup.
        cir.setReturnValue(wrap(cir.getReturnValue(), sampler));
    }

    // The per-chunk resolver gets the same wrapping.
    @Inject(method = "createResolverForChunk", at = @At("RETURN"), cancellable = true)
    private void mineversity$oasisChunk(Climate.Sampler cache, int minQX, int minQY, int minQZ,
                                        int maxQX, int maxQY, int maxQZ,
                                        CallbackInfoReturnable<BiomeResolver> cir) {
        cir.setReturnValue(wrap(cir.getReturnValue(), cache));
    }

    private BiomeResolver wrap(BiomeResolver resolver, Climate.Sampler sampler) {
        MultiNoiseBiomeSource self = (MultiNoiseBiomeSource) (Object) this;
        // Plain climate lookup at any quart position, for swaps that look at neighbours.
        BiomeResolver climate = (qx, qy, qz) -> self.getNoiseBiome(sampler.sample(qx, qy, qz));
        return (qx, qy, qz) -> {
            Holder<Biome> real = resolver.getNoiseBiome(qx, qy, qz);
            // The climate bias may nudge the biome before any swap looks at it.
            real = ClimateBias.nudge(real, qx, qy, qz);
            Holder<Biome> oasis = OasisLayout.holder();
            // The oasis and ancient jungle swaps replace only their host biome inside their own
            // layout area. They test only x and z, so they apply at every height.
            if (oasis != null && OasisLayout.isDesert(real) && OasisLayout.containsQuart(qx, qz)) return oasis;
            Holder<Biome> ancient = AncientJungle.holder();
            if (ancient != null && AncientJungle.isJungle(real) && AncientJungle.containsQuart(qx, qz)) return ancient;
            // Pine woods, lake and creek also receive the raw climate resolver and y, so they can
            // judge neighbouring positions. Order matters here, because an earlier match hides any
            // later one.
            Holder<Biome> pines = PineWoods.swap(climate, real, qx, qy, qz);
            if (pines != null) return pines;
            Holder<Biome> lake = Lake.swap(climate, real, qx, qy, qz);
            if (lake != null) return lake;
            Holder<Biome> creek = Creek.swap(climate, real, qx, qy, qz);
            if (creek != null) return creek;
            Holder<Biome> dappled = DappledForests.swap(real, qx, qz);
            if (dappled != null) return dappled;
            Holder<Biome> pocket = ClimateWorld.swap(real, qx, qz);
            if (pocket != null) return pocket;
            Holder<Biome> cave = OvergrownCave.swap(real, qx, qy, qz);
            if (cave != null) return cave;
            // The island swap looks only at the biome and the height, not at x or z.
            Holder<Biome> island = TropicalIsland.swap(real, qy);
            return island != null ? island : real;
        };
    }
}

/*
 * Keeps a biome source's possible set in step with the resolver swaps. A mod biome is added only
 * when its holder exists, it is not already present, and a biome it may replace is reported. The
 * copy is made lazily into out on the first addition, and later presence checks test out when it
 * exists, so nothing is added twice and an untouched source keeps its original set. Each host scan
 * walks the original possible set, so a biome added here never serves as a host for another.
 */
package dev.anthony.mineversity.mixin;

import dev.anthony.mineversity.world.AncientJungle;
import dev.anthony.mineversity.world.ClimateWorld;
import dev.anthony.mineversity.world.Creek;
import dev.anthony.mineversity.world.DappledForests;
import dev.anthony.mineversity.world.Lake;
import dev.anthony.mineversity.world.OasisLayout;
import dev.anthony.mineversity.world.PineWoods;
import dev.anthony.mineversity.world.TropicalIsland;

import java.util.HashSet;
import java.util.Set;

import net.minecraft.core.Holder;
import net.minecraft.world.level.biome.Biome;
import net.minecraft.world.level.biome.BiomeSource;
import net.minecraft.world.level.biome.Biomes;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

/**
 * The other half of the swap above: the mod's swapped-in biomes are added to a biome source's
 * possible set wherever the biomes they replace are reported. The original set is left as is;
 * a changed set is returned as an immutable copy.
 */
@Mixin(BiomeSource.class)
public class OasisPossibleBiomesMixin {
    @Inject(method = "possibleBiomes", at = @At("RETURN"), cancellable = true)
    private void mineversity$oasis(CallbackInfoReturnable<Set<Holder<Biome>>> cir) {
        Set<Holder<Biome>> possible = cir.getReturnValue();
        // This stays null until something must be added, and null at the end means the vanilla
        // result is returned unchanged.
        Set<Holder<Biome>> out = null;
        Holder<Biome> oasis = OasisLayout.holder();
        // A null holder skips that biome entirely.
        if (oasis != null && !possible.contains(oasis)) {
            boolean desert = false;
            // The scan stops at the first desert it finds, because one host is enough.
            for (Holder<Biome> biome : possible) if (OasisLayout.isDesert(biome)) { desert = true; break; }
            if (desert) {
                out = new HashSet<>(possible);
                out.add(oasis);
            }
        }
        Holder<Biome> ancient = AncientJungle.holder();
        if (ancient != null && !(out != null ? out : possible).contains(ancient)) {
            boolean jungle = false;
            for (Holder<Biome> biome : possible) if (AncientJungle.isJungle(biome)) { jungle = true; break; }
            if (jungle) {
                if (out == null) out = new HashSet<>(possible);
                out.add(ancient);
            }
        }
        Holder<Biome> pine = PineWoods.holder();
        if (pine != null && !(out != null ? out : possible).contains(pine)) {
            boolean mountain = false;
            for (Holder<Biome> biome : possible) if (PineWoods.mountain(biome)) { mountain = true; break; }
            if (mountain) {
                if (out == null) out = new HashSet<>(possible);
                out.add(pine);
            }
        }
        Holder<Biome> lake = Lake.holder();
        if (lake != null && !(out != null ? out : possible).contains(lake)) {
            // All three flags are gathered in one full pass with no early break, because the rule
            // needs two of them together. For example, a set with a river and a lake forest but no
            // dappled forest gets the lake, while a river alone does not.
            boolean river = false, woods = false, dappled = false;
            for (Holder<Biome> biome : possible) {
                if (biome.is(Biomes.RIVER)
                        || biome.is(Biomes.FROZEN_RIVER)) river = true;
                if (Lake.forest(biome)) woods = true;
                if (biome.is(Biomes.DAPPLED_FOREST)) dappled = true;
            }
            // a river alongside lake woods, or any dappled forest
            if ((river && woods) || dappled) {
                if (out == null) out = new HashSet<>(possible);
                out.add(lake);
            }
        }
        Holder<Biome> creek = Creek.holder();
        if (creek != null && !(out != null ? out : possible).contains(creek)) {
            // Any one of plains, forest, swamp or river is enough to host the creek.
            boolean land = false;
            for (Holder<Biome> biome : possible) {
                if (biome.is(Biomes.PLAINS)
                        || biome.is(Biomes.FOREST)
                        || biome.is(Biomes.SWAMP)
                        || biome.is(Biomes.RIVER)) {
                    land = true;
                    break;
                }
            }
            if (land) {
                if (out == null) out = new HashSet<>(possible);
                out.add(creek);
            }
        }
        // This flag is recomputed here because the lake step's dappled flag is local to its block
        // and is set only when the lake holder exists.
        boolean dappled = false;
        for (Holder<Biome> biome : possible)
            if (biome.is(Biomes.DAPPLED_FOREST)) { dappled = true; break; }
        // Both dappled variants share one host check but are added independently, so either may be
        // null without blocking the other.
        if (dappled) {
            Holder<Biome> enchanted = DappledForests.enchanted();
            Holder<Biome> toxic = DappledForests.toxic();
            if (enchanted != null && !(out != null ? out : possible).contains(enchanted)) {
                if (out == null) out = new HashSet<>(possible);
                out.add(enchanted);
            }
            if (toxic != null && !(out != null ? out : possible).contains(toxic)) {
                if (out == null) out = new HashSet<>(possible);
                out.add(toxic);
            }
        }
        // The harsh and winter biomes use ClimateWorld's own desert and taiga tests, not the oasis
        // desert test.
        Holder<Biome> harsh = ClimateWorld.harshHolder();
        if (harsh != null && !(out != null ? out : possible).contains(harsh)) {
            boolean desert = false;
            for (Holder<Biome> biome : possible)
                if (ClimateWorld.desertBiome(biome)) {
                    desert = true;
                    break;
                }
            if (desert) {
                if (out == null) out = new HashSet<>(possible);
                out.add(harsh);
            }
        }
        // Winter is added whenever a taiga host is found, whether or not harsh was added.
        Holder<Biome> winter = ClimateWorld.winterHolder();
        if (winter != null && !(out != null ? out : possible).contains(winter)) {
            boolean taiga = false;
            for (Holder<Biome> biome : possible)
                if (ClimateWorld.taigaBiome(biome)) {
                    taiga = true;
                    break;
                }
            if (taiga) {
                if (out == null) out = new HashSet<>(possible);
                out.add(winter);
            }
        }
        // Mushroom fields are the only host for the tropical island.
        Holder<Biome> island = TropicalIsland.holder();
        if (island != null && !(out != null ? out : possible).contains(island)) {
            boolean mushrooms = false;
            for (Holder<Biome> biome : possible)
                if (biome.is(Biomes.MUSHROOM_FIELDS)) {
                    mushrooms = true;
                    break;
                }
            if (mushrooms) {
                if (out == null) out = new HashSet<>(possible);
                out.add(island);
            }
        }
        if (out != null) cir.setReturnValue(Set.copyOf(out));
    }
}

/*
 * Once Animal.spawnChildFromBreeding has finished, this hands the parent, its mate and the server
 * level to EssenceSources.onBreed. The hook adds no conditions of its own.
 */
package dev.anthony.mineversity.mixin;

import dev.anthony.mineversity.essence.EssenceSources;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.animal.Animal;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Mixin(Animal.class)
public abstract class BreedEssenceMixin {
    @Inject(method = "spawnChildFromBreeding", at = @At("TAIL"))
    private void mineversity$life(ServerLevel level, Animal mate, CallbackInfo ci) {
        // The double cast lets the mixin refer to itself as the Animal it is applied to.
        EssenceSources.onBreed((Animal) (Object) this, mate, level);
    }
}

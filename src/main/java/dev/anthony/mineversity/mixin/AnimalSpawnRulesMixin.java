/*
 * Hooks the return of Animal.checkAnimalSpawnRules and can only turn a refusal into an approval; a
 * spawn that vanilla already allowed is never vetoed. The override needs both a herd animal, per
 * FrontierSpawnRules, and a position that FrontierSpawnRules accepts as frontier ground.
 */
package dev.anthony.mineversity.mixin;

import dev.anthony.mineversity.frontier.FrontierSpawnRules;

import net.minecraft.core.BlockPos;
import net.minecraft.util.RandomSource;
import net.minecraft.world.entity.EntitySpawnReason;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.animal.Animal;
import net.minecraft.world.level.LevelAccessor;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

/**
 * Lets herd animals spawn on frontier ground where the vanilla animal spawn
 * check failed.
 */
@Mixin(Animal.class)
public abstract class AnimalSpawnRulesMixin {
    @Inject(method = "checkAnimalSpawnRules", at = @At("RETURN"), cancellable = true)
    private static void mineversity$frontierGround(EntityType<? extends Animal> type,
                                                   LevelAccessor level, EntitySpawnReason reason,
                                                   BlockPos pos, RandomSource random,
                                                   CallbackInfoReturnable<Boolean> cir) {
        // Boolean.FALSE.equals avoids unboxing a null return value.
        if (Boolean.FALSE.equals(cir.getReturnValue())
                && FrontierSpawnRules.isHerdAnimal(type)
                && FrontierSpawnRules.ground(level, pos)) {
            cir.setReturnValue(true);
        }
    }
}

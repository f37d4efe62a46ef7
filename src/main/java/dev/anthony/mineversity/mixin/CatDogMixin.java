/*
 * After Cat.registerGoals runs, one more goal is added: an AvoidEntityGoal at priority 3 that
 * makes the cat move away from any Dog within 12 blocks.
 */
package dev.anthony.mineversity.mixin;

import dev.anthony.mineversity.entity.Dog;

import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.TamableAnimal;
import net.minecraft.world.entity.ai.goal.AvoidEntityGoal;
import net.minecraft.world.entity.animal.feline.Cat;
import net.minecraft.world.level.Level;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

/**
 * Cats keep away from dogs.
 */
@Mixin(Cat.class)
public abstract class CatDogMixin extends TamableAnimal {

    /**
     * Present only so the class compiles as a TamableAnimal subclass, which gives access to
     * goalSelector.
     */
    protected CatDogMixin(EntityType<? extends TamableAnimal> type, Level level) {
        super(type, level);
    }

    @Inject(method = "registerGoals", at = @At("TAIL"))
    private void mineversity$fearDogs(CallbackInfo ci) {
        // 1.1 is the walking speed factor and 1.3 the sprint factor used when the dog is close.
        this.goalSelector.addGoal(3, new AvoidEntityGoal(this, Dog.class, 12.0f, 1.1, 1.3));
    }
}

/*
 * Mixin accessor on Mob: cast a Mob to this interface and call mineversity$targets() to reach its
 * targetSelector goal selector.
 */
package dev.anthony.mineversity.mixin;

import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.ai.goal.GoalSelector;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.gen.Accessor;

/**
 * Access to a mob's target selector.
 */
@Mixin(Mob.class)
public interface FrontierTargetAccess {
    @Accessor("targetSelector")
    GoalSelector mineversity$targets();
}

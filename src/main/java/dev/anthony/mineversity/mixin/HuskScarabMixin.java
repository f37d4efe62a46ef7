/*
 * Extends target selection for the Zombie family; the injection runs for every zombie's
 * registerGoals but only adds a goal when the mob is a husk.
 */
package dev.anthony.mineversity.mixin;

import dev.anthony.mineversity.entity.Scarab;

import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.ai.goal.target.NearestAttackableTargetGoal;
import net.minecraft.world.entity.monster.Monster;
import net.minecraft.world.entity.monster.zombie.Husk;
import net.minecraft.world.entity.monster.zombie.Zombie;
import net.minecraft.world.level.Level;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Mixin(Zombie.class)
public abstract class HuskScarabMixin extends Monster {
    /**
     * Needed only so the mixin can extend Monster and compile against its targetSelector field.
     */
    protected HuskScarabMixin(EntityType<? extends Monster> type, Level level) { super(type, level); }

    @Inject(method = "registerGoals", at = @At("TAIL"))
    private void mineversity$huntScarabs(CallbackInfo ci) {
        // The mixin targets Zombie, so the runtime type is checked to limit the goal to husks.
        if ((Object) this instanceof Husk) {
            // Priority 2, and true requires the husk to see the scarab before targeting it.
            this.targetSelector.addGoal(2, new NearestAttackableTargetGoal<>(this, Scarab.class, true));
        }
    }
}

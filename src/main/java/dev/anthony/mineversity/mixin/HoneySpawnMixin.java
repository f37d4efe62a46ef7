/*
 * Overrides Mob.checkSpawnRules. In the TinyWorld dimension every mob fails its spawn rules, and
 * in HoneyWorld every Monster fails them. In any other dimension, or when the accessor is not a
 * Level, the vanilla rules decide.
 */
package dev.anthony.mineversity.mixin;

import dev.anthony.mineversity.world.HoneyWorld;
import dev.anthony.mineversity.world.TinyWorld;

import net.minecraft.world.entity.EntitySpawnReason;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.monster.Monster;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.LevelAccessor;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

/**
 * Spawn rules for the mod's dimensions: the Honey World spawns no monsters,
 * and the tiny dimension passes no mob's spawn rules at all.
 */
@Mixin(Mob.class)
public abstract class HoneySpawnMixin {
    @Inject(method = "checkSpawnRules", at = @At("HEAD"), cancellable = true)
    private void mineversity$honey(LevelAccessor level, EntitySpawnReason spawnType, CallbackInfoReturnable<Boolean> cir) {
        // Only a Level exposes dimension(), so other LevelAccessor implementations fall through to
        // the vanilla check.
        if (level instanceof Level world) {
            boolean tiny = world.dimension() == TinyWorld.LEVEL;
            // The Monster test is made on the mixed-in mob itself, so passive mobs in HoneyWorld
            // still use their normal rules.
            boolean honeyHostile = (Object) this instanceof Monster && world.dimension() == HoneyWorld.LEVEL;
            if (tiny || honeyHostile) {
                // Setting the return value at HEAD cancels the vanilla method, so its own rules
                // never run.
                cir.setReturnValue(false);
            }
        }
    }
}

/*
 * Adjusts a player's hunger data through its owning player, which is captured from the most recent
 * tick call. Until the first tick no owner is known, and every hook keeps vanilla behaviour. While
 * effect rules forbid saturation, the saturation argument to eat becomes zero and setSaturation
 * cannot raise it. Exhaustion rules are checked in order: angels first, then the space mesh, then
 * Gluttony. The mesh and Gluttony rules re-enter addExhaustion with their own flag set.
 */
package dev.anthony.mineversity.mixin;

import dev.anthony.mineversity.effect.EffectRules;
import dev.anthony.mineversity.effect.ModEffects;
import dev.anthony.mineversity.item.EquipSlots;
import dev.anthony.mineversity.item.ModItems;
import dev.anthony.mineversity.lore.RaceClientAccess;
import dev.anthony.mineversity.world.Space;

import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.food.FoodData;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Unique;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.ModifyVariable;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

/** Blocks saturation gain where effects forbid it, removes exhaustion for angels, reduces it
 * with the space mesh in space and doubles it under Gluttony. The re-entrant
 * {@link FoodData#addExhaustion} calls are guarded by flags so each adjustment applies once. */
@Mixin(FoodData.class)
public abstract class FoodDataMixin {
    /**
     * True while the Gluttony rule re-adds the same exhaustion, so the nested call applies it once
     * without doubling it again.
     */
    @Unique private boolean mineversity$doubling;
    /**
     * True while the mesh rule re-adds the reduced amount. The nested call then skips the mesh
     * step but can still be doubled by Gluttony.
     */
    @Unique private boolean mineversity$mesh;
    /**
     * Set only by the tick hook and read through mineversity$owner; it stays null until the first
     * tick.
     */
    @Unique private ServerPlayer mineversity$player;

    @Inject(method = "tick", at = @At("HEAD"))
    private void mineversity$capture(ServerPlayer player, CallbackInfo ci) {
        mineversity$player = player;
    }

    @ModifyVariable(method = "eat(IF)V", at = @At("HEAD"), argsOnly = true, ordinal = 0)
    private float mineversity$noSaturation(float saturation) {
        ServerPlayer owner = mineversity$owner();
        return owner != null && EffectRules.blocksSaturation(owner) ? 0.0F : saturation;
    }

    @Inject(method = "setSaturation", at = @At("HEAD"), cancellable = true)
    private void mineversity$capSaturation(float saturation, CallbackInfo ci) {
        ServerPlayer owner = mineversity$owner();
        // Only increases are cancelled, so saturation may still fall or stay the same.
        if (owner != null && EffectRules.blocksSaturation(owner)
                && saturation > ((FoodData) (Object) this).getSaturationLevel())
            ci.cancel();
    }

    @Inject(method = "addExhaustion", at = @At("HEAD"), cancellable = true)
    private void mineversity$doubleHunger(float exhaustion, CallbackInfo ci) {
        ServerPlayer owner = mineversity$owner();
        // Angels gain no exhaustion: the call is cancelled before any other rule runs.
        if (owner != null && RaceClientAccess.is(owner, "angel")) {
            ci.cancel();
            return;
        }
        // Nested Gluttony calls and amounts of zero or less pass to vanilla unchanged.
        if (mineversity$doubling || exhaustion <= 0.0F) return;
        if (!mineversity$mesh && owner != null && Space.isSpace(owner.level())
                && EquipSlots.wearing(owner, ModItems.SPACE_MESH)) {
            mineversity$mesh = true;
            // With both the mesh and Gluttony, an exhaustion of 1.0 is cancelled here and re-added
            // as 0.75, which Gluttony then applies twice, for 1.5 in total.
            ci.cancel();
            try {
                ((FoodData) (Object) this).addExhaustion(exhaustion * 0.75F);
            } finally {
                mineversity$mesh = false;
            }
            return;
        }
        // The vanilla body is not cancelled here. It adds the amount once after the nested call
        // has added it once, which doubles it.
        if (owner != null && owner.hasEffect(ModEffects.GLUTTONY)) {
            mineversity$doubling = true;
            try {
                ((FoodData) (Object) this).addExhaustion(exhaustion);
            } finally {
                mineversity$doubling = false;
            }
        }
    }

    @Unique
    private ServerPlayer mineversity$owner() {
        return mineversity$player;
    }
}

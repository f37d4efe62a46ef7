package dev.anthony.mineversity.mixin;

import dev.anthony.mineversity.effect.DrunkBank;
import dev.anthony.mineversity.effect.EffectBehavior;
import dev.anthony.mineversity.effect.EffectCombat;
import dev.anthony.mineversity.effect.EffectRules;
import dev.anthony.mineversity.effect.ModEffects;
import dev.anthony.mineversity.item.GearCombat;
import dev.anthony.mineversity.item.SpaceGear;
import dev.anthony.mineversity.item.SternGear;
import dev.anthony.mineversity.lore.FaithCombat;
import dev.anthony.mineversity.lore.Immortal;
import dev.anthony.mineversity.player.Fitness;
import dev.anthony.mineversity.skill.RacePassives;
import dev.anthony.mineversity.skill.RaceSkills;

import java.util.Collection;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.tags.DamageTypeTags;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.item.ItemStack;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.Unique;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.ModifyVariable;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

@Mixin(LivingEntity.class)
public abstract class LivingEntityEffectMixin {
    /**
     * A rejected effect reports false and vanilla never applies it. A bleed upgraded by faith is
     * added instead of the original, and that call's result becomes the answer. The upgraded
     * instance passes through this hook again, so upgradeBleed must answer null for it or the call
     * recurses.
     */
    @Inject(method = "addEffect(Lnet/minecraft/world/effect/MobEffectInstance;Lnet/minecraft/world/entity/Entity;)Z",
            at = @At("HEAD"), cancellable = true)
    private void mineversity$rejectEffect(MobEffectInstance instance, Entity source,
                                          CallbackInfoReturnable<Boolean> cir) {
        LivingEntity self = (LivingEntity) (Object) this;
        if (EffectRules.rejects(self, instance)) {
            cir.setReturnValue(false);
            return;
        }
        MobEffectInstance faithBleed = FaithCombat.upgradeBleed(self, instance, source);
        if (faithBleed != null) {
            cir.setReturnValue(self.addEffect(faithBleed, source));
        }
    }

    /**
     * -1 marks "nothing saved"; a saved health is never negative, so any negative value means skip
     * the restore.
     */
    @Unique
    private float mineversity$giantHealth = -1f;

    /**
     * Saves health before vanilla applies Giant's update and the restore below puts it back. The
     * reset comes first so a value from an earlier call never leaks into this one. Only a
     * server-side application of Giant saves anything.
     */
    @Inject(method = "onEffectUpdated", at = @At("HEAD"))
    private void mineversity$keepGiantHealth(MobEffectInstance instance, boolean applying, Entity cause,
                                             CallbackInfo ci) {
        mineversity$giantHealth = -1f;
        if (!applying || !instance.is(ModEffects.GIANT)) return;
        LivingEntity self = (LivingEntity) (Object) this;
        if (self.level() instanceof ServerLevel) mineversity$giantHealth = self.getHealth();
    }

    @Inject(method = "onEffectUpdated", at = @At("RETURN"))
    private void mineversity$restoreGiantHealth(MobEffectInstance instance, boolean applying, Entity cause,
                                                CallbackInfo ci) {
        // The saved value is cleared before setHealth, so it is used once. It is clamped to the
        // new maximum: saved 30 with a maximum of 20 comes back as 20.
        if (mineversity$giantHealth < 0f) return;
        LivingEntity self = (LivingEntity) (Object) this;
        float keep = mineversity$giantHealth;
        mineversity$giantHealth = -1f;
        self.setHealth(Math.min(keep, self.getMaxHealth()));
    }

    @Inject(method = "heal", at = @At("HEAD"), cancellable = true)
    private void mineversity$blockHeal(float amount, CallbackInfo ci) {
        // A blocked heal is dropped entirely, not deferred.
        if (EffectRules.blocksHealing((LivingEntity) (Object) this)) ci.cancel();
    }

    @Inject(method = "jumpFromGround", at = @At("HEAD"), cancellable = true)
    private void mineversity$noJumpWhileStopped(CallbackInfo ci) {
        if (((LivingEntity) (Object) this).hasEffect(ModEffects.TIME_STOPPED)) ci.cancel();
    }

    @Inject(method = "tickEffects", at = @At("TAIL"))
    private void mineversity$clearStaleGlow(CallbackInfo ci) {
        LivingEntity self = (LivingEntity) (Object) this;
        // The check runs only on ticks that are multiples of 40, and only for a glowing entity
        // that is no longer irradiated.
        if (self.tickCount % 40 != 0 || !self.hasGlowingTag() || self.hasEffect(ModEffects.IRRADIATED)) return;
        if (self.level() instanceof ServerLevel level) EffectBehavior.clearGlow(level, self);
    }

    // Re-entry guard: the floor below cancels a setHealth and calls setHealth(1) itself,
    // which would otherwise run straight back into the same hook.
    private static final ThreadLocal<Boolean> FLOORING = ThreadLocal.withInitial(() -> false);

    /**
     * Vanilla's remaining use ticks, counted down an extra step by hook 9.
     */
    @Shadow
    protected int useItemRemaining;

    // == mineversity$immortal ==================================================================
    // Hook 1 — mark the start of a server-side hit for the immortal and faith trackers.
    @Inject(method = "hurtServer", at = @At("HEAD"))
    private void mineversity$immortalHitStart(ServerLevel level, DamageSource source, float amount,
                                              CallbackInfoReturnable<Boolean> cir) {
        LivingEntity self = (LivingEntity) (Object) this;
        // Pops in hook 2 run in reverse order of these pushes, Faith first and then Immortal, so
        // the trackers unwind as a stack.
        Immortal.pushHit(self);
        FaithCombat.pushHit(self, source);
    }

    // == mineversity$immortal ==================================================================
    // Hook 2 — close the hit again, whether or not it dealt any damage.
    @Inject(method = "hurtServer", at = @At("RETURN"))
    private void mineversity$immortalHitEnd(ServerLevel level, DamageSource source, float amount,
                                            CallbackInfoReturnable<Boolean> cir) {
        FaithCombat.popHit();
        Immortal.popHit();
    }

    // Closes the hit for a call that hook 10 ends early, since hook 2 is skipped then.
    @Unique
    private void mineversity$endHit() {
        FaithCombat.popHit();
        Immortal.popHit();
    }

    // == mineversity$captureKnock ===========================================================
    // Hook 3 — stash the knockback's source for the strength modifier below.
    @Unique
    private DamageSource mineversity$knockSource;

    @Inject(method = "knockback(DDDLnet/minecraft/world/damagesource/DamageSource;FZ)V", at = @At("HEAD"))
    private void mineversity$captureKnock(double strength, double x, double z,
                                          DamageSource source, float horizontalStrength,
                                          boolean sprinting, CallbackInfo ci) {
        // Overwritten on every knockback and never cleared, so it always holds the latest call's
        // source, which may be null.
        mineversity$knockSource = source;
    }

    // == mineversity$knockBoost =================================================================
    // Hook 4 — ten times the strength for a player's consumed home-run swing, and doubled
    // when the immortal doubler is armed.
    @ModifyVariable(method = "knockback(DDDLnet/minecraft/world/damagesource/DamageSource;FZ)V",
            at = @At("HEAD"), argsOnly = true, ordinal = 0)
    private double mineversity$immortalKnockback(double strength) {
        DamageSource source = mineversity$knockSource;
        // consumeHomeRun is asked only when a server player caused the hit, and it consumes the
        // swing. Example: strength 0.4 with a home run and the doubler armed gives 0.4 × 10 × 2 =
        // 8.0.
        if (source != null && source.getEntity() instanceof ServerPlayer home
                && RaceSkills.consumeHomeRun(home)) {
            strength *= 10.0;
        }
        if (Immortal.doubleKnockback()) strength *= 2.0;
        return strength;
    }

    // == mineversity$immortalFloor ==============================================================
    // Hook 5 — the survival floor. A would-be setHealth below 1 is clamped to 1 instead.
    // Downward-only: heals and higher setHealth calls pass through untouched.
    @Inject(method = "setHealth", at = @At("HEAD"), cancellable = true)
    private void mineversity$immortalFloor(float health, CallbackInfo ci) {
        if (FLOORING.get()) return;
        LivingEntity self = (LivingEntity) (Object) this;
        // Values of 1 or more always pass, so this hook cannot block the setHealth(1) made by hook
        // 6.
        if (health >= 1f) return;
        // A demon-locked entity already at death's door (0 < hp <= 1) is held at 1.
        boolean stasisHold = self.getHealth() > 0f && self.getHealth() <= 1f
                && RacePassives.demonLocked(self);
        if (!Immortal.is(self) && !stasisHold) return;
        // The guard is reset in finally, so a throw inside setHealth cannot leave the floor
        // switched off for this thread.
        ci.cancel();
        FLOORING.set(true);
        try {
            self.setHealth(1);
        } finally {
            FLOORING.set(false);
        }
    }

    // == mineversity$immortalDie ================================================================
    // Hook 6 — death is cancelled and answered with health 1.
    @Inject(method = "die", at = @At("HEAD"), cancellable = true)
    private void mineversity$immortalDie(DamageSource source, CallbackInfo ci) {
        LivingEntity self = (LivingEntity) (Object) this;
        // Two reprieves share this gate: immortality, and a demon lock at 1 HP or less.
        if (Immortal.is(self) || self.getHealth() > 0f && self.getHealth() <= 1f
                && RacePassives.demonLocked(self)) {
            // setHealth(1) passes hook 5 untouched because 1 is not below the floor.
            ci.cancel();
            self.setHealth(1);
        }
    }

    // == mineversity$luniteFall =================================================================
    // Hook 7 — space gear reacts to a landing before the fall damage is dealt.
    @Inject(method = "causeFallDamage", at = @At("HEAD"))
    private void mineversity$luniteFall(double height, float multiplier, DamageSource source,
                                        CallbackInfoReturnable<Boolean> cir) {
        // Runs before vanilla works out the damage, and also for landings that end up dealing
        // none.
        SpaceGear.afterFall((LivingEntity) (Object) this, height);
    }

    // == mineversity$fitnessFall ================================================================
    // Hook 8 — a player's Fitness cuts the fall damage multiplier.
    @ModifyVariable(method = "causeFallDamage", at = @At("HEAD"), argsOnly = true,
            ordinal = 0)
    private float mineversity$fitnessFall(float multiplier) {
        if ((Object) this instanceof ServerPlayer player) {
            // Example: fallCut 0.25 turns a multiplier of 1.0 into 0.75.
            return multiplier * (1f - Fitness.fallCut(player));
        }
        return multiplier;
    }

    // == mineversity$mawEat =====================================================================
    // Hook 9 — faster eating: one extra tick comes off the use counter each tick, never
    // taking it below 1 so vanilla still finishes the use itself.
    @Inject(method = "updateUsingItem", at = @At("HEAD"))
    private void mineversity$mawEat(ItemStack stack, CallbackInfo ci) {
        LivingEntity self = (LivingEntity) (Object) this;
        if (!SternGear.eatingFaster(self, stack)) return;
        // Example: 32 ticks left drop by two per tick, so the item is eaten in about 16 ticks.
        // Stopping at 1 lets vanilla's own countdown end the use.
        if (this.useItemRemaining > 1) this.useItemRemaining--;
    }

    // == mineversity$rewriteDamage ==============================================================
    // Hook 10 — gear may swallow or redirect the hit; otherwise the effect layer adjusts the
    // amount and a changed amount is re-dispatched once under the rewriting guard.
    @Inject(method = "hurtServer", at = @At("HEAD"), cancellable = true)
    private void mineversity$rewriteDamage(ServerLevel level, DamageSource source, float amount,
                                           CallbackInfoReturnable<Boolean> cir) {
        // Re-dispatched and reflected hits skip this hook, so an amount is never adjusted twice.
        if (EffectCombat.isReflecting() || EffectCombat.isRewriting()) return;
        LivingEntity self = (LivingEntity) (Object) this;
        // Order matters: projectile absorption, then the miracle, then the pierce redirect, and
        // only then amount changes. The first that answers ends the hit.
        if (GearCombat.absorbProjectile(self, level, source)) { cir.setReturnValue(false); mineversity$endHit(); return; }

        if (GearCombat.miracle(self, level, source, amount)) { cir.setReturnValue(false); mineversity$endHit(); return; }

        // A pierce is re-dealt as indirect magic from the original attacker.
        if (GearCombat.redirectPierce(self, source)) {
            EffectCombat.setRewriting(true);
            try {
                // The attacker is both direct and causing entity of the new source, and may be
                // null.
                cir.setReturnValue(self.hurtServer(level, level.damageSources().indirectMagic(source.getEntity(),
                        source.getEntity()), amount));
            } finally {
                EffectCombat.setRewriting(false);
            }
            mineversity$endHit();
            return;
        }
        float incoming = amount;
        // Example: 4 fire damage on an oiled entity becomes 6 before adjustIncoming sees it.
        if (self.hasEffect(ModEffects.OILED) && source.is(DamageTypeTags.IS_FIRE)) incoming *= 1.5f;
        float modified = EffectCombat.adjustIncoming(self, source, incoming);
        if (DrunkBank.absorb(self, source, modified)) {
            cir.setReturnValue(false);
            mineversity$endHit();
            return;
        }
        // An exact float comparison. An unchanged amount lets vanilla go on with the original
        // call; any change, oil included, re-dispatches once.
        if (modified == amount) return;
        EffectCombat.setRewriting(true);
        try {
            cir.setReturnValue(self.hurtServer(level, source, modified));
        } finally {
            EffectCombat.setRewriting(false);
        }
        mineversity$endHit();
    }

    // Removed effects: irradiation takes its glow along, and losing Giant clamps the
    // health to the restored maximum.
    @Inject(method = "onEffectsRemoved", at = @At("TAIL"))
    private void mineversity$clearIrradiated(Collection<MobEffectInstance> effects, CallbackInfo ci) {
        LivingEntity self = (LivingEntity) (Object) this;
        // Client-side removals are ignored.
        if (!(self.level() instanceof ServerLevel level)) return;
        boolean giant = false;
        for (MobEffectInstance instance : effects) {
            if (instance.is(ModEffects.GIANT)) giant = true;
            if (instance.is(ModEffects.IRRADIATED)) EffectBehavior.clearGlow(level, self);
        }
        // If Giant is present again after the removal, the clamp is skipped.
        if (giant && !self.hasEffect(ModEffects.GIANT)) {
            self.setHealth(Math.min(self.getHealth(), self.getMaxHealth()));
        }
    }
}

/*
 * Hooks the return of PlayerAdvancements.award and passes the id of a finished vanilla advancement
 * to FaithPoints.onAdvancement. It reports only when award returned true, the advancement is in
 * the minecraft namespace, and its progress is complete.
 */
package dev.anthony.mineversity.mixin;

import dev.anthony.mineversity.lore.FaithPoints;

import net.minecraft.advancements.AdvancementHolder;
import net.minecraft.server.PlayerAdvancements;
import net.minecraft.server.level.ServerPlayer;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

/**
 * Reports each completed vanilla advancement to {@link FaithPoints}.
 */
@Mixin(PlayerAdvancements.class)
public abstract class AdvancementFaithMixin {
    @Shadow
    private ServerPlayer player;

    @Inject(method = "award", at = @At("RETURN"))
    private void mineversity$advancementFaith(AdvancementHolder advancement, String requirement,
                                              CallbackInfoReturnable<Boolean> cir) {
        // Boolean.TRUE.equals also covers a null return without unboxing; false means this call
        // granted nothing.
        if (!Boolean.TRUE.equals(cir.getReturnValue()) || this.player == null
                || advancement.id() == null) {
            return;
        }
        if (!"minecraft".equals(advancement.id().getNamespace())) {
            return;
        }
        // An advancement with several criteria can gain one and still be unfinished, so only
        // complete progress is reported.
        if (!((PlayerAdvancements) (Object) this).getOrStartProgress(advancement).isDone()) {
            return;
        }
        FaithPoints.onAdvancement(this.player, advancement.id().toString());
    }
}

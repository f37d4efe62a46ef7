package dev.anthony.mineversity.mixin;

import dev.anthony.mineversity.frontier.FrontierQuests;

import java.util.function.Predicate;

import net.minecraft.advancements.triggers.SimpleCriterionTrigger;
import net.minecraft.server.level.ServerPlayer;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

/**
 * Shared listener for every advancement trigger: each trigger call is passed
 * on to the Frontier quest tracker.
 */
@Mixin(SimpleCriterionTrigger.class)
public abstract class FrontierQuestTriggerMixin {
    /**
     * At HEAD, so the tracker sees every call before the trigger matches any criterion, including
     * calls that match none.
     */
    @Inject(method = "trigger", at = @At("HEAD"))
    private void mineversity$questListen(ServerPlayer player, Predicate<?> instance, CallbackInfo ci) {
        FrontierQuests.onTrigger(player, (SimpleCriterionTrigger) (Object) this, instance);
    }
}

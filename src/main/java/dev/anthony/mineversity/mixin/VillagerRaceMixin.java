/*
 * Lowers villager reputation for players the race check reports as demon, applied after vanilla
 * has computed the score.
 */
package dev.anthony.mineversity.mixin;

import dev.anthony.mineversity.lore.RaceClientAccess;

import net.minecraft.world.entity.npc.villager.Villager;
import net.minecraft.world.entity.player.Player;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

/**
 * Caps a demon player's reputation with villagers at -500; other races are left untouched.
 */
@Mixin(Villager.class)
public abstract class VillagerRaceMixin {

    @Inject(method = "getPlayerReputation", at = @At("RETURN"), cancellable = true)
    private void mineversity$demonPrices(final Player player, final CallbackInfoReturnable<Integer> cir) {
        if (RaceClientAccess.is(player, "demon")) {
            // Math.min can only lower the score: a vanilla 120 becomes -500, while -800 stays
            // -800.
            cir.setReturnValue(Math.min(cir.getReturnValue(), -500));
        }
    }
}

/*
 * Makes combiner menus such as the anvil stay valid away from their block. On the client, the
 * check uses RaceClientAccess.portableAnvil. On the server, it reads the moving_forge toggle from
 * the player's lore data.
 */
package dev.anthony.mineversity.mixin;

import dev.anthony.mineversity.lore.LoreService;
import dev.anthony.mineversity.lore.RaceClientAccess;
import dev.anthony.mineversity.skill.ToggleSkills;

import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.ItemCombinerMenu;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

/** Keeps combiner menus open away from their block for players with the Moving Forge skill. */
@Mixin(ItemCombinerMenu.class)
public abstract class PortableAnvilMixin
{
    @Inject(method = "stillValid", at = @At("HEAD"), cancellable = true)
    private void mineversity$portable(Player player, CallbackInfoReturnable<Boolean> cir)
    {
        // The client branch returns early, so LoreService is only queried for server players.
        if (player.level().isClientSide())
        {
            if (RaceClientAccess.portableAnvil()) cir.setReturnValue(true);
            return;
        }
        // When the skill is off, neither branch sets a value and the vanilla validity check runs.
        if (player instanceof ServerPlayer sp
            && ToggleSkills.isOn(LoreService.get(sp), "moving_forge"))
            cir.setReturnValue(true);
    }
}

/*
 * Hooks the return of both EssenceItem use paths, in the air and on a block, and sends each result
 * into one check that grants light Faith.
 */
package dev.anthony.mineversity.mixin;

import dev.anthony.mineversity.item.EssenceItem;
import dev.anthony.mineversity.lore.FaithPoints;

import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.context.UseOnContext;
import net.minecraft.world.level.Level;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

/** Awards Faith from the server-side result of any successful light-essence use. */
@Mixin(EssenceItem.class)
public abstract class EssenceLightFaithMixin {
    @Inject(method = "use", at = @At("RETURN"))
    private void mineversity$lightUse(Level level, Player player,
            InteractionHand hand,
            CallbackInfoReturnable<InteractionResult> cir) {
        // The result is read after vanilla has produced it, so this hook never changes what the
        // use returns.
        grant(player, cir.getReturnValue());
    }

    @Inject(method = "useOn", at = @At("RETURN"))
    private void mineversity$lightUseOn(UseOnContext context,
            CallbackInfoReturnable<InteractionResult> cir) {
        // context.getPlayer() may be null; the instanceof test in grant then rejects it.
        grant(context.getPlayer(), cir.getReturnValue());
    }

    private void grant(Player player, InteractionResult result) {
        // Faith is granted only for a SUCCESS result, only for a ServerPlayer and only when the
        // item's kind is LIGHT. The double cast reaches the item instance this mixin is applied
        // to.
        if (result == InteractionResult.SUCCESS && player instanceof ServerPlayer server
                && ((EssenceItem) (Object) this).kind() == EssenceItem.Kind.LIGHT)
            FaithPoints.grantLight(server);
    }
}

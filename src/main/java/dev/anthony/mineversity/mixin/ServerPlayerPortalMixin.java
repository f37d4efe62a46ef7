package dev.anthony.mineversity.mixin;

import dev.anthony.mineversity.effect.ModEffects;
import dev.anthony.mineversity.lore.RaceClientAccess;
import dev.anthony.mineversity.money.DebtRules;

import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.util.Prediction;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.portal.TeleportTransition;
import net.minecraft.world.phys.Vec3;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

/**
 * Angels can't enter the Nether. The teleport is cancelled and the player is pushed back away from
 * the direction they are looking.
 */
@Mixin(ServerPlayer.class)
public abstract class ServerPlayerPortalMixin {

    /**
     * Runs before the vanilla teleport, so setting a return value below skips the dimension change
     * entirely.
     */
    @Inject(method = "teleport(Lnet/minecraft/world/level/portal/TeleportTransition;)Lnet/minecraft/world/entity/Entity;",
            at = @At("HEAD"), cancellable = true)
    private void mineversity$noNether(TeleportTransition transition, CallbackInfoReturnable<Entity> cir) {
        ServerPlayer player = (ServerPlayer) (Object) this;
        if (!RaceClientAccess.is(player, "angel")) return;
        if (transition.newLevel().dimension() != Level.NETHER) return;
        // A teleport from one Nether spot to another is let through, so an angel who is already
        // there can still move around.
        if (player.level().dimension() == Level.NETHER) return; // already in the Nether

        // Push the player back the way they came and keep the portal from firing again right away.
        Vec3 look = player.getLookAngle();
        // Horizontal push is opposite the look direction, scaled by 1.4, with a fixed 0.4 upward
        // hop. Looking straight down gives almost no horizontal push.
        player.setDeltaMovement(-look.x * 1.4D, 0.4D, -look.z * 1.4D);
        // Flags the new velocity for syncing to the client.
        player.syncVelocity = true;
        // 80 ticks, four seconds at 20 ticks per second, before a portal can fire again.
        player.setPortalCooldown(80);
        player.sendSystemMessage(Component.literal(
                "Angels cannot enter the Nether."), true);
        // Returns the player itself, not null, as the result of the cancelled teleport.
        cir.setReturnValue(player);
    }

    /** Debt locks can't be dropped, and nothing can be dropped while under the Greed effect. */
    @Inject(method = "drop(Lnet/minecraft/world/item/ItemStack;ZLnet/minecraft/util/Prediction;)Lnet/minecraft/world/entity/item/ItemEntity;",
            at = @At("HEAD"), cancellable = true)
    private void mineversity$noDrop(ItemStack stack, boolean dropAround, Prediction prediction,
            CallbackInfoReturnable<ItemEntity> cir) {
        // A null result means no item entity is spawned for this drop.
        if (DebtRules.isLock(stack) || ((ServerPlayer) (Object) this).hasEffect(ModEffects.GREED)) {
            cir.setReturnValue(null);
        }
    }
}

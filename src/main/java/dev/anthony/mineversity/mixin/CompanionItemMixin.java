/*
 * At the start of ItemStack.interactLivingEntity, a gear stack used on a mount returns PASS before
 * the item's own interaction runs. The target must be a Mob that Companion.isMount accepts, and
 * the stack one that Companion.isGear accepts. Other stacks and targets fall through to vanilla.
 */
package dev.anthony.mineversity.mixin;

import dev.anthony.mineversity.entity.Companion;

import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

/**
 * Right-clicking a companion mount with a gear item skips the item's own
 * entity interaction (PASS). Scoped to {@link Companion#isMount} and
 * {@link Companion#isGear}.
 */
@Mixin(ItemStack.class)
public abstract class CompanionItemMixin {
    @Inject(method = "interactLivingEntity", at = @At("HEAD"), cancellable = true)
    private void mineversity$ownerOnlyGear(Player player, LivingEntity target, InteractionHand hand, CallbackInfoReturnable<InteractionResult> cir) {
        // Targets that aren't Mobs, or aren't mounts, return early so their vanilla interaction is
        // unchanged.
        if (!(target instanceof Mob mob) || !Companion.isMount(mob)) return;
        ItemStack self = (ItemStack) (Object) this;
        // PASS reports that the item did not handle the click.
        if (Companion.isGear(self)) cir.setReturnValue(InteractionResult.PASS);
    }
}

/*
 * Two player hooks. One blocks creative-mode item drops under Greed. The other rewrites the XP
 * amount before giveExperiencePoints uses it: first the biome bonus, then Blessed, then
 * FaithCombat.magicXp.
 */
package dev.anthony.mineversity.mixin;

import dev.anthony.mineversity.effect.ModEffects;
import dev.anthony.mineversity.lore.FaithCombat;
import dev.anthony.mineversity.world.DappledForests;

import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.ModifyVariable;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

/** Greed blocks creative item drops; enchanted forests double XP and Blessed grants +75% XP. */
@Mixin(Player.class)
public abstract class PlayerEffectMixin
{
    @Inject(method = "handleCreativeModeItemDrop", at = @At("HEAD"), cancellable = true)
    private void mineversity$noCreativeDrop(ItemStack stack, CallbackInfo ci)
    {
        if (((Player) (Object) this).hasEffect(ModEffects.GREED)) ci.cancel();
    }

    @ModifyVariable(method = "giveExperiencePoints", at = @At("HEAD"), argsOnly = true)
    private int mineversity$blessedXp(int amount)
    {
        Player self = (Player) (Object) this;
        if (amount > 0 && self.level().getBiome(self.blockPosition()).is(DappledForests.ENCHANTED))
            amount *= 2;
        // Order matters here. For example, 5 XP in an enchanted forest becomes 10, then
        // round(17.5) = 18 with Blessed.
        if (amount > 0 && self.hasEffect(ModEffects.BLESSED))
            amount = Math.max(1, Math.round(amount * 1.75F));
        // Zero or negative amounts skip both bonuses and reach magicXp unchanged.
        return FaithCombat.magicXp(self, amount);
    }
}

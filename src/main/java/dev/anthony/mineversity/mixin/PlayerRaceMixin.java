/*
 * Race-specific player tweaks, each tested with RaceClientAccess.is. Dwarves receive half their
 * XP, with an odd point carried in a persistent bank in their lore flags. Elves climb any wall
 * they collide with sideways and ignore cobweb slowdown.
 */
package dev.anthony.mineversity.mixin;

import dev.anthony.mineversity.lore.LoreData;
import dev.anthony.mineversity.lore.LoreService;
import dev.anthony.mineversity.lore.RaceClientAccess;

import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.Vec3;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.ModifyVariable;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

@Mixin(Player.class)
public abstract class PlayerRaceMixin
{
    /** Dwarves get half the XP points, banking the odd remainder for later. */
    @ModifyVariable(method = "giveExperiencePoints", at = @At("HEAD"), argsOnly = true)
    private int mineversity$dwarfXp(int amount)
    {
        // The bank is kept only for server players, so client players and zero or negative amounts
        // pass through untouched.
        if (amount <= 0 || !((Object) this instanceof ServerPlayer player)
            || !RaceClientAccess.is(player, "dwarf")) return amount;
        LoreData data = LoreService.get(player);
        // The stored point is added to the new grant. For example, bank 1 plus 5 gives 6, so 3 is
        // awarded and 0 is stored. Bank 0 plus 5 gives 5, so 2 is awarded and 1 is stored.
        int bank = data.flags().getIntOr("xp_bank", 0) + amount;
        int keep = bank % 2;
        data.flags().putInt("xp_bank", keep);
        // The lore data is saved before returning, so the remainder is kept for the next grant.
        LoreService.save(player, data);
        return (bank / 2);
    }

    /** Elves climb any wall they brush against. */
    @Inject(method = "onClimbable", at = @At("RETURN"), cancellable = true)
    private void mineversity$elfClimb(CallbackInfoReturnable<Boolean> cir)
    {
        // A true vanilla result, such as from a ladder, is kept as is; only false is overridden.
        if (Boolean.TRUE.equals(cir.getReturnValue())) return;
        Player self = (Player) (Object) this;
        // horizontalCollision is set when sideways movement was blocked, so an elf pushing into
        // any wall counts as climbing.
        if (self.horizontalCollision && RaceClientAccess.is(self, "elf"))
            cir.setReturnValue(true);
    }

    /** Elves don't get stuck in cobwebs. */
    @Inject(method = "makeStuckInBlock", at = @At("HEAD"), cancellable = true)
    private void mineversity$elfWeb(BlockState state, Vec3 motion, CallbackInfo ci)
    {
        Player self = (Player) (Object) this;
        // Cancelling at the head skips the slowdown, and only for cobwebs.
        if (state.is(Blocks.COBWEB) && RaceClientAccess.is(self, "elf")) ci.cancel();
    }
}

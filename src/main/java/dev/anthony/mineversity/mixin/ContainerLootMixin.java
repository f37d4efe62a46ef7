package dev.anthony.mineversity.mixin;

import dev.anthony.mineversity.loot.LootExtras;

import net.minecraft.world.RandomizableContainer;
import net.minecraft.world.entity.player.Player;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

/**
 * Loot containers: the table key is captured before the container unpacks it, and once the
 * table has filled the container the opener's luck and the extra finds are applied
 * (LootExtras).
 */
@Mixin(RandomizableContainer.class)
public interface ContainerLootMixin {

    /**
     * At HEAD, while the key is still set; unpacking clears it.
     */
    @Inject(method = "unpackLootTable", at = @At("HEAD"))
    private void mineversity$captureLoot(Player player, CallbackInfo ci) {
        LootExtras.capture(((RandomizableContainer) this).getLootTable());
    }

    /**
     * Right after the fill, so containers opened again (no table left) are not bumped twice.
     */
    @Inject(method = "unpackLootTable", at = @At(value = "INVOKE",
            target = "Lnet/minecraft/world/level/storage/loot/LootTable;fill(Lnet/minecraft/world/Container;Lnet/minecraft/world/level/storage/loot/LootParams;J)V",
            shift = At.Shift.AFTER))
    private void mineversity$applyLoot(Player player, CallbackInfo ci) {
        LootExtras.apply((RandomizableContainer) this, player);
    }
}

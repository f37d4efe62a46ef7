package dev.anthony.mineversity.mixin;

import dev.anthony.mineversity.block.SteelBlocks;

import java.util.Optional;

import net.minecraft.world.item.HoneycombItem;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockState;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

/**
 * Lets honeycomb wax the steel blocks that {@link SteelBlocks} knows a waxed
 * form for, keeping the properties of the original block state.
 */
@Mixin(HoneycombItem.class)
public class HoneycombWaxMixin {
    /**
     * Checked at HEAD, so the steel mapping wins. When SteelBlocks.wax returns null, vanilla
     * decides. withPropertiesOf copies the properties both blocks share.
     */
    @Inject(method = "getWaxed", at = @At("HEAD"), cancellable = true)
    private static void mineversity$waxSteel(BlockState state, CallbackInfoReturnable<Optional<BlockState>> cir) {
        Block waxed = SteelBlocks.wax(state.getBlock());
        if (waxed != null) {
            cir.setReturnValue(Optional.of(waxed.withPropertiesOf(state)));
        }
    }
}

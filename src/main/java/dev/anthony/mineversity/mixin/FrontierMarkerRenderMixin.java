package dev.anthony.mineversity.mixin;

import dev.anthony.mineversity.frontier.FrontierBlocks;

import net.minecraft.client.Minecraft;
import net.minecraft.world.level.block.RenderShape;
import net.minecraft.world.level.block.state.BlockState;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

/**
 * The marker post is invisible to survival players. Creative and spectator
 * players see the block itself, so markers can still be built and edited.
 */
@Mixin(FrontierBlocks.MarkerPost.class)
public class FrontierMarkerRenderMixin {
    /**
     * Setting a return value at HEAD skips the block's own getRenderShape. With no player, as
     * before a world is joined, the marker is hidden.
     */
    @Inject(method = "getRenderShape", at = @At("HEAD"), cancellable = true)
    private void mineversity$hideMarker(BlockState state, CallbackInfoReturnable<RenderShape> cir) {
        Minecraft mc = Minecraft.getInstance();
        // instabuild is the creative build ability; only it or spectator mode leaves the normal
        // shape.
        if (mc.player == null
            || !(mc.player.getAbilities().instabuild || mc.player.isSpectator())) {
            cir.setReturnValue(RenderShape.INVISIBLE);
        }
    }
}

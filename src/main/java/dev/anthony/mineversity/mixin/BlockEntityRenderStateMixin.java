package dev.anthony.mineversity.mixin;

import net.minecraft.client.renderer.blockentity.state.BlockEntityRenderState;
import net.minecraft.world.level.block.state.BlockState;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.gen.Accessor;

/**
 * Exposes the block state held by a block entity render state.
 */
@Mixin(BlockEntityRenderState.class)
public interface BlockEntityRenderStateMixin {
    /**
     * Mixin generates this getter. The string must name the target field exactly, while the method
     * name is free.
     */
    @Accessor("blockState")
    BlockState mineversity$blockState();
}

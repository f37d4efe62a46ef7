/*
 * A ground mushroom that, when used with an empty hand, removes itself on the server, applies
 * TinyLevels.stack to the player and plays an eating sound.
 */
package dev.anthony.mineversity.block;

import dev.anthony.mineversity.effect.TinyLevels;

import net.minecraft.core.BlockPos;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.BushBlock;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.BlockHitResult;

/** A forest mushroom; eating it from the ground gives one dose of Tiny. */
public final class ShrinkshroomBlock extends BushBlock {
    public ShrinkshroomBlock(BlockBehaviour.Properties properties) {
        super(properties);
    }

    @Override
    protected InteractionResult useWithoutItem(BlockState state, Level level, BlockPos pos, Player player, BlockHitResult hit) {
        // Only the server changes the world, so the client neither removes the block nor applies
        // the effect.
        if (!level.isClientSide()) {
            // The block is removed before the effect is applied, and false is the isMoving flag.
            level.removeBlock(pos, false);
            TinyLevels.stack(player);
            // A null player means every nearby player hears the sound, the eater included; a pitch
            // of 1.2 raises it above normal.
            level.playSound(null, pos, SoundEvents.GENERIC_EAT.value(), SoundSource.BLOCKS, 0.8F, 1.2F);
        }
        // SUCCESS is returned on both sides, so the use is consumed on the client as well.
        return InteractionResult.SUCCESS;
    }
}

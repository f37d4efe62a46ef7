/*
 * A block that deals fire damage to a living entity each time it steps on the block on the server,
 * unless that entity is sneaking.
 */
package dev.anthony.mineversity.block;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;

/** Scorched volcanic rock that burns whatever walks on it without care, like magma. */
public final class ScorchBlock extends Block {
    public ScorchBlock(BlockBehaviour.Properties properties) {
        super(properties);
    }

    @Override
    public void stepOn(Level level, BlockPos pos, BlockState state, Entity entity) {
        // The ServerLevel check keeps damage on the server only, and sneaking entities take none.
        if (level instanceof ServerLevel server && entity instanceof LivingEntity living && !living.isShiftKeyDown()) {
            // 1.0F is half a heart per step.
            living.hurtServer(server, server.damageSources().onFire(), 1.0F);
        }
        // The superclass step behaviour still runs on every step, whether or not damage was dealt.
        super.stepOn(level, pos, state, entity);
    }
}

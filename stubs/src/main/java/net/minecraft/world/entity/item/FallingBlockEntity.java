// Stand-in for Minecraft's FallingBlockEntity: keeps its block state and drop/hurt settings.
package net.minecraft.world.entity.item;

import net.minecraft.core.BlockPos;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.EntityTypes;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockState;

/**
 * Has no tick in this stub, so it never falls, lands, drops an item or hurts anything. The drop
 * and damage settings below are only stored.
 */
public class FallingBlockEntity extends Entity {
    public boolean dropItem = true;
    private BlockState blockState;
    private boolean cancelDrop;
    private float fallDamagePerDistance;
    private int fallDamageMax;

    public FallingBlockEntity(EntityType<? extends FallingBlockEntity> type, Level level) {
        super(type, level);
    }

    // Replaces the block with a falling entity holding its state.
    public static FallingBlockEntity fall(Level level, BlockPos pos, BlockState state) {
        FallingBlockEntity entity = new FallingBlockEntity(EntityTypes.FALLING_BLOCK, level);
        // The state is kept as given; the game first clears waterlogging from it.
        entity.blockState = state;
        entity.setPos(pos.getX() + 0.5, pos.getY(), pos.getZ() + 0.5);
        level.setBlock(pos, state.getFluidState().createLegacyBlock(), Block.UPDATE_ALL);
        level.addFreshEntity(entity);
        return entity;
    }

    public BlockState getBlockState() {
        return this.blockState;
    }

    public void disableDrop() {
        this.cancelDrop = true;
    }

    public void setHurtsEntities(float damagePerDistance, int max) {
        this.fallDamagePerDistance = damagePerDistance;
        this.fallDamageMax = max;
    }
}

// Stand-in for Minecraft's BellBlockEntity: a bell.
package net.minecraft.world.level.block.entity;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.world.level.block.state.BlockState;

public class BellBlockEntity extends BlockEntity {
    public BellBlockEntity(BlockPos pos, BlockState state) {
        super(BlockEntityTypes.BELL, pos, state);
    }

    /** The bell keeps that it is shaking and which way it was hit. */
    public boolean shaking;
    public Direction clickDirection;

    public void onHit(Direction dir) {
        this.clickDirection = dir;
        this.shaking = true;
    }
}

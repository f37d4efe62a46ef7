/*
 * Holds a countdown in ticks that the seat block reads and sets through arm. The server ticker
 * lowers it by one per tick until it reaches zero. It is saved and loaded under the Cooldown key.
 */
package dev.anthony.mineversity.block;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.storage.ValueInput;
import net.minecraft.world.level.storage.ValueOutput;

/** The Magus seat's summon cooldown in ticks. */
public final class MagusBossBlockEntity extends BlockEntity {
    int cooldown;

    public MagusBossBlockEntity(BlockPos pos, BlockState state) {
        super(MagusBossBlock.ENTITY, pos, state);
    }

    /**
     * setChanged marks the entity dirty so the new value gets saved.
     */
    void arm(int ticks) {
        cooldown = ticks;
        setChanged();
    }

    static void serverTick(Level level, BlockPos pos, BlockState state, MagusBossBlockEntity seat) {
        // Stops at zero, so the value never goes negative and zero means ready.
        if (seat.cooldown > 0) seat.cooldown--;
    }

    @Override
    protected void saveAdditional(ValueOutput output) {
        super.saveAdditional(output);
        output.putInt("Cooldown", cooldown);
    }

    @Override
    protected void loadAdditional(ValueInput input) {
        super.loadAdditional(input);
        // A missing key loads as 0, which means ready.
        cooldown = input.getIntOr("Cooldown", 0);
    }
}

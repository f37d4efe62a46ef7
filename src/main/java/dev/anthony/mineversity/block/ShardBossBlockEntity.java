/*
 * Holds a tick count for a boss shrine, set through arm and saved and loaded under the "Cooldown"
 * key, so the value survives a save and reload.
 */
package dev.anthony.mineversity.block;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.storage.ValueInput;
import net.minecraft.world.level.storage.ValueOutput;

/** A boss shrine's summon cooldown, in ticks; counted down by the shrine's ticker. */
public final class ShardBossBlockEntity extends BlockEntity {
    /**
     * Package-private, so other code in this package can read and change it directly.
     */
    int cooldown;

    public ShardBossBlockEntity(BlockPos pos, BlockState state) {
        super(ShardBossBlock.ENTITY, pos, state);
    }

    public void arm(int ticks) {
        cooldown = ticks;
        // setChanged marks the entity dirty, so the new value is written on the next save.
        setChanged();
    }

    @Override
    protected void saveAdditional(ValueOutput output) {
        super.saveAdditional(output);
        output.putInt("Cooldown", cooldown);
    }

    @Override
    protected void loadAdditional(ValueInput input) {
        super.loadAdditional(input);
        // A missing key loads as 0.
        cooldown = input.getIntOr("Cooldown", 0);
    }
}

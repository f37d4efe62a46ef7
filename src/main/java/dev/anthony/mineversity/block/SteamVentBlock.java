/*
 * A block that, during the first 20 ticks of each 60-tick cycle of the level's game time, launches
 * entities standing on it upward and clears their fall distance.
 */
package dev.anthony.mineversity.block;

import net.minecraft.core.BlockPos;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.Vec3;

/** A volcanic vent that puffs for one second in every three, throwing whatever stands on it upward. */
public final class SteamVentBlock extends Block {
    public SteamVentBlock(BlockBehaviour.Properties properties) {
        super(properties);
    }

    private static boolean puffing(Level level) {
        // At game time 125, 125 % 60 = 5, which is under 20, so the vent is puffing; at 145 the
        // result is 25, so it is not.
        return level.getGameTime() % 60L < 20L;
    }

    @Override
    public void stepOn(Level level, BlockPos pos, BlockState state, Entity entity) {
        if (puffing(level)) {
            Vec3 v = entity.getDeltaMovement();
            // Math.max keeps any faster upward speed the entity already has, and horizontal speed
            // is unchanged.
            entity.setDeltaMovement(v.x, Math.max(v.y, 0.6), v.z);
            // This clears the fall distance built up before the launch.
            entity.resetFallDistance();
        }
        super.stepOn(level, pos, state, entity);
    }
}

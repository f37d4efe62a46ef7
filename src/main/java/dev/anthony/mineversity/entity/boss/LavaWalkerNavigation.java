package dev.anthony.mineversity.entity.boss;

import net.minecraft.core.BlockPos;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.ai.navigation.GroundPathNavigation;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Blocks;

/**
 * Ground navigation that can float and accepts lava blocks as stable
 * destinations, so a non-flying mob can path onto lava.
 */
public class LavaWalkerNavigation extends GroundPathNavigation {
    /**
     * Floating lets the mob swim up through lava instead of sinking while it paths.
     */
    public LavaWalkerNavigation(Mob mob, Level level) {
        super(mob, level);
        setCanFloat(true);
    }

    @Override
    public boolean isStableDestination(BlockPos pos) {
        // Lava counts as a valid endpoint so paths ending on a lava surface are kept.
        return level.getBlockState(pos).is(Blocks.LAVA) || super.isStableDestination(pos);
    }
}

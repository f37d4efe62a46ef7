// Stand-in for Minecraft's GroundPathNavigation: the straight line, walked no further than an edge with no ground in reach below.
package net.minecraft.world.entity.ai.navigation;

import net.minecraft.core.BlockPos;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.Vec3;

public class GroundPathNavigation extends PathNavigation {
    public GroundPathNavigation(Mob mob, Level level) {
        super(mob, level);
    }

    // A path on foot never leads over a drop of more than 3 blocks: a walker stops where the next block ahead has no ground that near.
    @Override
    public void tick() {
        if (this.target != null && this.mob.onGround()) {
            Vec3 way = new Vec3(this.target.x - this.mob.getX(), 0.0, this.target.z - this.mob.getZ());
            BlockPos ahead = BlockPos.containing(this.mob.position().add(way.length() > 1.0 ? way.normalize() : way));
            boolean ground = false;
            for (int down = 0; down <= 4 && !ground; down++) ground = !this.level.getBlockState(ahead.below(down)).isAir();
            if (!ground) this.stop();
        }
        super.tick();
    }
}

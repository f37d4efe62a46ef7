// Stand-in for Minecraft's PathNavigation: a straight line to the target; each tick it hands the next stretch to the move control.
package net.minecraft.world.entity.ai.navigation;

import net.minecraft.core.BlockPos;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.Vec3;

public abstract class PathNavigation {
    protected final Mob mob;
    protected final Level level;
    private boolean canFloat, canOpenDoors;
    protected Vec3 target;
    private double speedModifier;

    public PathNavigation(Mob mob, Level level) {
        this.mob = mob;
        this.level = level;
    }

    // No path finding: the way is the straight line toward the end.
    public boolean moveTo(double x, double y, double z, double speed) {
        // Returns true even where no way exists, unlike Minecraft, which returns false when it
        // finds no path.
        this.target = new Vec3(x, y, z);
        this.speedModifier = speed;
        return true;
    }

    public boolean moveTo(Entity entity, double speed) {
        return this.moveTo(entity.getX(), entity.getY(), entity.getZ(), speed);
    }

    public void setSpeedModifier(double speed) {
        this.speedModifier = speed;
    }

    public void stop() {
        this.target = null;
    }

    public boolean isDone() {
        return this.target == null;
    }

    public boolean isInProgress() {
        return this.target != null;
    }

    public void tick() {
        if (this.target == null) return;
        double dx = this.target.x - this.mob.getX(), dz = this.target.z - this.mob.getZ();
        double reach = Math.max(0.5, this.mob.getBbWidth() / 2.0);
        if (dx * dx + dz * dz < reach * reach && Math.abs(this.target.y - this.mob.getY()) < 1.0) {
            this.target = null;
            return;
        }
        // The whole remaining way goes to the move control at once, not node by node as in
        // Minecraft.
        this.mob.getMoveControl().setWantedPosition(this.target.x, this.target.y, this.target.z, this.speedModifier);
    }

    public boolean isStableDestination(BlockPos pos) {
        return !this.level.getBlockState(pos.below()).isAir();
    }

    public void setCanFloat(boolean canFloat) {
        this.canFloat = canFloat;
    }

    public boolean canFloat() {
        return this.canFloat;
    }

    public void setCanOpenDoors(boolean canOpenDoors) {
        this.canOpenDoors = canOpenDoors;
    }
}

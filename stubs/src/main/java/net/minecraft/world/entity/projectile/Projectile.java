// Stand-in for Minecraft's Projectile: keeps its owner; shooting sets its motion; flying, it hits what lies on its way (onHit, onHitEntity/onHitBlock).
package net.minecraft.world.entity.projectile;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.EntityHitResult;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;

public abstract class Projectile extends Entity {
    private Entity owner;

    public Projectile(EntityType<? extends Projectile> type, Level level) {
        super(type, level);
    }

    public Entity getOwner() {
        return this.owner;
    }

    public void setOwner(Entity owner) {
        this.owner = owner;
    }

    // Motion along the direction at the given speed; no spread.
    public void shoot(double x, double y, double z, float velocity, float inaccuracy) {
        Vec3 motion = new Vec3(x, y, z).normalize().scale(velocity);
        this.setDeltaMovement(motion);
        this.setYRot((float) Math.toDegrees(Math.atan2(motion.x, motion.z)));
        this.setXRot((float) Math.toDegrees(Math.atan2(motion.y, motion.horizontalDistance())));
    }

    /**
     * The shooter's own motion is not added here. Minecraft adds it to the projectile's velocity,
     * with the vertical part skipped when the shooter is on the ground.
     */
    public void shootFromRotation(Entity shooter, float xRot, float yRot, float roll, float velocity, float inaccuracy) {
        Vec3 dir = this.calculateViewVector(xRot + roll, yRot);
        this.shoot(dir.x, dir.y, dir.z, velocity, inaccuracy);
    }

    protected void onHit(HitResult result) {
        if (result instanceof EntityHitResult entityHit) this.onHitEntity(entityHit);
        else if (result instanceof BlockHitResult blockHit) this.onHitBlock(blockHit);
    }

    protected void hitTargetOrDeflectSelf(HitResult result) {
        this.onHit(result);
    }

    protected void onHitEntity(EntityHitResult result) {
    }

    // The block hit hears of it first.
    protected void onHitBlock(BlockHitResult result) {
        BlockState state = this.level().getBlockState(result.getBlockPos());
        state.onProjectileHit(this.level(), state, result, this);
    }

    // Flies one tick: what lies on the way is hit, else the projectile moves on; then drag and gravity.
    protected void flyAndHit(double drag) {
        HitResult hit = ProjectileUtil.getHitResultOnMoveVector(this, this::canHitEntity);
        this.setPos(hit.getType() != HitResult.Type.MISS ? hit.getLocation() : this.position().add(this.getDeltaMovement()));
        this.updateRotation();
        if (hit.getType() != HitResult.Type.MISS && this.isAlive()) this.hitTargetOrDeflectSelf(hit);
        this.setDeltaMovement(this.getDeltaMovement().scale(this.isInWater() ? 0.8 : drag));
        this.applyGravity();
    }

    protected void updateRotation() {
        Vec3 motion = this.getDeltaMovement();
        if (motion.lengthSqr() < 1.0E-7) return;
        this.setYRot((float) Math.toDegrees(Math.atan2(motion.x, motion.z)));
        this.setXRot((float) Math.toDegrees(Math.atan2(motion.y, motion.horizontalDistance())));
    }

    protected boolean canHitEntity(Entity target) {
        // In this stub the owner is never hit. Minecraft lets a projectile hit its owner once it
        // has left the owner's box, unless the two ride the same vehicle.
        return !target.isSpectator() && target.isAlive() && target != this.owner;
    }
}

// Stand-in for Minecraft's SmallFireball.
package net.minecraft.world.entity.projectile.hurtingprojectile;

import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.EntityTypes;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.projectile.Projectile;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.EntityHitResult;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;

public class SmallFireball extends Projectile {
    public SmallFireball(EntityType<? extends SmallFireball> type, Level level) {
        super(type, level);
    }

    public SmallFireball(Level level, LivingEntity owner, Vec3 movement) {
        this(EntityTypes.SMALL_FIREBALL, level);
        this.setPos(owner.getX(), owner.getEyeY() - 0.1, owner.getZ());
        this.setOwner(owner);
        this.setDeltaMovement(movement.normalize().scale(0.1));
    }

    // Flies on without drag or gravity; what it hits burns, and it is gone.
    @Override
    public void tick() {
        super.tick();
        if (!this.level().isClientSide()) this.flyAndHit(1.0);
    }

    @Override
    protected void onHitEntity(EntityHitResult result) {
        super.onHitEntity(result);
        if (this.level() instanceof ServerLevel level && result.getEntity().hurtServer(level, this.damageSources().fireball(this, this.getOwner()), 5.0F)) {
            result.getEntity().setRemainingFireTicks(100);
        }
    }

    /**
     * Only discards the fireball; Minecraft's small fireball also sets fire on the block side it
     * hits, unless a mob owner is barred by mobGriefing.
     */
    @Override
    protected void onHit(HitResult result) {
        super.onHit(result);
        this.discard();
    }
}

package dev.anthony.mineversity.entity;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.attributes.AttributeSupplier;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.Vec3;

/**
 * The soldier honey-bee: every few seconds it lunges at a nearby target and stings hard
 * if it is close enough.
 */
public final class BeeSoldier extends HoneyHostile {

    /** How often it dives, and how close (squared) the target has to be. */
    private static final int DIVE_INTERVAL = 60;
    /**
     * 64 is 8 blocks squared; 6.25 is 2.5 blocks squared.
     */
    private static final double DIVE_RANGE_SQ = 64.0d;
    /** How close (squared) counts as a hit. */
    private static final double HIT_RANGE_SQ = 6.25d;

    public BeeSoldier(EntityType<? extends BeeSoldier> type, Level level) {
        super(type, level, 80f, 10.0f);
    }

    public static AttributeSupplier.Builder createAttributes() {
        return net.minecraft.world.entity.animal.bee.Bee.createAttributes();
    }

    /** Raises base armor to at least 8. */
    @Override
    protected void prime() {
        super.prime();
        var armor = this.getAttribute(net.minecraft.world.entity.ai.attributes.Attributes.ARMOR);
        // Only raises armor; a base already above 8 is kept.
        if (armor != null && armor.getBaseValue() < 8.0) armor.setBaseValue(8.0);
    }

    @Override
    public void aiStep() {
        super.aiStep();
        if (this.level().isClientSide() || !(this.level() instanceof ServerLevel level)) return;
        // Acts only on ticks that are a multiple of 60. A target out of range on that tick means
        // waiting another 60.
        if (this.tickCount % DIVE_INTERVAL != 0) return;

        LivingEntity target = this.getTarget();
        if (!(target instanceof LivingEntity t) || !t.isAlive()) return;
        if (this.distanceToSqr(t) > DIVE_RANGE_SQ) return;

        // Lunge toward the target with a small upward kick.
        Vec3 to = t.position().subtract(this.position());
        // A target on the same spot has no direction to normalize.
        if (to.lengthSqr() < 1.0E-4) return;
        to = to.normalize();
        double speed = 1.15;
        // Horizontal speed comes from the 3D unit vector, so it is lower when the target is far
        // above or below. The upward kick is always 0.22.
        this.setDeltaMovement(to.x * speed, 0.22, to.z * speed);

        // Distance is measured before the lunge has moved the bee, because only velocity was set.
        if (this.distanceToSqr(t) < HIT_RANGE_SQ) {
            // Sting when the lunge starts close enough.
            t.hurtServer(level, level.damageSources().mobAttack(this), 10.0f);
        }
    }
}

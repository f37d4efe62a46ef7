package dev.anthony.mineversity.entity;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.ai.attributes.AttributeSupplier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.ai.goal.LookAtPlayerGoal;
import net.minecraft.world.entity.monster.Monster;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.Vec3;

/**
 * Purgatory's aerial hunter. Hovers, now and then dives at a nearby player, grabs them, climbs
 * 40–50 blocks and drops them. Its dives are steered directly on the server in
 * {@code aiStep()} rather than through pathfinding.
 */
public final class PurgatoryScreech extends Monster {
    /**
     * Neither field is saved. After a reload the screech is back to hovering, and a captive still
     * riding is dropped on the next tick because riseTo is NaN.
     */
    private Player diveTarget;
    private double riseTo = Double.NaN; // altitude to climb to with the captive

    public PurgatoryScreech(EntityType<? extends PurgatoryScreech> type, Level level) {
        super(type, level);
        this.setNoGravity(true);
    }

    public static AttributeSupplier.Builder createAttributes() {
        return Monster.createMonsterAttributes()
                .add(Attributes.MAX_HEALTH, 500.0)
                .add(Attributes.MOVEMENT_SPEED, 0.3)
                .add(Attributes.FLYING_SPEED, 0.3)
                .add(Attributes.FOLLOW_RANGE, 40.0)
                .add(Attributes.ATTACK_DAMAGE, 4.0);
    }

    @Override
    protected void registerGoals() {
        // No ground pathing — hover and watch for prey; dives are driven in aiStep().
        this.goalSelector.addGoal(1, new LookAtPlayerGoal(this, Player.class, 24.0f));
    }

    @Override
    public void aiStep() {
        super.aiStep();
        this.setNoGravity(true);
        // Dives, climbs and drops run only on the server.
        if (this.level().isClientSide() || !(this.level() instanceof ServerLevel level)) return;

        // --- Carrying a captive: climb high, then drop them ---
        if (!this.getPassengers().isEmpty()) {
            // NaN means no climb target has been set, such as after a reload, so the passenger is
            // dropped at once.
            if (Double.isNaN(riseTo) || this.getY() >= riseTo) {
                this.ejectPassengers();      // drop from the top
                riseTo = Double.NaN;
                this.setDeltaMovement(Vec3.ZERO);
            } else {
                // At 0.28 blocks per tick, a 40-block climb takes about 143 ticks, roughly 7
                // seconds.
                this.setDeltaMovement(0, 0.28, 0); // straight up, carrying them
            }
            return;
        }
        riseTo = Double.NaN;

        // --- Engaged in a dive: home onto the target ---
        if (diveTarget != null && diveTarget.isAlive() && diveTarget.level() == level
                && diveTarget.getVehicle() == null) {
            Vec3 to = diveTarget.position().add(0, 0.4, 0).subtract(this.position());
            double dist = to.length();
            if (dist > 48.0) { diveTarget = null; return; }        // gave up the chase
            if (dist < 2.2) {                                       // grasp them
                diveTarget.startRiding(this);
                // nextInt(11) gives 0 to 10, so the target is 40 to 50 blocks above the grab
                // point.
                riseTo = this.getY() + 40 + random.nextInt(11);     // climb 40–50 blocks, then drop
                diveTarget = null;
                this.setDeltaMovement(0, 0.28, 0);
                return;
            }
            // Normalises the offset to a fixed 0.32 blocks per tick, whatever the distance.
            Vec3 step = to.scale(0.32 / dist);                      // dive speed
            this.setDeltaMovement(step);
            this.lookAt(diveTarget, 30.0f, 30.0f);
            return;
        }
        diveTarget = null;

        // --- Hover; occasionally go for an unmounted player nearby ---
        if (this.tickCount % 40 == 0 && random.nextInt(3) == 0) {
            Player near = level.getNearestPlayer(this, 36.0);
            // A player already riding anything, including another screech, is never picked.
            if (near != null && near.isAlive() && near.getVehicle() == null) {
                diveTarget = near;
            }
        }
        Vec3 m = this.getDeltaMovement().scale(0.6);
        // Horizontal drift decays by 0.6 each tick. Vertical motion is replaced by a bob of
        // amplitude 0.03 with a period of about 63 ticks.
        this.setDeltaMovement(m.x, Math.sin(this.tickCount / 10.0) * 0.03, m.z);
    }

    @Override
    protected boolean canAddPassenger(Entity passenger) {
        // Holds one captive at a time and only players, so startRiding from any other entity
        // fails.
        return this.getPassengers().isEmpty() && passenger instanceof Player;
    }

    @Override
    public boolean isNoGravity() {
        return true;
    }

    @Override
    protected int getBaseExperienceReward(net.minecraft.server.level.ServerLevel level) {
        return 25;
    }

    // Borrows the phantom's sounds.
    @Override
    protected SoundEvent getAmbientSound() {
        return SoundEvents.PHANTOM_AMBIENT;
    }

    @Override
    protected SoundEvent getHurtSound(DamageSource source) {
        return SoundEvents.PHANTOM_HURT;
    }

    @Override
    protected SoundEvent getDeathSound() {
        return SoundEvents.PHANTOM_DEATH;
    }
}

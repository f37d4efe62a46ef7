/*
 * Makes a small bug curl into a ball when it is hurt or when a player or monster comes within 4
 * blocks. While rolled it gains armour and knockback resistance, its goals keep it from moving,
 * and a player bumping it sends it rolling away. The server decides rolling in tick(). The rolled
 * flag is synced data, so clients see the state, and RollGoal reads the same flag.
 */
package dev.anthony.mineversity.entity.tiny;

import dev.anthony.mineversity.Mineversity;

import java.util.EnumSet;

import net.minecraft.network.syncher.EntityDataAccessor;
import net.minecraft.network.syncher.EntityDataSerializers;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.resources.Identifier;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.ai.attributes.AttributeInstance;
import net.minecraft.world.entity.ai.attributes.AttributeModifier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.ai.goal.Goal;
import net.minecraft.world.entity.ai.goal.LookAtPlayerGoal;
import net.minecraft.world.entity.ai.goal.RandomLookAroundGoal;
import net.minecraft.world.entity.ai.goal.WaterAvoidingRandomStrollGoal;
import net.minecraft.world.entity.monster.Monster;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.Vec3;

public class Pillbug extends Bug {

    /**
     * Rolled state synced to clients; on the server only startRoll and endRoll set it.
     */
    private static final EntityDataAccessor<Boolean> DATA_ROLLED = SynchedEntityData.defineId(Pillbug.class, EntityDataSerializers.BOOLEAN);
    /**
     * Fixed keys let the roll modifiers be updated in place and removed by key.
     */
    private static final Identifier ARMOR = Mineversity.id("pillbug_roll_armor");
    private static final Identifier KNOCKBACK = Mineversity.id("pillbug_roll_kb");

    /**
     * Ticks left before unrolling; reset to 100 on every tick a reason to roll remains.
     */
    private int rollTicks;
    /**
     * Set by a landed hit and consumed on the next server tick.
     */
    private boolean wantRoll;

    public Pillbug(EntityType<? extends Pillbug> type, Level level) {
        super(TinyTypes.cast(type), level);
    }

    public boolean rolled() {
        return this.entityData.get(DATA_ROLLED);
    }

    @Override
    protected void defineSynchedData(SynchedEntityData.Builder builder) {
        super.defineSynchedData(builder);
        builder.define(DATA_ROLLED, false);
    }

    @Override
    protected void registerGoals() {
        // Priority 0 with move, jump and look flags keeps the stroll and look goals from running
        // while rolled.
        this.goalSelector.addGoal(0, new RollGoal());
        this.goalSelector.addGoal(2, new WaterAvoidingRandomStrollGoal(this, 1.0));
        this.goalSelector.addGoal(3, new LookAtPlayerGoal(this, Player.class, 6.0F));
        this.goalSelector.addGoal(4, new RandomLookAroundGoal(this));
    }

    @Override
    public boolean hurtServer(ServerLevel level, DamageSource source, float amount) {
        boolean hit = super.hurtServer(level, source, amount);
        // Only hits the base method reports as applied request a roll.
        if (hit) this.wantRoll = true;
        return hit;
    }

    @Override
    public void tick() {
        super.tick();
        if (this.level().isClientSide()) return;
        // The flag is read and cleared every tick, so one hit counts for one tick, and the
        // 100-tick timer then keeps the bug rolled.
        boolean roll = this.wantRoll || this.nearThreat();
        this.wantRoll = false;
        if (roll) {
            // When already rolled, refresh the 100-tick timer and re-apply the modifiers, which
            // update in place rather than stack.
            if (!this.rolled()) this.startRoll();
            else {
                this.rollTicks = 100;
                this.arm();
            }
        } else if (this.rollTicks > 0) {
            // With no threat, the count reaches zero after 100 calm ticks and the bug unrolls.
            if (--this.rollTicks == 0) this.endRoll();
        } else if (this.rolled()) {
            this.endRoll();
        }
    }

    private boolean nearThreat() {
        // The box query is square, so the distance test trims its corners to a 4-block radius;
        // players are checked before monsters, and either check returns at the first match.
        for (Player p : this.level().getEntitiesOfClass(Player.class, this.getBoundingBox().inflate(4.0))) {
            if (this.distanceTo(p) <= 4.0F) return true;
        }
        for (Monster m : this.level().getEntitiesOfClass(Monster.class, this.getBoundingBox().inflate(4.0))) {
            if (this.distanceTo(m) <= 4.0F) return true;
        }
        return false;
    }

    private void startRoll() {
        this.entityData.set(DATA_ROLLED, true);
        this.rollTicks = 100;
        // Stopping motion and navigation makes the curl take effect on the same tick.
        this.setDeltaMovement(Vec3.ZERO);
        this.syncVelocity = true;
        this.getNavigation().stop();
        this.playNamed("roll", 1.0F, 1.0F);
        this.arm();
    }

    private void endRoll() {
        this.entityData.set(DATA_ROLLED, false);
        this.rollTicks = 0;
        this.disarm();
    }

    private void arm() {
        AttributeInstance armor = this.getAttribute(Attributes.ARMOR);
        // Adds 12 armour and 0.8 knockback resistance as transient modifiers.
        if (armor != null) armor.addOrUpdateTransientModifier(new AttributeModifier(ARMOR, 12.0, AttributeModifier.Operation.ADD_VALUE));
        AttributeInstance kb = this.getAttribute(Attributes.KNOCKBACK_RESISTANCE);
        if (kb != null) kb.addOrUpdateTransientModifier(new AttributeModifier(KNOCKBACK, 0.8, AttributeModifier.Operation.ADD_VALUE));
    }

    private void disarm() {
        AttributeInstance armor = this.getAttribute(Attributes.ARMOR);
        if (armor != null) armor.removeModifier(ARMOR);
        AttributeInstance kb = this.getAttribute(Attributes.KNOCKBACK_RESISTANCE);
        if (kb != null) kb.removeModifier(KNOCKBACK);
    }

    @Override
    public void push(Entity entity) {
        // A rolled bug bumped by a player is flung 0.45 horizontally away from it with 0.2 up,
        // instead of being pushed normally. If the two stand at the same spot the bug stays put,
        // and in both cases the usual push is skipped.
        if (this.rolled() && entity instanceof Player) {
            Vec3 away = this.position().subtract(entity.position()).horizontal();
            if (away.horizontalDistanceSqr() > 1.0E-4) {
                away = away.normalize();
                this.setDeltaMovement(away.scale(0.45).add(0.0, 0.2, 0.0));
                this.syncVelocity = true;
            }
            return;
        }
        super.push(entity);
    }

    /**
     * Holds the bug still only while it is rolled; the goal keeps no state, and the outer tick
     * method decides when rolling starts and ends.
     */
    private final class RollGoal extends Goal {
        private RollGoal() {
            this.setFlags(EnumSet.of(Goal.Flag.MOVE, Goal.Flag.JUMP, Goal.Flag.LOOK));
        }

        @Override
        public boolean canUse() {
            return Pillbug.this.rolled();
        }

        @Override
        public void tick() {
            Pillbug.this.getNavigation().stop();
        }
    }
}

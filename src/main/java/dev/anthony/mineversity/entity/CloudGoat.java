/*
 * A passive sky mob with ordinary wander, panic and look goals. Its leaping and floating come from
 * its attributes plus a per-tick clamp in aiStep: high jump strength throws it far, the clamp caps
 * its fall speed, and fall distance is cleared every tick so landings never hurt. On death it
 * drops meat and sometimes wool.
 */
package dev.anthony.mineversity.entity;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.PathfinderMob;
import net.minecraft.world.entity.ai.attributes.AttributeSupplier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.ai.goal.FloatGoal;
import net.minecraft.world.entity.ai.goal.LookAtPlayerGoal;
import net.minecraft.world.entity.ai.goal.PanicGoal;
import net.minecraft.world.entity.ai.goal.RandomLookAroundGoal;
import net.minecraft.world.entity.ai.goal.WaterAvoidingRandomStrollGoal;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.Level;

/** A woolly goat of the sky band: it leaps far and floats down, never taking fall damage. */
public class CloudGoat extends PathfinderMob {
    public CloudGoat(EntityType<? extends CloudGoat> type, Level level) {
        super(type, level);
    }

    public static AttributeSupplier.Builder createAttributes() {
        // JUMP_STRENGTH 0.7, against the game's usual 0.42, gives the long leaps;
        // SAFE_FALL_DISTANCE 64 backs up the reset in aiStep.
        return PathfinderMob.createMobAttributes()
                .add(Attributes.MAX_HEALTH, 14.0)
                .add(Attributes.MOVEMENT_SPEED, 0.22)
                .add(Attributes.JUMP_STRENGTH, 0.7)
                .add(Attributes.SAFE_FALL_DISTANCE, 64.0);
    }

    @Override
    protected void registerGoals() {
        this.goalSelector.addGoal(0, new FloatGoal(this));
        this.goalSelector.addGoal(1, new PanicGoal(this, 1.5));
        this.goalSelector.addGoal(2, new WaterAvoidingRandomStrollGoal(this, 1.0));
        this.goalSelector.addGoal(3, new LookAtPlayerGoal(this, Player.class, 8.0F));
        this.goalSelector.addGoal(4, new RandomLookAroundGoal(this));
    }

    @Override
    public void aiStep() {
        // This runs after the normal movement step, so the clamp applies to the velocity left over
        // from this tick, which the next tick then moves with.
        super.aiStep();
        // Falls slowly, at most 0.15 per tick, and the fall never counts.
        if (!this.onGround() && this.getDeltaMovement().y < -0.15) {
            this.setDeltaMovement(this.getDeltaMovement().x, -0.15, this.getDeltaMovement().z);
        }
        // The reset also runs on the ground, so even a landing after a long drop counts no fall.
        this.resetFallDistance();
    }

    @Override
    protected void dropCustomDeathLoot(ServerLevel level, DamageSource source, boolean recentlyHit) {
        BestiaryDrops.meat(this, level, source, "raw_skygoat", "cooked_skygoat", 1, 2);
        // nextBoolean drops one white wool half the time.
        if (this.random.nextBoolean()) this.spawnAtLocation(level, new ItemStack(Items.WHITE_WOOL));
    }
}

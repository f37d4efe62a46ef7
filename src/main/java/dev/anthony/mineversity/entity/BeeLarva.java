/*
 * A slow, weak crawler that strolls, panics when hurt, and counts server ticks in growth. When
 * growth reaches HATCH_TICKS, it spawns an angry bee through HoneyBees.summon and removes itself.
 * growth is saved and read back, so the hatch countdown carries across a reload.
 */
package dev.anthony.mineversity.entity;

import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.PathfinderMob;
import net.minecraft.world.entity.ai.attributes.AttributeSupplier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.ai.goal.FloatGoal;
import net.minecraft.world.entity.ai.goal.PanicGoal;
import net.minecraft.world.entity.ai.goal.RandomStrollGoal;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.storage.ValueInput;
import net.minecraft.world.level.storage.ValueOutput;
import net.minecraft.world.phys.Vec3;

/** A crawling grub left by bee waves. Unless killed first, it hatches into an angry bee. */
public class BeeLarva extends PathfinderMob {
    /** Ticks until hatching: 1200, one minute. */
    private static final int HATCH_TICKS = 1200;
    /**
     * Counts the server AI ticks lived so far; it only ever increases.
     */
    private int growth;

    public BeeLarva(EntityType<? extends BeeLarva> type, Level level) {
        super(type, level);
    }

    public static AttributeSupplier.Builder createAttributes() {
        return PathfinderMob.createMobAttributes()
                .add(Attributes.MAX_HEALTH, 6.0)
                .add(Attributes.MOVEMENT_SPEED, 0.12);
    }

    @Override
    protected void registerGoals() {
        this.goalSelector.addGoal(0, new FloatGoal(this));
        // A panic speed of 1.3 against a stroll speed of 1.0 makes it flee faster than it wanders.
        this.goalSelector.addGoal(1, new PanicGoal(this, 1.3));
        this.goalSelector.addGoal(2, new RandomStrollGoal(this, 1.0));
    }

    @Override
    protected void customServerAiStep(ServerLevel level) {
        super.customServerAiStep(level);
        // With the pre-increment, the 1200th tick raises growth to 1200 and falls through, so
        // hatching happens on that tick.
        if (++growth < HATCH_TICKS) return;
        // Hatching replaces the larva with an angry bee at the same spot.
        HoneyBees.summon(ModEntities.ANGRY_BEE, level, new Vec3(this.getX(), this.getY() + 0.2, this.getZ()));
        level.sendParticles(ParticleTypes.FALLING_HONEY, this.getX(), this.getY() + 0.2, this.getZ(), 8, 0.2, 0.1, 0.2, 0.0);
        // Discarding the larva after the summon stops the hatch from repeating on later ticks.
        this.discard();
    }

    @Override
    protected void addAdditionalSaveData(ValueOutput output) {
        super.addAdditionalSaveData(output);
        output.putInt("Growth", growth);
    }

    @Override
    protected void readAdditionalSaveData(ValueInput input) {
        super.readAdditionalSaveData(input);
        // A save without Growth starts the count again from 0.
        growth = input.getIntOr("Growth", 0);
    }
}

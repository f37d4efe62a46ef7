/*
 * Defines a small passive mob with low health and slow movement that spawns only on a solid block
 * in bright light. It has a short goal list led by floating and fleeing. Each AI step caps its
 * downward speed and clears its fall distance, so it descends slowly.
 */
package dev.anthony.mineversity.entity;

import net.minecraft.core.BlockPos;
import net.minecraft.util.RandomSource;
import net.minecraft.world.entity.EntitySpawnReason;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.PathfinderMob;
import net.minecraft.world.entity.ai.attributes.AttributeSupplier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.ai.goal.FloatGoal;
import net.minecraft.world.entity.ai.goal.PanicGoal;
import net.minecraft.world.entity.ai.goal.RandomLookAroundGoal;
import net.minecraft.world.entity.ai.goal.WaterAvoidingRandomStrollGoal;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.ServerLevelAccessor;

/** A harmless spotted beetle of temperate forests and meadows. It drifts down instead of falling. */
public class Ladybug extends PathfinderMob {
    public Ladybug(EntityType<? extends Ladybug> type, Level level) {
        super(type, level);
    }

    public static AttributeSupplier.Builder createAttributes() {
        return PathfinderMob.createMobAttributes()
                .add(Attributes.MAX_HEALTH, 3.0)
                .add(Attributes.MOVEMENT_SPEED, 0.2);
    }

    public static boolean checkSpawn(EntityType<Ladybug> type, ServerLevelAccessor level,
                                     EntitySpawnReason reason, BlockPos pos, RandomSource random) {
        // The spawn reason and random source are ignored, so a spawn passes only when the block
        // below renders as solid and the raw brightness at the spot is above 8, e.g. 9 passes and
        // 8 fails.
        return level.getBlockState(pos.below()).isSolidRender()
                && level.getLevel().getMaxLocalRawBrightness(pos) > 8;
    }

    @Override
    protected void registerGoals() {
        // A lower number means higher priority: staying afloat comes first, then fleeing at 1.6
        // times speed after being hurt, then wandering, then idle looking.
        this.goalSelector.addGoal(0, new FloatGoal(this));
        this.goalSelector.addGoal(1, new PanicGoal(this, 1.6));
        this.goalSelector.addGoal(2, new WaterAvoidingRandomStrollGoal(this, 1.0));
        this.goalSelector.addGoal(3, new RandomLookAroundGoal(this));
    }

    @Override
    public void aiStep() {
        // The clamp runs after the vanilla step, so it acts on the velocity that step leaves
        // behind.
        super.aiStep();
        // Wings open when falling: the drop is capped at 0.1 per tick and never hurts.
        if (!this.onGround() && this.getDeltaMovement().y < -0.1) {
            // Only the vertical part is replaced, so sideways drift continues; for example a y of
            // -0.3 becomes -0.1 while x and z keep their values.
            this.setDeltaMovement(this.getDeltaMovement().x, -0.1, this.getDeltaMovement().z);
        }
        // Clearing the fall distance on every tick, grounded or not, stops it from building up
        // over a long slowed descent.
        this.resetFallDistance();
    }
}

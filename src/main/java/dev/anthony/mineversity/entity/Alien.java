/*
 * A ranged monster. Its goals only float, stroll, look around and pick targets, while
 * customServerAiStep does the fighting each server tick: it closes distance, stops when close, and
 * fires laser bolts on a cooldown. shootCooldown is the only state carried between ticks, and it
 * is not saved. Natural spawns are limited to dark skies, and the death loot and experience are
 * fixed here.
 */
package dev.anthony.mineversity.entity;

import dev.anthony.mineversity.item.ModItems;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.util.RandomSource;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.EntitySpawnReason;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.attributes.AttributeSupplier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.ai.goal.FloatGoal;
import net.minecraft.world.entity.ai.goal.LookAtPlayerGoal;
import net.minecraft.world.entity.ai.goal.RandomLookAroundGoal;
import net.minecraft.world.entity.ai.goal.WaterAvoidingRandomStrollGoal;
import net.minecraft.world.entity.ai.goal.target.HurtByTargetGoal;
import net.minecraft.world.entity.ai.goal.target.NearestAttackableTargetGoal;
import net.minecraft.world.entity.monster.Monster;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.ServerLevelAccessor;

/** A tall night visitor that keeps its distance and fires laser bolts at its target. */
public class Alien extends Monster {
    /**
     * Counts the ticks until the next bolt; a value of 0 or less means a bolt is ready.
     */
    private int shootCooldown;

    public Alien(EntityType<? extends Alien> type, Level level) {
        super(type, level);
    }

    public static AttributeSupplier.Builder createAttributes() {
        return Monster.createMonsterAttributes()
                .add(Attributes.MAX_HEALTH, 30.0)
                .add(Attributes.MOVEMENT_SPEED, 0.27)
                .add(Attributes.ATTACK_DAMAGE, 4.0)
                .add(Attributes.FOLLOW_RANGE, 32.0);
    }

    /** Natural spawns only at night; other reasons follow the monster rules alone. */
    public static boolean checkSpawn(EntityType<Alien> type, ServerLevelAccessor level,
                                     EntitySpawnReason reason, BlockPos pos, RandomSource random) {
        // isDarkOutside is read from the underlying level, so a natural spawn attempt in daylight
        // fails before the usual monster spawn rules are checked.
        if (reason == EntitySpawnReason.NATURAL && !level.getLevel().isDarkOutside()) return false;
        return Monster.checkMonsterSpawnRules(type, level, reason, pos, random);
    }

    @Override
    protected void registerGoals() {
        this.goalSelector.addGoal(0, new FloatGoal(this));
        this.goalSelector.addGoal(3, new WaterAvoidingRandomStrollGoal(this, 0.8));
        this.goalSelector.addGoal(4, new LookAtPlayerGoal(this, Player.class, 12.0F));
        this.goalSelector.addGoal(5, new RandomLookAroundGoal(this));
        this.targetSelector.addGoal(1, new HurtByTargetGoal(this));
        this.targetSelector.addGoal(2, new NearestAttackableTargetGoal<>(this, Player.class, true));
    }

    @Override
    protected void customServerAiStep(ServerLevel level) {
        super.customServerAiStep(level);
        // The cooldown counts down before the target check, so it keeps running out even while the
        // alien has no target.
        if (shootCooldown > 0) shootCooldown--;
        LivingEntity target = this.getTarget();
        if (target == null || !target.isAlive()) return;
        this.getLookControl().setLookAt(target, 30.0F, 30.0F);
        // Between 8 and 12 blocks neither branch below runs, so any current path is kept.
        double dist = this.distanceTo(target);
        // Closes in beyond 12 blocks and holds its ground inside 8.
        if (dist > 12.0) this.getNavigation().moveTo(target, 1.0);
        else if (dist < 8.0) this.getNavigation().stop();
        // One bolt every 30 ticks within 20 blocks and in sight.
        if (shootCooldown <= 0 && dist <= 20.0 && this.hasLineOfSight(target) && ModEntities.LASER_BOLT != null) {
            // The cooldown is reset only when a bolt is actually fired; while LASER_BOLT is null,
            // the check simply repeats on every tick.
            shootCooldown = 30;
            LaserBolt bolt = new LaserBolt(ModEntities.LASER_BOLT, this, level, new ItemStack(ModItems.LASER_BOLT));
            double dx = target.getX() - this.getX();
            // Aims at the target's mid-height measured from the bolt's own height, while x and z
            // are measured from the alien.
            double dy = target.getY(0.5) - bolt.getY();
            double dz = target.getZ() - this.getZ();
            // Speed 1.8 with an inaccuracy of 2.0 spreads the shots a little.
            bolt.shoot(dx, dy, dz, 1.8F, 2.0F);
            level.addFreshEntity(bolt);
            this.playSound(SoundEvents.GUARDIAN_ATTACK, 0.8F, 1.6F);
        }
    }

    @Override
    protected void dropCustomDeathLoot(ServerLevel level, DamageSource source, boolean recentlyHit) {
        // Alien scrap one time in four.
        if (this.random.nextInt(4) == 0) BestiaryDrops.drop(this, level, ModItems.ALIEN_SCRAP, 1);
        // Galaxy essence drops 8 percent of the time. It is rolled separately from the scrap, so
        // both can drop together.
        if (this.random.nextFloat() < 0.08F) BestiaryDrops.drop(this, level, "galaxy_essence", 1);
    }

    @Override
    protected int getBaseExperienceReward(ServerLevel level) {
        return 8;
    }
}

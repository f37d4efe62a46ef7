/*
 * Hostile mob that tries to stay 6 to 16 blocks from its target and fires darts at it. Target
 * goals rank whoever hurt it first, then pirates, advanced citizens and players. Each server
 * aiStep handles spacing and, when the timing and range allow, calls shoot to launch a DartShot;
 * death loot adds coconuts and darts.
 */
package dev.anthony.mineversity.entity;

import dev.anthony.mineversity.item.ModContent;
import dev.anthony.mineversity.item.ModItems;
import dev.anthony.mineversity.sound.EntityVoices;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.damagesource.DamageSource;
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
import net.minecraft.world.phys.Vec3;

/** Ranged mob that keeps its distance from its target and fires darts at it. */
public final class CoconutSpirit extends Monster {
    public CoconutSpirit(EntityType<? extends CoconutSpirit> type, Level level) {
        super(type, level);
    }

    /**
     * Low health and quick movement; a follow range of 24 limits how far it tracks targets.
     */
    public static AttributeSupplier.Builder createAttributes() {
        return Monster.createMonsterAttributes()
                .add(Attributes.MAX_HEALTH, 5.0)
                .add(Attributes.MOVEMENT_SPEED, 0.32)
                .add(Attributes.ATTACK_DAMAGE, 2.0)
                .add(Attributes.FOLLOW_RANGE, 24.0);
    }

    @Override
    protected void registerGoals() {
        goalSelector.addGoal(0, new FloatGoal(this));
        goalSelector.addGoal(6, new WaterAvoidingRandomStrollGoal(this, 1.0));
        goalSelector.addGoal(7, new LookAtPlayerGoal(this, Player.class, 12.0F));
        goalSelector.addGoal(8, new RandomLookAroundGoal(this));
        targetSelector.addGoal(1, new HurtByTargetGoal(this));
        targetSelector.addGoal(2, new NearestAttackableTargetGoal<>(this, Pirate.class, true));
        targetSelector.addGoal(3, new NearestAttackableTargetGoal<>(this, AdvancedCitizen.class, true));
        targetSelector.addGoal(4, new NearestAttackableTargetGoal<>(this, Player.class, true));
    }

    @Override
    public void aiStep() {
        super.aiStep();
        if (level().isClientSide()) {
            return;
        }
        LivingEntity target = getTarget();
        if (target == null || !target.isAlive()) {
            return;
        }
        double distance = distanceTo(target);
        lookAt(target, 30.0F, 30.0F);
        // Under 6 blocks it flees toward a point 8 blocks straight away horizontally at speed
        // 1.35, beyond 16 it closes in at 1.15, and in between it stands still. The 0.01 check
        // avoids normalizing a near-zero vector when it stands on the target.
        if (distance < 6.0) {
            Vec3 away = position().subtract(target.position());
            if (away.lengthSqr() > 0.01) {
                away = away.normalize();
                getNavigation().moveTo(getX() + away.x * 8.0, getY(), getZ() + away.z * 8.0, 1.35);
            }
        } else if (distance > 16.0) {
            getNavigation().moveTo(target, 1.15);
        } else {
            getNavigation().stop();
        }
        // Fires every 28 ticks while the target is visible and 4 to 16 blocks away, so between 4
        // and 6 blocks it shoots while retreating.
        if (distance >= 4.0 && distance <= 16.0 && tickCount % 28 == 0
                && getSensing().hasLineOfSight(target)) {
            shoot(target);
        }
    }

    private void shoot(LivingEntity target) {
        // Does nothing if the dart item or the dart projectile type is not registered.
        if (!(level() instanceof ServerLevel level) || ModItems.DART == null || ModEntities.DART_SHOT == null) {
            return;
        }
        DartShot shot = new DartShot(ModEntities.DART_SHOT, this, level, new ItemStack(ModItems.DART));
        double dx = target.getX() - getX();
        // Aims at the target's eyes from the dart's own height; 1.3 is the launch speed and 6.0
        // the inaccuracy.
        double dy = target.getEyeY() - shot.getY();
        double dz = target.getZ() - getZ();
        shot.shoot(dx, dy, dz, 1.3F, 6.0F);
        level.addFreshEntity(shot);
        EntityVoices.playSlot(this, "shoot");
    }

    @Override
    protected void dropCustomDeathLoot(ServerLevel level, DamageSource source, boolean recentlyHit) {
        super.dropCustomDeathLoot(level, source, recentlyHit);
        // Drops up to 4 coconuts and up to 3 darts; each drop happens only when its roll is above
        // zero and the item exists.
        int coconuts = random.nextInt(5);
        int darts = random.nextInt(4);
        if (coconuts > 0 && ModContent.COCONUT != null) {
            spawnAtLocation(level, new ItemStack(ModContent.COCONUT, coconuts));
        }
        if (darts > 0 && ModItems.DART != null) {
            spawnAtLocation(level, new ItemStack(ModItems.DART, darts));
        }
    }
}

/*
 * A flying hostile monster that hovers, chases and shoots small fireballs. aiStep turns gravity
 * off; customServerAiStep works out a velocity each tick; travel applies it server-side with no
 * friction. With a target it faces it, closes in or backs off around 6 blocks, and fires every 36
 * ticks when it has line of sight. Without one it bobs and rises off the ground.
 */
package dev.anthony.mineversity.entity;

import dev.anthony.mineversity.sound.EntityVoices;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.util.Mth;
import net.minecraft.util.RandomSource;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.EntitySpawnReason;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.MoverType;
import net.minecraft.world.entity.ai.attributes.AttributeSupplier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.ai.goal.LookAtPlayerGoal;
import net.minecraft.world.entity.ai.goal.target.HurtByTargetGoal;
import net.minecraft.world.entity.ai.goal.target.NearestAttackableTargetGoal;
import net.minecraft.world.entity.monster.Monster;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.entity.projectile.hurtingprojectile.SmallFireball;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.ServerLevelAccessor;
import net.minecraft.world.phys.Vec3;

public class Demon extends Monster {
	/**
	 * Ticks left before the next fireball; counts down once per server AI step.
	 */
	private int shot;

	public Demon(EntityType<? extends Demon> type, Level level) {
		super(type, level);
	}

	public static AttributeSupplier.Builder createAttributes() {
		return Monster.createMonsterAttributes()
			.add(Attributes.MAX_HEALTH, 30.0)
			.add(Attributes.MOVEMENT_SPEED, 0.28)
			.add(Attributes.ATTACK_DAMAGE, 5.0)
			.add(Attributes.ARMOR, 4.0)
			.add(Attributes.FOLLOW_RANGE, 32.0);
	}

	public static boolean checkSpawn(EntityType<Demon> type, ServerLevelAccessor level, EntitySpawnReason reason, BlockPos pos, RandomSource random) {
		// Passes 1 in 5 of the spawns that the normal monster rules already allow.
		return random.nextInt(5) == 0 && Monster.checkMonsterSpawnRules(type, level, reason, pos, random);
	}

	@Override
	protected void registerGoals() {
		goalSelector.addGoal(2, new LookAtPlayerGoal(this, Player.class, 12.0F));
		targetSelector.addGoal(1, new HurtByTargetGoal(this));
		targetSelector.addGoal(2, new NearestAttackableTargetGoal<>(this, Player.class, true));
	}

	@Override
	public void aiStep() {
		// Set before super.aiStep each step, so it never falls and never builds up fall damage.
		setNoGravity(true);
		resetFallDistance();
		super.aiStep();
	}

	@Override
	protected void customServerAiStep(ServerLevel level) {
		super.customServerAiStep(level);
		if (shot > 0) shot--;
		Vec3 wish;
		LivingEntity target = getTarget();
		if (target != null) {
			Vec3 aim = target.getEyePosition().subtract(getEyePosition());
			double horizontal = Math.sqrt(aim.x * aim.x + aim.z * aim.z);
			// The constant converts radians to degrees, and subtracting 90 matches Minecraft yaw.
			// A target due +z gives atan2 = 90°, so yaw is 0.
			float yaw = (float) (Mth.atan2(aim.z, aim.x) * 57.2957763671875) - 90.0F;
			setYRot(yaw);
			setYBodyRot(yaw);
			setYHeadRot(yaw);
			// A target straight above or below has no horizontal direction, which normalize cannot
			// handle.
			Vec3 flat = horizontal < 0.0001 ? new Vec3(0, 0, 0) : new Vec3(aim.x, 0.0, aim.z).normalize();
			// Backs off at 0.12 inside 6 blocks and closes at 0.16 beyond. The vertical term is
			// clamped: a target 3 blocks higher gives 0.24, capped at 0.12.
			double close = horizontal < 6.0 ? -0.12 : 0.16;
			wish = flat.scale(close).add(0.0, Mth.clamp(aim.y * 0.08, -0.08, 0.12), 0.0);
			// Fires only when the cooldown is spent, it has line of sight, and the target is under
			// 28 blocks away horizontally.
			if (shot <= 0 && hasLineOfSight(target) && horizontal < 28.0) {
				shot = 36;
				// The fireball flies along the aim line at 0.2 and starts at eye height.
				Vec3 speed = aim.normalize().scale(0.2);
				SmallFireball ball = new SmallFireball(level, this, speed);
				ball.setPos(getX(), getEyeY(), getZ());
				level.addFreshEntity(ball);
				// Plays the blaze shot sound only when EntityVoices.playAttack returns false.
				if (!EntityVoices.playAttack(this, 0.8F)) {
					playSound(SoundEvents.BLAZE_SHOOT, 0.8F, 0.7F);
				}
			}
		} else {
			// Idle bob with amplitude 0.03 and a period of about 78.5 ticks, or 2π/0.08. A solid
			// block two below adds lift until that space is clear.
			wish = new Vec3(0.0, Math.sin(tickCount * 0.08) * 0.03, 0.0);
			if (level.getBlockState(blockPosition().below(2)).isSolidRender()) {
				wish = wish.add(0.0, 0.08, 0.0);
			}
		}
		// While hurtTime is above zero the velocity is left alone, so knockback carries through.
		if (hurtTime <= 0) {
			setDeltaMovement(wish);
		}
	}

	@Override
	public void travel(Vec3 input) {
		// Input is ignored and the client moves nothing; the server moves by the stored velocity
		// alone.
		if (level().isClientSide()) return;
		move(MoverType.SELF, getDeltaMovement());
	}

	@Override
	protected void dropCustomDeathLoot(ServerLevel level, DamageSource source, boolean recentlyHit) {
		// nextInt(3) gives 0–2 coal; blaze powder drops half the time, and the bestiary essence 8%
		// of the time.
		spawnAtLocation(level, new ItemStack(Items.COAL, random.nextInt(3)));
		if (random.nextBoolean()) {
			spawnAtLocation(level, new ItemStack(Items.BLAZE_POWDER));
		}
		if (random.nextFloat() < 0.08F) BestiaryDrops.drop(this, level, "demonic_essence", 1);
	}

	@Override
	protected int getBaseExperienceReward(ServerLevel level) {
		return 10;
	}

	@Override
	protected SoundEvent getAmbientSound() {
		return SoundEvents.BLAZE_AMBIENT;
	}

	@Override
	protected SoundEvent getHurtSound(DamageSource source) {
		return SoundEvents.BLAZE_HURT;
	}

	@Override
	protected SoundEvent getDeathSound() {
		return SoundEvents.BLAZE_DEATH;
	}
}

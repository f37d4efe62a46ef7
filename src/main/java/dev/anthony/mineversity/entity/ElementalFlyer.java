/*
 * Implements two flying hostile mobs on one class, telling them apart on each call by comparing
 * the entity type with ElementalMobs.ICE_SPIRIT; any other type takes the Leavze path. Both hover
 * without gravity and pick player targets through vanilla goals, and they do their real work in
 * aiStep. On the client that method only emits particles. On the server the ice spirit freezes
 * nearby water, chases its target and fires bolts, while the other type runs a tick-counted charge
 * cycle kept in chargeTime and chargeStep. Sounds, experience and loot are switched on the same
 * type test.
 */
package dev.anthony.mineversity.entity;

import dev.anthony.mineversity.particle.ElementalParticles;
import dev.anthony.mineversity.world.DeeperCaves;

import net.minecraft.core.BlockPos;
import net.minecraft.core.particles.SimpleParticleType;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.util.Mth;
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
import net.minecraft.world.entity.ai.goal.target.HurtByTargetGoal;
import net.minecraft.world.entity.ai.goal.target.NearestAttackableTargetGoal;
import net.minecraft.world.entity.monster.Monster;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.ServerLevelAccessor;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.material.Fluids;
import net.minecraft.world.phys.Vec3;

/** Ice Spirit (ice bolts, freezes water) and Leavze (charged leaf shots). */
public final class ElementalFlyer extends Monster {
	/**
	 * Ticks left to wait before leavzeAttack advances chargeStep; it is counted down once per
	 * server tick while a target is held.
	 */
	private int chargeTime;
	/**
	 * Phase of the Leavze cycle: 0 idle, 1 telegraph, 2 to 4 one shot each, and 5 resets to 0 with
	 * a 100-tick cooldown.
	 */
	private int chargeStep;

	public ElementalFlyer(EntityType<? extends ElementalFlyer> type, Level level) {
		super(type, level);
		// Movement comes only from setDeltaMovement in aiStep, so gravity is turned off to let the
		// mobs hover.
		this.setNoGravity(true);
	}

	/**
	 * Only attack damage is added; every other stat keeps the monster defaults.
	 */
	public static AttributeSupplier.Builder spiritAttributes() {
		return Monster.createMonsterAttributes().add(Attributes.ATTACK_DAMAGE, 3.0);
	}

	public static AttributeSupplier.Builder leavzeAttributes() {
		return Monster.createMonsterAttributes()
				.add(Attributes.MAX_HEALTH, 20.0)
				.add(Attributes.ATTACK_DAMAGE, 6.0)
				.add(Attributes.MOVEMENT_SPEED, 0.23)
				.add(Attributes.FOLLOW_RANGE, 48.0);
	}

	public static boolean checkIce(EntityType<ElementalFlyer> type, ServerLevelAccessor level,
			EntitySpawnReason reason, BlockPos pos, RandomSource random) {
		// Only the dimension is tested; unlike the walker predicates, no light or difficulty rule
		// applies.
		return level.getLevel().dimension() == DeeperCaves.LEVEL;
	}

	public static boolean checkLeavze(EntityType<ElementalFlyer> type, ServerLevelAccessor level,
			EntitySpawnReason reason, BlockPos pos, RandomSource random) {
		return level.getLevel().dimension() == DeeperCaves.LEVEL;
	}

	private boolean spirit() {
		return this.getType() == ElementalMobs.ICE_SPIRIT;
	}

	@Override
	protected void registerGoals() {
		this.goalSelector.addGoal(0, new FloatGoal(this));
		this.goalSelector.addGoal(2, new LookAtPlayerGoal(this, Player.class, 12.0F));
		this.goalSelector.addGoal(3, new RandomLookAroundGoal(this));
		this.targetSelector.addGoal(1, new HurtByTargetGoal(this));
		this.targetSelector.addGoal(2, new NearestAttackableTargetGoal<>(this, Player.class, true));
	}

	@Override
	public void aiStep() {
		super.aiStep();
		// The client copy only emits particles every fourth tick, skipping a null particle type,
		// and returns before any movement or attack logic, so the AI runs on the server alone.
		if (this.level().isClientSide()) {
			SimpleParticleType particle = this.spirit() ? ElementalParticles.ICE_SHARD : ElementalParticles.PETAL_POLLEN;
			if (particle != null && this.tickCount % 4 == 0) {
				this.level().addParticle(particle, this.getX(), this.getY() + 0.6D, this.getZ(), 0.0D, 0.01D, 0.0D);
			}
			return;
		}

		LivingEntity target = this.getTarget();
		if (this.spirit()) {
			// Runs before the target check, so water freezes even while the spirit is idle.
			this.freezeWater();
		}
		if (target == null || !target.isAlive()) {
			// With no live target, velocity decays by 40% each tick and a sine bob of at most 0.02
			// is added, with a period of about 50 ticks (2π × 8).
			this.setDeltaMovement(this.getDeltaMovement().scale(0.6D).add(0.0D, Math.sin(this.tickCount / 8.0D) * 0.02D, 0.0D));
			return;
		}
		if (this.spirit()) {
			Vec3 delta = target.getEyePosition().subtract(this.position());
			// A squared length of 0.04 is 0.2 blocks; when closer than that, the old velocity is
			// kept instead of normalising a near-zero vector. Otherwise the spirit flies at 0.16
			// blocks per tick toward the target's eyes.
			if (delta.lengthSqr() > 0.04D) {
				this.setDeltaMovement(delta.normalize().scale(0.16D));
			}
			this.lookAt(target, 30.0F, 30.0F);
			// Fires at most once every 40 ticks and only within 18 blocks, since 324 = 18².
			if (this.tickCount % 40 == 0 && delta.lengthSqr() < 324.0D) {
				ElementalBolt.launch(this, ElementalMobs.ICE_BOLT);
			}
		} else {
			this.leavzeAttack(target);
		}
	}

	/** Turns up to six nearby water source blocks into frosted ice. */
	private void freezeWater() {
		// Runs on the server every 40 ticks and scans a 5×3×5 box (75 positions) around the mob,
		// stopping after six conversions.
		if (this.tickCount % 40 != 0 || !(this.level() instanceof ServerLevel level)) {
			return;
		}
		BlockPos origin = this.blockPosition();
		BlockPos.MutableBlockPos cursor = new BlockPos.MutableBlockPos();
		int frozen = 0;
		for (int dx = -2; dx <= 2 && frozen < 6; dx++) {
			for (int dy = -1; dy <= 1 && frozen < 6; dy++) {
				for (int dz = -2; dz <= 2 && frozen < 6; dz++) {
					cursor.set(origin.getX() + dx, origin.getY() + dy, origin.getZ() + dz);
					// Requiring the block itself to be Blocks.WATER skips waterlogged blocks,
					// which carry a water source fluid under a different block state.
					if (level.getFluidState(cursor).isSource()
							&& level.getFluidState(cursor).is(Fluids.WATER)
							&& level.getBlockState(cursor).is(Blocks.WATER)) {
						level.setBlock(cursor, Blocks.FROSTED_ICE.defaultBlockState(), Block.UPDATE_ALL);
						frozen++;
					}
				}
			}
		}
	}

	/** Leavze: hover, telegraph, then three leaf shots. */
	private void leavzeAttack(LivingEntity target) {
		Vec3 delta = target.getEyePosition().subtract(this.position());
		double dist = delta.length();

		// drift toward the target, clamping vertical speed; slow down while firing
		if (dist > 0.5D) {
			// Speed drops to 0.04 for steps 1 to 4, which covers the 60-tick telegraph and the
			// shots. Scaling delta by speed / dist gives it a length equal to speed, and only the
			// vertical part is then clamped to ±0.15.
			double speed = this.chargeStep > 0 && this.chargeStep <= 4 ? 0.04D : 0.23D;
			Vec3 step = delta.scale(speed / dist);
			this.setDeltaMovement(step.x, Mth.clamp(step.y, -0.15D, 0.15D), step.z);
		}
		this.lookAt(target, 30.0F, 30.0F);

		// While a wait is pending, only movement and facing run.
		if (this.chargeTime > 0) {
			this.chargeTime--;
			return;
		}
		// Beyond 28 blocks or out of sight, chargeStep is left unchanged, so the cycle resumes
		// where it paused.
		if (dist > 28.0D || !this.getSensing().hasLineOfSight(target)) {
			return;
		}
		// Trace from idle with range and sight throughout: step 1 plays the sound and waits 60
		// ticks. Shots then come 61, 68 and 75 ticks after the telegraph, and step 5 follows 7
		// ticks later and waits 100. The next telegraph lands 183 ticks after the first.
		this.chargeStep++;
		if (this.chargeStep == 1) {
			this.chargeTime = 60;
			this.playSound(SoundEvents.AZALEA_LEAVES_HIT, 0.8F, 0.7F);
		} else if (this.chargeStep <= 4) {
			this.chargeTime = 6;
			ElementalShot.launch(this, ElementalShot.LEAVZE);
		} else {
			this.chargeStep = 0;
			this.chargeTime = 100;
		}
	}

	@Override
	protected SoundEvent getAmbientSound() {
		return this.spirit() ? SoundEvents.VEX_AMBIENT : SoundEvents.AZALEA_LEAVES_STEP;
	}

	@Override
	protected SoundEvent getHurtSound(DamageSource source) {
		return this.spirit() ? super.getHurtSound(source) : SoundEvents.AZALEA_LEAVES_HIT;
	}

	@Override
	protected SoundEvent getDeathSound() {
		return this.spirit() ? super.getDeathSound() : SoundEvents.AZALEA_LEAVES_BREAK;
	}

	@Override
	protected int getBaseExperienceReward(ServerLevel level) {
		// The Leavze gives a flat 10 experience; the spirit keeps the inherited value.
		return this.spirit() ? super.getBaseExperienceReward(level) : 10;
	}

	@Override
	protected void dropCustomDeathLoot(ServerLevel level, DamageSource source, boolean recentlyHit) {
		super.dropCustomDeathLoot(level, source, recentlyHit);
		// The spirit drops one extra snowball on top of its normal loot; the Leavze drops nothing
		// extra.
		if (this.spirit()) {
			this.spawnAtLocation(level, new ItemStack(Items.SNOWBALL));
		}
	}
}

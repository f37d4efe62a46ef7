/*
 * Defines a desert monster that burrows through sand: while sand is at, above or below it, it
 * drops collision and moves only by the velocity it sets itself. When a target comes within 4
 * blocks, it drags the target toward itself and chips it once a second. Each server tick,
 * customServerAiStep recomputes the sand check and writes noPhysics, then sets velocities that
 * travel applies directly whenever that flag is set. A player holding sugar is dropped as a target
 * and fled from. Spawn checks, attributes, goals, loot and sounds complete the mob.
 */
package dev.anthony.mineversity.entity;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.util.RandomSource;
import net.minecraft.world.Difficulty;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.EntitySpawnReason;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.MoverType;
import net.minecraft.world.entity.ai.attributes.AttributeSupplier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.ai.goal.FloatGoal;
import net.minecraft.world.entity.ai.goal.LookAtPlayerGoal;
import net.minecraft.world.entity.ai.goal.MeleeAttackGoal;
import net.minecraft.world.entity.ai.goal.RandomLookAroundGoal;
import net.minecraft.world.entity.ai.goal.WaterAvoidingRandomStrollGoal;
import net.minecraft.world.entity.ai.goal.target.HurtByTargetGoal;
import net.minecraft.world.entity.ai.goal.target.NearestAttackableTargetGoal;
import net.minecraft.world.entity.monster.Monster;
import net.minecraft.world.entity.monster.spider.Spider;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.ServerLevelAccessor;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.phys.Vec3;

public class Antlion extends Monster {
	public Antlion(EntityType<? extends Antlion> type, Level level) {
		super(type, level);
	}

	public static AttributeSupplier.Builder createAttributes() {
		return Monster.createMonsterAttributes()
			.add(Attributes.MAX_HEALTH, 18.0)
			.add(Attributes.MOVEMENT_SPEED, 0.28)
			.add(Attributes.ATTACK_DAMAGE, 5.0)
			.add(Attributes.FOLLOW_RANGE, 20.0);
	}

	/**
	 * Both the Scorpion.desert check and a non-peaceful difficulty are required. After that,
	 * normal monster spawn rules are enough. If those fail, a 1-in-8 roll still lets it spawn
	 * while it is not dark outside, provided the block at or below pos is sand, so it can appear
	 * where light would stop ordinary monsters.
	 */
	public static boolean checkSpawn(EntityType<Antlion> type, ServerLevelAccessor level,
			EntitySpawnReason reason, BlockPos pos, RandomSource random) {
		if (!Scorpion.desert(level, pos) || level.getDifficulty() == Difficulty.PEACEFUL) return false;
		if (Monster.checkMonsterSpawnRules(type, level, reason, pos, random)) return true;
		return !level.getLevel().isDarkOutside()
			&& random.nextInt(8) == 0
			&& (level.getBlockState(pos).is(Blocks.SAND) || level.getBlockState(pos.below()).is(Blocks.SAND));
	}

	@Override
	protected void registerGoals() {
		this.goalSelector.addGoal(0, new FloatGoal(this));
		this.goalSelector.addGoal(1, new MeleeAttackGoal(this, 1.15, true));
		this.goalSelector.addGoal(2, new WaterAvoidingRandomStrollGoal(this, 0.8));
		this.goalSelector.addGoal(3, new LookAtPlayerGoal(this, Player.class, 8.0F));
		this.goalSelector.addGoal(4, new RandomLookAroundGoal(this));
		this.targetSelector.addGoal(1, new HurtByTargetGoal(this));
		// The true flag makes the nearest-target goals need line of sight; hurt-by comes first,
		// then players, then spiders.
		this.targetSelector.addGoal(2, new NearestAttackableTargetGoal<>(this, Player.class, true));
		this.targetSelector.addGoal(3, new NearestAttackableTargetGoal<>(this, Spider.class, true));
	}

	/**
	 * Whether there is sand at, above or below the antlion's block position.
	 */
	private boolean sandy(ServerLevel serverLevel) {
		BlockPos here = this.blockPosition();
		return serverLevel.getBlockState(here).is(Blocks.SAND)
			|| serverLevel.getBlockState(here.above()).is(Blocks.SAND)
			|| serverLevel.getBlockState(here.below()).is(Blocks.SAND);
	}

	@Override
	protected void customServerAiStep(ServerLevel serverLevel) {
		super.customServerAiStep(serverLevel);
		boolean sand = this.sandy(serverLevel);
		// This is recomputed every tick, so collision returns as soon as it leaves sand; travel
		// reads this flag to skip normal movement.
		this.noPhysics = sand;
		// Outside sand, a knocked-back antlion keeps its knockback velocity instead of having it
		// overwritten below; in sand the burrowing moves run even while hurt.
		if (this.hurtTime > 0 && !sand) return;

		LivingEntity target = this.getTarget();
		// Sugar clears the target every tick and sends it away at 0.35 per tick along the full 3D
		// direction from the player, sinking a further 0.02 in sand. Within 0.1 block horizontally
		// it keeps its current velocity. Returning here skips the pull.
		if (target instanceof Player player && Antlion.holdsSugar(player)) {
			this.setTarget(null);
			Vec3 away = this.position().subtract(player.position());
			if (away.horizontalDistanceSqr() > 0.01) {
				this.getNavigation().stop();
				this.setDeltaMovement(away.normalize().scale(0.35).add(0.0, sand ? -0.02 : 0.0, 0.0));
			}
			return;
		}

		if (target != null && this.distanceTo(target) < 4.0) {
			Vec3 toward = this.position().subtract(target.position());
			if (toward.lengthSqr() > 0.0001) {
				// The pull replaces the target's velocity each tick with 0.18 toward the antlion
				// plus 0.12 downward. syncVelocity sends it to the client, which players need
				// because they move client-side, and resetting fall distance stops repeated
				// downward pulls from adding up as fall damage.
				Vec3 pull = toward.normalize().scale(0.18).add(0.0, -0.12, 0.0);
				target.setDeltaMovement(pull);
				target.syncVelocity = true;
				target.resetFallDistance();
			}
			// Chip the victim once a second while it or the antlion is in sand.
			if (sand || serverLevel.getBlockState(target.blockPosition()).is(Blocks.SAND)) {
				// This is keyed on the victim's own tickCount, so it deals 1.0 of in-wall damage
				// on every 20th tick of the target.
				if (target.tickCount % 20 == 0) {
					target.hurtServer(serverLevel, serverLevel.damageSources().inWall(), 1.0F);
				}
			}
			if (sand) {
				Vec3 toTarget = target.position().subtract(this.position());
				// In sand it also closes on the target at 0.16 per tick; a target farther than 4
				// blocks gets neither branch, so goal movement alone applies.
				this.setDeltaMovement(toTarget.normalize().scale(0.16));
			}
		} else if (sand && target == null) {
			// Sink gently while buried with no target.
			this.setDeltaMovement(this.getDeltaMovement().x * 0.4, -0.04, this.getDeltaMovement().z * 0.4);
		}
	}

	private static boolean holdsSugar(Player player) {
		return player.getMainHandItem().is(Items.SUGAR) || player.getOffhandItem().is(Items.SUGAR);
	}

	@Override
	public void travel(Vec3 input) {
		// Only the server bypasses normal travel, which skips gravity and friction, so the
		// velocity set in customServerAiStep is applied unchanged until it is next overwritten.
		if (this.noPhysics && !this.level().isClientSide()) {
			this.move(MoverType.SELF, this.getDeltaMovement());
			return;
		}
		super.travel(input);
	}

	@Override
	protected void dropCustomDeathLoot(ServerLevel serverLevel, DamageSource source, boolean recentlyHit) {
		// Sand drops 6 to 25, chitin 0 to 3, dune essence always one, and the mandible has an 8%
		// chance.
		this.spawnAtLocation(serverLevel, new ItemStack(Items.SAND, 6 + this.random.nextInt(20)));
		BestiaryDrops.drop(this, serverLevel, "dune_essence", 1);
		BestiaryDrops.drop(this, serverLevel, "chitin", this.random.nextInt(4));
		if (this.random.nextFloat() < 0.08F) {
			BestiaryDrops.drop(this, serverLevel, "antlion_mandible", 1);
		}
	}

	@Override
	protected int getBaseExperienceReward(ServerLevel serverLevel) {
		return 5;
	}

	@Override
	protected SoundEvent getAmbientSound() {
		return SoundEvents.SILVERFISH_AMBIENT;
	}

	@Override
	protected SoundEvent getHurtSound(DamageSource source) {
		return SoundEvents.SILVERFISH_HURT;
	}

	@Override
	protected SoundEvent getDeathSound() {
		return SoundEvents.SILVERFISH_DEATH;
	}
}

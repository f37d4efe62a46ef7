/*
 * Implements two melee monsters on one class, choosing between frost and charred on each call by
 * comparing the entity type with ElementalMobs.FROST_WALKER; any other type acts as charred.
 * Vanilla goals drive walking, targeting and attacks. Overrides add client particles, an element
 * effect on a landed hit and one extra drop. The spawn predicates combine a dimension test with
 * the standard monster spawn rules.
 */
package dev.anthony.mineversity.entity;

import dev.anthony.mineversity.effect.ModEffects;
import dev.anthony.mineversity.particle.ElementalParticles;
import dev.anthony.mineversity.world.DeeperCaves;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.util.RandomSource;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntitySpawnReason;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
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
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.ServerLevelAccessor;

/** Frost Walker and Charred: melee walkers sharing one AI, differing by element. */
public final class ElementalWalker extends Monster {
	public ElementalWalker(EntityType<? extends ElementalWalker> type, Level level) {
		super(type, level);
		// Damage and speed are set on each new instance because attributes() supplies only the
		// monster defaults; the null checks skip an attribute the instance lacks.
		var attack = this.getAttribute(Attributes.ATTACK_DAMAGE);
		if (attack != null) {
			attack.setBaseValue(4.0D);
		}
		var speed = this.getAttribute(Attributes.MOVEMENT_SPEED);
		if (speed != null) {
			speed.setBaseValue(0.23D);
		}
	}

	public static AttributeSupplier.Builder attributes() {
		return Monster.createMonsterAttributes();
	}

	public static boolean checkFrost(EntityType<ElementalWalker> type, ServerLevelAccessor level,
			EntitySpawnReason reason, BlockPos pos, RandomSource random) {
		// Frost spawns only in the DeeperCaves dimension and must also pass the vanilla monster
		// rules, such as darkness and a non-peaceful difficulty.
		return level.getLevel().dimension() == DeeperCaves.LEVEL
				&& Monster.checkMonsterSpawnRules(type, level, reason, pos, random);
	}

	public static boolean checkCharred(EntityType<ElementalWalker> type, ServerLevelAccessor level,
			EntitySpawnReason reason, BlockPos pos, RandomSource random) {
		// Charred may spawn in the Nether or in DeeperCaves, under the same vanilla monster rules.
		boolean home = level.getLevel().dimension() == Level.NETHER || level.getLevel().dimension() == DeeperCaves.LEVEL;
		return home && Monster.checkMonsterSpawnRules(type, level, reason, pos, random);
	}

	private boolean frost() {
		return this.getType() == ElementalMobs.FROST_WALKER;
	}

	@Override
	protected void registerGoals() {
		this.goalSelector.addGoal(0, new FloatGoal(this));
		// Lower priority numbers win, so attacking outranks strolling, and strolling outranks
		// looking around.
		this.goalSelector.addGoal(1, new MeleeAttackGoal(this, 1.0D, false));
		this.goalSelector.addGoal(2, new WaterAvoidingRandomStrollGoal(this, 0.8D));
		this.goalSelector.addGoal(3, new LookAtPlayerGoal(this, Player.class, 8.0F));
		this.goalSelector.addGoal(4, new RandomLookAroundGoal(this));

		this.targetSelector.addGoal(1, new HurtByTargetGoal(this));
		this.targetSelector.addGoal(2, new NearestAttackableTargetGoal<>(this, Player.class, true));
	}

	@Override
	public void aiStep() {
		super.aiStep();
		// On the client only, charred emits ember ash every 6 ticks at head height and frost emits
		// ice shards every 8 ticks; a null particle type is skipped.
		if (!this.frost() && this.level().isClientSide() && this.tickCount % 6 == 0 && ElementalParticles.EMBER_ASH != null) {
			this.level().addParticle(ElementalParticles.EMBER_ASH, this.getX(), this.getY() + 1.2D, this.getZ(), 0.0D, 0.02D, 0.0D);
		}
		if (this.frost() && this.level().isClientSide() && this.tickCount % 8 == 0 && ElementalParticles.ICE_SHARD != null) {
			this.level().addParticle(ElementalParticles.ICE_SHARD, this.getX(), this.getY() + 1.0D, this.getZ(), 0.0D, 0.01D, 0.0D);
		}
	}

	@Override
	public boolean doHurtTarget(ServerLevel level, Entity target) {
		boolean hurt = super.doHurtTarget(level, target);
		if (hurt && target instanceof LivingEntity living) {
			if (this.frost()) {
				living.addEffect(new MobEffectInstance(ModEffects.ICY, 40, 0));
				living.addEffect(new MobEffectInstance(MobEffects.SLOWNESS, 40, 0));
			} else {
				living.setRemainingFireTicks(60);
			}
		}
		return hurt;
	}

	@Override
	protected SoundEvent getAmbientSound() {
		return this.frost() ? SoundEvents.ZOMBIE_AMBIENT : SoundEvents.ZOMBIE_AMBIENT;
	}

	@Override
	protected void dropCustomDeathLoot(ServerLevel level, DamageSource source, boolean recentlyHit) {
		super.dropCustomDeathLoot(level, source, recentlyHit);
		// Always adds one snowball or one coal on top of the normal loot.
		this.spawnAtLocation(level, new ItemStack(this.frost() ? Items.SNOWBALL : Items.COAL));
	}
}

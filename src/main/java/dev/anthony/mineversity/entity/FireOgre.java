/*
 * Defines an ogre variant that spawns naturally only in the Nether. Incoming damage is reshaped
 * through ElementStrike.adjust. A melee hit that lands sets the target burning and pushes it back,
 * and on death it drops fire essence, one iron chain and up to three fire charges.
 */
package dev.anthony.mineversity.entity;

import dev.anthony.mineversity.effect.ModEffects;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.util.RandomSource;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntitySpawnReason;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.monster.Monster;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.ServerLevelAccessor;

/** A burning ogre: sets its targets burning on hit and drops fire essence, a chain and fire charges. */
public class FireOgre extends Ogre {
	public FireOgre(EntityType<? extends FireOgre> type, Level level) {
		super(type, level);
	}

	/** Natural spawns only happen in the Nether; other spawn reasons skip the dimension check. */
	public static boolean checkNether(EntityType<FireOgre> type, ServerLevelAccessor level,
			EntitySpawnReason reason, BlockPos pos, RandomSource random) {
		if (reason == EntitySpawnReason.NATURAL && level.getLevel().dimension() != Level.NETHER) {
			return false;
		}
		return Monster.checkMonsterSpawnRules(type, level, reason, pos, random);
	}

	@Override
	public boolean hurtServer(ServerLevel level, DamageSource source, float amount) {
		// Every incoming hit passes through ElementStrike.adjust before reaching the normal damage
		// handling.
		return super.hurtServer(level, source, ElementStrike.adjust(source, amount, 0.5F, 2.0F, 0.5F, 1.0F));
	}

	@Override
	public boolean doHurtTarget(ServerLevel level, Entity target) {
		boolean hit = super.doHurtTarget(level, target);
		// The effect and knockback apply only when the base attack landed on a living target.
		if (hit && target instanceof LivingEntity living) {
			// Burning lasts 160 ticks at amplifier 0, and the ogre is recorded as its source.
			living.addEffect(new MobEffectInstance(ModEffects.BURNING, 160, 0), this);
			// The direction is the ogre's position minus the target's, the same form vanilla uses
			// to push a target away from its attacker.
			living.knockback(0.9D, getX() - living.getX(), getZ() - living.getZ(),
					level.damageSources().mobAttack(this), 0.4F);
		}
		return hit;
	}

	@Override
	protected void dropCustomDeathLoot(ServerLevel level, DamageSource source, boolean recentlyHit) {
		BestiaryDrops.drop(this, level, "fire_essence", 1);
		spawnAtLocation(level, new ItemStack(Items.IRON_CHAIN));
		// nextInt(4) yields 0 to 3; a roll of 0 skips the drop, so an empty stack is never
		// spawned.
		int charges = random.nextInt(4);
		if (charges > 0) {
			spawnAtLocation(level, new ItemStack(Items.FIRE_CHARGE, charges));
		}
	}
}

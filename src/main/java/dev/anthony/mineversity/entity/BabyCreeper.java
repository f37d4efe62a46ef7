/*
 * Defines a creeper variant that detonates instantly instead of swelling, spawns only deep
 * underground, and changes speed depending on whether the nearest player is looking at it. tick
 * handles detonation before any creeper logic runs, while aiStep applies MobTune, sets its speed
 * and steers it toward the player. The tuned flag is passed to MobTune.apply and replaced by its
 * result both at spawn and on each AI step.
 */
package dev.anthony.mineversity.entity;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.util.RandomSource;
import net.minecraft.world.DifficultyInstance;
import net.minecraft.world.entity.EntitySpawnReason;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.SpawnGroupData;
import net.minecraft.world.entity.ai.attributes.AttributeInstance;
import net.minecraft.world.entity.ai.attributes.AttributeSupplier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.monster.Creeper;
import net.minecraft.world.entity.monster.Monster;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.ServerLevelAccessor;
import net.minecraft.world.phys.Vec3;

/**
 * A small creeper that explodes at point-blank range and slows down while a player looks at it.
 */
public class BabyCreeper extends Creeper {
	private boolean tuned;

	public BabyCreeper(EntityType<? extends BabyCreeper> type, Level level) {
		super(type, level);
	}

	public static AttributeSupplier.Builder createAttributes() {
		return Creeper.createAttributes();
	}

	public static boolean checkSpawn(EntityType<BabyCreeper> type, ServerLevelAccessor level,
			EntitySpawnReason reason, BlockPos pos, RandomSource random) {
		// It needs normal monster rules, a Y below 48 and no sky view from the spot, and then a
		// 1-in-4 roll.
		return Monster.checkMonsterSpawnRules(type, level, reason, pos, random)
			&& pos.getY() < 48
			&& !level.getLevel().canSeeSkyFromBelowWater(pos)
			&& random.nextInt(4) == 0;
	}

	@Override
	public void tick() {
		// Explode at once when primed or when a vulnerable player is within 1.7 blocks.
		if (!this.level().isClientSide() && this.level() instanceof ServerLevel serverLevel) {
			Player near = serverLevel.getNearestPlayer(this, 1.7);
			boolean threat = near != null && near.isAlive() && !near.isSpectator() && !near.getAbilities().invulnerable;
			// The blast has power 1.0 with no fire, and the entity is discarded rather than
			// killed, so it drops no death loot. Returning skips super.tick, so the vanilla fuse
			// never runs.
			if (this.isIgnited() || threat) {
				serverLevel.explode(this, this.getX(), this.getY(), this.getZ(), 1.0F, false,
					Level.ExplosionInteraction.MOB);
				this.discard();
				return;
			}
		}
		super.tick();
	}

	@Override
	public void aiStep() {
		super.aiStep();
		// This runs before the client-side return, so tuning happens on both sides.
		this.tuned = MobTune.apply(this, this.tuned, 12.0, 0.38, -1.0);
		// Server-side: slow down while the nearest player looks at it, otherwise close in on them.
		if (this.level().isClientSide()) return;
		Player target = this.level().getNearestPlayer(this, 16.0);
		boolean watched = target != null && this.lookingAt(target);
		AttributeInstance speed = this.getAttribute(Attributes.MOVEMENT_SPEED);
		// The base speed is rewritten every tick, so this value wins over any earlier base speed:
		// 0.22 while watched, 0.38 otherwise.
		if (speed != null) speed.setBaseValue(watched ? 0.22 : 0.38);
		// A new path is requested on every server tick while it is unwatched.
		if (target != null && !watched && !target.isSpectator()) this.getNavigation().moveTo(target, 1.3);
	}

	@Override
	public SpawnGroupData finalizeSpawn(ServerLevelAccessor level, DifficultyInstance difficulty, EntitySpawnReason reason, SpawnGroupData groupData) {
		SpawnGroupData data = super.finalizeSpawn(level, difficulty, reason, groupData);
		this.tuned = MobTune.apply(this, this.tuned, 12.0, 0.38, -1.0);
		return data;
	}

	private boolean lookingAt(Player player) {
		Vec3 view = player.getViewVector(1.0F);
		Vec3 to = this.getEyePosition().subtract(player.getEyePosition());
		double len = to.length();
		if (len < 0.1 || len > 24.0) return false;
		// A dot product above 0.85 means its eyes lie within about 32 degrees of the player's view
		// direction; closer than 0.1 block or farther than 24 counts as not watched.
		return view.normalize().dot(to.normalize()) > 0.85;
	}
}

/*
 * A bee-derived mob that can spawn only at night, off Peaceful, in darkness (unless the spawn
 * reason ignores light) and near waste blocks. Natural spawns immediately turn angry at the
 * nearest player within 48 blocks. It plays every sound at 0.8 of the requested pitch and yields
 * no experience. When it dies on the server, it calls WasteBloom.spread at the block half a block
 * above its position. Breeding produces another Fly rather than a vanilla bee.
 */
package dev.anthony.mineversity.entity;

import dev.anthony.mineversity.block.ModBlocks;
import dev.anthony.mineversity.block.WasteBloom;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.util.RandomSource;
import net.minecraft.world.Difficulty;
import net.minecraft.world.DifficultyInstance;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.AgeableMob;
import net.minecraft.world.entity.EntityReference;
import net.minecraft.world.entity.EntitySpawnReason;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.SpawnGroupData;
import net.minecraft.world.entity.animal.bee.Bee;
import net.minecraft.world.entity.monster.Monster;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.ServerLevelAccessor;

public final class Fly extends Bee {
    public Fly(EntityType<? extends Fly> type, Level level) {
        super(type, level);
    }

    /**
     * The && chain short-circuits, so the block scan in nearWaste runs only after the darkness,
     * difficulty, light and vanilla mob rules have all passed.
     */
    public static boolean checkSpawn(EntityType<Fly> type, ServerLevelAccessor level, EntitySpawnReason reason, BlockPos pos, RandomSource random) {
        return level.getLevel().isDarkOutside()
                && level.getDifficulty() != Difficulty.PEACEFUL
                && (EntitySpawnReason.ignoresLightRequirements(reason) || Monster.isDarkEnoughToSpawn(level, pos, random))
                && Mob.checkMobSpawnRules(type, level, reason, pos, random)
                && nearWaste(level, pos);
    }

    /**
     * Sets the persistent anger target and starts its timer, which the bee anger logic reads, and
     * also sets the current target so the attack begins at once.
     */
    public void angerAt(LivingEntity target) {
        setPersistentAngerTarget(EntityReference.of(target));
        startPersistentAngerTimer();
        setTarget(target);
    }

    @Override
    public void playSound(SoundEvent sound, float volume, float pitch) {
        // Every sound is lowered: a requested pitch of 1.0 plays at 0.8.
        super.playSound(sound, volume, pitch * 0.8F);
    }

    public boolean shouldDropExperience() {
        return false;
    }

    protected int getBaseExperienceReward(ServerLevel level) {
        return 0;
    }

    @Override
    public void die(DamageSource source) {
        // Runs only on the server and only while wasExperienceConsumed is false.
        // skipDropExperience then marks the experience as consumed, so a repeated die call does
        // not spread again.
        if (level() instanceof ServerLevel server && !wasExperienceConsumed()) {
            skipDropExperience();
            // Raising the point by 0.5 before flooring means a fly at y=64.7 targets block y=65.
            WasteBloom.spread(server, BlockPos.containing(position().relative(Direction.UP, 0.5D)));
        }
        super.die(source);
    }

    @Override
    public Bee getBreedOffspring(ServerLevel level, AgeableMob partner) {
        // create can return null, so breeding may produce no offspring.
        return ModEntities.FLY.create(level, EntitySpawnReason.BREEDING);
    }

    @Override
    public SpawnGroupData finalizeSpawn(ServerLevelAccessor level, DifficultyInstance difficulty, EntitySpawnReason reason, SpawnGroupData data) {
        SpawnGroupData result = super.finalizeSpawn(level, difficulty, reason, data);
        // Only natural spawns start angry; spawn eggs, breeding and other reasons leave the fly
        // calm.
        if (reason == EntitySpawnReason.NATURAL) {
            Player nearest = level.getLevel().getNearestPlayer(this, 48.0D);
            if (nearest != null) angerAt(nearest);
        }
        return result;
    }

    /**
     * The block directly below is checked first as a quick exit; the box from (-4,-2,-4) to
     * (4,1,4) is 9×4×9 = 324 positions and also contains that block.
     */
    private static boolean nearWaste(ServerLevelAccessor level, BlockPos pos) {
        if (level.getBlockState(pos.below()).is(ModBlocks.WASTE)) return true;
        for (BlockPos cursor : BlockPos.betweenClosed(pos.offset(-4, -2, -4), pos.offset(4, 1, 4))) {
            if (level.getBlockState(cursor).is(ModBlocks.WASTE)) return true;
        }
        return false;
    }
}

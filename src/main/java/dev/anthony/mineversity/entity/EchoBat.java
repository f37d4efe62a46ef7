/*
 * Defines a bat that spawns only in the DeeperCaves dimension and periodically hurts a nearby
 * living entity it can see with sonic-boom damage. On the server, while the bat is not resting,
 * tick counts sonicCooldown down, and once it reaches zero it tries an attack on every tenth tick.
 * The target comes from findTarget: the nearest visible living entity within 6 blocks that is not
 * another EchoBat and is either in front of the bat or within 3 blocks. A hit deals 2 to 4 damage,
 * resets the cooldown, and plays a sound and a particle line.
 */
package dev.anthony.mineversity.entity;

import dev.anthony.mineversity.world.DeeperCaves;

import net.minecraft.core.BlockPos;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.util.RandomSource;
import net.minecraft.world.entity.EntitySpawnReason;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ambient.Bat;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.ServerLevelAccessor;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

public final class EchoBat extends Bat {
   /**
    * Ticks left before the bat may attack again. Each attack sets it to 45.
    */
   private int sonicCooldown;

   public EchoBat(EntityType<EchoBat> type, Level level) {
      super(type, level);
   }

   public static boolean checkSpawn(EntityType<EchoBat> type, ServerLevelAccessor level, EntitySpawnReason reason, BlockPos pos, RandomSource random) {
      // Spawns only in air inside DeeperCaves.LEVEL, at heights from 5 through 189.
      return level.getLevel().dimension() == DeeperCaves.LEVEL && level.getBlockState(pos).isAir() && pos.getY() > 4 && pos.getY() < 190;
   }

   public void tick() {
      super.tick();
      if (!this.level().isClientSide() && !this.isResting()) {
         if (this.sonicCooldown > 0) {
            --this.sonicCooldown;
         } else if (this.tickCount % 10 == 0) {
            LivingEntity target = this.findTarget();
            if (target != null) {
               // The damage lies between 2.0 and 4.0.
               float damage = 2.0F + this.random.nextFloat() * 2.0F;
               target.hurt(this.damageSources().sonicBoom(this), damage);
               this.sonicCooldown = 45;
               if (this.level() instanceof ServerLevel) {
                  ServerLevel server = (ServerLevel)this.level();
                  server.playSound(null, this.blockPosition(), SoundEvents.WARDEN_SONIC_BOOM, SoundSource.HOSTILE, 0.45F, 1.55F);
                  // Particle trail from the bat to the target's eyes.
                  Vec3 start = this.position().add(0.0, 0.4, 0.0);
                  Vec3 delta = target.getEyePosition().subtract(start);

                  // Places particles at 1/5, 2/5, 3/5 and 4/5 of the way, leaving out both ends.
                  // For a target whose eyes are 5 blocks away, they sit 1, 2, 3 and 4 blocks out.
                  for(int step = 1; step <= 4; ++step) {
                     Vec3 point = start.add(delta.scale(step / 5.0));
                     server.sendParticles(ParticleTypes.SONIC_BOOM, point.x, point.y, point.z, 1, 0.0, 0.0, 0.0, 0.0);
                  }
               }

            }
         }
      }
   }

   private LivingEntity findTarget() {
      AABB box = this.getBoundingBox().inflate(6.0);
      LivingEntity best = null;
      // Uses straight distance rather than squared distance, so a target must be closer than 6
      // blocks, and each later winner must be closer still.
      double bestDistance = 6.0;

      for(LivingEntity living : this.level().getEntitiesOfClass(LivingEntity.class, box, (candidate) -> {
         return candidate != this && candidate.isAlive() && !(candidate instanceof EchoBat);
      })) {
         double distance = this.distanceTo(living);
         if (distance < bestDistance && this.hasLineOfSight(living)) {
            // Targets behind the bat are ignored unless they are close.
            Vec3 to = living.position().subtract(this.position());
            // A dot product below 0.15 means the target lies about 81 degrees or more off the look
            // direction. The length check avoids normalizing a near-zero vector, and anything
            // within 3 blocks is kept whatever its direction.
            if (to.lengthSqr() > 1.0E-4 && this.getLookAngle().dot(to.normalize()) < 0.15 && distance > 3.0) {
               continue;
            }

            bestDistance = distance;
            best = living;
         }
      }

      return best;
   }
}

/*
 * Static helpers that put an AdvancedCitizen on a horse and keep it there. mount spawns a tamed,
 * saddled, persistent horse at the rider and mounts it. stay puts a rider who has lost its horse
 * back onto the nearest free one. steer drives the mount's navigation. All three paths use calm to
 * strip the horse's AI goals so only the rider's steering moves it.
 */
package dev.anthony.mineversity.entity;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.EntitySpawnReason;
import net.minecraft.world.entity.EntityTypes;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.ai.goal.FloatGoal;
import net.minecraft.world.entity.animal.equine.AbstractHorse;
import net.minecraft.world.entity.animal.equine.Horse;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.ServerLevelAccessor;
import net.minecraft.world.phys.AABB;

public final class EnforcerMount {
    private EnforcerMount() {
    }

    public static void mount(ServerLevelAccessor level, AdvancedCitizen rider) {
        // If the create result is not a Horse, nothing is spawned and the rider's riding flag is
        // left unchanged.
        if (!(EntityTypes.HORSE.create(level.getLevel(), EntitySpawnReason.STRUCTURE)
                instanceof Horse horse)) return;
        horse.snapTo(rider.getX(), rider.getY(), rider.getZ(), rider.getYRot(), 0.0f);
        horse.finalizeSpawn(level, level.getCurrentDifficultyAt(rider.blockPosition()),
                EntitySpawnReason.STRUCTURE, null);
        horse.setTamed(true);
        horse.setPersistenceRequired();
        horse.setItemSlot(EquipmentSlot.SADDLE, new ItemStack(Items.SADDLE));
        // A zero drop chance means killing the horse does not yield the saddle.
        horse.setDropChance(EquipmentSlot.SADDLE, 0.0f);
        calm(horse);
        level.addFreshEntity(horse);
        rider.startRiding(horse, true, true);
        rider.setRidesHorse(true);
    }

    public static void stay(AdvancedCitizen rider) {
        if (!(rider.level() instanceof ServerLevel level)) return;
        // Any horse vehicle counts, whether or not it came from mount.
        if (rider.getVehicle() instanceof AbstractHorse) return;
        AbstractHorse loose = nearest(level, rider);
        if (loose != null) {
            calm(loose);
            rider.startRiding(loose, true, true);
            return;
        }
        // Only give up the horse when the surrounding area is loaded, so a mount sitting in an
        // unloaded chunk is not mistaken for a lost one.
        BlockPos at = rider.blockPosition();
        // Checks the rider's block and the points 8 blocks east and west.
        if (level.isLoaded(at) && level.isLoaded(at.offset(8, 0, 0)) && level.isLoaded(at.offset(-8, 0, 0))) {
            rider.setRidesHorse(false);
        }
    }

    public static void steer(AdvancedCitizen rider, BlockPos destination, double speed) {
        if (!(rider.getVehicle() instanceof Mob mount) || destination == null) return;
        // Strips goals again every 40 ticks of the mount's age, so any goals added since are
        // removed again.
        if (mount instanceof AbstractHorse horse && mount.tickCount % 40 == 0) {
            calm(horse);
        }
        mount.getNavigation().moveTo(destination.getX() + 0.5, destination.getY(),
                destination.getZ() + 0.5, speed);
    }

    private static void calm(AbstractHorse horse) {
        // FloatGoal is kept so the horse still keeps itself afloat in water.
        horse.goalSelector.removeAllGoals(goal -> !(goal instanceof FloatGoal));
        horse.targetSelector.removeAllGoals(goal -> true);
    }

    private static AbstractHorse nearest(ServerLevel level, AdvancedCitizen rider) {
        AbstractHorse best = null;
        // Starting at 256 (16 squared) caps candidates at 16 blocks straight-line distance,
        // tighter than the query box. For example, a horse offset (12, 0, 12) has 288 > 256 and is
        // skipped.
        double bestDistance = 16.0 * 16.0;
        for (AbstractHorse horse : level.getEntitiesOfClass(AbstractHorse.class,
                new AABB(rider.blockPosition()).inflate(16.0, 4.0, 16.0),
                candidate -> candidate.isAlive() && !candidate.isVehicle())) {
            double distance = horse.distanceToSqr(rider);
            if (distance < bestDistance) {
                bestDistance = distance;
                best = horse;
            }
        }
        return best;
    }
}

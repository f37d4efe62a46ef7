/*
 * Static helper that spawns hostile bee mobs one at a time or as a random wave around a point.
 * summon finalizes each mob before adding it to the level, and turns any HoneyHostile against the
 * nearest player within 48 blocks.
 */
package dev.anthony.mineversity.entity;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.util.RandomSource;
import net.minecraft.world.entity.EntitySpawnReason;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.phys.Vec3;

public final class HoneyBees {

    private HoneyBees() {
    }

    /**
     * Does nothing when the type is null or creation fails; the mob faces a random yaw from 0 to
     * 360 degrees.
     */
    public static void summon(EntityType<? extends Mob> type, ServerLevel level, Vec3 at) {
        if (type == null) {
            return;
        }
        Mob mob = type.create(level, EntitySpawnReason.MOB_SUMMONED);
        if (mob == null) {
            return;
        }
        BlockPos pos = BlockPos.containing(at);
        mob.snapTo(at.x, at.y, at.z, level.getRandom().nextFloat() * 360.0F, 0.0F);
        mob.finalizeSpawn(level, level.getCurrentDifficultyAt(pos), EntitySpawnReason.MOB_SUMMONED, null);
        if (mob instanceof HoneyHostile hostile) {
            Player nearest = level.getNearestPlayer(hostile, 48.0);
            if (nearest != null) {
                hostile.angerAt(nearest);
            }
        }
        level.addFreshEntity(mob);
    }

    public static void wave(ServerLevel level, Vec3 at, RandomSource random) {
        // Two to four angry bees and one to three larvae, each offset by -2 to 2 blocks on x and
        // z; for example nextInt(3) returning 2 gives four bees.
        int bees = 2 + random.nextInt(3);
        int larvae = 1 + random.nextInt(3);
        for (int i = 0; i < bees; i++) {
            summon(ModEntities.ANGRY_BEE, level, at.add(random.nextInt(5) - 2, 1.0, random.nextInt(5) - 2));
        }
        for (int i = 0; i < larvae; i++) {
            summon(ModEntities.BEE_LARVA, level, at.add(random.nextInt(5) - 2, 0.2, random.nextInt(5) - 2));
        }
        // A soldier is added about three times in ten, within one block of the point.
        if (random.nextFloat() < 0.3F) {
            summon(ModEntities.BEE_SOLDIER, level, at.add(random.nextInt(3) - 1, 0.5, random.nextInt(3) - 1));
        }
    }
}

package dev.anthony.mineversity.dungeon;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntitySpawnReason;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.phys.AABB;

/** Spawns dungeon bosses at their altar. */
public final class BossSpawn {
    /** Tag added to every boss spawned here. */
    public static final String TAG = "mineversity_dungeon_boss";

    private BossSpawn() {}

    /** True while a living {@code type} is within 64 blocks of the altar. */
    public static boolean livingNearby(ServerLevel level, BlockPos altar, EntityType<?> type) {
        if (type == null) return false;
        // The box reaches 64 blocks each way; the 4096 (64 squared) distance check trims its
        // corners to a sphere around the altar's centre.
        var box = new AABB(altar).inflate(64);
        double x = altar.getX() + 0.5, y = altar.getY() + 0.5, z = altar.getZ() + 0.5;
        return !level.getEntitiesOfClass(LivingEntity.class, box, e -> e.isAlive() && e.getType() == type
            && e.distanceToSqr(x, y, z) <= 4096).isEmpty();
    }

    /** Naturally spawns the boss just north of the altar. */
    public static boolean natural(ServerLevel level, BlockPos altar, DungeonDef def) {
        // Unlike summon, a natural spawn does not check for a living boss nearby.
        return spawn(level, altar, def, EntitySpawnReason.NATURAL);
    }

    /** Spawns the boss for a manual summon, unless one is already alive nearby. */
    public static boolean summon(ServerLevel level, BlockPos altar, DungeonDef def) {
        if (def == null) return false;
        EntityType<?> type = def.bossType();
        if (type == null || livingNearby(level, altar, type)) return false;
        return spawn(level, altar, def, EntitySpawnReason.MOB_SUMMONED);
    }

    private static boolean spawn(ServerLevel level, BlockPos altar, DungeonDef def, EntitySpawnReason reason) {
        if (def == null) return false;
        EntityType<?> type = def.bossType();
        if (type == null) return false;
        Entity created = type.create(level, reason);
        if (!(created instanceof Mob boss)) return false;
        // Centred on the block, 4 blocks toward negative Z, with yaw and pitch 0.
        boss.snapTo(altar.getX() + 0.5, altar.getY(), altar.getZ() - 4 + 0.5, 0, 0);
        boss.finalizeSpawn(level, level.getCurrentDifficultyAt(altar), reason, null);
        // Keeps the boss from despawning once it is spawned.
        boss.setPersistenceRequired();
        boss.addTag(TAG);
        // If the level rejects the entity, no sound plays and the spawn reports failure.
        if (!level.addFreshEntity(boss)) return false;
        boss.playAmbientSound();
        return true;
    }
}

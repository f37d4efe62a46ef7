package dev.anthony.mineversity.util;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

/** Tiny shared look/aim + safe-move helpers. */
public final class Look {

    private Look() { }

    /** The living entity the caster is looking at, or the caster themself if nothing is in the cone. */
    public static LivingEntity targetOrSelf(Player caster, double range) {
        LivingEntity looked = lookTarget(caster, range);
        return looked != null ? looked : caster;
    }

    /** The living entity in the caster's ~25° view cone within {@code range}, or {@code null}. */
    public static LivingEntity lookTarget(Player caster, double range) {
        Vec3 eye = caster.getEyePosition();
        Vec3 dir = caster.getLookAngle();
        // The box is grown by a block on every side so that entities at the edge of the reach are
        // still listed. The dot test below does the real filtering.
        AABB box = caster.getBoundingBox().expandTowards(dir.scale(range)).inflate(1.0);
        LivingEntity best = null;
        // acos(0.9) is about 25.8°. Among the entities in the cone, the best-aligned one wins, not
        // the nearest.
        double bestDot = 0.9; // ~25° cone
        for (Entity e : caster.level().getEntities(caster, box,
                en -> en instanceof LivingEntity le && le.isAlive() && le != caster)) {
            Vec3 to = e.getEyePosition().subtract(eye);
            double dist = to.length();
            // Skips near-zero offsets, which cannot be normalised, and anything more than a block
            // past range.
            if (dist < 0.01 || dist > range + 1) continue;
            double dot = to.normalize().dot(dir);
            if (dot > bestDot) { bestDot = dot; best = (LivingEntity) e; }
        }
        return best;
    }

    /** Teleport the player {@code dist} blocks along their look direction, if the landing spot is free. */
    public static boolean teleportForward(ServerPlayer player, double dist) {
        Vec3 dir = player.getLookAngle();
        // The vertical look component is dropped and Y is kept. Looking 60° down with dist 10
        // therefore moves only 5 blocks horizontally.
        double destX = player.getX() + dir.x * dist;
        double destY = player.getY();
        double destZ = player.getZ() + dir.z * dist;
        ServerLevel level = player.level();
        BlockPos below = BlockPos.containing(destX, destY, destZ);
        // Both the feet and head blocks must be air, so water or plants also block the move. No
        // move happens when this returns false.
        if (!level.getBlockState(below).isAir() || !level.getBlockState(below.above()).isAir()) return false;
        player.teleportTo(destX, destY, destZ);
        return true;
    }
}

// Stand-in for Minecraft's ProjectileUtil: what a moving entity hits on this tick's way, the nearest entity or else the first block.
package net.minecraft.world.entity.projectile;

import java.util.function.Predicate;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.ClipContext;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.EntityHitResult;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;

public final class ProjectileUtil {
    private ProjectileUtil() {
    }

    public static HitResult getHitResultOnMoveVector(Entity entity, Predicate<Entity> filter) {
        Level level = entity.level();
        Vec3 from = entity.position();
        Vec3 to = from.add(entity.getDeltaMovement());
        HitResult hit = level.clip(new ClipContext(from, to, ClipContext.Block.COLLIDER, ClipContext.Fluid.NONE, entity));
        if (hit.getType() != HitResult.Type.MISS) to = hit.getLocation();
        EntityHitResult entityHit = getEntityHitResult(level, entity, from, to,
            entity.getBoundingBox().expandTowards(entity.getDeltaMovement()).inflate(1.0), filter);
        return entityHit != null ? entityHit : hit;
    }

    // The entity nearest to the start whose box, widened a little, the line crosses.
    public static EntityHitResult getEntityHitResult(Level level, Entity projectile, Vec3 from, Vec3 to, AABB box, Predicate<Entity> filter) {
        double best = Double.MAX_VALUE;
        EntityHitResult result = null;
        for (Entity e : level.getEntities(projectile, box, filter)) {
            AABB hitbox = e.getBoundingBox().inflate(0.3);
            Vec3 at = hitbox.contains(from) ? from : hitbox.clip(from, to).orElse(null);
            if (at == null) continue;
            double d = from.distanceToSqr(at);
            if (d < best) {
                best = d;
                result = new EntityHitResult(e, at);
            }
        }
        return result;
    }
}

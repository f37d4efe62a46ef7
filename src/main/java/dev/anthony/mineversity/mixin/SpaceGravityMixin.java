package dev.anthony.mineversity.mixin;

import dev.anthony.mineversity.station.StationPlay;
import dev.anthony.mineversity.world.Space;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.chunk.ChunkSource;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.ModifyVariable;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

/**
 * Station zones set their own gravity and space has none. In space, each move is also capped in
 * length and kept inside loaded chunks.
 */
@Mixin(Entity.class)
public abstract class SpaceGravityMixin {

    private static final double MOVE_CAP = 4.0;

    @Inject(method = "getGravity", at = @At("HEAD"), cancellable = true)
    private void mineversity$spaceGravity(CallbackInfoReturnable<Double> cir) {
        Entity entity = (Entity) (Object) this;
        // Station gravity is checked first, so a station zone inside space keeps its own value
        // instead of zero.
        Double station = StationPlay.gravity(entity);
        if (station != null) {
            cir.setReturnValue(station);
        } else if (Space.isSpace(entity.level())) {
            // Outside stations and space, vanilla gravity applies.
            cir.setReturnValue(0.0);
        }
    }

    /**
     * Caps the vector Entity.move executes in space. A non-finite move is replaced by zero and the
     * velocity cleared; an over-long move is scaled down to the cap, and the velocity capped too.
     */
    @ModifyVariable(method = "move", at = @At("HEAD"), argsOnly = true)
    private Vec3 mineversity$capSpaceMove(Vec3 movement) {
        Entity entity = (Entity) (Object) this;
        if (!Space.isSpace(entity.level())) return movement;
        // A NaN or infinite component would corrupt the position, so both the move and the
        // velocity are zeroed.
        if (!Double.isFinite(movement.x) || !Double.isFinite(movement.y) || !Double.isFinite(movement.z)) {
            entity.setDeltaMovement(Vec3.ZERO);
            return Vec3.ZERO;
        }
        double lengthSq = movement.lengthSqr();
        // Example: a move of (6,0,8), length 10, becomes (2.4,0,3.2). Velocity is capped
        // separately because it can differ from the move.
        if (lengthSq > MOVE_CAP * MOVE_CAP && lengthSq > 1.0E-8D) {
            double scale = MOVE_CAP / Math.sqrt(lengthSq);
            movement = movement.scale(scale);
            Vec3 delta = entity.getDeltaMovement();
            entity.setDeltaMovement(limit(delta, MOVE_CAP));
        }
        Vec3 loaded = stayLoaded(entity, movement);
        // Reference comparison: stayLoaded returns the same object when the move fits. Velocity is
        // overwritten only when the move was shortened or stopped.
        if (loaded != movement) {
            entity.setDeltaMovement(loaded);
        }
        return loaded;
    }

    /** Scales a vector down to the cap; non-finite vectors become zero. */
    private static Vec3 limit(Vec3 vector, double cap) {
        double lengthSq = vector.lengthSqr();
        if (!Double.isFinite(vector.x) || !Double.isFinite(vector.y) || !Double.isFinite(vector.z)) return Vec3.ZERO;
        if (lengthSq <= cap * cap || lengthSq <= 1.0E-8D) return vector;
        return vector.scale(cap / Math.sqrt(lengthSq));
    }

    /** Halves the move up to five times until the swept box stays in loaded chunks; otherwise stops it. */
    private static Vec3 stayLoaded(Entity entity, Vec3 movement) {
        if (movement.lengthSqr() < 1.0E-8D) return movement;
        Level level = entity.level();
        AABB box = entity.getBoundingBox();
        Vec3 allowed = movement;
        for (int step = 0; step < 5; step++) {
            // The 0.51 margin widens the box past its edges. The move is tried at 1, 1/2, 1/4, 1/8
            // and 1/16 of its length; a move of 4 has a last try of 0.25.
            if (regionLoaded(level, box.expandTowards(allowed).inflate(0.51D))) return allowed;
            allowed = allowed.scale(0.5D);
        }
        return Vec3.ZERO;
    }

    private static boolean regionLoaded(Level level, AABB box) {
        // Floor comes before the shift so negative coordinates land in the correct chunk: -0.5
        // floors to -1, and -1 >> 4 is chunk -1.
        int x0 = (int) Math.floor(box.minX) >> 4;
        int x1 = (int) Math.floor(box.maxX) >> 4;
        int z0 = (int) Math.floor(box.minZ) >> 4;
        int z1 = (int) Math.floor(box.maxZ) >> 4;
        ChunkSource source = level.getChunkSource();
        for (int x = x0; x <= x1; x++) {
            for (int z = z0; z <= z1; z++) {
                if (!source.hasChunk(x, z)) return false;
            }
        }
        return true;
    }
}

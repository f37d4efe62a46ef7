/*
 * Defines a rideable hover skimmer that is fast over water or level ground and slow elsewhere.
 * Each travel call reads the rider's keys, turns, accelerates and caps speed at 0.40 or 0.16
 * depending on preferred. It then damps horizontal speed and replaces vertical speed with
 * hoverLift, which eases the craft toward a fixed height above water or solid ground. Client-side
 * sparkles are shown under it while it is driven.
 */
package dev.anthony.mineversity.entity;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.tags.FluidTags;
import net.minecraft.util.Mth;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.MoverType;
import net.minecraft.world.entity.player.Input;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.material.FluidState;
import net.minecraft.world.phys.Vec3;

public final class MechSkimmer extends RideMount {
    public MechSkimmer(EntityType<? extends MechSkimmer> type, Level level) {
        super(type, level);
    }

    @Override
    public void travel(Vec3 direction) {
        Input input = MountControl.keys(this);
        MountControl.turn(this, input, 2.8F);
        // The cap is applied after acceleration. Over rough dry ground it drops to 0.16.
        double cap = preferred() ? 0.40D : 0.16D;
        Vec3 move = MountControl.push(this, getDeltaMovement(), input, 0.08D, 0.03D);

        move = MountControl.limit(move, cap);
        // Horizontal speed keeps 88% each tick. Vertical speed is entirely replaced by the hover
        // correction.
        move = new Vec3(move.x * 0.88D, hoverLift(), move.z * 0.88D);
        setDeltaMovement(move);
        move(MoverType.SELF, move);
        resetFallDistance();

        if (level().isClientSide() && getControllingPassenger() != null && (tickCount & 1) == 0) {
            level().addParticle(ParticleTypes.END_ROD, getX(), getY() + 0.05D, getZ(), 0.0D, -0.02D, 0.0D);
        }
    }

    private boolean preferred() {
        // Water counts as good terrain if the skimmer is in it, in its own block, or 0.2 below its
        // bounding box.
        if (isInWater() || level().getFluidState(blockPosition()).is(FluidTags.WATER)) return true;
        BlockPos under = BlockPos.containing(getX(), getBoundingBox().minY - 0.2D, getZ());
        if (level().getFluidState(under).is(FluidTags.WATER)) return true;
        int current = surfaceY(blockPosition());
        int ahead = surfaceY(blockPosition().relative(getDirection()));
        // On dry ground the surface here and one block ahead must differ by at most 1. With
        // surfaces at 62 and 64 the difference is 2, so the slow cap applies.
        return Math.abs(current - ahead) <= 1;
    }

    private int surfaceY(BlockPos origin) {
        BlockPos.MutableBlockPos cursor = origin.mutable();
        for (int i = 0; i < 4; i++) {
            // The scan checks the origin and the three blocks below it. It stops at water or a
            // block with a sturdy top face, and falls back to the origin's y if neither is found.
            if (level().getFluidState(cursor).is(FluidTags.WATER) || level().getBlockState(cursor).isFaceSturdy(level(), cursor, Direction.UP)) return cursor.getY();
            cursor.move(Direction.DOWN);
        }
        return origin.getY();
    }

    private double hoverLift() {
        BlockPos.MutableBlockPos cursor = new BlockPos.MutableBlockPos(getX(), getY(), getZ());
        for (int i = 0; i < 4; i++) {
            FluidState fluid = level().getFluidState(cursor);
            if (fluid.is(FluidTags.WATER)) {
                // Over water the goal is 0.85 above the fluid surface. The difference is clamped
                // to at most 0.30 per tick either way.
                double goal = cursor.getY() + fluid.getHeight(level(), cursor) + 0.85D;
                return Mth.clamp(goal - getY(), -0.30D, 0.30D);
            }
            if (level().getBlockState(cursor).isFaceSturdy(level(), cursor, Direction.UP)) {
                // Over solid ground the goal is 1.85 above the block's base, which is 0.85 above
                // its top face. At y 65.0 over a block at 63 the lift is 64.85 - 65 = -0.15.
                return Mth.clamp(cursor.getY() + 1.85D - getY(), -0.30D, 0.30D);
            }
            cursor.move(Direction.DOWN);
        }
        // If nothing lies within four blocks, the skimmer sinks slowly at 0.06 per tick.
        return -0.06D;
    }

    @Override
    public Vec3 getPassengerRidingPosition(Entity passenger) {
        return position().add(0.0D, 0.72D, 0.0D);
    }

    @Override
    protected void dropCustomDeathLoot(ServerLevel level, DamageSource source, boolean recentlyHit) {
    }

    @Override
    protected Item dropItem() {
        return Items.IRON_INGOT;
    }
}

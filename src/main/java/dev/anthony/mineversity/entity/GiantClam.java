/*
 * A stationary clam creature spawned by a per-player check in the deeper level. Every 64 ticks, if
 * no clam is within 64 blocks, the spawner looks for a water block at a water edge above a solid
 * floor near the player and places one there. On the server each tick, the clam keeps a synced
 * open flag: it is open unless a player is within 2 blocks, and it plays a snap sound when it
 * closes. On death it drops 2 to 4 ocean pearls.
 */
package dev.anthony.mineversity.entity;

import dev.anthony.mineversity.item.SpaceItems;
import dev.anthony.mineversity.sound.EntityVoices;
import dev.anthony.mineversity.world.DeeperCaves;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.network.syncher.EntityDataAccessor;
import net.minecraft.network.syncher.EntityDataSerializers;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.tags.FluidTags;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.EntitySpawnReason;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.HumanoidArm;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.AABB;

public final class GiantClam extends LivingEntity {
    /**
     * Synced to clients so they can show the open or closed shell; it starts true.
     */
    private static final EntityDataAccessor<Boolean> OPEN = SynchedEntityData.defineId(GiantClam.class, EntityDataSerializers.BOOLEAN);

    public GiantClam(EntityType<? extends GiantClam> type, Level level) { super(type, level); }

    public boolean isOpen() { return entityData.get(OPEN); }

    public static void tickPlayer(ServerPlayer player) {
        if (!DeeperCaves.isDeeper(player.level())) return;
        // The bitmask equals tickCount % 64, so tick 128 passes and tick 129 returns.
        if ((player.tickCount & 63) != 0) return;
        ServerLevel level = player.level();
        AABB near = player.getBoundingBox().inflate(64.0D);
        // Any clam within 64 blocks blocks a new one, so there is at most one per player area from
        // this spawner.
        if (!level.getEntities(ModEntities.GIANT_CLAM, near, entity -> true).isEmpty()) return;
        BlockPos shore = shore(level, player.blockPosition());
        if (shore == null) return;
        GiantClam clam = ModEntities.GIANT_CLAM.create(level, EntitySpawnReason.NATURAL);
        if (clam == null) return;
        clam.setPos(shore.getX() + 0.5D, shore.getY(), shore.getZ() + 0.5D);
        level.addFreshEntity(clam);
    }

    /**
     * Makes up to 8 tries with x and z within ±8 and y within ±4. A hit needs water at the spot, a
     * non-water floor with a sturdy top, and at least one horizontal neighbour that is not water.
     * Returns null if every try fails.
     */
    private static BlockPos shore(ServerLevel level, BlockPos origin) {
        BlockPos.MutableBlockPos cursor = new BlockPos.MutableBlockPos();
        for (int attempt = 0; attempt < 8; attempt++) {
            int x = origin.getX() + level.getRandom().nextInt(17) - 8;
            int y = origin.getY() + level.getRandom().nextInt(9) - 4;
            int z = origin.getZ() + level.getRandom().nextInt(17) - 8;
            cursor.set(x, y, z);
            if (!level.getFluidState(cursor).is(FluidTags.WATER)) continue;
            BlockPos floor = cursor.below();
            if (level.getFluidState(floor).is(FluidTags.WATER)) continue;
            if (!level.getBlockState(floor).isFaceSturdy(level, floor, Direction.UP)) continue;
            for (Direction side : Direction.Plane.HORIZONTAL) {
                // immutable() is needed because the mutable cursor is reused on the next try.
                if (!level.getFluidState(cursor.relative(side)).is(FluidTags.WATER)) return cursor.immutable();
            }
        }
        return null;
    }

    @Override
    public void tick() {
        super.tick();
        if (level().isClientSide()) return;
        boolean open = level().getNearestPlayer(this, 2.0D) == null; // closes/snaps when players approach
        // The sound plays only on the open-to-closed transition, not on every tick a player stays
        // close.
        if (isOpen() && !open) EntityVoices.playSlot(this, "snap");
        // The synced value is written only when it changes.
        if (open != isOpen()) entityData.set(OPEN, open);
    }

    public boolean canBreatheUnderwater() { return true; }

    protected void dropCustomDeathLoot(ServerLevel level, DamageSource source, boolean recentlyHit) {
        // nextInt(3) yields 0 to 2, so 2 to 4 pearls.
        int count = 2 + getRandom().nextInt(3);
        spawnAtLocation(level, new ItemStack(SpaceItems.OCEAN_PEARL, count));
    }
    @Override protected void defineSynchedData(SynchedEntityData.Builder builder) { super.defineSynchedData(builder); builder.define(OPEN, true); }
    public HumanoidArm getMainArm() { return HumanoidArm.RIGHT; }
}

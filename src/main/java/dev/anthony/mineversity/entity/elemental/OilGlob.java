package dev.anthony.mineversity.entity.elemental;

import dev.anthony.mineversity.entity.ModEntities;

import net.minecraft.core.BlockPos;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.tags.FluidTags;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.projectile.throwableitemprojectile.ThrowableItemProjectile;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.EntityHitResult;
import net.minecraft.world.phys.HitResult;

/**
 * A burning projectile flung by {@link CorsairDrake}s. It sets entities it hits on fire,
 * and on impact or on entering water it leaves an {@link OilSlick} that burns anything
 * touching it for as long as it lasts.
 */
public class OilGlob extends ThrowableItemProjectile {

    public OilGlob(EntityType<? extends OilGlob> type, Level level) {
        super(type, level);
    }

    @Override
    protected Item getDefaultItem() {
        // The item shown when the glob is rendered.
        return Items.FIRE_CHARGE;
    }

    @Override
    protected double getDefaultGravity() {
        // Downward pull per tick; it keeps short breath shots fairly flat.
        return 0.03D;
    }

    @Override
    public void tick() {
        super.tick();
        // super.tick may already have discarded the glob through onHit.
        if (isRemoved() || !(level() instanceof ServerLevel server)) {
            return;
        }
        // Globs that enter water quench themselves and leave a slick at the surface.
        if (isInWater()) {
            spawnSlick(server);
            discard();
            return;
        }
        server.sendParticles(ParticleTypes.FLAME, getX(), getY(), getZ(), 2, 0.05, 0.05, 0.05, 0.01);
        server.sendParticles(ParticleTypes.LARGE_SMOKE, getX(), getY(), getZ(), 1, 0.05, 0.05, 0.05, 0.0);
    }

    @Override
    protected void onHitEntity(EntityHitResult result) {
        if (!(level() instanceof ServerLevel server)) {
            return;
        }
        Entity target = result.getEntity();
        Entity owner = getOwner();
        LivingEntity shooter = owner instanceof LivingEntity le ? le : null;
        // Fire is set only if the damage lands: 80 ticks, 4 s. A missing or non-living owner gives
        // a source with no attacker.
        if (target.hurtServer(server, server.damageSources().mobProjectile(this, shooter), 4.0F)) {
            target.setRemainingFireTicks(80);
        }
    }

    @Override
    protected void onHit(HitResult hit) {
        // super.onHit dispatches to onHitEntity, so an entity hit both damages the entity and
        // leaves a slick.
        super.onHit(hit);
        // Skips an already discarded glob, so each glob leaves at most one slick.
        if (!(level() instanceof ServerLevel server) || isRemoved()) {
            return;
        }
        // Splash slicks wherever the glob impacts (water-filled or land); the surface
        // scan inside {@link #spawnSlick} lifts the spawn point to the topmost water cell.
        spawnSlick(server);
        discard();
    }

    private void spawnSlick(ServerLevel server) {
        BlockPos pos = blockPosition();
        int yExtent;
        // Walk up the column to the topmost water block, at most 64 blocks.
        for (yExtent = 0; yExtent++ < 64
                && server.getFluidState(pos.above()).is(FluidTags.WATER);
                ) {
            pos = pos.above();
        }
        OilSlick slick = new OilSlick(ModEntities.OIL_SLICK, server);
        // On water, place the slick near the top of the water block; on land, just above the floor.
        double y = pos.getY() + (server.getFluidState(pos).is(FluidTags.WATER) ? 0.9D : 0.05D);
        // Keeps the glob's x/z; only y comes from the column scan.
        slick.setPos(getX(), y, getZ());
        server.addFreshEntity(slick);
    }
}

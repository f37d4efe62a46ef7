/*
 * A projectile entity with no physics that a mob fires along its look direction, where a synced
 * integer kind picks both its particle trail and its extra on-hit effect. launch places it just
 * ahead of the shooter's eyes and records the owner. On the client, each tick only advances the
 * position. On the server, each tick counts its age, emits trail particles, and removes the shot
 * when it is too old or its next block is solid. Otherwise it moves and damages the first eligible
 * living entity nearby, applies the kind's effect, then discards itself.
 */
package dev.anthony.mineversity.entity;

import dev.anthony.mineversity.enchant.ElementHit;

import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.core.particles.BlockParticleOption;
import net.minecraft.core.particles.DustParticleOptions;
import net.minecraft.core.particles.ParticleOptions;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.network.syncher.EntityDataAccessor;
import net.minecraft.network.syncher.EntityDataSerializers;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.monster.Guardian;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.storage.ValueInput;
import net.minecraft.world.level.storage.ValueOutput;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

public final class ElementalShot extends Entity {
    public static final int LEAVZE = 0;
    public static final int BLIZZ = 1;
    public static final int STIZZ = 2;
    public static final int BUBBLZE = 3;
    public static final int SPAZE = 4;

    /**
     * Read through kind() and defaulted to LEAVZE in defineSynchedData, so a shot never given a
     * kind acts as LEAVZE.
     */
    private static final EntityDataAccessor<Integer> KIND =
            SynchedEntityData.defineId(ElementalShot.class, EntityDataSerializers.INT);

    /**
     * Holds only the UUID; tick resolves it to an entity each time, and a null or unresolved owner
     * means no owner exclusion and no attacker on the damage.
     */
    private UUID ownerId;
    /**
     * Counts server ticks only; the shot is discarded once this passes 40, on its 41st server
     * tick.
     */
    private int life;

    public ElementalShot(EntityType<? extends ElementalShot> type, Level level) {
        super(type, level);
        // Movement is done by hand with setPos in tick, and solid blocks are detected by the
        // collision-shape check there.
        this.noPhysics = true;
    }

    public int kind() {
        return this.entityData.get(KIND);
    }

    public static void launch(Mob shooter, int kind) {
        if (ModEntities.ELEMENT_SHOT == null) return;
        Vec3 look = shooter.getLookAngle();
        // A look vector with squared length below 1e-4 (length under 0.01) cannot be normalized
        // usefully, so nothing is launched.
        if (look.lengthSqr() < 1.0E-4) return;
        ElementalShot shot = new ElementalShot(ModEntities.ELEMENT_SHOT, shooter.level());
        shot.entityData.set(KIND, kind);
        shot.setPos(shooter.getEyePosition().add(look.scale(0.8)));
        shot.ownerId = shooter.getUUID();
        // Travels 0.9 blocks per tick, so over its 40-tick life it covers about 36 blocks.
        shot.setDeltaMovement(look.normalize().scale(0.9));
        shooter.level().addFreshEntity(shot);
    }

    @Override
    public boolean hurtServer(ServerLevel level, DamageSource source, float amount) {
        // Returning false means no damage source can hurt or remove the shot.
        return false;
    }

    @Override
    protected void defineSynchedData(SynchedEntityData.Builder builder) {
        builder.define(KIND, LEAVZE);
    }

    @Override
    public void tick() {
        super.tick();
        // Computed before the side check so client and server step by the same delta.
        Vec3 next = position().add(getDeltaMovement());
        if (level().isClientSide()) {
            this.setPos(next);
            return;
        }
        if (!(level() instanceof ServerLevel level)) return;
        life++;
        // Two particles on every even tickCount.
        if (this.tickCount % 2 == 0) {
            level.sendParticles(trail(), getX(), getY(), getZ(), 2, 0.04, 0.04, 0.04, 0.01);
        }
        BlockPos at = BlockPos.containing(next);
        // The destination is tested before moving, so the shot is discarded rather than entering a
        // block with a non-empty collision shape.
        if (life > 40 || !level.getBlockState(at).getCollisionShape(level, at).isEmpty()) {
            this.discard();
            return;
        }
        this.setPos(next);
        Entity owner = ownerId == null ? null : level.getEntity(ownerId);
        AABB box = getBoundingBox().inflate(0.3);
        // The body returns on the first match, so a shot hits at most one entity, in whatever
        // order getEntitiesOfClass yields.
        for (LivingEntity living : level.getEntitiesOfClass(LivingEntity.class, box,
                entity -> canHit(owner, entity))) {
            LivingEntity attacker = owner instanceof LivingEntity livingOwner ? livingOwner : null;
            living.hurtServer(level, level.damageSources().mobProjectile(this, attacker), 5.0F);
            // Runs after the base 5 damage; for STIZZ the target then takes a further 2.5
            // lightning damage on top.
            onHit(level, living);
            this.discard();
            return;
        }
    }

    /**
     * Excludes the owner, dead entities, and the three listed mob types, so those are passed
     * through.
     */
    private boolean canHit(Entity owner, LivingEntity entity) {
        return entity != owner
                && entity.isAlive()
                && !(entity instanceof ElementalBlaze)
                && !(entity instanceof ElementalFlyer)
                && !(entity instanceof Guardian);
    }

    private void onHit(ServerLevel level, LivingEntity living) {
        switch (kind()) {
            case BLIZZ -> ElementHit.freeze(living, 70);
            case STIZZ -> {
                ElementHit.spark(level, living);
                living.hurtServer(level, level.damageSources().lightningBolt(), 2.5F);
                ElementHit.shove(living, position(), 0.4, 0.22);
            }
            case BUBBLZE -> ElementHit.drown(living, 200);
            case SPAZE -> warp(level, living);
            // LEAVZE and any unknown kind deal only the base damage.
            default -> {
            }
        }
    }

    /**
     * Tries up to 8 random offsets within plus or minus 10 blocks horizontally and 5 vertically,
     * e.g. a roll of 0.75 gives dx = 0.25 * 20 = 5. The first spot with air in both that block and
     * the one above is used, and the target is centred on it. If all 8 fail, the target does not
     * move.
     */
    private void warp(ServerLevel level, LivingEntity living) {
        for (int i = 0; i < 8; i++) {
            double dx = (level.getRandom().nextDouble() - 0.5) * 20.0;
            double dy = (level.getRandom().nextDouble() - 0.5) * 10.0;
            double dz = (level.getRandom().nextDouble() - 0.5) * 20.0;
            BlockPos dest = BlockPos.containing(living.getX() + dx, living.getY() + dy,
                    living.getZ() + dz);
            if (level.getBlockState(dest).isAir() && level.getBlockState(dest.above()).isAir()) {
                living.teleportTo(dest.getX() + 0.5, dest.getY(), dest.getZ() + 0.5);
                level.playSound(null, dest, SoundEvents.ENDERMAN_TELEPORT,
                        SoundSource.HOSTILE, 0.8F, 1.2F);
                return;
            }
        }
    }

    private ParticleOptions trail() {
        return switch (kind()) {
            case BLIZZ -> ParticleTypes.SNOWFLAKE;
            case STIZZ -> ParticleTypes.ELECTRIC_SPARK;
            case BUBBLZE -> ParticleTypes.BUBBLE;
            case SPAZE -> new DustParticleOptions(0xFFB060E0, 0.8F);
            // LEAVZE and unknown kinds fall back to oak-leaf block particles.
            default -> new BlockParticleOption(ParticleTypes.BLOCK,
                    Blocks.OAK_LEAVES.defaultBlockState());
        };
    }

    @Override
    protected void readAdditionalSaveData(ValueInput input) {
    }

    @Override
    protected void addAdditionalSaveData(ValueOutput output) {
    }
}
